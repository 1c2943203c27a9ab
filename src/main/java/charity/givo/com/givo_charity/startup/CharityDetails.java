/*
 * Shows a paged feed of posts in one of two modes: one charity's details, or the updates of the
 * project saved in preferences. getData picks the endpoint and id from the fragment arguments.
 * MyStoriesAsync posts the page number and appends each page's rows to jsonarr, and CustumAdapter
 * draws a news or project layout from that list. jsonarr is the shared state: row menus remove
 * entries through DeleteServiceAsync and change share counts through ShareAsync. page_count and
 * iscomplete decide when scrolling to the end asks for the next page. getData must run before the
 * first request, because it sets url and pid.
 */
package charity.givo.com.givo_charity.startup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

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

@SuppressLint("ValidFragment")
public class CharityDetails extends Fragment implements OnClickListener {
    /**
     * Static, so every instance shares it. It holds the last row snapshot, which
     * saveSnapshotAndShare writes on the main thread and its background task then compresses to a
     * file.
     */
    public static Bitmap myBitmap;
    /**
     * Stays null until the first successful response creates it over jsonarr; a later successful
     * page only notifies it.
     */
    CustumAdapter adapter;
    ImageView backIcon;
    ConnectionDetector cd;
    Activity context;
    LinearLayout emptyView;
    HomeActivity home;
    /**
     * Set from the tapped row's newsid just before the options dialog opens.
     */
    String newsId;
    Button noRecordsBtn;
    LinearLayout noRecordsL;
    TextView noRecordsTv;
    /**
     * Kept together with shareView so that onRequestPermissionsResult can finish a share that had
     * to wait for the permission prompt.
     */
    String platform;
    ProgressDialog progressDialog;
    /**
     * Index into jsonarr of the row whose menu was tapped, read back from the tag on that row's
     * title view.
     */
    int removePostion;
    View rootView;
    PullToRefreshListView service_list;
    View shareView;
    /**
     * The tapped row's share_url; the Share Post action reads this field, not the dialog parameter
     * of the same name.
     */
    String share_url;
    SwipeRefreshLayout swiperefresLayout;
    /**
     * One-based page number sent as page_no; every refresh path resets it to 1, and reaching the
     * last item raises it by one.
     */
    private int page_count = 1;
    /**
     * True while a page request is running or after a page came back empty; while true, the
     * end-of-list listener requests nothing.
     */
    boolean iscomplete = false;
    /**
     * Rows from every page loaded so far, in server order; the adapter holds this same list
     * object.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    /**
     * Id sent with each page request: the charityId argument in details mode, otherwise the saved
     * Constants.ProjId preference.
     */
    String pid = "";
    /**
     * Endpoint chosen by getData; the other methods compare it with URL.ProjUpdate to tell which
     * mode is active.
     */
    private String url = "";
    boolean firstTimeReadMore = false;
    /**
     * Request code that onRequestPermissionsResult matches to know the storage prompt was
     * answered.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 10;
    /**
     * Absolute path of the most recent PNG written by saveSnapshotAndShare; twitter() builds its
     * file URI from it.
     */
    private String filePath;
    /**
     * Round letter badge shared by all rows; it is rebuilt each time a row is inflated and shown
     * when a row has no logo.
     */
    private TextDrawable drawable;
    private String firstLetter;
    /**
     * Header text from the headerText argument in project-update mode, set again on every
     * onResume.
     */
    private String headerTextStr;
    /**
     * Id passed to showDialog, which decides whether the Delete Post action is offered.
     */
    private String charityId;

    /**
     * Fragments are re-created through a public no-argument constructor, so all input comes
     * through arguments.
     */
    public CharityDetails() {
    }

    /**
     * Builds the list screen, chooses the mode, wires the three reload paths and the activity's
     * header icons, then starts the first page-1 load when a connection is present.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.list_user, container, false);
        context = getActivity();
        home = (HomeActivity) getActivity();
        swiperefresLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresLayout);
        // Swipe-to-refresh stays off until a failed load leaves the list empty; then
        // MyStoriesAsync turns it on so the empty view can be pulled to retry.
        swiperefresLayout.setEnabled(false);
        service_list = (PullToRefreshListView) rootView.findViewById(R.id.service_list);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        noRecordsL = (LinearLayout) rootView.findViewById(R.id.noRecordsL);
        noRecordsL.setVisibility(View.VISIBLE);
        noRecordsTv = (TextView) rootView.findViewById(R.id.noRecordsTv);
        noRecordsBtn = (Button) rootView.findViewById(R.id.noRecordsBtn);
        noRecordsTv.setVisibility(View.GONE);
        cd = new ConnectionDetector(context);
        progressDialog = new ProgressDialog(context);
        // Needs a non-empty saved charity name, because substring(0, 1) throws on an empty string;
        // the letter becomes the fallback badge for rows with no logo.
        firstLetter = Utils.getSavedPreferences(context, Constants.CharityName, "").substring(0, 1).toUpperCase();
        // Must come before any MyStoriesAsync, because it sets url and pid, which the request
        // reads.
        getData();
        // Clearing the adapter makes the first successful response build a new adapter and attach
        // it to the list.
        adapter = null;
        swiperefresLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onPostExecute clear jsonarr before it appends, so a
                // refresh replaces the rows instead of adding to them.
                page_count = 1;
                if (cd.isConnectingToInternet()) {
                    new MyStoriesAsync("clear").execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }
        });

        if (cd.isConnectingToInternet()) {
            page_count = 1;
            // The list is emptied up front; with page_count at 1, onPostExecute clears it again
            // once the response arrives.
            jsonarr.clear();
            new MyStoriesAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
        service_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                if (cd.isConnectingToInternet()) {
                    new MyStoriesAsync("clear").execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }
        });
        service_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // Pages are taken as full when they hold 10 rows. With 20 rows loaded and
                // page_count 2, page 3 is requested; with 17 rows the last page was short, so
                // nothing is requested. iscomplete blocks a second request while one is running
                // and after an empty page.
                if (!iscomplete && jsonarr.size() % 10 == 0) {
                    page_count = page_count + 1;
                    if (cd.isConnectingToInternet()) {
                        new MyStoriesAsync("clear").execute();
                    } else {
                        Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                    }
                }
            }
        });

        // Looked up in the activity's layout, not the fragment's, because the header icons belong
        // to HomeActivity; this local hides the field of the same name.
        ImageView backIcon = (ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back press runs first, and the header icons are set for the screen that
                // remains afterwards.
                if (context != null) {
                    context.onBackPressed();
                }
                // In project-update mode back and settings are shown and plus hidden; in details
                // mode the header goes back to "Stories" and the back icon is hidden.
                if (url == URL.ProjUpdate) {
                    Utils.write("headerback=========");
                    ((HomeActivity) context).hideBackIcon(false);
                    ((HomeActivity) context).hideSettingIcon(false);
                    ((HomeActivity) context).hidePlusIcon(true);
                } else {
                    ((HomeActivity) getActivity()).setHeader("Stories");
                    ((HomeActivity) context).hideBackIcon(true);
                    ((HomeActivity) context).hideSettingIcon(false);
                    ((HomeActivity) context).hidePlusIcon(true);
                }
            }
        });
        // The plus icon and the empty-state button both open PostActvity unless HomeActivity
        // reports the project as ended; before starting it they store "No" under
        // Constants.fromHome.
        ImageView plusIcon = (ImageView) context.findViewById(R.id.plusicon);
        plusIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!home.isProjEnded) {
                    Utils.savePreferences(getActivity(), Constants.fromHome, "No");

                    Intent postIntent = new Intent(context, PostActvity.class);
                    startActivity(postIntent);
                } else {
                    Utils.showCustomToastInCenter(context, "You can not create post for this project.");
                }

            }
        });

        noRecordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!home.isProjEnded) {
                    Utils.savePreferences(getActivity(), Constants.fromHome, "No");

                    Intent postIntent = new Intent(context, PostActvity.class);
                    startActivity(postIntent);
                } else {
                    Utils.showCustomToastInCenter(context, "You can not create post for this project.");
                }

            }
        });
        return rootView;
    }

    /**
     * Chooses the mode. A non-empty charityId argument selects details mode, with
     * URL.ProjectDetails and that id. Any other case selects project-update mode, with
     * URL.ProjUpdate, the saved project id and the headerText argument. That branch reads the
     * arguments without a null check, so it needs arguments to be set.
     */
    private void getData() {
        if (getArguments() != null && getArguments().containsKey("charityId") && !TextUtils.isEmpty(getArguments().getString("charityId"))) {
            url = URL.ProjectDetails;
            pid = getArguments().getString("charityId");
            ((HomeActivity) getActivity()).hidePlusIcon(true);
            ((HomeActivity) getActivity()).hideSettingIcon(true);
            Utils.write("=======HEADER IF" + pid);
        } else {
            Utils.write("=====HEADER ELSE");
            url = URL.ProjUpdate;
            pid = Utils.getSavedPreferences(context, Constants.ProjId, "");
            ((HomeActivity) getActivity()).hidePlusIcon(false);
            ((HomeActivity) getActivity()).hideSettingIcon(true);
            headerTextStr = getArguments().getString("headerText");
            ((HomeActivity) getActivity()).setHeader(headerTextStr);
        }
    }

    /**
     * No view ids are handled here; every click on this screen goes to the anonymous listeners set
     * on each view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Opens the row menu with Delete Post and Share Post. Delete is shown only when the row's
     * charityId equals the saved Constants.CharityId, ignoring case. Otherwise it is hidden and
     * disabled; the early dismiss has no effect, because show() at the end still opens the dialog
     * with only the share action.
     */
    public void showDialog(int removePostion, String nId, View row, String share_url, String charityId) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);

        TextView changeBtn, btnremovePhoto, headerTv;
        headerTv = (TextView) builder.findViewById(R.id.headerTv);
        TextView editCureentBtn = (TextView) builder.findViewById(R.id.editCureentBtn);
        btnremovePhoto = (TextView) builder.findViewById(R.id.btnremovePhoto);
        changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
        headerTv.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        editCureentBtn.setText("Delete Post");
        btnremovePhoto.setText("Share Post");

        if (charityId.equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))) {
            editCureentBtn.setVisibility(View.VISIBLE);
            editCureentBtn.setEnabled(true);
        } else {
            editCureentBtn.setVisibility(View.GONE);
            editCureentBtn.setEnabled(false);
            builder.dismiss();
        }

        editCureentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                builder.dismiss();

                // One fixed id is refused with a toast instead of the delete confirmation.
                if (charityId.equalsIgnoreCase("42")) {
                    Utils.write("=======CHarityID1" + charityId);
                    Utils.showToast(context, "You can not delete the Givo's post.");
                    builder.dismiss();
                } else {
                    showDialogDelete(removePostion, nId);
                }

            }
        });

        // Share first tells the server through ShareAsync, when online, so the count can change.
        // The text chooser for share_url then opens whether or not a connection was present.
        btnremovePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        // The "Charity" type given here is stored by ShareAsync, but its request
                        // always sends the literal type value "post".
                        new ShareAsync("Charity", removePostion, nId).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
                }
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, CharityDetails.this.share_url);
                startActivity(Intent.createChooser(i, "Share URL"));

                builder.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Runs every time the fragment returns to the front. The header and icons belong to the
     * activity, so they are set again here for the current mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.write("========JSON : onResume");
        // For project updates the list reloads from page 1 on every resume. Together with
        // onCreateView, the first display therefore sends two page-1 requests.
        if (url == URL.ProjUpdate) {
            ((HomeActivity) getActivity()).setHeader(headerTextStr);
            ((HomeActivity) getActivity()).hidePlusIcon(false);
            if (cd.isConnectingToInternet()) {
                page_count = 1;
                new MyStoriesAsync("clear").execute();
            } else {
                Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
            }
        } else {
            ((HomeActivity) getActivity()).setHeader("Givo Stories");
            ((HomeActivity) getActivity()).hidePlusIcon(true);

        }
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(true);
    }

    /**
     * Stores the view and platform in fields so the permission callback can continue the share
     * later. On API 23 and above it checks Settings.System.canWrite: when that returns false it
     * requests WRITE_EXTERNAL_STORAGE and waits for the callback; otherwise it shares at once.
     */
    private void addPermission(View shareview, String platform) {
        this.platform = platform;
        this.shareView = shareview;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context)) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                saveSnapshotAndShare(shareview, platform);
            }

        } else {
            saveSnapshotAndShare(shareview, platform);
        }
    }


    /**
     * Reacts only to this fragment's request code. Only one permission was asked for, so the first
     * entry of grantResults decides. A grant resumes the share from the stored fields; a denial is
     * only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSnapshotAndShare(shareView, platform);
                } else {
                    Log.e("Permission", "Denied");
                }

                return;
            }

        }
    }

    /**
     * Copies the view's drawing cache into myBitmap on the main thread. A background task then
     * writes it as a PNG, and back on the main thread the stream is closed and an image chooser
     * opens with a file URI. If copying fails, the exception is printed and myBitmap keeps
     * whatever it held before.
     */
    private void saveSnapshotAndShare(View shareview, String platform) {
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
                FileOutputStream out;
                public File imagepath;

                @Override
                protected Void doInBackground(Void... params) {
                    // Saves to the root of external storage and creates the directory first if it
                    // is missing.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The current time in milliseconds after a fixed prefix gives each share its
                    // own file name instead of overwriting the last one.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, and Bitmap.compress ignores the quality value for that
                        // format, so the 80 has no effect. Only FileNotFoundException is caught
                        // here; in that case out stays null.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // If the file could not be opened, out is null and there is no image to share.
                    if (out == null) {
                        return;
                    }
                    try {
                        // The stream is flushed and closed on the main thread after the background
                        // write.
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Utils.write("filePath====" + imagepath.getAbsolutePath());
                    // Kept in the field so a later share step can point at the same file.
                    filePath = imagepath.getAbsolutePath();

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setType("image/jpeg/png");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().startActivity(Intent.createChooser(share, "Share Image"));
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public entry used by the share dialog; it goes through the permission check before any file
     * is written.
     */
    @SuppressLint("NewApi")
    public void saveBitmap(View shareview, String platform) {
        addPermission(shareview, platform);
    }

    private void twitter(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);

                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);

                    }
                }
                if (targetedShareIntents.size() > 0) {
                    // remove(0) takes the first match out of the list, so it is not offered twice
                    // in the chooser.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false; any successful lookup means installed.
     */
    private boolean toCheckAppIsInstalled(String packageName) {

        PackageManager packageManager = context.getPackageManager();
        boolean isAppInstalled = false;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }

        return isAppInstalled;
    }

    /**
     * Small dialog with two icons and a cancel link. Each icon snapshots the given row view
     * through saveBitmap with its own platform string, then closes the dialog.
     */
    public void sharePostFb(final View row) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.sharinglayout);

        final ImageView fbIcon, twiiterIcon;
        TextView cancel;

        fbIcon = (ImageView) builder.findViewById(R.id.fbIccon);
        twiiterIcon = (ImageView) builder.findViewById(R.id.twitterIcon);
        cancel = (TextView) builder.findViewById(R.id.cancelTv);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.dismiss();
            }
        });
        fbIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBitmap(row, "facebook");

                builder.dismiss();
            }
        });
        twiiterIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                saveBitmap(row, "twitter");

                builder.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Extends ArrayAdapter<Void> only for its base behaviour; getCount and getView read the JSON
     * list directly. The constructor receives jsonarr itself, so rows appended or removed by the
     * async tasks show up after the no-argument notifyDataSetChanged().
     */
    public class CustumAdapter extends ArrayAdapter<Void> implements ReadFullStoryInterface {
        Context context;
        ArrayList<JSONObject> json;
        /**
         * Reassigned on every getView call, so it is valid only during that call; the click
         * listeners capture position and json, not this field.
         */
        private Holder holder;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.list_stories);
            context = con;
            this.json = json;

        }

        @Override
        public int getCount() {
            return json.size();
        }

        /**
         * Only swaps the backing list; unlike the no-argument notifyDataSetChanged() it sends no
         * change signal to the list view.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Opens the full story over the current screen on the back stack, passing the row's JSON
         * from jsonarr. commit() only schedules the transaction, so the arguments set after it are
         * in place when the fragment is created.
         */
        @Override
        public void clickReadFullStory(int postion) {

            ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.framelayout, readMoreStoriesFragment).addToBackStack(null).commit();
            Bundle details = new Bundle();
            details.putString("data", jsonarr.get(postion).toString());
            details.putString("givo", "givo");
            readMoreStoriesFragment.setArguments(details);

        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            // Inflates a row and its Holder only when no recycled view is given; a recycled view
            // brings its Holder back through the tag.
            holder = null;
            // If holder not exist then locate all view from UI file.
            if (rowView == null) {
                // inflate UI from XML file
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_stories, null);
                // get all UI view
                holder = new Holder();
                holder.projectImage = (ImageView) rowView.findViewById(R.id.projectImage);
                holder.charityImage = (ImageView) rowView.findViewById(R.id.charityImage);
                holder.newsLogo = (ImageView) rowView.findViewById(R.id.newsLogo);
                holder.dialogImg = (LinearLayout) rowView.findViewById(R.id.dialogImg);
                holder.newsImage = (ImageView) rowView.findViewById(R.id.newsImage);
                holder.project_name = (TextView) rowView.findViewById(R.id.project_name);

                holder.projectTitle = (TextView) rowView.findViewById(R.id.projectTitle);
                holder.projectDescTv = (TextView) rowView.findViewById(R.id.projectDescTv);

                holder.newsTitle = (TextView) rowView.findViewById(R.id.newsTitle);
                holder.newsLocationTv = (TextView) rowView.findViewById(R.id.newsLocationTv);
                holder.detailsTv = (TextView) rowView.findViewById(R.id.detailsTv);
                holder.likeTv = (TextView) rowView.findViewById(R.id.likeTv);
                holder.postTv = (TextView) rowView.findViewById(R.id.postTv);
                holder.shareTv = (TextView) rowView.findViewById(R.id.shareTv);

                holder.newsLl = (LinearLayout) rowView.findViewById(R.id.newsLl);
                holder.projectLl = (LinearLayout) rowView.findViewById(R.id.projectLl);

                holder.charitySymbolOverl = (ImageView) rowView.findViewById(R.id.charitySymbolOverl);
                holder.charitySymbolOverl.setVisibility(View.GONE);


                holder.progress = (ProgressBar) rowView.findViewById(R.id.progress);

                // The Constants.Color preference must hold a colour that Color.parseColor accepts,
                // such as "#RRGGBB". This code runs outside the try below, so a bad value throws
                // out of getView.
                drawable = TextDrawable.builder()
                        .buildRound(firstLetter, Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));

                LinearLayout.LayoutParams newsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so news rows get a 10 px gap below them whatever the
                // screen density.
                newsLayoutParams.setMargins(0, 0, 0, 10);
                holder.newsLl.setLayoutParams(newsLayoutParams);
                rowView.setTag(holder);
            }

            // set value into UI components
            else {
                holder = (Holder) rowView.getTag();
            }


            try {
                // Rows whose type is "news" use the news layout. Every other type goes to the
                // project branch, which shows the project layout.
                if ("news".equalsIgnoreCase(json.get(position).getString("type"))) {
                    holder.projectLl.setVisibility(View.GONE);
                    holder.newsLl.setVisibility(View.VISIBLE);

                    holder.newsTitle.setText(json.get(position).getString("charity_name"));
                    holder.newsLocationTv.setText(json.get(position).getString("Title"));
                    holder.postTv.setText(json.get(position).getString("repost_count"));
                    JSONObject jsonObject = new JSONObject();
                    String s = "<b><font color='#000000'>" + json.get(position).getString("newsinsertioninhours") + " - </font></b>";
                    String hourStr = json.get(position).getString("newsinsertioninhours") + " - ";

                    jsonObject = json.get(position);

                    // unescapeJava turns escape sequences stored in the content back into
                    // characters, so a stored \n becomes a real line break. The hours prefix is
                    // written in front as plain text.
                    holder.detailsTv.setText(hourStr + StringEscapeUtils.unescapeJava(json.get(position).getString("content")));
                    // Cuts the description to 5 lines with a Read Full Story link carrying this
                    // row's JSON; the index comes from jsonarr, which is the same list as json.
                    makeTextViewResizable(holder.detailsTv, 5, "...[Read Full Story]", true, jsonarr.get(position).toString());


                    // Logo and title lead to the user's own profile for their own charity's posts,
                    // and to a new CharityDetails for any other charity. Its charityId argument
                    // puts that instance into details mode.
                    if (json.get(position).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))) {

                        holder.newsLogo.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // These HomeActivity flags are reset before the profile fragment
                                // replaces this one.
                                home.is_profile_loaded = false;
                                home.hideBackBtn = false;
                                MyProfileFragement myProfileFragement = new MyProfileFragement();
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                        .addToBackStack("Story").commit();
                                Bundle story = new Bundle();
                                story.putString("story", "story");
                                myProfileFragement.setArguments(story);
                            }
                        });

                        holder.newsTitle.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                home.is_profile_loaded = false;
                                home.hideBackBtn = false;
                                MyProfileFragement myProfileFragement = new MyProfileFragement();
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.framelayout, myProfileFragement, "storiesfragment")
                                        .addToBackStack("Story").commit();
                                Bundle story = new Bundle();
                                story.putString("story", "story");
                                myProfileFragement.setArguments(story);
                            }
                        });

                    } else {
                        holder.newsLogo.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                CharityDetails charityDetails = new CharityDetails();
                                getActivity().getSupportFragmentManager().beginTransaction()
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
                        });

                        holder.newsTitle.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CharityDetails charityDetails = new CharityDetails();
                                getActivity().getSupportFragmentManager().beginTransaction()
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
                        });


                    }

                    // A non-empty logo URL is loaded into the round image; an empty one shows the
                    // letter badge in the overlay instead.
                    if (!TextUtils.isEmpty(json.get(position).getString("charity_logo"))) {
                        holder.charitySymbolOverl.setVisibility(View.GONE);
                        holder.newsLogo.setVisibility(View.VISIBLE);
                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(), json.get(position).getString("charity_logo"), holder.newsLogo, R.drawable.circleround);

                    } else {
                        holder.charitySymbolOverl.setVisibility(View.VISIBLE);
                        holder.newsLogo.setVisibility(View.GONE);
                        holder.charitySymbolOverl.setImageDrawable(drawable);
                    }
                    // Reset to the default picture before any load, so a recycled row never shows
                    // the previous row's image while the new one loads or when this row has none.
                    holder.newsImage.setImageResource(R.drawable.defaultpic);
                    if (!TextUtils.isEmpty(json.get(position).getString("image_url"))) {
                        DownloadImageTask.loadImageFromURL_progress(context, json.get(position).getString("image_url"), holder.newsImage, R.drawable.defaultpic, holder.progress);
                    }

                    // The position tag on the title and the row-view tag on the menu area let the
                    // shared click listener recover which row was tapped and which view to
                    // snapshot.
                    holder.newsTitle.setTag(Integer.valueOf(position));
                    rowView.setDrawingCacheEnabled(true);
                    holder.dialogImg.setTag(rowView);
                    holder.dialogImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Searches the tapped view's parent for the title view and reads the
                            // position stored on it in getView.
                            View view = ((View) v.getParent()).findViewById(R.id.newsTitle);
                            removePostion = (Integer) view.getTag();
                            View row = (View) v.getTag();

                            try {
                                newsId = json.get(removePostion).getString("newsid");
                                share_url = json.get(removePostion).getString("share_url");
                                // Both branches give an id equal to the row's charityid, ignoring
                                // case; the saved id is used when it matches, and showDialog
                                // compares against that saved id.
                                if (json.get(position).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))) {
                                    charityId = Utils.getSavedPreferences(context, Constants.CharityId, "");

                                } else {
                                    charityId = json.get(position).getString("charityid");

                                }
                                // A missing newsid, share_url or charityid throws JSONException
                                // here, which is swallowed, so no dialog opens.
                                showDialog(removePostion, newsId, row, share_url, charityId);
                            } catch (JSONException e) {

                            }


                        }
                    });

                    holder.likeTv.setText(json.get(position).getString("totallike"));
                    holder.shareTv.setText("0 ");
                    // The placeholder "0 " is overwritten at once. ShareAsync stores totalshare as
                    // a string, and getInt still reads it because org.json converts numeric
                    // strings.
                    holder.shareTv.setText(String.valueOf(json.get(position).getInt("totalshare")));
                    Utils.write("=====NEws");
                } else {
                    // Project rows use their own keys: charitylogo goes into projectImage and
                    // projimage into charityImage. When a URL is empty no load is started and the
                    // image view is left as it is.
                    Utils.write("=====Project");

                    holder.newsLl.setVisibility(View.GONE);
                    holder.projectLl.setVisibility(View.VISIBLE);
                    holder.projectTitle.setText(json.get(position).getString("projtitle"));

                    if (!TextUtils.isEmpty(json.get(position).getString("charitylogo"))) {
                        Picasso.with(context).load(json.get(position).getString("charitylogo")).placeholder(R.drawable.circleround).into(holder.projectImage);

                    }
                    if (!TextUtils.isEmpty(json.get(position).getString("projimage"))) {
                        Picasso.with(context).load(json.get(position).getString("projimage")).placeholder(R.drawable.defaultpic).into(holder.charityImage);

                    }


                    // The charity name is wrapped in a font tag so Html.fromHtml colours it.
                    // Example: hours "3 hrs" and name "Aid" show as "3 hrs -  Aid has started a
                    // fundraising project." with Aid coloured.
                    String charityNameHtml = "<font color='#ffba53'>" + json.get(position).getString("charityname") + "</font>";

                    holder.project_name.setText(Html.fromHtml(json.get(position).getString("projaddedtimeinhours") + " -  " + charityNameHtml + " has started a fundraising project."));
                    holder.projectDescTv.setText(json.get(position).getString("projcontent"));


                }

            } catch (Exception e) {
                // A missing key or bad value stops filling at that point; the row is still
                // returned with whatever was set before.
                e.printStackTrace();
            }

            return (rowView);
        }

        // view holder pattern class
        public class Holder {
            ImageView projectImage, charityImage, newsLogo, charitySymbolOverlay, charitySymbolOverl, newsImage;
            TextView project_name, projectTitle, projectDescTv, likeTv, postTv, newsTitle, newsLocationTv, detailsTv, shareTv;
            public ProgressBar progress;
            Button readmoreBtn;
            LinearLayout newsLl, projectLl;
            LinearLayout dialogImg;

        }
    }

    /**
     * Confirmation step for deleting a post. Cancel only closes it; Yes closes it and, when
     * online, starts DeleteServiceAsync with the row index and post id.
     */
    public void showDialogDelete(int removePostion, String nId) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);

        final TextView cancelTv, doneTv, headerTV, titleTv;

        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        doneTv = (TextView) builder.findViewById(R.id.doneTv);
        headerTV = (TextView) builder.findViewById(R.id.headerTV);
        titleTv = (TextView) builder.findViewById(R.id.titleTv);
        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        Utils.write("-=====PostionDelete" + removePostion + nId);
                        new DeleteServiceAsync(removePostion, nId).execute();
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
     * Fetches one page for the current mode and page_count. The mode string is stored but not read
     * by the task's methods, which decide whether to clear the list from page_count alone.
     */
    class MyStoriesAsync extends AsyncTask<Void, Void, String> {
        String mode = "";

        public MyStoriesAsync(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            // Marks a request as running, so reaching the list end cannot start another page until
            // onPostExecute sets it again.
            iscomplete = true;


        }

        @Override
        protected String doInBackground(Void... arg0) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Uses the same test as getData to choose the parameter name: "projectid" in details
            // mode and "projid" in project-update mode, both carrying pid.
            if (getArguments() != null && getArguments().containsKey("charityId") && !TextUtils.isEmpty(getArguments().getString("charityId"))) {
                nameValuePairs.add(new BasicNameValuePair("projectid", pid));

            } else {
                nameValuePairs.add(new BasicNameValuePair("projid", pid));
            }
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));

            Utils.write("-=====NameValue" + nameValuePairs + url);

            return SimpleHTTPConnection.sendByPOST(context, url, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("==Home_List======" + result);
            super.onPostExecute(result);

            if (result != null) {
                // After the timeout toast the code keeps going: parsing the timeout text throws a
                // JSONException, which is caught, and the refresh indicators are then reset below.
                if (result.equals(Constants.ConnectionTimeOut)) {
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    progressDialog.cancel();
                }
                // On page 1 the old rows are removed before the new page is added, and the adapter
                // is told at once so the list does not draw rows that are gone.
                if (page_count == 1) {
                    jsonarr.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                try {
                    JSONObject json = new JSONObject(result);

                    // In details mode the header is set to the stories title after every response.
                    if (url != URL.ProjUpdate) {
                        ((HomeActivity) getActivity()).setHeader("Givo Stories");
                    }
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        swiperefresLayout.setEnabled(false);
                        service_list.getRefreshableView().setEnabled(true);
                        JSONArray jsondata = json.getJSONArray("data");
                        // A non-empty page reopens paging; an empty page leaves iscomplete true,
                        // so the end-of-list listener stops asking for more.
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            iscomplete = true;
                        }

                        Utils.write("===============jsonarr.size()" + jsonarr.size());


                        // The first successful response attaches a new adapter over jsonarr; later
                        // pages reuse it, because it already holds the same list.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            service_list.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success status shows the empty view only when nothing is loaded;
                        // rows that are already shown stay as they are. Swipe-to-refresh is then
                        // turned on so the empty screen can reload.
                        if (jsonarr.size() == 0) {
                            swiperefresLayout.setEnabled(true);
                            service_list.getRefreshableView().setEnabled(false);
                            Utils.write("=====ELseCaseResult");

                            View emptyStateView = rootView.findViewById(R.id.emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            service_list.setEmptyView(emptyStateView);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The pull indicator, the swipe indicator and the progress dialog are all finished
                // once any non-null result has been handled.
                service_list.onRefreshComplete();
                if (swiperefresLayout.isRefreshing()) {
                    swiperefresLayout.setRefreshing(false);
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Deletes one post on the server and, when the server confirms, removes it from jsonarr by the
     * index captured when the menu was opened.
     */
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {

        int pos;
        String serviceId;
        ProgressDialog pdialog;

        DeleteServiceAsync(int position, String serviceId) {
            pos = position;
            this.serviceId = serviceId;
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
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The post id is sent under "nsid".
            nameValuePairs.add(new BasicNameValuePair("nsid", serviceId));

            Utils.write("-=====NameValue" + nameValuePairs + URL.DeleteNewsCharity);

            return SimpleHTTPConnection.sendByPOST(context,
                    URL.DeleteNewsCharity, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+deletservice" + result);

            try {
                JSONObject json = new JSONObject(result);
                // Success is the string "true" here, unlike the "success" that the other responses
                // report.
                if ("true".equalsIgnoreCase(json.getString("status"))) {
                    jsonarr.remove(pos);

                    if (jsonarr.size() == 0) {
                        // A new adapter is attached after every removal; when the list is empty
                        // the empty view is also shown.
                        adapter = new CustumAdapter(context, jsonarr);
                        service_list.setAdapter(adapter);
                        View emptyStateView = rootView.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        service_list.setEmptyView(emptyStateView);

                    } else {
                        adapter = new CustumAdapter(context, jsonarr);
                        service_list.setAdapter(adapter);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the progress dialog closes whether parsing succeeded or
            // not.
            pdialog.dismiss();
        }

    }

    /**
     * When this instance was in details mode, the activity header goes back to "Stories" as it
     * leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getArguments() != null && getArguments().containsKey("charityId") && !TextUtils.isEmpty(getArguments().getString("charityId"))) {
            ((HomeActivity) getActivity()).setHeader("Stories");
        }

    }

    /**
     * Shows the activity's back icon only when an activity is present and the fragment is already
     * added.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if ((activity != null) && isAdded()) {
            ((HomeActivity) activity).hideBackIcon(false);
        }
    }

    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore, final String complete_data) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();

                System.out.println("cehckekce" + maxLine + "sdfgh" + tv.getLineCount());
                // Before API 16 the listener removal method had another name, hence the version
                // split.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }
                if (maxLine == 0) {
                    System.out.println("cehckekce_1");

                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    // With maxLine 0 the first line is kept; this branch has no Math.max guard
                    // against a negative end index.
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore, complete_data), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    System.out.println("cehckekce_2");

                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    // Math.max keeps the end index at 0 or above when the line is shorter than the
                    // expand text.
                    String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The trimmed text is parsed as HTML into a Spanned, so a click span can be
                    // placed on the expand text; LinkMovementMethod makes that span react to taps.
                    tv.setText(addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText, viewMore, complete_data), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Finds the first occurrence of the expand text and makes it clickable; if the text does not
     * contain it, an unchanged copy is returned. With viewMore true, a tap opens the full story;
     * otherwise it restores the tagged full text and cuts it again with a Read More link.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore, final String complete_data) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new StoriesFragmentNew.MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        System.out.println("cehckekce_3");


                        ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
                        // The method is static, so it reaches the fragment manager through
                        // StoriesFragmentNew's static activity reference instead of this
                        // fragment's activity.
                        StoriesFragmentNew.activity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout, readMoreStoriesFragment).addToBackStack(null).commit();
                        Bundle details = new Bundle();
                        details.putString("data", complete_data);
                        details.putString("givo", "givo");
                        readMoreStoriesFragment.setArguments(details);
                        StoriesFragmentNew.activity.hidePlusIcon(true);

                    } else {

                        System.out.println("cehckekce_4");
                        tv.setLayoutParams(tv.getLayoutParams());
                        // Restores the full text saved in the tag before the text is cut again, so
                        // each pass starts from the original.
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
     * Reports a share to the server and, on success, writes the returned count into the row at
     * pos.
     */
    @SuppressLint("LongLogTag")
    private class ShareAsync extends AsyncTask<String, Void, String> {

        String type = "";
        String newsId = "";
        int pos;


        public ShareAsync(String type, int position, String newsId) {
            this.newsId = newsId;
            this.type = type;
            pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            // The user is identified by the saved Constants.CharityId, and the share is marked as
            // made by a charity.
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

            JSONObject response;
            try {
                response = new JSONObject(result);

                if (response.getString("status").equalsIgnoreCase("success")) {
                    JSONObject data = response.getJSONObject("data");

                    // put replaces the row's totalshare with the server's value as a string;
                    // getView later reads it through getInt.
                    jsonarr.get(pos).put("totalshare", data.getString("totalshare"));

                    // This overload only sets the backing list again and sends no change signal,
                    // so the new count appears the next time the row is drawn.
                    adapter.notifyDataSetChanged(jsonarr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


}
