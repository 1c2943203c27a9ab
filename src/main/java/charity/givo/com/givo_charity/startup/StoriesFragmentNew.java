/*
 * Shows a paged, pull-to-refresh feed of news posts and fundraising projects from the server, and
 * lets the user open, share or delete them. MyStoriesAsync posts the page number and appends the
 * returned rows to jsonarr. CustumAdapter renders each JSONObject by its type, and delete and
 * share-count results change that same list. Paging state (page_count, iscomplete,
 * deletedSinceLoad) is shared by the last-item listener, both refresh listeners, the loader and
 * the delete task. Sharing runs through showDialog, addPermission and saveSnapshotAndShare, which
 * carry the platform, view and url across the storage-permission callback in fields.
 */
package charity.givo.com.givo_charity.startup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.ReadFullStoryInterface;
import charity.givo.com.givo_charity.common.RoundUniversalImageDownloader;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;
import charity.givo.com.givo_charity.common.WebImageLoader;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the story list and its paging state; it stores on homeActivity whether
 * stories were loaded and the last page number, so a recreated view can reuse them.
 */
public class StoriesFragmentNew extends Fragment {
    View rootView;
    View focus_view;
    CustumAdapter adapter;
    WebImageLoader imageLoader;

    HomeActivity homeActivity;
    private TextDrawable drawable;
    PullToRefreshListView service_list;
    private GradientDrawable bgShape;
    /**
     * Page number sent as page_no. Both refresh gestures and start_service reset it to 1, the
     * last-item listener increments it, and it is copied to homeActivity after each response.
     */
    private int page_count = 1;
    ColorDrawable charityColorDrawable;
    private LinearLayout emptyView;
    SwipeRefreshLayout swiperefresLayout;
    /**
     * While true, the last-item listener fetches nothing. It is set before every request and
     * cleared only when a page returns rows, so a pending request or an empty page stops further
     * paging.
     */
    boolean iscomplete = false;
    /**
     * Feed rows in server order. The adapter normally holds this same list, so adding or removing
     * here and then notifying changes what is shown.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    Button noRecordsBtn;
    ProgressDialog progressDialog;
    boolean firstTime = true;
    /**
     * Position of the row whose menu was opened last, read back from the newsTitle tag in the row
     * click handlers.
     */
    int removePostion;
    ConnectionDetector cd;
    String newsId;
    /**
     * Request code for the single storage permission asked in addPermission;
     * onRequestPermissionsResult resumes the share under it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Absolute path of the last snapshot written by saveSnapshotAndShare. The targeted share
     * helpers build a file URI from it, and it stays empty until a snapshot has been saved.
     */
    private String filePath = "";
    JSONObject dataSend = new JSONObject();
    ArrayList<Layout> mLayout = new ArrayList<Layout>();
    ArrayList<String> mPosition = new ArrayList<String>();
    ArrayList<String> lastEndexPosition = new ArrayList<>();
    /**
     * List state captured in onCreateView before any adapter is set; it is restored each time an
     * adapter is attached.
     */
    Parcelable parcelable;
    boolean firstTimeReadMore = false;
    DisplayImageOptions options;
    /**
     * platform, shareView and share_url keep the arguments of the last addPermission call, so the
     * permission result can carry on with the share.
     */
    String platform;
    View shareView;
    /**
     * Static, so it outlives the fragment; it holds the last captured row image between the
     * capture on the UI thread and the background PNG write.
     */
    public static Bitmap myBitmap;
    String share_url;
    /**
     * Rows removed by DeleteServiceAsync since page 1 was loaded. The pagination check adds this
     * count back to jsonarr.size(), so deletions do not make a full page look short. It is reset
     * on each page-1 response.
     */
    int deletedSinceLoad;
       /**
        * Static reference set in onCreateView so the static read-more span in
        * addClickablePartTextViewResizable can run a fragment transaction.
        */
       static HomeActivity activity;
    private String charityID;
    Activity context;
    /**
     * Uppercased first character of charityname from the response header object; it is drawn in
     * the round placeholder used when a row has no logo.
     */
    private String firstLetter;

    public StoriesFragmentNew() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        context = getActivity();
        activity = (HomeActivity) context;
        homeActivity = (HomeActivity) getActivity();
        Utils.write("+++++++++instories fragment");
        progressDialog = new ProgressDialog(context);

        cd = new ConnectionDetector(context);
        charityColorDrawable = new ColorDrawable();
        // The colour string saved in preferences is parsed here and again for each round
        // placeholder built in getView.
        charityColorDrawable.setColor(Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
        service_list = (PullToRefreshListView) rootView.findViewById(R.id.service_list);
        parcelable = service_list.getRefreshableView().onSaveInstanceState();

        focus_view = rootView.findViewById(R.id.focus_view);

        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        swiperefresLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresLayout);
        // The swipe layout stays disabled while there are rows. It is enabled only in the empty
        // state, where the list itself is disabled and this layout takes the refresh gesture.
        swiperefresLayout.setEnabled(false);

        noRecordsBtn = (Button) rootView.findViewById(R.id.noRecordsBtn);

        // Both refresh gestures restart from page 1. The loader clears jsonarr only when the
        // page-1 reply arrives, so the old rows stay visible while waiting.
        swiperefresLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_count = 1;
                new MyStoriesAsync("clear").execute();
            }
        });

        noRecordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fromHome preference is set to "No" before the post screen opens;
                // onActivityResult writes the same value for request code 22.
                Utils.savePreferences(getActivity(), Constants.fromHome, "No");

                Intent postIntent = new Intent(context, PostActvity.class);
                startActivity(postIntent);
            }
        });

        service_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                new MyStoriesAsync("clear").execute();
            }
        });

        // Fires each time the last row becomes visible, so the iscomplete guard is what stops
        // duplicate requests while a page is still loading.
        service_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (iscomplete) {
                } else {
                    // Pagination only asks for the next page when the list, with the rows deleted
                    // since the first page, holds a whole number of pages of 10 rows. For example,
                    // 20 rows requests page 3, while 17 rows means the last page came back short
                    // and nothing more is fetched.
                    if ((jsonarr.size() + deletedSinceLoad) % 10 == 0) {
                        page_count = page_count + 1;
                        Utils.write("===============page_countpp" + page_count);
                        new MyStoriesAsync("unclear").execute();
                    }
                }
            }
        });

        // A first visit loads page 1; otherwise the stored page number is reused. jsonarr only
        // holds rows here if this fragment instance loaded them before, for example when it
        // returns from the back stack. A fresh instance falls into the empty branch.
        if (!homeActivity.is_stories_loaded) {
            start_service();
        } else {
            page_count = homeActivity.page_count_StoriesFragmentNew;
            if (jsonarr.size() > 0) {
                swiperefresLayout.setEnabled(false);
                service_list.getRefreshableView().setEnabled(true);

                // Three cases: no adapter yet, an adapter no longer attached to the recreated list
                // view, or an attached adapter that only needs a redraw.
                if (adapter == null) {
                    adapter = new CustumAdapter(context, jsonarr);
                    service_list.setAdapter(adapter);
                    service_list.getRefreshableView().onRestoreInstanceState(parcelable);
                } else {
                    if (service_list.getRefreshableView().getAdapter() == null) {
                        service_list.setAdapter(adapter);
                        service_list.getRefreshableView().onRestoreInstanceState(parcelable);
                    } else {
                        adapter.notifyDataSetChanged(jsonarr);
                    }
                }
            } else {
                // With no rows, paging is stopped and the empty view is shown, leaving the swipe
                // layout as the only way to reload.
                iscomplete = true;
                if (jsonarr.size() == 0) {
                    swiperefresLayout.setEnabled(true);
                    service_list.getRefreshableView().setEnabled(false);

                    Utils.write("=====ELseCaseResult");

                    View emptyStateView = rootView.findViewById(R.id.emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                    service_list.setEmptyView(emptyStateView);
                }
            }
        }
        ((HomeActivity) context).setHeader(getString(R.string.stories));
        return rootView;
    }

    //Service call on load of services
    public void start_service() {
        // Runs only with a connection. It resets to page 1, empties jsonarr at once and marks
        // stories as loaded on homeActivity before the request, so coming back to the fragment
        // does not start a second first load. Without a connection only a toast appears and the
        // flags stay as they were.
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            jsonarr.clear();
            homeActivity.is_stories_loaded = true;
            new MyStoriesAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
    }


    //Show custom dialog
    public void showDialog(final int removePostion,
                           final String nId,
                           View row, final String type, final String share_url,
                           final String charityID) {
        // Builds the per-row menu with a share entry and a delete entry. removePostion and nId
        // identify the row and its server id, type picks the labels and later the delete endpoint,
        // and charityID decides whether deleting is offered.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.write("=======CHarityIDCASE======" + charityID);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);

        TextView headerTv = (TextView) builder.findViewById(R.id.headerTv);
        final TextView deleteBtm = (TextView) builder.findViewById(R.id.editCureentBtn);
        final TextView shareBtn = (TextView) builder.findViewById(R.id.btnremovePhoto);
        TextView changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
        Utils.write("=======CHarityIDCASE" + charityID);
        headerTv.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        // "News" in any case gets the post labels; every other type gets the project labels.
        if (type.equalsIgnoreCase("News")) {
            shareBtn.setText("Share Post");
            deleteBtm.setText("Delete Post");
        } else {
            shareBtn.setText("Share Project");
            deleteBtm.setText("Delete Project Post");
        }
        // Delete is shown only when the given charity id equals the saved own charity id, ignoring
        // case; otherwise the entry is hidden and only sharing remains.
        if (charityID.equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))) {
            deleteBtm.setVisibility(View.VISIBLE);
            deleteBtm.setEnabled(true);
        } else {
            deleteBtm.setVisibility(View.GONE);
            deleteBtm.setEnabled(true);
            builder.dismiss();
        }
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                Utils.write("=======CHarityID" + charityID);
                // A fixed charity id of "42" is refused with a toast before any confirmation; any
                // other id goes on to showDialogDelete.
                if (charityID.equalsIgnoreCase("42")) {
                    Utils.write("=======CHarityID1" + charityID);
                    Utils.showToast(context, "You can not delete the Givo's post.");
                    builder.dismiss();
                } else {
                    showDialogDelete(removePostion, nId, type);
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

                // The share-count request runs in the background, and its result only updates
                // totalshare on the row. The text chooser below opens straight away, with or
                // without a connection.
                if (cd.isConnectingToInternet()) {
                    try {
                        new ShareAsync("Charity", removePostion, nId).execute();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
                }

                Utils.write("=========SHARE URL : " + share_url);
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, share_url);
                startActivity(Intent.createChooser(i, "Share Post"));
            }
        });
        builder.show();
    }

    //Save a snapshot of the view, then share the url
    private void saveSnapshotAndShare(final View shareview, final String platform, final String share_url) {
        // The row needs drawing cache enabled (getView does this) for getDrawingCache to return
        // its image; createBitmap copies it into the static myBitmap. A failure here is only
        // logged and leaves the previous bitmap in place.
        try {
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            myBitmap = Bitmap.createBitmap(shareview.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            new AsyncTask<Void, Void, Void>() {
                public File imagepath;
                FileOutputStream out;

                @Override
                protected Void doInBackground(Void... params) {
                    // Writes into the external storage root, which needs the storage permission
                    // requested in addPermission on API 23 and above.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    // The millisecond timestamp in the name puts each snapshot in its own file.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so the quality value 80 does not change the output.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();

                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        // The stream is closed on the UI thread after the background write. If the
                        // FileOutputStream could not be created, out is null and only the text is
                        // shared.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    Utils.write("filePath====SHareUrl" + share_url);
                    // filePath is set here for the targeted share helpers; the chooser itself
                    // sends only share_url as text.
                    filePath = imagepath.getAbsolutePath();
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_TEXT, share_url);

                    startActivity(Intent.createChooser(i, "Share Post"));
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the share icons. Every call goes through addPermission, so the storage check
     * always comes before the snapshot.
     */
    public void saveBitmap(View shareview, String platform, String share_url) {
        addPermission(shareview, platform, share_url);
    }

    /**
     * Builds one ACTION_SEND image intent for each installed activity whose package or class name
     * contains nameApp, each carrying the snapshot at filePath. Names are lowercased before
     * matching, so nameApp must be lowercase to match anything. With no match nothing is started,
     * and any exception is only logged.
     */
    private void twitter(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type

                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {

                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }

                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection and chooser steps as twitter, matching package or activity names against
     * nameApp.
     */
    private void whatsapp(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(
                            android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type
                    if (info.activityInfo.packageName.toLowerCase()
                            .contains(nameApp)
                            || info.activityInfo.name.toLowerCase().contains(
                            nameApp)) {
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM,
                                myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }

                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as twitter and whatsapp; the three differ only in formatting.
     */
    private void weiboSharing(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type

                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {

                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(
                            targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false; any found package gives true.
     */
    private boolean toCheckAppIsInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean package_status = true;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            package_status = false;
        }
        return package_status;
    }


    /**
     * Shows a picker of share icons for one row, each visible only when its app's package is
     * found. An icon click snapshots the given row and shares the share_url field, which holds the
     * url from the last row menu opened, then closes the picker.
     */
    public void sharePostFb(final View row) {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.sharinglayout);
        final ImageView fbIcon = (ImageView) builder.findViewById(R.id.fbIccon);
        final ImageView twiiterIcon = (ImageView) builder.findViewById(R.id.twitterIcon);
        final ImageView wechatIcon = (ImageView) builder.findViewById(R.id.wechatIcon);
        final ImageView whatsappIcon = (ImageView) builder.findViewById(R.id.whatsppIcon);
        TextView cancel = (TextView) builder.findViewById(R.id.cancelTv);
        final ImageView weiboIcon = (ImageView) builder.findViewById(R.id.weiboIcon);

        // Either of the two package names makes the first icon visible.
        if ((toCheckAppIsInstalled("com.facebook.orca")) || toCheckAppIsInstalled("com.facebook.katana")) {
            fbIcon.setVisibility(View.VISIBLE);
        } else {
            fbIcon.setVisibility(View.GONE);
        }
        if (toCheckAppIsInstalled("com.twitter")) {
            twiiterIcon.setVisibility(View.VISIBLE);
        } else {
            twiiterIcon.setVisibility(View.GONE);
        }

        // The installed-WhatsApp check toggles whatsappIcon, and the next block hides
        // wechatIcon on both branches.
        if (toCheckAppIsInstalled("com.whatsapp")) {
            whatsappIcon.setVisibility(View.VISIBLE);
        } else {
            whatsappIcon.setVisibility(View.GONE);
        }

        if (toCheckAppIsInstalled("com.tencent.mm")) {
            wechatIcon.setVisibility(View.GONE);

        } else {
            wechatIcon.setVisibility(View.GONE);
        }

        // The last icon is hidden whether or not its package is installed, and it gets no click
        // listener.
        if (toCheckAppIsInstalled("com.sina.weibo")) {
            weiboIcon.setVisibility(View.GONE);
        } else {
            Utils.write("=======IFCASEWEIBO");
            weiboIcon.setVisibility(View.GONE);
            Utils.write("=======ElseCaseWeibo");
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


        fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap(row, "facebook", share_url);
                builder.dismiss();
            }
        });


        whatsappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                saveBitmap(row, "whatsapp", share_url);
                builder.dismiss();
            }
        });
        twiiterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap(row, "twitter", share_url);
                builder.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        // The header is set only once the fragment is added; the log line reads headerText, so the
        // activity layout must already contain that view.
        super.onAttach(context);

        if (getActivity() != null && isAdded()) {
            ((HomeActivity) getActivity()).setHeader(getString(R.string.stories));
            Utils.write("====on Attach : " + ((TextView) getActivity().findViewById(R.id.headerText)).getText().toString());
        }
    }

    //Confirmation dialog before deleting a post
    public void showDialogDelete(final int removePostion, final String nId, final String type) {
        // Confirmation dialog. Yes checks the connection and starts DeleteServiceAsync with the
        // row position, server id and type; Cancel only closes. The position is the index from
        // when the menu opened, and that index is removed from jsonarr on success.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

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
                if (cd.isConnectingToInternet()) {
                    try {
                        Utils.write("-=====PostionDelete" + removePostion +nId);
                        new DeleteServiceAsync(removePostion, nId, type).execute();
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
     * The platform, view and url are stored on fields for use after a permission result. Without
     * the storage permission it is requested under code 1, and the result handler then shares.
     */
    private void addPermission(View shareview, String platform, String share_url) {
        this.platform = platform;
        this.shareView = shareview;
        this.share_url = share_url;
        // Below API 23 the permission is granted at install time, so the snapshot is taken at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                saveSnapshotAndShare(shareview, platform, share_url);
            }
        } else {
            saveSnapshotAndShare(shareview, platform, share_url);
        }
    }

    //On resume
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the scroll-to-top broadcast is handled
        // only while the fragment is resumed.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_FROM_PROFILE"));
        Utils.hideSoftKeyboard(context);
        ((HomeActivity) context).setHeader(getString(R.string.stories));
        Utils.write("=======ON RESUME STORIES FRAGMENT" + ((TextView) getActivity().findViewById(R.id.headerText)).getText().toString());

        ((ImageView) getActivity().findViewById(R.id.backIcon)).setVisibility(View.GONE);
        ((ImageView) getActivity().findViewById(R.id.settingIcon)).setVisibility(View.VISIBLE);
        // Redraws the rows in case jsonarr or share counts changed while the fragment was paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged(jsonarr);
        }
    }

    //Ask for storage permissions on API >= 23
    private boolean mayRequestStorage() {
        // Returns true when the API is below 23 or both storage permissions are held. Otherwise it
        // asks for both under code 1234 and returns false, and the 1234 branch of
        // onRequestPermissionsResult redraws the list once the permissions are granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Under REQUEST_EXTERNAL_STORAGE, a grant resumes the share with the fields saved by
        // addPermission. A denial or an empty result does nothing, so that share is dropped.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSnapshotAndShare(shareView, platform, share_url);
                }
                break;
            // Code 1234 is the one used by mayRequestStorage.
            case 1234:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                    adapter.notifyDataSetChanged(jsonarr);
                } else {
                    Log.e("Permission", "Denied");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes a bar determinate, with a range of 0 to 100 and the circular drawable; a null bar is
     * ignored.
     */
    public void setProgress(ProgressBar pbar) {
        if (pbar != null) {
            pbar.setMax(100);
            pbar.setIndeterminate(false);
            Drawable draw;
            // The getDrawable overload that takes a theme exists from API 21; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                draw = getResources().getDrawable(R.drawable.circular_progress, null);
            } else {
                draw = getResources().getDrawable(R.drawable.circular_progress);
            }
            pbar.setProgressDrawable(draw);
        }
    }

    /**
     * Loads the page currently held in page_count and merges it into jsonarr.
     */
    class MyStoriesAsync extends AsyncTask<Void, Void, String> {
        String mode = "";

        public MyStoriesAsync(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The blocking dialog is skipped during a pull-to-refresh, whose own indicator already
            // shows progress.
            if (!service_list.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Set before the request so the last-item listener cannot start a second page while
            // this one is pending.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            // The charity id comes from preferences, userid is always "0", and page_no is
            // page_count as read on the background thread when the task runs.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePairs.add(new BasicNameValuePair("userid", "0"));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            Utils.write("-=====NameValue" + nameValuePairs + URL.Stories);
            return SimpleHTTPConnection.sendByPOST(context, URL.Stories, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("==Home_List======" + result);
            super.onPostExecute(result);
            // A page-1 reply replaces the list. Rows and the deletion count are cleared here,
            // after the reply, so a refresh keeps showing the old rows until now.
            if (page_count == 1) {
                jsonarr.clear();
                deletedSinceLoad = 0;
                if (adapter != null) {
                    adapter.notifyDataSetChanged(jsonarr);
                }
            }
            // Stored on the activity so onCreateView can resume paging from this page.
            homeActivity.page_count_StoriesFragmentNew = page_count;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Everything below, including ending both refresh indicators, runs only for a non-null
            // result.
            if (result != null) {
                // After the timeout toast, the result still goes to the JSON parser; a parse
                // failure is caught and logged.
                if (result.equals(Constants.ConnectionTimeOut)) {
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    progressDialog.cancel();
                    firstTime = false;
                }
                if (page_count == 1) {
                    lastEndexPosition.clear();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Expected shape: a status field, and data as an array whose element 0 is an
                    // object with charityname and element 1 is the array of rows for this page.
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        swiperefresLayout.setEnabled(false);
                        service_list.getRefreshableView().setEnabled(true);
                        JSONArray jsondata = json.getJSONArray("data");
                        firstTime = false;
                        if (context != null && isAdded()) {
                            ((HomeActivity) context).setHeader(getString(R.string.stories));
                        }

                        // A non-empty page is appended and turns paging back on; for example, page
                        // 2 with 10 rows takes jsonarr from 10 to 20. An empty page leaves
                        // iscomplete true, so the last-item listener stops asking.
                        if (jsondata.getJSONArray(1).length() > 0) {
                            firstLetter = jsondata.getJSONObject(0).getString("charityname").substring(0, 1).toUpperCase();
                            for (int i = 0; i < jsondata.getJSONArray(1).length(); i++) {
                                jsonarr.add(jsondata.getJSONArray(1).getJSONObject(i));
                            }
                            iscomplete = false;

                        } else {
                            iscomplete = true;

                            // The empty state is shown only when no rows have been loaded at all;
                            // an empty later page keeps the existing rows.
                            if (jsonarr.size() == 0) {

                                Utils.write("=====ELseCaseResult");

                                View emptyStateView = rootView.findViewById(R.id.emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                                service_list.setEmptyView(emptyStateView);
                                swiperefresLayout.setEnabled(true);
                                service_list.getRefreshableView().setEnabled(false);
                            }
                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The adapter is created once and then reused; creating it also restores
                        // the list state saved in onCreateView.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            service_list.setAdapter(adapter);
                            service_list.getRefreshableView().onRestoreInstanceState(parcelable);
                        } else {
                            adapter.notifyDataSetChanged(jsonarr);

                        }
                        firstTime = false;
                    } else {

                        // A status other than success leaves iscomplete true from onPreExecute, so
                        // paging stays stopped until a refresh.
                        firstTime = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                service_list.onRefreshComplete();
                if (swiperefresLayout.isRefreshing()) {
                    swiperefresLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Records a share on the server for one row and writes the returned totalshare into jsonarr at
     * pos.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {
        String type = "";
        String newsId = "";
        int pos;

        public ShareAsync(String type, int removePostion, String nId) {
            this.newsId = nId;
            this.type = type;
            this.pos = removePostion;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

            // The saved charity id is sent as userid, together with the row's server id, type
            // "post" and sharedBy "charity"; the request always carries type "post", whatever type
            // the constructor received.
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
                JSONObject response = new JSONObject(result);
                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONObject data = response.getJSONObject("data");
                    // The new count goes into the row's JSONObject and shows on screen the next
                    // time the row is bound, for example after the notify in onResume.
                    jsonarr.get(pos).put("totalshare", data.getString("totalshare"));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Custom Adapter
    public class CustumAdapter extends ArrayAdapter<Void> implements ReadFullStoryInterface {
        /**
         * Adapter over a list of JSONObjects. The ArrayAdapter base holds no items, so getCount is
         * overridden to the size of json, and getView reads rows from json by position.
         */
        Context context;
        private boolean bool;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.list_stories);
            this.context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        /**
         * Swaps in a list reference and redraws. Callers pass jsonarr, so after a delete or a
         * reload the adapter reads the fragment's current list.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
            this.notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Opens ReadMoreStoriesFragment for a row, passing its JSON as the "data" string. It reads
         * jsonarr rather than json, which is the same list whenever the adapter was built from
         * jsonarr. commit only schedules the transaction, so arguments set afterwards still reach
         * the new fragment.
         */
        @Override
        public void clickReadFullStory(int position) {
            Utils.write("========DataSend" + String.valueOf(jsonarr.get(position)));

            final ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
            getActivity().getSupportFragmentManager().
                    beginTransaction()
                    .replace(R.id.framelayout, readMoreStoriesFragment, "storiesfragment")
                    .addToBackStack("Story").commit();
            Bundle details = new Bundle();
            details.putString("data", jsonarr.get(position).toString());
            readMoreStoriesFragment.setArguments(details);

        }
        //getting Views of adapter
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Binds one row, reusing convertView through its Holder tag. News and project rows
            // share one layout, and each branch sets visibility for the parts it uses, because a
            // recycled row may last have been bound as the other type.
            View row = convertView;
            Holder holder;
            if (row == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_story, parent, false);

                holder = new Holder();
                holder.newsLogo = (ImageView) row.findViewById(R.id.newsLogo);
                holder.dialogImg = (LinearLayout) row.findViewById(R.id.dialogImg);
                holder.newsImage = (ImageView) row.findViewById(R.id.newsImage);
                holder.newsTitle = (TextView) row.findViewById(R.id.newsTitle);
                holder.newsLocationTv = (TextView) row.findViewById(R.id.newsLocationTv);
                holder.detailsTv_new = (TextView) row.findViewById(R.id.detailsTv_new);
                holder.likeTv = (TextView) row.findViewById(R.id.likeTv);
                holder.postTv = (TextView) row.findViewById(R.id.postTv);
                holder.shareTv = (TextView) row.findViewById(R.id.shareTv);
                holder.readmoreBtn = (Button) row.findViewById(R.id.readmoreBtn);
                holder.progress_bar = (ProgressBar) row.findViewById(R.id.progress);
                holder.charitySymbolOverl=(ImageView) row.findViewById(R.id.charitySymbolOverl);
                holder.charitySymbolOverl.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);

                holder.sharing_layout = (LinearLayout) row.findViewById(R.id.sharing_layout);
                holder.projectTitleTv = (TextView) row.findViewById(R.id.projectTitleTv);
                // The round letter placeholder is built only when a row is inflated and is kept in
                // the shared drawable field, so every row uses the letter and colour current when
                // the newest row was inflated.
                drawable = TextDrawable.builder()
                        .buildRound(firstLetter, Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
                row.setTag(holder);
            } else {

                holder = (Holder) row.getTag();
            }

            try {
                holder.projectTitleTv.setVisibility(View.GONE);

                // The position on newsTitle and the row on dialogImg let click handlers find the
                // row later. They reach newsTitle through dialogImg's parent, so both views must
                // stay under the same parent.
                holder.newsTitle.setTag(position);
                // Drawing cache is enabled here so saveSnapshotAndShare can capture this row.
                row.setDrawingCacheEnabled(true);
                holder.dialogImg.setTag(row);

                // A type of "news" in any case selects the post layout; every other value is
                // treated as a project.
                if ("news".equalsIgnoreCase(
                        json.get(position).getString("type"))) {

                    holder.newsLocationTv.setVisibility(View.VISIBLE);

                    holder.sharing_layout.setVisibility(View.VISIBLE);
                    holder.readmoreBtn.setVisibility(View.GONE);
                    holder.newsTitle.setTextColor(getResources().getColor(R.color.color_bg));
                    holder.newsImage.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.newsTitle.setText(json.get(position).getString("charity_name"));
                    holder.postTv.setText(json.get(position).getString("repost_count"));

                    Utils.write("========FIRST LETTRE" + firstLetter);
                    holder.newsLocationTv.setText(json.get(position).getString("Title"));
                    String hourStr = json.get(position).getString("newsinsertioninhours") + " - ";
                    dataSend = json.get(position);
                    // unescapeJava turns escape sequences in the content, such as a backslash
                    // followed by n, into real characters. The hours text comes first with a dash
                    // separator, as in "3 hours - " followed by the story.
                    holder.detailsTv_new.setText(hourStr + StringEscapeUtils.unescapeJava(json.get(position).getString("content")));

                    //Logic of Read More Text
                    makeTextViewResizable(holder.detailsTv_new, 5, "...[Read Full Story]", true, jsonarr.get(position).toString());
                    Utils.write("====urlRound" + json.get(position).getString("charity_logo") + "===position" + position);
                    // With a logo URL, the round logo is loaded into newsLogo. Without one, the
                    // letter placeholder is shown and newsLogo is made invisible rather than gone,
                    // so it keeps its space; the placeholder forwards its clicks to newsLogo.
                    if (!TextUtils.isEmpty(json.get(position).getString("charity_logo"))) {
                        holder.newsLogo.setVisibility(View.VISIBLE);
                        holder.charitySymbolOverl.setVisibility(View.GONE);

                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(),
                                json.get(position).getString("charity_logo"),
                                holder.newsLogo, R.drawable.circleround);
                    } else {

                        holder.charitySymbolOverl.setVisibility(View.VISIBLE);
                        holder.newsLogo.setVisibility(View.INVISIBLE);
                        holder.charitySymbolOverl.setImageDrawable(drawable);
                    }

                    // The default picture is set first, so a recycled row does not keep showing
                    // the previous row's image.
                    if (!TextUtils.isEmpty(json.get(position).getString("image_url"))) {
                        try {
                            //Download Image.
                            holder.newsImage.setImageResource(R.drawable.defaultpic);
                            DownloadImageTask.loadImageFromURL_progress(getActivity(),
                                    json.get(position).getString("image_url"),
                                    holder.newsImage,  R.drawable.defaultpic,holder.progress_bar);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        DownloadImageTask.loadImageFromURL(getActivity(), "", holder.newsImage, R.drawable.defaultpic);
                    }

                    holder.newsLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Own posts open MyProfileFragement with the "story" argument;
                                // posts by another charity open CharityDetails with that charity's
                                // charityId.
                                if (json.get(position).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(getActivity(), Constants.CharityId, ""))) {
                                    homeActivity.is_profile_loaded = false;

                                    homeActivity.hideBackBtn = false;

                                    MyProfileFragement myProfileFragement = new MyProfileFragement();
                                    getActivity().getSupportFragmentManager().
                                            beginTransaction()
                                            .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                            .addToBackStack("Story").commit();
                                    Bundle story = new Bundle();
                                    story.putString("story", "story");
                                    myProfileFragement.setArguments(story);
                                } else {
                                    CharityDetails charityDetails = new CharityDetails();
                                    getActivity().getSupportFragmentManager().
                                            beginTransaction()
                                            .replace(R.id.framelayout, charityDetails, "storiesfragment")
                                            .addToBackStack("Story").commit();
                                    Bundle details = new Bundle();
                                    try {
                                        details.putString("charityId", json.get(position).getString("charityid"));
                                        Utils.write("========charityIdSent" + json.get(position).getString("charityid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    charityDetails.setArguments(details);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    holder.charitySymbolOverl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.newsLogo.performClick();
                        }
                    });




                    //Pop up for share post
                    Utils.write("=======ReplaceFragment");
                    holder.dialogImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read from the tags at click time, not captured when
                            // binding. removePostion, newsId, share_url and charityID are fragment
                            // fields, so the last menu opened decides what sharePostFb later
                            // shares.
                            View view = ((View) v.getParent()).findViewById(R.id.newsTitle);
                            removePostion = (int) view.getTag();
                            View row = (View) v.getTag();
                            try {
                                newsId = json.get(removePostion).getString("newsid");
                                share_url =  json.get(removePostion).getString("share_url");
                                // Both branches pass a value equal to the row's charity id,
                                // ignoring case, so showDialog offers delete exactly when the row
                                // belongs to the saved charity.
                                if (json.get(removePostion).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))){
                                    charityID = Utils.getSavedPreferences(context, Constants.CharityId, "");
                                } else {
                                    charityID = json.get(removePostion).getString("charityid");
                                }
                                showDialog(removePostion, newsId,row,"News", share_url, charityID);
                            } catch (JSONException e) {
                            }
                        }
                    });
                    holder.likeTv.setText(json.get(position).getString("totallike"));
                    holder.shareTv.setText(json.get(position).getString("totalshare"));

                    Utils.write("=====NEws");

                } else {
                    holder.dialogImg.setTag(row);
                    holder.projectTitleTv.setVisibility(View.VISIBLE);
                    // Project images take the full display width and a height of the width divided
                    // by 2.74; for example, a 1080-pixel display gives 1080 / 2.74 = 394.16, which
                    // intValue truncates to 394.
                    int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    Double imageHeight = new Double(displayWidth / 2.74);
                    holder.newsImage.getLayoutParams().height = imageHeight.intValue();
                    holder.newsImage.getLayoutParams().width = displayWidth;
                    holder.newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    holder.readmoreBtn.setVisibility(View.VISIBLE);
                    holder.sharing_layout.setVisibility(View.GONE);
                    holder.newsLocationTv.setVisibility(View.GONE);
                    // Project text is cut at five lines with an ellipsis instead of the tappable
                    // read-more label used for news.
                    holder.detailsTv_new.setMaxLines(5);
                    holder.newsTitle.setTag(position);
                    holder.detailsTv_new.setEllipsize(TextUtils.TruncateAt.END);
                    holder.newsTitle.setTextColor(getResources().getColor(R.color.textColor));
                    holder.projectTitleTv.setText(json.get(position).getString("projtitle"));

                    // Same logo and placeholder handling as news, but reading the charitylogo key.
                    if (!TextUtils.isEmpty(json.get(position).getString("charitylogo"))) {
                        Utils.write("==========CharityLogoImage" + json.get(position).getString("charitylogo"));
                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(), json.get(position).getString("charitylogo"),
                                holder.newsLogo, R.drawable.circleround);
                        holder.charitySymbolOverl.setVisibility(View.GONE);
                    } else {

                        holder.charitySymbolOverl.setVisibility(View.VISIBLE);
                        holder.newsLogo.setVisibility(View.INVISIBLE);
                        holder.charitySymbolOverl.setImageDrawable(drawable);
                    }
                    if (!TextUtils.isEmpty(json.get(position).getString("projimage"))) {
                        Utils.write("==========ProjectIMaeUrl" + json.get(position).getString("projimage"));

                    try {
                            //Download Image.
                            holder.newsImage.setImageResource(R.drawable.defaultpic);
                            DownloadImageTask.loadImageFromURL_progress(getActivity(),
                                    json.get(position).getString("projimage"),
                                    holder.newsImage,  R.drawable.defaultpic,holder.progress_bar);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                    } else {
                        DownloadImageTask.loadImageFromURL(getActivity(), "", holder.newsImage, R.drawable.defaultpic);
                    }

                    String timeText = json.get(position).getString("projaddedtimeinhours");
                    String charityName = json.get(position).getString("charityname");
                    String timeHtml = "<b><font color='#595959'>" + json.get(position).getString("projaddedtimeinhours") + "</font></b>";
                    String charityNameHtml = "<b><font color='#FFB753'>" + json.get(position).getString("charityname") + "</font></b>";

                    // The title and details are each set twice; what remains is the span title set
                    // further down and the unescaped content.
                    holder.newsTitle.setText(Html.fromHtml(timeHtml + " - " + charityNameHtml + " has started a fundraising project."));
                    holder.detailsTv_new.setText(json.get(position).getString("projcontent"));
                    holder.detailsTv_new.setText(StringEscapeUtils.unescapeJava(json.get(position).getString("projcontent") ));

                    holder.dialogImg.setTag(row);
                    // For project rows the logo always opens the user's own profile, whatever
                    // charity the row names.
                    holder.newsLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            homeActivity.is_profile_loaded = false;

                            homeActivity.hideBackBtn = false;

                            MyProfileFragement myProfileFragement = new MyProfileFragement();
                            getActivity().getSupportFragmentManager().
                                    beginTransaction()
                                    .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                    .addToBackStack("Story").commit();
                            Bundle story = new Bundle();
                            story.putString("story", "story");
                            myProfileFragement.setArguments(story);
                        }
                    });

                    holder.charitySymbolOverl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.newsLogo.performClick();
                        }
                    });
                    //Pop up for share post
                    holder.dialogImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View view = ((View) v.getParent()).findViewById(R.id.newsTitle);
                            removePostion = (int) view.getTag();
                            View row = (View) v.getTag();
                            try {
                                newsId = json.get(removePostion).getString("projid");
                                share_url =  json.get(removePostion).getString("share_url");
                                // The saved own charity id is always passed, so the delete entry
                                // appears for every project row.
                                charityID = Utils.getSavedPreferences(context, Constants.CharityId, "");
                                showDialog(removePostion, newsId,row, "Project", share_url, charityID);
                            } catch (JSONException e) {
                            }
                        }
                    });

                    // Read more opens ProjecctDetailFrag with the whole row JSON under "story" and
                    // sets hideBackBtn to true, while the profile paths set it to false.
                    holder.readmoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                            homeActivity.hideBackBtn = true;

                            Bundle details = new Bundle();
                            ProjecctDetailFrag projectDetailFrag = new ProjecctDetailFrag();
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.framelayout,
                                            projectDetailFrag, "storiesfragment")
                                    .addToBackStack("Story").commit();
                            details.putString("story", json.get(position).toString().trim());
                            projectDetailFrag.setArguments(details);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        }
                    });
                    // Html.fromHtml drops the tags, leaving the time, " - " and the name as plain
                    // text, so the name starts at timeText.length() + 3. For example, "5 hours" (7
                    // characters) places the span from 10 to 10 plus the name length.
                    SpannableString ss = new SpannableString(Html.fromHtml(timeHtml + " - " + charityNameHtml + " has started a fundraising project."));
                    // Tapping the charity name opens the own profile unless the row's charityid is
                    // "42"; the position comes from the newsTitle tag found through the tapped
                    // view's parent.
                    ClickableSpan charityNameSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            homeActivity.is_profile_loaded = false;

                            homeActivity.hideBackBtn = false;

                            try {
                                View view = ((View) textView.getParent()).findViewById(R.id.newsTitle);
                                removePostion = (int) view.getTag();
                                Utils.write("==============CLICKED POS" + removePostion);
                                if (!json.get(removePostion).getString("charityid").equalsIgnoreCase("42")) {
                                    MyProfileFragement myProfileFragement = new MyProfileFragement();
                                    getActivity().getSupportFragmentManager().
                                            beginTransaction()
                                            .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                            .addToBackStack("Story").commit();
                                    Bundle story = new Bundle();
                                    story.putString("story", "story");
                                    myProfileFragement.setArguments(story);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The span drops the link underline and colours the name with
                            // color_bg.
                            ds.setUnderlineText(false);
                            ds.setColor(getResources().getColor(R.color.color_bg));
                        }
                    };
                    // Set link span on given string.
                    ss.setSpan(charityNameSpan, timeText.length() + 3, timeText.length() + 3 + charityName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.newsTitle.setText(ss);
                    // LinkMovementMethod is what lets the span receive taps.
                    holder.newsTitle.setMovementMethod(LinkMovementMethod.getInstance());


                }

                // Set for both row types, but only news rows act: own posts open the profile and
                // other charities open CharityDetails, while project titles rely on the span
                // above. The inner type check repeats the outer one, so the else-if is reached for
                // every news row from another charity.
                holder.newsTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if ("news".equalsIgnoreCase(json.get(position).getString("type"))) {

                                if (json.get(position).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(getActivity(), Constants.CharityId, ""))) {
                                    homeActivity.is_profile_loaded = false;

                                    homeActivity.hideBackBtn = false;

                                    MyProfileFragement myProfileFragement = new MyProfileFragement();
                                    getActivity().getSupportFragmentManager().
                                            beginTransaction()
                                            .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                            .addToBackStack("Story").commit();
                                    Bundle story = new Bundle();
                                    story.putString("story", "story");
                                    myProfileFragement.setArguments(story);
                                } else if ("news".equalsIgnoreCase(json.get(position).getString("type"))) {
                                    CharityDetails charityDetails = new CharityDetails();
                                    getActivity().getSupportFragmentManager().
                                            beginTransaction()
                                            .replace(R.id.framelayout, charityDetails, "storiesfragment")
                                            .addToBackStack("Story").commit();
                                    Bundle details = new Bundle();
                                    try {
                                        details.putString("charityId", json.get(position).getString("charityid"));
                                        Utils.write("========charityIdSent" + json.get(position).getString("charityid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    charityDetails.setArguments(details);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e1) {
                // Any JSON error, such as a missing key, is logged, and the row is returned partly
                // bound.
                e1.printStackTrace();

            }


            return row;
        }

        /**
         * Cached child views of one inflated row, stored as that row's tag.
         */
        public class Holder {
            ImageView newsLogo, newsImage;

            TextView newsTitle, newsLocationTv, detailsTv_new, likeTv, postTv;
            TextView shareTv;
            public LinearLayout dialogImg;
            LinearLayout sharing_layout;
            public TextView projectTitleTv;
            Button readmoreBtn  ;
            ImageView charitySymbolOverl;
            public ProgressBar progress_bar;
        }
    }

    //this function makes read more Text
    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore, final String complete_data) {

        // The full text is saved in the tag only when no tag is set, so the collapse path can
        // restore it; later calls on the same view keep the first text saved.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Truncation waits for a layout pass, because line ends are known only once getLayout is
        // available. The listener removes itself, so it runs once per call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                System.out.println("cehckekce" + maxLine + "sdfgh" + tv.getLineCount());
                // Before API 16 only the older removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                // maxLine 0 cuts the text after the first line.
                if (maxLine == 0) {
                    System.out.println("cehckekce_1");
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore, complete_data), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    System.out.println("cehckekce_2");
                    // With maxLine 5 and a fifth line ending at character 300, the 20-character
                    // label "...[Read Full Story]" leaves 300 - 20 + 1 = 281 characters, then a
                    // space and the label. Math.max keeps the end at 0 or more when the first
                    // lines are shorter than the label. Text with fewer lines than maxLine is left
                    // unchanged.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The cut text is parsed as HTML again and passed to
                    // addClickablePartTextViewResizable, which makes the label tappable.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore, complete_data), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }
    /**
     * Wraps the first occurrence of spanableText in a MySpannable; text without it comes back with
     * no link. With viewMore, a tap adds ReadMoreStoriesFragment through the static activity and
     * passes complete_data. Otherwise it restores the saved full text and truncates again with "..
     * [Read More]" and viewMore false.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText, final boolean viewMore, final String complete_data) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        System.out.println("cehckekce_3");
                        final ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
                        // add, not replace, so this fragment stays in the container underneath the
                        // new one.
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.framelayout, readMoreStoriesFragment).addToBackStack("Story").commit();
                        Bundle details = new Bundle();
                        details.putString("data", complete_data);
                        readMoreStoriesFragment.setArguments(details);
                    } else {
                        System.out.println("cehckekce_4");
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 5, ".. [Read More]", false, complete_data);
                    }
                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * Clickable span drawn in black and underlined only when built with true; its onClick does
     * nothing, so callers override it.
     */
    public static class MySpannable extends ClickableSpan {

        private boolean isUnderline = true;

        public MySpannable(boolean isUnderline) {
            this.isUnderline = isUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            ds.setColor(Color.parseColor("#000000"));
        }

        @Override
        public void onClick(View widget) {

        }
    }

    //scroll list to top on broadcast
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The selection of row 0 is posted to the list view rather than applied inside
            // onReceive.
            if (service_list != null) {
                service_list.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + R.id.service_list);
                        service_list.getRefreshableView().setSelection(0);
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("HomerequestCode====" + requestCode + " resultCode = " + resultCode);

        // For request code 22 the fromHome preference is set to "No", the same value the
        // empty-state button writes.
        if (requestCode == 22) {
            Utils.write("================IF CASE : ");
            Utils.savePreferences(context, Constants.fromHome, "No");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregisterReceiver throws for a receiver that
        // is not registered, so the two calls must stay matched.
        context.unregisterReceiver(broadcastReceiver);
    }
    /**
     * Deletes one post or project on the server and, on success, removes it from jsonarr.
     */
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {
        int pos;
        ProgressDialog pdialog;
        String serviceId;
        String type = "";

        DeleteServiceAsync(int position, String serviceId, String type) {
            this.pos = position;
            this.serviceId = serviceId;
            this.type = type;

        }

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
            String result;
            // "Project" in any case posts projid to the project delete URL; every other type posts
            // nsid to the news delete URL.
            if (type.equalsIgnoreCase("Project")) {

                nameValuePairs.add(new BasicNameValuePair("projid", serviceId));
                Utils.write("===========URL" + URL.DeleteProject + nameValuePairs);
                result = SimpleHTTPConnection.sendByPOST(context, URL.DeleteProject, nameValuePairs);
            } else {

                nameValuePairs.add(new BasicNameValuePair("nsid", serviceId));
                Utils.write("===========URLCHarityDeletestories" + URL.DeleteProject + nameValuePairs);
                result = SimpleHTTPConnection.sendByPOST(context, URL.DeleteNewsCharity, nameValuePairs);
            }


            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+deletservice" + result);
            try {
                JSONObject response = new JSONObject(result);
                // Either "true" or "success" counts as done. The row at pos is removed, and
                // deletedSinceLoad keeps the page check aligned: for example, 20 loaded rows with
                // one delete still count as 20. A new adapter is then attached, which restores the
                // list state saved in onCreateView.
                if ("true".equalsIgnoreCase(response.getString("status")) || "success".equalsIgnoreCase(response.getString("status"))) {
                    jsonarr.remove(pos);
                    deletedSinceLoad++;
                    adapter = new CustumAdapter(context, jsonarr);
                    service_list.setAdapter(adapter);
                    service_list.getRefreshableView().onRestoreInstanceState(parcelable);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Dismissed after the try block, so the dialog closes on success, on a failed status
            // and on a parse error.
            pdialog.dismiss();
        }
    }
}
