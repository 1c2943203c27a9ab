/*
 * Shows the details of one story, passed in as a JSON array string under the "storyDetails"
 * argument, and lets the user share it or delete it. onCreateView looks up the views in init and
 * then fills them from the first object of that array in getBundle. The menu view opens an action
 * sheet. Share posts a share record to the server, updates the share count from the reply and
 * opens the system share chooser with the story's share_url. Delete, offered only when the saved
 * charity id matches the story's charity id, asks for confirmation and then posts the news id; a
 * "true" status pops back. The fragment hides and shows the host activity's settings and back
 * icons as it is attached, resumed and detached.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.RoundUniversalImageDownloader;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the logo, the letter badge, the title and the menu view, and
 * onClick dispatches on the view id.
 */
public class StoryDetails extends Fragment implements View.OnClickListener {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static Bitmap myBitmap;
    View rootView;
    String url;
    String newsId;
    ProgressDialog progressDialog;
    HomeActivity activity;
    Activity context;
    String serviceId;
    int removePostion;
    ImageView newsImage, newsLogo, charitySymbolOverl;
    TextView newsTitle, likeTv, postTv, shareTv, newsLocationTv, detailsTv;
    public LinearLayout dialogImg;
    ConnectionDetector cd;
    JSONObject storyData;
    JSONObject dataSend = new JSONObject();
    ImageView deleteImg;
    String charityId;
    LinearLayout parentLl;
    View topView;
    LinearLayout projectLl;
    ProgressBar progress;
    private LinearLayout emptyView;
    private String filePath;
    private LinearLayout.LayoutParams parentLl2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_stories, container, false);
        context = getActivity();
        // The cast means the host must be a HomeActivity, or this throws a ClassCastException.
        activity = (HomeActivity) context;
        progressDialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        // init must run before getBundle, because getBundle writes into the views that init looks
        // up.
        init();
        getBundle();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the letter badge and the title call newsLogo.performClick, so all three open
        // the same profile screen.
        switch (v.getId()) {
            case R.id.charitySymbolOverl:
                newsLogo.performClick();
                break;
            case R.id.newsLogo:
                ((HomeActivity) getActivity()).hideBackBtn = false;
                ((HomeActivity) getActivity()).is_profile_loaded = false;
                MyProfileFragement myProfileFragement = new MyProfileFragement();
                // The profile fragment replaces framelayout and goes on the back stack under
                // "Story", so pressing back returns here. commit only schedules the transaction,
                // so the arguments set on the next lines are in place before the fragment runs.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, myProfileFragement, "profileFragement").addToBackStack("Story").commit();
                Bundle story = new Bundle();
                story.putString("story", "story");
                myProfileFragement.setArguments(story);
                break;
            case R.id.newsTitle:
                newsLogo.performClick();
                break;

            // dialogImg is the menu trigger that opens the share/delete action sheet.
            case R.id.dialogImg:
                showDialog();
                break;
        }

    }

    private void init() {

        // Hides the settings icon and shows the back icon. onResume repeats this and onDetach
        // reverses it.
        activity.hideSettingIcon(true);
        activity.hideBackIcon(false);
        newsTitle = (TextView) rootView.findViewById(R.id.newsTitle);
        newsLocationTv = (TextView) rootView.findViewById(R.id.newsLocationTv);
        detailsTv = (TextView) rootView.findViewById(R.id.detailsTv);
        likeTv = (TextView) rootView.findViewById(R.id.likeTv);
        postTv = (TextView) rootView.findViewById(R.id.postTv);
        shareTv = (TextView) rootView.findViewById(R.id.shareTv);
        newsImage = (ImageView) rootView.findViewById(R.id.newsImage);
        newsLogo = (ImageView) rootView.findViewById(R.id.newsLogo);
        dialogImg = (LinearLayout) rootView.findViewById(R.id.dialogImg);
        projectLl = (LinearLayout) rootView.findViewById(R.id.projectLl);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        charitySymbolOverl = (ImageView) rootView.findViewById(R.id.charitySymbolOverl);
        newsLogo.setOnClickListener(this);
        charitySymbolOverl.setOnClickListener(this);
        newsTitle.setOnClickListener(this);
        dialogImg.setVisibility(View.VISIBLE);
        // This screen shows the menu trigger and hides the project section.
        projectLl.setVisibility(View.GONE);
        parentLl = (LinearLayout) rootView.findViewById(R.id.parentLl);
        dialogImg.setOnClickListener(this);
        // The back icon is part of the activity layout, not this fragment, so it is found through
        // the activity. Its listener passes the click to the activity's back handling.
        ImageView backIcon = (ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    private void getBundle() {
        try {
            // If the argument is missing or empty, every view keeps its layout default. Only the
            // first element of the JSON array is used.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("storyDetails"))) {
                storyData = new JSONArray(getArguments().getString("storyDetails")).getJSONObject(0);
                Utils.write("============Data" + storyData);
                // The story's Title field goes into newsLocationTv, and charity_name goes into
                // newsTitle and the activity header.
                newsLocationTv.setText(storyData.getString("Title"));
                newsTitle.setText(storyData.getString("charity_name"));
                // newsId is sent by both the share and the delete requests. charityId decides
                // whether delete is offered. url is the text handed to the share chooser.
                newsId = storyData.getString("newsid");
                postTv.setText(storyData.getString("repost_count"));
                shareTv.setText(storyData.getString("totalshare"));
                likeTv.setText(storyData.getString("totallike"));
                charityId = storyData.getString("charityid");
                url = storyData.getString("share_url");
                activity.setHeader(storyData.getString("charity_name"));
                String str = "<b><font color='#595959'>" + storyData.getString("newsinsertioninhours") + "</font></b>";
                // The detail text is a bold grey age string, then " - ", then the content.
                // unescapeJava turns escape sequences such as a literal backslash-n into real
                // newlines, and those become <br /> because Html.fromHtml ignores plain newlines.
                // For example, "Hi\nthere" becomes "Hi<br />there".
                detailsTv.setText(Html.fromHtml(str + " - " + StringEscapeUtils.unescapeJava(storyData.getString("content")).replace("\n", "<br />")));


                // getString throws JSONException for a missing key. The catch then skips the rest
                // of this method, so the logo, badge and image below are left unset.
                if (!TextUtils.isEmpty(storyData.getString("charity_logo"))) {
                    newsLogo.setVisibility(View.VISIBLE);
                    charitySymbolOverl.setVisibility(View.GONE);
                    RoundUniversalImageDownloader.loadImageFromURL(context, storyData.getString("charity_logo"), newsLogo, R.drawable.circleround);
                } else {
                    // No logo: show a round badge with the first letter of the saved charity name
                    newsLogo.setVisibility(View.GONE);
                    charitySymbolOverl.setVisibility(View.VISIBLE);
                    // The badge letter and its colour come from saved preferences, not from the
                    // story data.
                    String savedCharityName = Utils.getSavedPreferences(context, Constants.CharityName, "");
                    String firstLetter = savedCharityName.substring(0, 1).toUpperCase();
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
                    charitySymbolOverl.setImageDrawable(drawable);
                }

                if (!TextUtils.isEmpty(storyData.getString("image_url"))) {
                    // The placeholder is set before the download starts, and the progress bar is
                    // passed along with the request.
                    newsImage.setImageResource(R.drawable.defaultpic);
                    DownloadImageTask.loadImageFromURL_progress(getActivity(), storyData.getString("image_url"), newsImage, R.drawable.defaultpic, progress);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // On leaving, the settings icon comes back, the back icon is hidden and the header is
        // reset to "Users".
        activity.hideSettingIcon(false);
        activity.hideBackIcon(true);
        activity.setHeader("Users");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, because the icons belong to the shared activity and another
        // screen may have changed them while this one sat in the back stack.
        activity.hideSettingIcon(true);
        activity.hideBackIcon(false);
    }

    /**
     * Confirmation step for deletion. Yes closes the dialog and, if a connection is available,
     * starts DeleteServiceAsync; otherwise it shows the network toast.
     */
    public void showDialogDelete() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.defaul_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        Utils.write("-=====PostionDelete" + removePostion);
                        new DeleteServiceAsync().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }
        });
        builder.show();
    }

    /**
     * Action sheet with share and delete entries. The header and the change button of the shared
     * layout are hidden.
     */
    public void showDialog() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.editcoverdefault);
        TextView headerTv = (TextView) builder.findViewById(R.id.headerTv);
        TextView deleteBtm = (TextView) builder.findViewById(R.id.editCureentBtn);
        TextView shareBtn = (TextView) builder.findViewById(R.id.btnremovePhoto);
        TextView changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
        headerTv.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        shareBtn.setText("Share Post");
        deleteBtm.setText("Delete Post");

        // Delete is shown only when the saved charity id matches the story's charityid, ignoring
        // case. Any other story gets only the share entry.
        if (Utils.getSavedPreferences(context, Constants.CharityId, "").equalsIgnoreCase(charityId)) {
            deleteBtm.setVisibility(View.VISIBLE);
            deleteBtm.setEnabled(true);
        } else {
            deleteBtm.setVisibility(View.GONE);
            deleteBtm.setEnabled(true);
            builder.dismiss();
        }

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // When charityId equals "42", the post is not deleted: a toast is shown and no
                // confirmation dialog opens.
                if (charityId.equalsIgnoreCase("42")) {
                    Utils.write("=======CHarityID1" + charityId);
                    Utils.showToast(context, "You can not delete the Givo's post.");
                    builder.dismiss();
                } else {
                    showDialogDelete();
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server share count and the system chooser are independent. The chooser opens
                // even when offline and shares only the url text.
                if (cd.isConnectingToInternet()) {
                    new ShareAsync().execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i, "Share URL"));
                builder.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideBackIcon(true);
    }

    /**
     * Records a share on the server. It sends the saved charity id as userid, the news id, type
     * "post" and sharedBy "charity". Only a reply whose status is "success" updates shareTv, using
     * data.totalshare.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePair.add(new BasicNameValuePair("id", newsId));
            nameValuePair.add(new BasicNameValuePair("type", "post"));
            nameValuePair.add(new BasicNameValuePair("sharedBy", "charity"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SharePost);
            return SimpleHTTPConnection.sendByPOST(context, URL.SharePost, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("share_result" + result);
            try {
                // A null or non-JSON reply throws here. The exception is caught and logged, and
                // the share count stays unchanged.
                JSONObject object = new JSONObject(result);
                if (object.getString("status").equalsIgnoreCase("success")) {
                    JSONObject data = object.getJSONObject("data");
                    shareTv.setText(data.getString("totalshare"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the story by posting its news id as "nsid". A modal progress dialog that cannot be
     * cancelled covers the screen until the reply is handled.
     */
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;
        int pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("nsid", newsId));
            Utils.write("-=====NameValue" + nameValuePairs + URL.DeleteNewsCharity);
            return SimpleHTTPConnection.sendByPOST(context, URL.DeleteNewsCharity, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+deletservice" + result);

            try {

                JSONObject resObj = new JSONObject(result);
                // This request counts as successful when the status is "true", whereas the share
                // request checks for "success". On success the fragment is popped so the previous
                // screen shows again.
                if (("true").equalsIgnoreCase(resObj.getString("status"))) {
                    getActivity().onBackPressed();


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissed after the try/catch, so the progress dialog closes even when the reply
            // cannot be parsed.
            pdialog.dismiss();
        }
    }


}
