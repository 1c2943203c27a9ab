/*
 * Shows one fundraising project's details inside HomeActivity. It takes a project id from the
 * fragment arguments and posts it, with the saved charity id, to the project-detail endpoint on a
 * background task. The header, images, amounts, progress bar and donor count are then filled from
 * the first entry of the returned data array. That entry is kept in jsonProjDetail and read by the
 * more-info dialog, the edit menu and the end-project task, which marks the local copy ended once
 * the server confirms. A static reference to the live instance is set after the view is built and
 * cleared on back and on destroy, and the previous screen's header is restored on leaving.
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
import android.widget.ScrollView;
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjecctDetailFrag extends Fragment implements View.OnClickListener {
    static final int REQUEST_CODE_MY_PICK = 1;
    View view;
    Activity context;
    ProgressDialog progressDialog;
    /**
     * Points to the fragment whose view was created last; getInstance hands it out, and it turns
     * null on the back icon and in onDestroy, so callers must expect null.
     */
    static ProjecctDetailFrag mProjecctDetailFrag;
    HomeActivity homeActivity;
    LinearLayout donorLl,raisedL,targetLl;
    /**
     * First object of the detail response's data array; null until a load succeeds and replaced by
     * each later load or pull-to-refresh.
     */
    JSONObject jsonProjDetail;
    TextView moreInfoTv;
    CustomTextView charityNameTv, projectTv, descriptionTv, progressTv, raisedTv, targetTv, donerTv;
    ImageView charityImage, charityCover, editImage, shareImage, charityProfOverlay,twitterBtn;
    Button updateBtn, projStatusBtn;
    private PullToRefreshScrollView scrollView;
    /**
     * Project title once loaded; it stays empty before that, so setHeaderAgain leaves the activity
     * header unchanged until the first successful load.
     */
    String headerText = "";
    /**
     * Status string from the last load; "0" marks an ended project and shows the status badge.
     */
    private String projStatus;
    String share_url;
    SeekBar seekBar1;
    /**
     * Whole-number percentage of the target that has been raised, written by both the details load
     * and the more-info dialog; it can exceed 100 although the text shown is capped.
     */
    private int resultProgress;
    /**
     * Project parsed from the ProjectData or story argument; in this class it is used only to read
     * the project id in getData.
     */
    JSONObject json;
    String targetAmnt;
    private int targetDonationAmt;
    int raised_amt;
    ConnectionDetector cd;
    /**
     * Id sent by both the detail and the end requests; it is set from the arguments and then
     * overwritten with the id echoed in every successful detail response.
     */
    String projectIdStr,raiseAmt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_sharing, container, false);
        Utils.write("oncreate====");
        // init must run before getData, because getData relies on the connection checker and the
        // pull-to-refresh view that init creates.
        init();
        getData();
        // The static reference is set only after the first load has been started.
        mProjecctDetailFrag = this;
        return view;
    }

    /**
     * Binds the views, builds the shared progress dialog and connection checker, sizes the cover
     * image and installs the back-icon handler on the activity's toolbar.
     */
    private void init() {

        context = getActivity();
        progressDialog = new ProgressDialog(context);
        homeActivity = ((HomeActivity)getActivity());
        cd = new ConnectionDetector(context);
        // Not cancelable, so the user cannot dismiss the loading dialog while a request is
        // running; the tasks dismiss it in onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loadinMsg));
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);

        projStatusBtn = (Button) view.findViewById(R.id.projStatusBtn);
        // Hidden until a load or an end request reports the project as ended.
        projStatusBtn.setVisibility(View.GONE);
        charityProfOverlay = (ImageView) view.findViewById(R.id.charityProfOverlay);
        // The letter avatar stays hidden until a response without a charity logo asks for it.
        charityProfOverlay.setVisibility(View.GONE);
        donorLl = (LinearLayout)view.findViewById(R.id.donorLl) ;
        raisedL = (LinearLayout) view.findViewById(R.id.raisedL);
        targetLl = (LinearLayout)view.findViewById(R.id.targetLl) ;
        cd = new ConnectionDetector(context);
        moreInfoTv = (TextView) view.findViewById(R.id.moreInfoTv);
        moreInfoTv.setOnClickListener(this);
        editImage = (ImageView) view.findViewById(R.id.editImage);
        shareImage = (ImageView) view.findViewById(R.id.shareImage);
        charityImage = (ImageView) view.findViewById(R.id.charitylogoIv);
        charityNameTv = (CustomTextView) view.findViewById(R.id.charityNameTv);
        charityCover = (ImageView) view.findViewById(R.id.charityProfileImage);
        projectTv = (CustomTextView) view.findViewById(R.id.projectTv);
        descriptionTv = (CustomTextView) view.findViewById(R.id.descriptionTv);
        progressTv = (CustomTextView) view.findViewById(R.id.progressTv);
        raisedTv = (CustomTextView) view.findViewById(R.id.raisedTv);
        targetTv = (CustomTextView) view.findViewById(R.id.targetTv);
        updateBtn = (Button) view.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(this);
        donerTv = (CustomTextView) view.findViewById(R.id.donerTv);
        seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
        // The bar only displays progress and cannot be dragged.
        seekBar1.setEnabled(false);
        shareImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        // Cover image spans the screen width with a fixed aspect ratio
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // For a 1080 px wide display this gives 1080 / 2.74 ≈ 394.2, which intValue truncates to a
        // height of 394 px.
        Double coverHeight = new Double(displayWidth / 2.74);
        charityCover.getLayoutParams().height = coverHeight.intValue();
        charityCover.getLayoutParams().width = displayWidth;
        ((ImageView) context.findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared first, so getInstance already reports no live instance while the header
                // is reset and the back stack pops.
                mProjecctDetailFrag = null;
                // The header restored on leaving depends on how the fragment was opened: "story"
                // goes back to Stories, a "data" id to Donations, otherwise to the charity name once
                // the details have loaded.
                if(getArguments().containsKey("story")){
                    Utils.write("storiesheader========");
                    ((HomeActivity) context).setHeader("Stories");
                }else if (getArguments().containsKey("data")) {
                    Utils.write("projectheddddddd========");
                    ((HomeActivity) context).setHeader("Donations");
                } else {
                    Utils.write("storiesheaderwwwww========");
                    try {
                        if (jsonProjDetail != null) {
                            ((HomeActivity) context).setHeader(jsonProjDetail.getString("charityname"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The back icon's visibility for the previous screen follows the activity's
                // hideBackBtn flag before the activity handles the back press.
                if(homeActivity.hideBackBtn) {
                    ((HomeActivity) context).hideBackIcon(true);
                }else{
                    ((HomeActivity) context).hideBackIcon(false);
                }
                ((HomeActivity) context).onBackPressed();
            }
        });
    }

    /**
     * Returns the fragment whose view was built last, or null after back or destroy.
     */
    public static ProjecctDetailFrag getInstance() {
        return mProjecctDetailFrag;
    }

    /**
     * Reapplies the project title as the activity header, for example when the fragment resumes;
     * it does nothing before the first successful load.
     */
    public void setHeaderAgain() {
        if (!headerText.isEmpty()) {
            ((HomeActivity) context).setHeader(headerText);

        }

    }

    /**
     * Argument precedence is a ProjectData JSON first, then a non-empty story JSON, then a plain
     * id under "data"; if none apply, projectIdStr keeps its earlier value, which is null on first
     * creation. Malformed JSON or a missing "projid" is caught and printed, which also skips the
     * request and the refresh listener.
     */
    public void getData() {
        try {
            if (!TextUtils.isEmpty(getArguments().getString("ProjectData"))) {

                json = new JSONObject(getArguments().getString("ProjectData"));
                projectIdStr = json.getString("projid");
                Utils.write("====ProjectDataBUNDLE" + json);
            } else if(getArguments().containsKey("story") && !TextUtils.isEmpty(getArguments().getString("story"))){
                json = new JSONObject(getArguments().getString("story"));
                projectIdStr = json.getString("projid");
            }
            else if(!TextUtils.isEmpty(getArguments().getString("data"))) {
                projectIdStr = getArguments().getString("data");
            }

            // Without a connection only a toast is shown and the views keep their layout defaults.
            if (cd.isConnectingToInternet()) {
                new ProjectDetailsAsync().execute();
            } else {
                Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
            }

            // Pull-to-refresh repeats the same request with the current projectIdStr; the task
            // then skips the blocking dialog because the scroll view shows its own indicator.
            scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    if (cd.isConnectingToInternet()) {
                        new ProjectDetailsAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        CharityDetails charityDetails;
        Bundle bundle;


        // Edit opens the post, edit and end menu; share sends the link; update opens
        // CharityDetails; more info opens the progress dialog.
        switch (v.getId()) {
            case R.id.editImage:
                // The post, edit and end options need the loaded details.
                if (jsonProjDetail != null) {
                    editProjectDialog(jsonProjDetail);
                }
                break;

            case R.id.shareImage:
                // Shares the share_url from the last load as plain text through the system
                // chooser.
                Utils.write("========SHareUrl" + share_url);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, share_url);
                startActivity(Intent.createChooser(shareIntent, "Share Post"));
                break;

            case R.id.updateBtn:
                // Replaces this screen with CharityDetails on the back stack and passes the
                // current project title as headerText.
                homeActivity.is_profile_loaded = false;
                charityDetails = new CharityDetails();
                ((HomeActivity) getActivity()).setHeader(headerText);
                bundle = new Bundle();
                bundle.putString("headerText", headerText);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, charityDetails).addToBackStack(null).commit();
                // commit only schedules the transaction, so arguments set right afterwards are in
                // place before CharityDetails is created.
                charityDetails.setArguments(bundle);

                break;
            case R.id.moreInfoTv:
                // Passes the loaded details so the dialog can read the currency, amounts and donor
                // count.
                showDialog(jsonProjDetail);
                break;
        }
    }



    /**
     * Each time the fragment returns to the front, the back and settings icons are shown and the
     * project title is put back as the header.
     */
    @Override
    public void onResume() {
        Utils.write("onresumeproject====");
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(false);
        setHeaderAgain();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so getInstance no longer returns a destroyed fragment.
        mProjecctDetailFrag = null;
    }

    @Override
    public void onDetach() {
        // In normal teardown this runs after onDestroy, so the header reset happens once the
        // static reference has been cleared.
        super.onDetach();
        Utils.write("ondettach=====");
        // Restores the previous screen's header on leaving, using the same rules as the back
        // button; the charity-name branch is skipped when context is null or the details never
        // loaded.
        if(getArguments().containsKey("story")){
            Utils.write("storiesheader========");
            ((HomeActivity) context).setHeader("Stories");
        }else if (getArguments().containsKey("data")) {
            Utils.write("projectheddddddd========");
            ((HomeActivity) context).setHeader("Donations");
        } else {
            Utils.write("storiesheaderwwwww========");
            try {
                if (context != null && jsonProjDetail != null) {
                    ((HomeActivity) context).setHeader(jsonProjDetail.getString("charityname"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the editcoverdefault layout and relabels its three buttons as post, edit and end.
     * Post and edit both refuse a project whose status is "0"; because EndProjectAsync writes "0"
     * into the same JSON object after a successful end, the refusal takes effect without a reload.
     */
    public void editProjectDialog(final JSONObject jsonData) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.editcoverdefault);
        TextView postTv = (TextView) dialog.findViewById(R.id.editCureentBtn);
        TextView editTv = (TextView) dialog.findViewById(R.id.btnremovePhoto);
        TextView endTv = (TextView) dialog.findViewById(R.id.changeBtn);
        TextView headerTv = (TextView) dialog.findViewById(R.id.headerTv);
        headerTv.setText(R.string.editFund);
        postTv.setText(R.string.postPrject);
        editTv.setText(R.string.editProject);
        endTv.setText(R.string.endProject);

        postTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {


                    // Any status other than "0", for example "1", counts as active.
                    if (!"0".equalsIgnoreCase(jsonData.getString("status"))) {

                        Utils.write("=======Dialog Share" + jsonData + "=========++++" + jsonData.getString("status"));
                        // The fromHome preference is set to "No" before PostActvity starts.
                        Utils.savePreferences(getActivity(), Constants.fromHome, "No");
                        Intent postIntent = new Intent(context, PostActvity.class);
                        startActivity(postIntent);
                    } else {
                        Utils.showCustomToastInCenter(context, "You can not create post for this project.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Ending is not immediate; it first asks for a Yes/No confirmation.
                showDialog();
            }
        });
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Utils.write("=======Dialog" + jsonData + "=========++++" + jsonData.getString("status"));
                    if (!"0".equalsIgnoreCase(jsonData.getString("status"))) {
                        AddProjectFragment addProjectFragment = new AddProjectFragment();
                        // AddProjectFragment is added on top rather than replacing, so this
                        // fragment stays underneath; it receives the whole project JSON as the
                        // "data" argument.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, addProjectFragment).addToBackStack(null).commit();
                        Bundle dataSend = new Bundle();
                        dataSend.putString("data", jsonData.toString());
                        addProjectFragment.setArguments(dataSend);

                    } else {
                        Utils.showCustomToastInCenter(context, "You can not edit this project.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        dialog.show();
    }

    /**
     * Yes/No confirmation for ending the project: No only dismisses, and Yes starts
     * EndProjectAsync when a connection is available or otherwise shows the network toast.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.defaul_dialog);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) dialog.findViewById(R.id.doneTv);
        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTV);
        LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.ll1);
        LinearLayout layout1 = (LinearLayout)dialog.findViewById(R.id.ll2) ;

        titleTv.setText("Do you want to end this project?");
        doneTv.setText("Yes");
        cancelTv.setText("No");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (cd.isConnectingToInternet()) {
                    new EndProjectAsync().execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }

            }
        });
        dialog.show();
    }
    /**
     * Fills the generic more-info layout with progress figures, reusing its text views under new
     * labels: raised amount in headquarterTv, target in countriesActivTv, donors in scaleTv and
     * percentage in sectorTv. The currency, raised amount, donors and percentage come from the
     * json argument, while the displayed target string is read from jsonProjDetail.
     */
    public void showDialog(JSONObject json){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.moreinfodialog);
        TextView headquarterTv = (TextView) dialog.findViewById(R.id.headquarterTv);
        TextView scaleTv = (TextView) dialog.findViewById(R.id.scaleTv);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView sectorTv = (TextView) dialog.findViewById(R.id.sectorTv);
        TextView donorTv = (TextView) dialog.findViewById(R.id.donorTv);
        TextView headerTv = (TextView) dialog.findViewById(R.id.headerTv);
        TextView copTv = (TextView) dialog.findViewById(R.id.copTv);
        TextView countriesActivTv = (TextView) dialog.findViewById(R.id.countriesActivTv);
        TextView donationPercentTv = (TextView) dialog.findViewById(R.id.donationPercenttv);
        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
        TextView progress = (TextView) dialog.findViewById(R.id.progress);
        LinearLayout countriesLl = (LinearLayout)dialog.findViewById(R.id.countriesLl) ;
        LinearLayout sectorLl = (LinearLayout)dialog.findViewById(R.id.sectorLl) ;
        LinearLayout scaleLl = (LinearLayout)dialog.findViewById(R.id.scaleLl);
        LinearLayout donationLl= (LinearLayout)dialog.findViewById(R.id.donationLl) ;
        sectorLl.setVisibility(View.VISIBLE);
        // The donation row is hidden and the sector row forced visible, because the sector row
        // carries the percentage.
        donationLl.setVisibility(View.GONE);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            copTv.setText(getString(R.string.Target));
            headerTv.setText(getString(R.string.Raised));
            donorTv.setText(getString(R.string.Donors));
            progress.setText("Progress");
            JSONObject jsonCurrency = json.getJSONObject("currency");
            title.setText("Detailed Progress");
            headquarterTv.setText(jsonCurrency.getString("currency_code") + json.getString("raised_amt"));
            String targetAmntStr = jsonProjDetail.getString("target_donation_amt");
            if (!TextUtils.isEmpty(jsonProjDetail.getString("target_donation_amt")) && targetAmntStr.contains(".")) {
                // Same decimal split as the details screen; an amount without a '.' is shown as sent.
                String decimalPart = targetAmntStr.split("\\.")[1];
                if (decimalPart.equalsIgnoreCase("00")) {
                    targetAmntStr = targetAmntStr.split("\\.")[0];
                } else {
                    targetAmntStr = jsonProjDetail.getString("target_donation_amt");
                }
            }
            countriesActivTv.setText(jsonCurrency.getString("currency_code") + targetAmntStr);
            if (!TextUtils.isEmpty(json.getString("no_of_donors")))
                scaleTv.setText(json.getString("no_of_donors"));
            else
                scaleTv.setText("0");
            // Example: a raised amount of "250.50" becomes 250 and a target of "1000.00" becomes
            // 1000, so 25000 / 1000 gives 25 and the text shows "25%".
            int targetDonationAmt = (int) Double.parseDouble(json.getString("target_donation_amt"));
            int raised_amt = (int) Double.parseDouble(json.getString("raised_amt"));
            int raisedTimes100 = raised_amt * 100;
            // Integer percentage, truncated toward zero; a target of 0 shows as 0.
            resultProgress = targetDonationAmt > 0 ? raisedTimes100 / targetDonationAmt : 0;
            // The text is capped, so 1500 raised against a target of 1000 gives 150 but shows
            // "100%".
            if (resultProgress > 100) {
                sectorTv.setText("100%");
            } else {
                sectorTv.setText(resultProgress+"%");

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        dialog.show();
    }

    /**
     * Fetches the project for projectIdStr and fills the whole screen from the response; it is
     * started both on first display and on pull-to-refresh.
     */
    private class ProjectDetailsAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During pull-to-refresh the scroll view shows its own spinner, so the blocking dialog
            // appears only for the first load.
            if (!scrollView.isRefreshing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("projid", projectIdStr));
            // The charity id comes from saved preferences and defaults to an empty string.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            Utils.write("=====NAMEVALUE PAIR  " + nameValuePairs);
            return SimpleHTTPConnection.sendByPOST(context, URL.ProjectDetail, nameValuePairs);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Both the dialog and the refresh indicator are stopped before parsing, so they end
            // even if the response cannot be parsed.
            progressDialog.dismiss();
            Utils.write("========== Project " + result);
            scrollView.onRefreshComplete();
            try {
                JSONObject response = new JSONObject(result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    // Only the first element of the data array is used.
                    JSONArray data = response.optJSONArray("data");
                    jsonProjDetail = data.getJSONObject(0);

                    Utils.write("=====SUCCESS" + jsonProjDetail + " : Data" + data);
                    final JSONObject jsonCurrency = jsonProjDetail.getJSONObject("currency");
                    share_url = jsonProjDetail.getString("share_url");
                    projStatus = jsonProjDetail.getString("status");
                    // Status "0" means ended; the activity's isProjEnded flag and the badge follow
                    // it on every load.
                    if (projStatus.equalsIgnoreCase("0")) {
                        homeActivity.isProjEnded = true;
                        projStatusBtn.setVisibility(View.VISIBLE);
                    } else {
                        homeActivity.isProjEnded = false;
                        projStatusBtn.setVisibility(View.GONE);
                    }

                    raiseAmt = jsonProjDetail.getString("raised_amt");
                    projectIdStr = jsonProjDetail.getString("projid");
                    raisedTv.setText(jsonCurrency.getString("currency_code") + raiseAmt);
                    // The loaded id is stored under Constants.ProjId in preferences.
                    Utils.savePreferences(context, Constants.ProjId, projectIdStr);
                    Utils.write("=======JSONProjecrtResult" + jsonProjDetail);

                    if (!TextUtils.isEmpty(jsonProjDetail.getString("charitylogo"))) {
                        DownloadImageTask.loadImageFromURL(context, jsonProjDetail.getString("charitylogo"), charityImage, R.color.charityprofilebg);
                        charityProfOverlay.setVisibility(View.GONE);
                        charityImage.setVisibility(View.VISIBLE);
                    } else {
                        charityImage.setVisibility(View.GONE);
                        charityProfOverlay.setVisibility(View.VISIBLE);
                        // Without a logo, a round avatar shows the first letter of the charity
                        // name in upper case, drawn in the colour saved in preferences.
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(jsonProjDetail
                                        .getString("charityname").substring(0, 1).toUpperCase(), Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));

                        charityProfOverlay.setImageDrawable(drawable);
                    }

                    Utils.write("projectttimage====" + jsonProjDetail.getString("projimage"));

                    if (!TextUtils.isEmpty(jsonProjDetail.getString("projimage"))) {
                        DownloadImageTask.loadImageFromURL(context, jsonProjDetail.getString("projimage"), charityCover, R.drawable.orange_background);
                    } else {
                        charityCover.setImageResource(R.drawable.orange_background);
                    }

                    charityNameTv.setText(jsonProjDetail.getString("charityname"));
                    projectTv.setText(jsonProjDetail.getString("projtitle"));
                    // Java-style escapes in the content, such as a literal backslash-n, are turned
                    // into real characters before display.
                    descriptionTv.setText(StringEscapeUtils.unescapeJava(jsonProjDetail.getString("projcontent")));
                    // Kept for setHeaderAgain and for the update button, which passes it to
                    // CharityDetails.
                    headerText = jsonProjDetail.getString("projtitle");

                    ((HomeActivity) context).setHeader(headerText);
                    // Fractions are dropped, so a raised amount of "250.99" counts as 250 for the
                    // percentage.
                    raised_amt = (int) Double.parseDouble(jsonProjDetail.getString("raised_amt"));
                    targetAmnt = jsonProjDetail.getString("target_donation_amt");

                    // An amount without a decimal part is shown as sent.
                    if (!TextUtils.isEmpty(jsonProjDetail.getString("target_donation_amt")) && targetAmnt.contains(".")) {
                        // Example: "1500.00" has the decimal part "00" and is shown as "1500",
                        // while "1500.50" or "1500.5" keeps its decimals.
                        String decimalPart = targetAmnt.split("\\.")[1];
                        if (decimalPart.equalsIgnoreCase("00")) {
                            targetAmnt = targetAmnt.split("\\.")[0];
                        } else {
                            targetAmnt = jsonProjDetail.getString("target_donation_amt");
                        }
                    }
                    // The integer target keeps only the whole part, so "500.75" becomes 500; a
                    // target below 1 makes this 0, and the progress is then shown as 0.
                    targetDonationAmt = (int) Double.parseDouble(jsonProjDetail.getString("target_donation_amt"));
                    targetTv.setText(jsonCurrency.getString("currency_code") + targetAmnt);
                    // Example: 250 raised against a target of 1000 gives 25000 / 1000 = 25, so the
                    // bar and the text show 25%.
                    int raisedTimes100 = raised_amt * 100;
                    resultProgress = targetDonationAmt > 0 ? raisedTimes100 / targetDonationAmt : 0;
                    // setProgress clamps values above the bar's maximum, while the text below is
                    // capped at 100% separately.
                    seekBar1.setProgress(resultProgress);
                    if (resultProgress > 100) {
                        progressTv.setText("100%");
                    } else {
                        progressTv.setText(resultProgress + "%");
                    }

                    Utils.write("======RESULT" + resultProgress + "===" + raised_amt + "====" + raisedTimes100 + "==== :" + targetDonationAmt + "====" + resultProgress);
                    // A missing or empty donor count is shown as "0".
                    if (TextUtils.isEmpty(jsonProjDetail.getString("no_of_donors")))
                        donerTv.setText("0");
                    else
                        donerTv.setText(jsonProjDetail.getString("no_of_donors"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to end the current project, sending the id under "projectid" rather than the
     * "projid" key the detail request uses.
     */
    private class EndProjectAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("projectid", projectIdStr));
            return SimpleHTTPConnection.sendByPOST(context, URL.EndProject, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Utils.write("==========End Project " + result);

            try {
                JSONObject response = new JSONObject(result);
                // The end option is offered only once the details have loaded, so jsonProjDetail
                // is set.
                Utils.write("====JSON BEFORE" + jsonProjDetail.getString("status"));
                // The activity's is_profile_loaded flag is cleared whether or not the server
                // reports success.
                homeActivity.is_profile_loaded = false;
                String msg = response.getString("message");
                // Once the server has ended it, the local copy is marked ended so the edit and post
                // options refuse this project without reloading; either way its message is shown.
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    jsonProjDetail.put("status", "0");
                    homeActivity.isProjEnded =  true;
                    projStatusBtn.setVisibility(View.VISIBLE);
                }
                Utils.write("====JSON After" + jsonProjDetail.getString("status"));
                Utils.showCustomToastInCenter(context, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
