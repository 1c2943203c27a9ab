/*
 * Shows one story post parsed from the "data" argument: getBundle fills the title, counters, HTML
 * body, logo or letter avatar and image, and sets the HomeActivity header. Tapping the logo,
 * avatar or charity name opens either the logged-in charity's profile or that charity's details,
 * chosen by comparing the story's charityid with the saved CharityId. The dialogImg menu shares
 * the post URL while ShareAsync records the share, and lets the owning charity delete the post
 * through DeleteServiceAsync. The sharePostFb and saveBitmap path saves a snapshot of a view to a
 * PNG after a permission check, keeping the view and platform in fields across the request, then
 * opens an image chooser.
 */
package charity.givo.com.givo_charity.startup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for dialogImg, newsLogo, newsTitle and charitySymbolOverl.
 * onClick dispatches on the view id.
 */
public class ReadMoreStoriesFragment extends Fragment implements View.OnClickListener {
    /**
     * rootView is the inflated list_stories layout. shareView holds the row passed to
     * addPermission so that onRequestPermissionsResult can still take the snapshot after the
     * system permission dialog returns.
     */
    View rootView, shareView;
    /**
     * Both context and activity point at the host activity. The cast in onCreateView requires that
     * host to be a HomeActivity, otherwise a ClassCastException is thrown.
     */
    Activity context;
    HomeActivity activity;

    LinearLayout parentLl;
    View topView;
    JSONObject dataSend = new JSONObject();
    ConnectionDetector cd;
    String url;
    ProgressDialog progressDialog;
    /**
     * Because it is static, the bitmap is shared by every instance of this fragment and stays
     * referenced after the fragment is gone. saveSnapshotAndShare writes it on the main thread,
     * and the background task reads it.
     */
    public static Bitmap myBitmap;
    /**
     * The letter comes from the saved name of the logged-in charity, not from the story's
     * charity_name. It is turned into the round avatar that is shown when a story has no
     * charity_logo.
     */
    private String firstLetter;
    private TextDrawable drawable;
    private String filePath;

    public LinearLayout dialogImg;
    private LinearLayout.LayoutParams parentLl2;

    /**
     * charityId (the story's "charityid") decides ownership for delete and navigation. newsId is
     * sent to both the share and the delete endpoints. platform only carries the share target
     * across the permission request.
     */
    String charityId,newsId,serviceId,platform;
    /**
     * Stays null until getBundle parses the "data" argument successfully.
     */
    JSONObject storyData;

    ImageView deleteImg,newsLogo,newsImage;
    TextView newsTitle,newsLocationTv,likeTv,detailsTv,postTv,shareTv;
    LinearLayout projectLl;
    ProgressBar progressBar;
    ImageView charitySymbolOverl;
    public ReadMoreStoriesFragment() {
        super();
    }

    /**
     * Request code that onRequestPermissionsResult matches to resume the snapshot.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    int removePostion;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The layout holds all the views that init looks up, so it must be inflated before init
        // runs.
        rootView = inflater.inflate(R.layout.list_stories, container, false);
        context = getActivity();
        activity = (HomeActivity) context;
        progressDialog = new ProgressDialog(context);

        cd = new ConnectionDetector(context);


        // init has to run before getBundle, because getBundle writes into the views that init
        // finds.
        init();
        getBundle();

        return rootView;
    }



    private LinearLayout emptyView;
    /**
     * Finds the views, wires the click listeners and prepares the letter avatar. It also takes
     * over the activity-level back icon.
     */
    private void init(){

        progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        newsTitle = (TextView)rootView.findViewById(R.id.newsTitle);
        newsLocationTv = (TextView)rootView.findViewById(R.id.newsLocationTv);
        detailsTv = (TextView)rootView.findViewById(R.id.detailsTv);
        likeTv = (TextView)rootView.findViewById(R.id.likeTv);
        postTv = (TextView)rootView.findViewById(R.id.postTv);
        shareTv = (TextView)rootView.findViewById(R.id.shareTv);
        newsImage = (ImageView)rootView.findViewById(R.id.newsImage);
        newsLogo = (ImageView)rootView.findViewById(R.id.newsLogo);
        dialogImg = (LinearLayout)rootView.findViewById(R.id.dialogImg);
        dialogImg.setOnClickListener(this);
        projectLl = (LinearLayout)rootView.findViewById(R.id.projectLl);
        charitySymbolOverl = (ImageView)rootView.findViewById(R.id.charitySymbolOverl);
        // The overlay stays hidden until getBundle finds an empty charity_logo.
        charitySymbolOverl.setVisibility(View.GONE);
        parentLl = (LinearLayout)rootView.findViewById(R.id.parentLl);
        newsLogo.setOnClickListener(this);
        charitySymbolOverl.setOnClickListener(this);
        newsTitle.setOnClickListener(this);

        // Requires a non-empty saved charity name. With the "" default, substring(0, 1) throws
        // StringIndexOutOfBoundsException and the view is never set up.
        firstLetter = Utils.getSavedPreferences(context, Constants.CharityName, "").substring(0, 1).toUpperCase();
        // Color.parseColor throws IllegalArgumentException if the saved colour string cannot be
        // parsed, including the "" default.
        drawable = TextDrawable.builder()
                .buildRound(firstLetter, Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
        projectLl.setVisibility(View.GONE);
        // backIcon belongs to the activity's layout, so it is looked up on the activity rather
        // than on rootView. Each call replaces any listener set earlier on that shared icon.
        ImageView backIcon = (ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops the screen first, then chooses the back icon state from the arguments. The
                // key "givo" leads to hideBackIcon(false), and anything else, including no
                // arguments, leads to hideBackIcon(true).
                if (context != null) {
                    context.onBackPressed();
                }
                if(getArguments()!=null){
                    if (getArguments().containsKey("givo")){
                        ((HomeActivity)context).hideBackIcon(false);
                        Utils.write("======HOME : ");
                    }
                    else {
                        ((HomeActivity)context).hideBackIcon(true);
                        Utils.write("======HOME : ELSE");
                    }
                }
                else {
                    ((HomeActivity)context).hideBackIcon(true);
                    Utils.write("======HOME : ELSE");
                }
            }
        });

    }

    /**
     * Copies fields from the story JSON into the views. getString throws JSONException at the
     * first missing key, so every step after it is skipped. For example, a story without
     * "totalshare" leaves likeTv, charityId, url, the body, logo and image unset.
     */
    private void getBundle(){

        try {
            storyData = new JSONObject(getArguments().getString("data"));
            ((HomeActivity)context).hideBackIcon(false);
            ((HomeActivity)context).hideBackIcon(true);
            Utils.write("============Data"+storyData);
            // The story's Title goes into both newsLocationTv and the activity header. The
            // charity's name goes into newsTitle.
            newsLocationTv.setText(storyData.getString("Title"));
            ((HomeActivity) context).setHeader(storyData.getString("Title"));
            newsTitle.setText(storyData.getString("charity_name"));
            newsId = storyData.getString("newsid");
            postTv.setText(storyData.getString("repost_count"));
            shareTv.setText(storyData.getString("totalshare"));
            likeTv.setText(storyData.getString("totallike"));
            charityId=storyData.getString("charityid");
            // share_url is the text that the Share Post action sends.
            url =storyData.getString("share_url");
            String dateTime = storyData.getString("newsinsertioninhours");
            // The hours value is shown bold and grey, followed by " - " and the body. With
            // dateTime "3 hours" the result reads "<b>3 hours</b> - content".
            String timeHtml = "<b><font color='#595959'>" + dateTime + "</font></b>";
            // Raw newlines become <br /> because Html.fromHtml treats them as plain whitespace.
            // The replace runs before unescapeJava, so an escaped backslash-n in the text becomes
            // a real newline only afterwards and renders as a space.
            detailsTv.setText(Html.fromHtml(timeHtml+" - "+ StringEscapeUtils.unescapeJava(storyData.getString("content").replace("\n", "<br />"))));

                    // A non-empty logo URL is loaded round into newsLogo. Otherwise the letter
                    // avatar overlay takes its place.
                    if(!TextUtils.isEmpty(storyData.getString("charity_logo"))){
                        charitySymbolOverl.setVisibility(View.GONE);
                        newsLogo.setVisibility(View.VISIBLE);
                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(), storyData.getString("charity_logo"), newsLogo, R.drawable.circleround);
                    }else{
                        charitySymbolOverl.setVisibility(View.VISIBLE);
                        newsLogo.setVisibility(View.GONE);
                        charitySymbolOverl.setImageDrawable(drawable);
                    }
            // The image is requested only for a non-empty image_url. progressBar is handed to the
            // loader together with the target view.
            if(!TextUtils.isEmpty(storyData.getString("image_url"))){
                DownloadImageTask.loadImageFromURL_progress(getActivity(), storyData.getString("image_url"), newsImage, R.drawable.defaultpic, progressBar);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Reuses the editcoverdefault layout as a post menu: editCureentBtn becomes Delete Post and
     * btnremovePhoto becomes Share Post, while the header and change button are hidden.
     */
    public void showDialog() {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.setContentView(R.layout.editcoverdefault);
        TextView headerTv = (TextView)builder.findViewById(R.id.headerTv);
        TextView deleteBtm = (TextView)builder.findViewById(R.id.editCureentBtn);
        TextView shareBtn = (TextView)builder.findViewById(R.id.btnremovePhoto);
        TextView changeBtn = (TextView)builder.findViewById(R.id.changeBtn);
        headerTv.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        shareBtn.setText("Share Post");
        deleteBtm.setText("Delete Post");
        // Delete is offered only when the story's charity matches the saved logged-in CharityId,
        // compared case-insensitively.
        if(charityId.equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))){
            deleteBtm.setVisibility(View.VISIBLE);
            deleteBtm.setEnabled(true);
        }
        else {
            deleteBtm.setVisibility(View.GONE);
            deleteBtm.setEnabled(true);
            // This dismiss runs before builder.show() at the end, so the dialog still appears,
            // showing only Share Post.
            builder.dismiss();
        }
        deleteBtm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                // A story whose charityId is "42" gets a toast instead of the delete confirmation.
                if(charityId.equalsIgnoreCase("42")){
                    Utils.write("=======CHarityID1"+charityId);
                    Utils.showToast(context,"You can not delete the Givo's post.");
                    builder.dismiss();
                }
                else {
                    showDialogDelete();
                }
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share is reported to the server only when a connection is detected. The text
                // chooser below opens either way, while ShareAsync runs alongside it.
                if (cd.isConnectingToInternet()) {
                    new ShareAsync().execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
                // Plain-text share of share_url. If getBundle stopped before reading it, the extra
                // is null.
                Intent i=new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(i,"Share URL"));
                builder.dismiss();
            }
        });
        builder.show();

    }
    @Override
    public void onClick(View v) {
        // newsTitle and charitySymbolOverl forward to newsLogo.performClick(), which calls its
        // listener even while newsLogo is GONE, so all three views share one navigation path.
        switch (v.getId()){
            case R.id.newsLogo:
                ((HomeActivity)getActivity()).is_profile_loaded =false;
                ((HomeActivity)getActivity()).hideBackBtn = false;
                // The logged-in charity's own story opens MyProfileFragement with a "story"
                // marker. Any other story opens CharityDetails with that charityId.
                if(charityId.equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))){
                    MyProfileFragement myfragment = new MyProfileFragement();
                    // setArguments after commit() still works, because commit() only schedules the
                    // transaction and the fragment is not yet attached.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, myfragment, "storiesfragment").addToBackStack("Story").commit();
                    Bundle story = new Bundle();
                    story.putString("story","story");
                    myfragment.setArguments(story);
                }else {
                    CharityDetails charityDetails = new CharityDetails();
                    // Both branches use the tag "storiesfragment" and the back stack name "Story",
                    // so back returns here either way.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, charityDetails, "storiesfragment").addToBackStack("Story").commit();
                    Bundle details = new Bundle();
                    try {
                        details.putString("charityId", charityId);
                        Utils.write("========charityIdSent" + charityId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    charityDetails.setArguments(details);
                }
                break;
            case R.id.newsTitle:
                newsLogo.performClick();
                break;
            case R.id.charitySymbolOverl:
                newsLogo.performClick();
                break;
            case R.id.dialogImg:
                showDialog();
                break;
        }
    }

    /**
     * Saves row and platform in fields so they survive the asynchronous permission request. On API
     * 23+, a false Settings.System.canWrite triggers a WRITE_EXTERNAL_STORAGE request and the
     * snapshot waits for the callback. Otherwise, and on older versions, the snapshot runs at
     * once.
     */
    private void addPermission(View row,String platform){
        this.platform=platform;
        shareView=row;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!android.provider.Settings.System.canWrite(getActivity())){
                // The result is matched under REQUEST_EXTERNAL_STORAGE below.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            }
            else {
                saveSnapshotAndShare(row,platform);
            }
        }
        else {
            saveSnapshotAndShare(row,platform);
        }
    }



    /**
     * Only REQUEST_EXTERNAL_STORAGE is handled. A grant continues with the stored shareView and
     * platform, and a denial only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSnapshotAndShare(shareView, platform);
                } else {
                    Log.e("Permission", "Denied");
                }
            }
        }
    }

    /**
     * Takes the snapshot on the main thread, writes the file in the background, then opens the
     * chooser on the main thread. The platform argument does not change which apps are offered.
     */
    private void saveSnapshotAndShare(View row, final String platform){
        try {
            row.setDrawingCacheEnabled(true);
            row.buildDrawingCache(true);
            // createBitmap copies the drawing cache so the snapshot is independent of later cache
            // rebuilds. If the cache is null, for example for a view that has not been laid out,
            // the exception is caught and the previous static myBitmap is what gets written.
            myBitmap =  Bitmap.createBitmap(row.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Write the snapshot to external storage, then offer it for sharing
            new AsyncTask<Void, Void, Void>(){
                FileOutputStream out;
                public File imagepath;

                @Override
                protected Void doInBackground(Void... params) {
                    // The file goes straight into the external storage root. mkdir runs only if
                    // that directory is missing.
                    File dir = new File(Environment.getExternalStorageDirectory()+"/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Names follow GIVO<epoch millis>.png, so each snapshot gets a new file unless
                    // two land in the same millisecond.
                    imagepath = new File(dir,"GIVO" + new Date().getTime()+".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so compress ignores the quality value of 80.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    }
                    catch (FileNotFoundException e) {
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
                        // The stream is flushed and closed on the main thread after the write.
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Utils.write("filePath====" +imagepath.getAbsolutePath());
                    // Kept in a field so the targeted share helpers can reuse the last written
                    // file.
                    filePath = imagepath.getAbsolutePath();

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
                    share.setType("image/*");
                    getActivity().startActivity(Intent.createChooser(share, "Share Image"));
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry point used by the sharePostFb icons. It only routes through the permission
     * check.
     */
    public void saveBitmap( View row,final String platform) {
        addPermission(row,platform);
    }

    private void twitter(String nameApp){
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
                        // Uses the file from the last snapshot, so saveSnapshotAndShare must have
                        // completed first.
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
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
     * Same filtering and chooser logic as twitter(String). Only the nameApp substring decides
     * which apps are offered.
     */
    private void whatsapp(String nameApp){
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
     * Same filtering and chooser logic as twitter(String), driven only by nameApp.
     */
    private void weiboSharing(String nameApp){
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
     * Looks up an exact package name. getPackageInfo throws NameNotFoundException when the package
     * is absent, and that is turned into false.
     */
    private boolean toCheckAppIsInstalled(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean isInstalled = false;
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                isInstalled = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }


    /**
     * Builds the share dialog with one icon per checked package, visible only if that package is
     * installed. Each visible icon passes the row and a platform label to saveBitmap and dismisses
     * right away, while the snapshot goes on asynchronously or waits for permission.
     */
    public void sharePostFb(final View row){

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        builder.setContentView(R.layout.sharinglayout);
        ImageView fbIcon = (ImageView) builder.findViewById(R.id.fbIccon);
        ImageView twiiterIcon = (ImageView) builder.findViewById(R.id.twitterIcon);
        ImageView wechatIcon = (ImageView) builder.findViewById(R.id.wechatIcon);
        ImageView whatsappIcon = (ImageView) builder.findViewById(R.id.whatsppIcon);
        TextView cancel = (TextView) builder.findViewById(R.id.cancelTv);
        ImageView weiboIcon = (ImageView) builder.findViewById(R.id.weiboIcon);
        // Either of the two checked packages is enough to show the first icon.
        if(toCheckAppIsInstalled("com.facebook.orca") || toCheckAppIsInstalled("com.facebook.katana")){
            fbIcon.setVisibility(View.VISIBLE);
        }
        else{
            fbIcon.setVisibility(View.GONE);
        }
        if(toCheckAppIsInstalled("com.twitter")){
            twiiterIcon.setVisibility(View.VISIBLE);
        }
        else{
            twiiterIcon.setVisibility(View.GONE);
        }
        // WhatsApp's presence controls whatsappIcon. The next check hides wechatIcon in both
        // branches, so the WeChat icon always ends up hidden, and Weibo is always hidden.
        if(toCheckAppIsInstalled("com.whatsapp")){
            whatsappIcon.setVisibility(View.VISIBLE);
        }
        else{
            whatsappIcon.setVisibility(View.GONE);
        }

        if(toCheckAppIsInstalled("com.tencent.mm")){
            wechatIcon.setVisibility(View.GONE);
        }
        else{
            wechatIcon.setVisibility(View.GONE);
        }

        if(toCheckAppIsInstalled("com.sina.weibo")){
            weiboIcon.setVisibility(View.GONE);
        }
        else{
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
                saveBitmap(row,"facebook");
                builder.dismiss();
            }
        });

        whatsappIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBitmap(row,"whatsapp");
                builder.dismiss();
            }
        });
        twiiterIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveBitmap(row,"twitter");
                builder.dismiss();
            }
        });

        builder.show();
    }

    /**
     * getActivity() already returns the host once super.onAttach has run. The casts assume a
     * HomeActivity host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity)getActivity()).hideBackIcon(false);
        ((HomeActivity)getActivity()).hideBackIcon(true);
    }

    /**
     * Confirmation step before deletion. Cancel only closes it, and Yes closes it and then checks
     * the connection.
     */
    public void showDialogDelete(){
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView)builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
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
                // Connectivity is checked when Yes is tapped. Offline, a toast is shown and
                // nothing is sent.
                if (cd.isConnectingToInternet()) {
                    try{
                        Utils.write("-=====PostionDelete"+removePostion);
                        new DeleteServiceAsync().execute();
                    }
                    catch (Exception e){e.printStackTrace();}
                }
                else {
                    Utils.showCustomToastInCenter(context,getString(R.string.networkCheck));
                }
            }
        });
        builder.show();

    }

    /**
     * Restores the header from the story title each time the fragment resumes, since other screens
     * change it. storyData is null if parsing failed in getBundle, which throws a
     * NullPointerException that the JSONException catch does not cover.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ((HomeActivity) context).setHeader(storyData.getString("Title"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        ((HomeActivity)getActivity()).hideBackIcon(false);
        ((HomeActivity)getActivity()).hideSettingIcon(true);
    }

    @Override
    public void onDetach() {
        // Mirrors the back icon listener's choice based on the "givo" key, and also resets the
        // header to the stories title when that key is absent. It uses the context field because
        // getActivity() returns null once detached.
        super.onDetach();
        if(getArguments()!=null){
            if (getArguments().containsKey("givo")){
                ((HomeActivity)context).hideBackIcon(false);
                Utils.write("======HOME : ");
            }
            else {
                ((HomeActivity)context).hideBackIcon(true);
                ((HomeActivity)context).setHeader(getString(R.string.stories));
            }
        }
        else {
            ((HomeActivity)context).hideBackIcon(true);
            ((HomeActivity)context).setHeader(getString(R.string.stories));
        }

    }

    /**
     * Reports the share and updates the visible count. It POSTs the saved CharityId as userid,
     * newsId as id, type "post" and sharedBy "charity".
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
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
                JSONObject mainJdata = new JSONObject(result);
                // Only a status of "success" (case-insensitive) updates shareTv from
                // data.totalshare. A null or unparsable result is caught and the count stays as it
                // was.
                if (mainJdata.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jdata = mainJdata.getJSONObject("data");
                    shareTv.setText(jdata.getString("totalshare"));
                }

            } catch (Exception e) {
               e.printStackTrace();
            }

        }
    }

    /**
     * Deletes the current story on the server behind a non-cancelable progress dialog, sending
     * only nsid=newsId.
     */
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {
        int pos;
        ProgressDialog pdialog;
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
            nameValuePairs.add(new BasicNameValuePair("nsid", newsId));
            Utils.write("-=====NameValue"+nameValuePairs +URL.DeleteNewsCharity );
            return SimpleHTTPConnection.sendByPOST(context, URL.DeleteNewsCharity, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+deletservice"+result);
            JSONObject response;
            try {
                response = new JSONObject(result);
                // This endpoint signals success with status "true", not "success". On success,
                // onBackPressed leaves this screen.
                if("true".equalsIgnoreCase(response.getString("status"))){
                    getActivity().onBackPressed();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept outside the try so the progress dialog closes even when the response cannot be
            // parsed.
            pdialog.dismiss();
        }
    }

    /**
     * Scales by the physical horizontal density xdpi over DENSITY_DEFAULT (160), not by
     * displayMetrics.density. With xdpi 401, 10 dp gives 10 × 2.50625 = 25.06, which rounds to 25
     * px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


}
