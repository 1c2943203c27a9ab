/*
 * Shows one fundraising project from a JSON string in the fragment arguments and lets the user
 * share its link, post to it, edit it, end it, or open a detailed progress dialog. onCreateView
 * runs init to bind views and listeners, then getData to parse the "ProjectData" or "story"
 * argument into the shared json field and fill the views. The json, share_url and projectIdStr
 * fields set there are later read by onClick, both dialogs and EndProjectAsync. Ending a project
 * goes from the edit dialog to a yes/no dialog, then to EndProjectAsync, which posts the project
 * id and sets the local json status to "0"; that status then blocks the post and edit actions.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.CustomTextView;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold view references plus the parsed project state that the click handlers, dialogs and
 * the background task share.
 */
public class ProfileSharingFragment extends Fragment implements View.OnClickListener {
    ImageView shareImage;
    ImageView charitylogo, charityprof;
    ImageView edit;
    ImageView twitter;
    CustomTextView charityName;
    CustomTextView currentProject;
    CustomTextView description;
    CustomTextView progressCount;
    CustomTextView donors;
    CustomTextView raised;
    CustomTextView target;
    SeekBar mSeekBar;
    Button updateBtn;
    View view;
    /**
     * Taken from getActivity in init and used for dialogs, toasts, preferences and the HTTP call
     * inside EndProjectAsync.
     */
    Activity context;
    ProgressDialog progressDialog;
    LinearLayout donorLl,raisedL,targetLl;
    /**
     * Parsed project object from the arguments; EndProjectAsync writes status "0" into this same
     * object, so later edit and post clicks see the project as ended without reparsing.
     */
    JSONObject json;
    TextView moreInfo;
    String projectIdStr;
    ImageView charityImage;
    ConnectionDetector cd;
    int raised_amt;
    /**
     * resultProgress is written by getData and again by showDialog(JSONObject), so it holds
     * whichever percentage was computed last.
     */
    private int resultProgress, targetDonationAmt;
    /**
     * Set from projtitle in getData and applied as the activity header in onResume; it stays null
     * when neither argument is present.
     */
    String headerText;
    String share_url;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_profile_sharing, container, false);
         // init must run before getData, because getData writes into the views that init looks up.
         init();
        getData();
        return view;
    }

    private void init() {
        context = getActivity();
        // One non-cancelable progress dialog is built here and reused by EndProjectAsync to block
        // input while the request runs.
        progressDialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loadinMsg));
        donorLl = (LinearLayout) view.findViewById(R.id.donorLl);
        raisedL = (LinearLayout) view.findViewById(R.id.raisedL);
        targetLl = (LinearLayout) view.findViewById(R.id.targetLl);
        moreInfo = (TextView) view.findViewById(R.id.moreInfoTv);
        moreInfo.setOnClickListener(this);
        edit = (ImageView) view.findViewById(R.id.editImage);
        shareImage = (ImageView) view.findViewById(R.id.shareImage);
        charityImage = (ImageView) view.findViewById(R.id.charitylogoIv);
        charityName = (CustomTextView) view.findViewById(R.id.charityNameTv);
        charityprof = (ImageView) view.findViewById(R.id.charityProfileImage);
        currentProject = (CustomTextView) view.findViewById(R.id.projectTv);
        description = (CustomTextView) view.findViewById(R.id.descriptionTv);
        progressCount = (CustomTextView) view.findViewById(R.id.progressTv);
        raised = (CustomTextView) view.findViewById(R.id.raisedTv);
        target = (CustomTextView) view.findViewById(R.id.targetTv);
        updateBtn = (Button) view.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(this);
        donors = (CustomTextView) view.findViewById(R.id.donerTv);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekBar1);
        // Disabled so the bar only displays the computed percentage and cannot be dragged.
        mSeekBar.setEnabled(false);
        shareImage.setOnClickListener(this);
        edit.setOnClickListener(this);
        // The back icon belongs to the activity layout rather than this fragment's view, so it is
        // found through context; the click assumes the host is a HomeActivity.
        ImageView backIcon = (ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).onBackPressed();
            }
        });
    }

    /**
     * The ProjectData argument wins when it is non-empty, otherwise story is used when present and
     * non-empty. A missing key or non-numeric amount throws, and the catch leaves the views filled
     * only up to that point.
     */
    private void getData() {
        try {

            if (!TextUtils.isEmpty(getArguments().getString("ProjectData"))) {
                json = new JSONObject(getArguments().getString("ProjectData"));
                // The currency sub-object supplies the symbol text that is prepended with no
                // separator to the raised and target amounts.
                JSONObject jsonCurrency = json.getJSONObject("currency");
                share_url = json.getString("share_url");
                projectIdStr = json.getString("projid");
                // The label shows the raw amount string, so decimals remain visible here while the
                // percentage below works on truncated whole numbers.
                raised.setText(jsonCurrency.getString("currrency_symbol") + json.getString("raised_amt"));
                // Both branches store the project id with the Constants.ProjId key, so either
                // source leaves it saved.
                Utils.savePreferences(context, Constants.ProjId, projectIdStr);
                Utils.write("=======JSONProjecrtResult" + json);
                // The logo is only requested for a non-empty URL; otherwise the view keeps its
                // layout image.
                if (!TextUtils.isEmpty(json.getString("charitylogo"))) {
                    DownloadImageTask.loadImageFromURL(context, json.getString("charitylogo"), charityImage, R.color.charityprofilebg);
                }
                if (!TextUtils.isEmpty(json.getString("projimage"))) {
                    // Glide shows the orange placeholder while loading and add_cover if the load
                    // fails; the story branch uses the orange drawable for both.
                    Glide
                            .with(getActivity())
                            .load(json.getString("projimage"))
                            .placeholder(R.drawable.rounded_btn_orange_top)
                            .error(R.drawable.add_cover)
                            .crossFade()
                            .into(charityprof);
                }
                charityName.setText(json.getString("charityname"));
                currentProject.setText(json.getString("projtitle"));
                description.setText(json.getString("projcontent"));
                headerText =  json.getString("projtitle");
                String raised_amtStr = json.getString("raised_amt");
                // Parsing as double and casting truncates toward zero, so "250.75" becomes 250; a
                // non-numeric string throws NumberFormatException, caught below.
                raised_amt = (int) Double.parseDouble(raised_amtStr);

                String targetAmntStr = json.getString("target_donation_amt");
                targetDonationAmt = (int) Double.parseDouble(targetAmntStr);
                target.setText(jsonCurrency.getString("currrency_symbol") + json.getString("target_donation_amt"));
                int result = raised_amt * 100;
                // Integer division of raised*100 by the target, both cut to whole units first.
                // Example: raised "250.75" becomes 250 and target "1000" stays 1000, so 25000 /
                // 1000 = 25. A target below 1 becomes 0, and the progress is then shown as 0.
                resultProgress = targetDonationAmt > 0 ? result / targetDonationAmt : 0;
                // The bar gets the uncapped percentage, while the label below caps at 100.
                mSeekBar.setProgress(resultProgress);
                // Caps only the text, for example 1500 raised of 1000 gives 150 and shows "100%".
                if(resultProgress > 100){
                    progressCount.setText("100" + "%");
                } else {
                    progressCount.setText(resultProgress + "%");
                }
                Utils.write("======RESULT" + resultProgress + "===" + raised_amt + "====" + result + "==== :" + targetDonationAmt + "====" + resultProgress);
                // An empty donor count is shown as "0" rather than a blank.
                if (TextUtils.isEmpty(json.getString("no_of_donors"))) {
                    donors.setText("0");
                } else {
                    donors.setText(json.getString("no_of_donors"));
                }

            } else if (getArguments().containsKey("story") && !TextUtils.isEmpty(getArguments().getString("story"))) {
                // Mirrors the ProjectData branch with the same keys, fields and percentage rule.
                json = new JSONObject(getArguments().getString("story"));
                JSONObject jsonCurrency = json.getJSONObject("currency");
                share_url = json.getString("share_url");
                raised.setText(jsonCurrency.getString("currrency_symbol") + json.getString("raised_amt"));
                projectIdStr = json.getString("projid");
                Utils.savePreferences(context, Constants.ProjId, projectIdStr);
                Utils.write("=======JSONProjectResultStoryStory" + json);
                if (!TextUtils.isEmpty(json.getString("charitylogo"))) {
                    DownloadImageTask.loadImageFromURL(context, json.getString("charitylogo"), charityImage, R.color.charityprofilebg);
                }
                if (!TextUtils.isEmpty(json.getString("projimage"))) {
                    Glide
                            .with(getActivity())
                            .load(json.getString("projimage"))
                            .placeholder(R.drawable.rounded_btn_orange_top)
                            .error(R.drawable.rounded_btn_orange_top)
                            .crossFade()
                            .into(charityprof);
                }
                charityName.setText(json.getString("charityname"));
                currentProject.setText(json.getString("projtitle"));
                description.setText(json.getString("projcontent"));
                headerText =  json.getString("projtitle");
                String RaisedAmount = json.getString("raised_amt");
                raised_amt = (int) Double.parseDouble(RaisedAmount);
                String targetDonation = json.getString("target_donation_amt");
                targetDonationAmt = (int) Double.parseDouble(targetDonation);
                int result = raised_amt * 100;
                // Same percentage rule as the ProjectData branch.
                resultProgress = targetDonationAmt > 0 ? result / targetDonationAmt : 0;
                if(resultProgress > 100){
                    progressCount.setText("100" + "%");
                } else {
                    progressCount.setText(resultProgress + "%");
                }
                mSeekBar.setProgress(resultProgress);
                Utils.write("======RESULT" + resultProgress + "===" + raised_amt);
                // Overwritten just below, so the final text is "0" when the donor count is empty.
                donors.setText(json.getString("no_of_donors"));
                target.setText(jsonCurrency.getString("currrency_symbol") + json.getString("target_donation_amt"));
                if (TextUtils.isEmpty(json.getString("no_of_donors"))) {
                    donors.setText("0");
                } else {
                    donors.setText(json.getString("no_of_donors"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the four view ids whose listeners init registers.
        switch (v.getId()) {
            case R.id.editImage: // Common edit Icon click open  Dialog
                // Passes the shared json object, so the dialog sees any status change made by
                // EndProjectAsync.
                editProjectDialog(json);
                break;
            case R.id.shareImage: // Share the project URL

                Utils.write("========SHareUrl"+share_url);
                // Sends the share URL as plain text; the chooser lets the user pick the receiving
                // app on every share.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, share_url);
                startActivity(Intent.createChooser(i, "Share URL"));
                break;
            case R.id.updateBtn:  // Post Button click to open Charity Detail screen
                // CharityDetails gets no arguments; the header is changed before the swap, and
                // addToBackStack lets back return here, where onResume restores the project title.
                CharityDetails charityDetails = new CharityDetails();
                ((HomeActivity)getActivity()).setHeader("Update Post");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, charityDetails).addToBackStack(null).commit();
                break;
            case R.id.moreInfoTv:
                // The one-argument overload opens the progress details; the no-argument showDialog
                // is the end-project confirmation.
                showDialog(json);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on each return to this fragment, for example after popping CharityDetails, which had
     * set the header to "Update Post".
     */
    @Override
    public void onResume() {
        ((HomeActivity)getActivity()).setHeader(headerText);
        ((HomeActivity)getActivity()).hideBackIcon(false);
        ((HomeActivity)getActivity()).hideSettingIcon(false);
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((HomeActivity)getActivity()).hideBackIcon(true);
    }

    /**
     * Builds a three-action menu from the editcoverdefault layout. Post and edit both refuse when
     * status is "0", whether that came from the server or from EndProjectAsync.
     */
    public void editProjectDialog(final JSONObject jsonData) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);
        TextView postBtn=(TextView)builder.findViewById(R.id.editCureentBtn);
        TextView editBtn=(TextView)builder.findViewById(R.id.btnremovePhoto);
        TextView endBtn=(TextView)builder.findViewById(R.id.changeBtn);
        TextView header=(TextView)builder.findViewById(R.id.headerTv);
        header.setText(R.string.editFund);
        postBtn.setText(R.string.postPrject);
        editBtn.setText(R.string.editProject);
        endBtn.setText(R.string.endProject);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed first so it closes whichever branch follows.
                builder.dismiss();
                try {
                    // Only an exact "0" blocks; a missing status key throws, is caught, and
                    // nothing opens.
                    if ("0".equalsIgnoreCase(jsonData.getString("status"))) {
                        Utils.showCustomToastInCenter(context, "You can not create post for this project.");
                    } else {
                        Utils.write("=======Dialog Share"+jsonData+"=========++++"+jsonData.getString("status"));
                        Intent openPostActivity = new Intent(context, PostActvity.class);
                        startActivity(openPostActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Ending is not immediate: it goes through the yes/no confirmation first.
                showDialog();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                try {
                    Utils.write("=======Dialog"+jsonData+"=========++++"+jsonData.getString("status"));
                    if ("0".equalsIgnoreCase(jsonData.getString("status"))) {
                        Utils.showCustomToastInCenter(context, "You can not edit this project.");
                    } else {
                        // The full project JSON travels as the "data" argument. commit only
                        // schedules the transaction, so the bundle set just after it is attached
                        // before AddProjectFragment builds its view.
                        AddProjectFragment addProjectFragment = new AddProjectFragment();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, addProjectFragment).addToBackStack(null).commit();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", jsonData.toString());
                        addProjectFragment.setArguments(bundle);
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here, unlike the post action, which catches any
                    // Exception.
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }
    /**
     * Yes/no confirmation for ending the project; the request only starts on Yes with a network
     * connection.
     */
    public void showDialog(){
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doReTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headertv = (TextView) builder.findViewById(R.id.headerTV);
        LinearLayout ll1 = (LinearLayout) builder.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) builder.findViewById(R.id.ll2);
        doReTv.setText("Do you want to end this project?");
        doneTv.setText("Yes");
        cancelTv.setText("No");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                // Connectivity is checked before starting the task; offline the user only gets the
                // network toast.
                if(cd.isConnectingToInternet()){
                    new EndProjectAsync().execute();
                }else{
                    Utils.showCustomToastInCenter(context,getString(R.string.networkCheck));
                }
            }
        });
        builder.show();
    }
//    End Project
    private class EndProjectAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable progress dialog blocks the screen until onPostExecute dismisses
            // it.
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("projectid", projectIdStr));
            // Runs off the main thread and sends the id as a single "projectid" form field to
            // URL.EndProject.
            return SimpleHTTPConnection.sendByPOST(context, URL.EndProject, nameValuePairs);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the spinner closes even when the reply is not valid
            // JSON.
            progressDialog.dismiss();
            Utils.write("==========End Project "+result);
            try {
                // The reply must be a JSON object with a "message"; status is set to "0" only
                // after that message is read, so any such reply marks the project ended locally.
                JSONObject jsonObject = new JSONObject(result);
                Utils.write("====JSON BEFORE"+json.getString("status"));
                String message = jsonObject.getString("message");
                json.put("status","0");
                Utils.write("====JSON After"+json.getString("status"));
                Utils.showCustomToastInCenter(context, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

 /**
  * Fills the moreinfodialog layout from the given object; the parameter and the local donors and
  * raised views hide the fields of the same names. The ids are reused with other meanings:
  * headquarterTv shows the raised amount, countriesActivTv the target, scaleTv the donor count and
  * sectorTv the percentage.
  */
 public void showDialog(JSONObject json){
     final Dialog builder = new Dialog(context);
     builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
     builder.getWindow().setBackgroundDrawable(
             new ColorDrawable(Color.TRANSPARENT));
     builder.setContentView(R.layout.moreinfodialog);
     TextView Headquarter = (TextView) builder.findViewById(R.id.headquarterTv);
     TextView scale = (TextView) builder.findViewById(R.id.scaleTv);
     TextView title = (TextView) builder.findViewById(R.id.title);
     TextView sector = (TextView) builder.findViewById(R.id.sectorTv);
     TextView donors = (TextView) builder.findViewById(R.id.donorTv);
     TextView raised = (TextView) builder.findViewById(R.id.headerTv);
     TextView country = (TextView) builder.findViewById(R.id.copTv);
     TextView countiries = (TextView) builder.findViewById(R.id.countriesActivTv);
     TextView donationPercent = (TextView) builder.findViewById(R.id.donationPercenttv);
     TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
     TextView progress = (TextView) builder.findViewById(R.id.progress);
     LinearLayout ll = (LinearLayout) builder.findViewById(R.id.countriesLl);
     LinearLayout percentL = (LinearLayout) builder.findViewById(R.id.sectorLl);
     LinearLayout scaleLl  = (LinearLayout) builder.findViewById(R.id.scaleLl);
     LinearLayout donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);
     // Shows the row that holds the percentage and hides the donation row, which this dialog does
     // not fill.
     percentL.setVisibility(View.VISIBLE);
     donationLl.setVisibility(View.GONE);
     cancelTv.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             builder.dismiss();
         }
     });

     try {
         // Labels are set first, so they appear even if a later key lookup throws.
         country.setText(getString(R.string.Target));
         raised.setText(getString(R.string.Raised));
         donors.setText(getString(R.string.Donors));
         progress.setText("Progress");
         JSONObject jsonCurrency = json.getJSONObject("currency");
         title.setText("Detailed Progress");
         Headquarter.setText(jsonCurrency.getString("currrency_symbol") +json.getString("raised_amt"));
         countiries.setText(jsonCurrency.getString("currrency_symbol") + json.getString("target_donation_amt"));
         if (TextUtils.isEmpty(json.getString("no_of_donors"))) {
             scale.setText("0");
         } else {
             scale.setText(json.getString("no_of_donors"));
         }
         int donationTarget = (int) Double.parseDouble(json.getString("target_donation_amt"));
         int raiseAmount = (int) Double.parseDouble(json.getString("raised_amt"));
         // Same integer percentage as getData, for example 250 of 1000 gives 25; a zero target
         // gives 0.
         int result = donationTarget > 0 ? (raiseAmount * 100)/donationTarget : 0;
         // Updating the field keeps resultProgress in step with the latest dialog, not only with
         // getData.
         resultProgress = result;
         if(resultProgress > 100) {
             sector.setText("100" + "%");
         } else {
             sector.setText(resultProgress + "%");
         }
     } catch (Exception e ) {
         e.printStackTrace();
     }
     // show is outside the try, so the dialog still opens, partly filled, when parsing fails.
     builder.show();
 }

}
