/*
 * Shows a paged, pull-to-refresh list of stories fetched by POST from the server. Each item is
 * rendered either as a news post or as a fundraising project. MyStoriesAsync appends one page of
 * JSON objects to the shared jsonarr list, and CustumAdapter reads that list by reference.
 * page_count and iscomplete decide when scrolling to the bottom requests the next page. A per-row
 * menu shares the item's URL through the system chooser and, for the signed-in charity's items,
 * deletes the item through DeleteServiceAsync. A storage-permission path can save a PNG snapshot
 * of a row before sharing.
 */
package charity.givo.com.givo_charity.startup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A first page load starts in onCreateView and again in onResume, so the list is rebuilt from page
 * 1 whenever the fragment is created or comes back to the foreground.
 */
public class StoriesFragment extends Fragment {
    ProgressDialog progressDialog;
    PullToRefreshListView service_list;

    /**
     * The 1-based page number sent as page_no. It is reset to 1 for every fresh load and
     * incremented by the last-item listener, and MyStoriesAsync treats a value of 1 as "replace
     * the list" rather than "append".
     */
    private int page_count = 1;
    /**
     * Set true in MyStoriesAsync.onPreExecute and after a page that came back empty, and false
     * only after a page with items. While it is true, the last-item listener requests no further
     * pages.
     */
    boolean iscomplete = false;
    ColorDrawable charityColorDrawable;

    /**
     * The single list of story objects. The adapter keeps this same reference, so every add,
     * remove or clear here must be followed by notifyDataSetChanged (or a new adapter) for the
     * rows to match.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    ConnectionDetector cd;

    /**
     * Stays null until the first successful page load creates it. Code that touches it before then
     * checks for null.
     */
    CustumAdapter adapter;
    boolean firstTime = true;
    DisplayImageOptions options;
    WebImageLoader imageLoader;

    View rootView;
    Activity context;
    /**
     * Static so that the static makeTextViewResizable click handler can reach the fragment
     * manager. It is assigned in onCreateView, so that handler depends on onCreateView having run.
     */
    static HomeActivity activity;
    private String filePath = "";
    /**
     * Overwritten with the item being bound each time a news row is drawn, so it holds whichever
     * news item was bound last.
     */
    JSONObject dataSend = new JSONObject();
    ArrayList<Layout> mLayout = new ArrayList<Layout>();
    ArrayList<String> mPosition = new ArrayList<String>();
    /**
     * Cleared whenever page 1 arrives.
     */
    ArrayList<String> lastEndexPosition = new ArrayList<String>();
    boolean firstTimeReadMore = false;
    /**
     * Static holder for the captured row bitmap. It carries the image from the UI-thread capture
     * into the background task that compresses it to disk.
     */
    public static Bitmap myBitmap;
    /**
     * Request code for the storage permission asked for by addPermission.
     * onRequestPermissionsResult matches it to resume the pending share.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    View focus_view;
    Button noRecordsBtn;
    private LinearLayout emptyView;
    /**
     * removePostion, newsId, share_url and charityID are filled in by a row's menu tap just before
     * showDialog runs. addPermission also overwrites share_url with the URL being shared.
     */
    int removePostion;
    String newsId;
    String share_url;
    private String charityID;

    /**
     * Scrolls the list back to its first row whenever a broadcast arrives. The scroll is posted to
     * the list's message queue so it runs on the UI thread after any pending layout. The null
     * check covers a broadcast that arrives before onCreateView has found the list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (service_list != null) {
                service_list.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : 2131755422");
                        service_list.getRefreshableView().smoothScrollToPosition(0);
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        context = getActivity();
        // The host activity must be a HomeActivity, or this cast throws ClassCastException. The
        // static field is needed by the read-more link handler.
        activity = (HomeActivity) context;
        Utils.write("+++++++++instories fragment");
        progressDialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        charityColorDrawable = new ColorDrawable();
        // The saved charity colour must be a string Color.parseColor accepts, such as "#RRGGBB".
        // An empty or malformed preference makes parseColor throw IllegalArgumentException here.
        charityColorDrawable.setColor(Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
        service_list = (PullToRefreshListView) rootView.findViewById(R.id.service_list);
        focus_view = rootView.findViewById(R.id.focus_view);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);
        noRecordsBtn = (Button) rootView.findViewById(R.id.noRecordsBtn);
        noRecordsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "No" under fromHome before the post screen opens. onActivityResult stores
                // the same value for request code 22.
                Utils.savePreferences(getActivity(),Constants.fromHome,"No");
                Intent postIntent=new Intent(context,PostActvity.class);
                startActivity(postIntent);
            }
        });
        service_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh resets paging, empties the list, and notifies the adapter
                // straight away so the old rows vanish before page 1 of the reload arrives.
                page_count = 1;
                jsonarr.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged(jsonarr);
                new MyStoriesAsync("clear").execute();
            }
        });

        service_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Pages only when no request is in flight and the list size is a multiple of 10,
                // meaning the last page came back full. For example, 20 items with page_count 2
                // requests page 3, while 17 items requests nothing. An empty page sets iscomplete,
                // which stops paging even though 0 % 10 is 0.
                if (iscomplete == false && jsonarr.size() % 10 == 0) {
                    page_count++;
                    Utils.write("===============page_count" + page_count);
                    new MyStoriesAsync("unclear").execute();
                }
            }
        });
        // Dropping any earlier adapter makes the first successful load create a new one and attach
        // it to this freshly inflated list.
        adapter=null;
        // Without a connection no request is made and a toast is shown, so the list stays empty
        // until a refresh or resume.
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            jsonarr.clear();
            new MyStoriesAsync("clear").execute();
        } else
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        ((HomeActivity) context).setHeader(getString(R.string.stories));
        return rootView;
    }

    /**
     * Row count and row data come from the json list passed in. ArrayAdapter's own item storage is
     * not filled, which is why getCount and getItemId are overridden. The adapter also implements
     * the read-full-story callback.
     */
    public class CustumAdapter extends ArrayAdapter<Void> implements ReadFullStoryInterface {

        Context context;
        ArrayList<JSONObject> json;
        private boolean bool;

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
         * Swaps in the given list reference and redraws. Every caller in this file passes jsonarr,
         * so the adapter and the fragment keep sharing one list.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Opens the full story for a row, passing the row's JSON as the "data" string argument.
         * The arguments are set after commit(), which only schedules the transaction, so they are
         * in place before the new fragment attaches.
         */
        @Override
        public void clickReadFullStory(int position) {
            Utils.write("========DataSend" + jsonarr.get(position));
            ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, readMoreStoriesFragment, "storiesfragment").addToBackStack("Story").commit();
            Bundle details = new Bundle();
            details.putString("data", jsonarr.get(position).toString());
            readMoreStoriesFragment.setArguments(details);

        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final Holder holder;
            if (row == null) {

                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_story, parent, false);
                holder = new Holder();
                (holder.newsLogo) = (ImageView) row.findViewById(R.id.newsLogo);
                holder.dialogImg = (LinearLayout) row.findViewById(R.id.dialogImg);
                holder.newsImage = (ImageView) row.findViewById(R.id.newsImage);
                holder.newsTitle = (TextView) row.findViewById(R.id.newsTitle);
                (holder.newsLocationTv) = (TextView) row.findViewById(R.id.newsLocationTv);
                holder.detailsTv_new = (TextView) row.findViewById(R.id.detailsTv_new);
                holder.likeTv = (TextView) row.findViewById(R.id.likeTv);
                holder.postTv = (TextView) row.findViewById(R.id.postTv);
                holder.shareTv = (TextView) row.findViewById(R.id.shareTv);
                (holder.readmoreBtn) = (Button) row.findViewById(R.id.readmoreBtn);
                holder.progress_bar = (ProgressBar) row.findViewById(R.id.progress);
                holder.charitySymbolOverl = (ImageView) row.findViewById(R.id.charitySymbolOverl);
                holder.charitySymbolOverl.setVisibility(View.GONE);
                holder.progress_bar.setVisibility(View.GONE);
                holder.sharing_layout = (LinearLayout) row.findViewById(R.id.sharing_layout);
                // The round letter badge is built only when a new row is inflated, from
                // firstLetter set by the latest page load. The result goes into the single
                // drawable field that every row shares.
                drawable = TextDrawable.builder().buildRound(firstLetter, Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
                row.setTag(holder);
            } else
                holder = (Holder) row.getTag();
            try {
                // The type is compared case-insensitively, so "News" and "NEWS" also take this
                // branch. A missing type key throws before either branch runs.
                if ("news".equalsIgnoreCase(json.get(position).getString("type"))) {

                    // Visibility is set on each bind because a recycled row may last have been
                    // laid out as a project, where these views are hidden and the read-more button
                    // is shown.
                    holder.newsLocationTv.setVisibility(View.VISIBLE);
                    holder.sharing_layout.setVisibility(View.VISIBLE);
                    (holder.readmoreBtn).setVisibility(View.GONE);

                    holder.newsTitle.setText(json.get(position).getString("charity_name"));
                    holder.postTv.setText(json.get(position).getString("repost_count"));
                    Utils.write("========FIRST LETTRE" + firstLetter);
                    holder.newsLocationTv.setText(json.get(position).getString("Title"));

                    // The age value is joined with a " - " separator in front of the content. For
                    // example, age "3" and content "Food drive" give "3 - Food drive".
                    String hourStr = json.get(position).getString("newsinsertioninhours") + " - ";
                    dataSend = (json.get(position));
                    holder.detailsTv_new.setText(hourStr + json.get(position).getString("content"));

                    // Cuts the content to 5 lines and ends it with a "...[Read Full Story]" link
                    // that carries this item's full JSON. The call reads jsonarr, which is the
                    // same list as json.
                    makeTextViewResizable(holder.detailsTv_new, 5, "...[Read Full Story]", true, jsonarr.get(position).toString());

                    Utils.write("====urlRound"+ json.get(position).getString("charity_logo")+"===position"+position);
                    // A non-empty logo URL loads a round logo image. Otherwise the logo is made
                    // INVISIBLE, keeping its space, and the letter badge is shown in its place.
                    if (!TextUtils.isEmpty(json.get(position).getString("charity_logo"))) {

                        holder.newsLogo.setVisibility(View.VISIBLE);
                        holder.charitySymbolOverl.setVisibility(View.GONE);
                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(), json.get(position).getString("charity_logo"), holder.newsLogo, R.drawable.circleround);
                    } else {
                        holder.charitySymbolOverl.setVisibility(View.VISIBLE);
                        holder.newsLogo.setVisibility(View.INVISIBLE);
                        holder.charitySymbolOverl.setImageDrawable(drawable);
                    }
                    // A tap on the letter badge is forwarded to the logo, so both open the same
                    // screen.
                    holder.charitySymbolOverl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.newsLogo.performClick();
                        }
                    });
                    // The placeholder is set before the download starts so a recycled row does not
                    // show the previous item's picture while this one loads. The progress bar is
                    // handed to the loader.
                    if (!TextUtils.isEmpty(json.get(position).getString("image_url"))) {
                        try {
                            holder.newsImage.setImageResource(R.drawable.defaultpic);
                            DownloadImageTask.loadImageFromURL_progress(getActivity(), json.get(position).getString("image_url"), holder.newsImage, R.drawable.defaultpic, holder.progress_bar);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Items whose charityid matches the saved CharityId open the user's own
                    // profile from the logo and the title. All other items open CharityDetails
                    // with that item's charityid.
                    if (json.get(position).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(getActivity(), Constants.CharityId, ""))) {
                        holder.newsLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyProfileFragement mycharitystory = new MyProfileFragement();
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mycharitystory, "storiesfragment").addToBackStack("Story").commit();
                                Bundle story = new Bundle();
                                story.putString("story", "story");
                                mycharitystory.setArguments(story);
                            }
                        });

                        holder.newsTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyProfileFragement mycharitystory = new MyProfileFragement();
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mycharitystory, "storiesfragment").addToBackStack("Story").commit();
                                Bundle story = new Bundle();
                                story.putString("story", "story");
                                mycharitystory.setArguments(story);
                            }
                        });
                    } else {
                        holder.newsLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CharityDetails fragment = new CharityDetails();

                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, fragment, "storiesfragment").addToBackStack("Story").commit();
                                Bundle details = new Bundle();
                                try {
                                    details.putString("charityId", json.get(position).getString("charityid"));
                                    Utils.write("========charityIdSent" + json.get(position).getString("charityid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                fragment.setArguments(details);
                            }
                        });
                        holder.newsTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CharityDetails charityDetails = new CharityDetails();
                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, charityDetails, "storiesfragment").addToBackStack("Story").commit();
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
                        Utils.write("=======ReplaceFragment");

                    }
                    // The title is tagged with the current position on every bind. The menu
                    // handler reads this tag back through the sibling title view, so a recycled
                    // row always reports the position it shows now.
                    holder.newsTitle.setTag(position);
                    row.setDrawingCacheEnabled(true);
                    // The menu button's tag holds the whole row view, which is passed on to
                    // showDialog as the share target.
                    holder.dialogImg.setTag(row);
                    holder.dialogImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View parentView = (View) view.getParent();
                            View titleView = parentView.findViewById(R.id.newsTitle);
                            removePostion = (int) titleView.getTag();
                            View row = (View) view.getTag();
                            try {
                                newsId = json.get(removePostion).getString("newsid");
                                share_url = json.get(removePostion).getString("share_url");
                                // When the item belongs to the signed-in charity, the saved id is
                                // passed; otherwise the item's own id is passed. showDialog
                                // compares this value with the saved id to decide whether the
                                // delete option appears.
                                if (json.get(removePostion).getString("charityid").equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, "")))
                                    charityID = Utils.getSavedPreferences(context, Constants.CharityId, "");
                                else
                                    charityID = json.get(removePostion).getString("charityid");

                                showDialog(removePostion, newsId, row, "News", share_url, charityID);
                            } catch (JSONException e) {

                            }

                        }
                    });
                    holder.likeTv.setText(json.get(position).getString("totallike"));
                    // getInt also accepts a numeric string in the JSON, and appending "" turns the
                    // number back into text for the view.
                    holder.shareTv.setText(json.get(position).getInt("totalshare") + "");
                    Utils.write("=====NEws");


                } else {

                    // Project rows show the image at full display width and width / 2.74 height.
                    // For example, a 1080 px display gives 1080 / 2.74 = 394.16, which intValue
                    // truncates to 394 px.
                    final int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    Double imageHeight = new Double(displayWidth / 2.74);
                    holder.newsImage.getLayoutParams().height = imageHeight.intValue();
                    holder.newsImage.getLayoutParams().width = displayWidth;
                    holder.newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    (holder.readmoreBtn).setVisibility(View.VISIBLE);
                    holder.sharing_layout.setVisibility(View.GONE);
                    holder.newsLocationTv.setVisibility(View.GONE);
                    // Project text is shortened by the TextView's own 5-line ellipsis. Opening the
                    // full project is left to the read-more button.
                    holder.detailsTv_new.setMaxLines(5);
                    holder.detailsTv_new.setEllipsize(TextUtils.TruncateAt.END);

                    holder.newsTitle.setText(json.get(position).getString("projtitle"));
                    // The same logo/letter-badge choice as in the news branch, using the project's
                    // charitylogo key.
                    if (!TextUtils.isEmpty(json.get(position).getString("charitylogo"))) {
                        Utils.write("==========CharityLogoImage" + json.get(position).getString("charitylogo"));
                        RoundUniversalImageDownloader.loadImageFromURL(getActivity(), json.get(position).getString("charitylogo"), holder.newsLogo, R.drawable.circleround);
                        holder.charitySymbolOverl.setVisibility(View.GONE);
                    } else {
                        holder.charitySymbolOverl.setVisibility(View.VISIBLE);
                        holder.newsLogo.setVisibility(View.INVISIBLE);
                        holder.charitySymbolOverl.setImageDrawable(drawable);
                    }
                    if (!TextUtils.isEmpty(json.get(position).getString("projimage"))) {
                        Utils.write("==========ProjectIMaeUrl" + json.get(position).getString("projimage"));

                        try {
                            holder.newsImage.setImageResource(R.drawable.defaultpic);
                            DownloadImageTask.loadImageFromURL_progress(getActivity(), json.get(position).getString("projimage"), holder.newsImage, R.drawable.defaultpic, holder.progress_bar);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // With no project image, the image area is filled with the charity colour.
                        // That colour must parse as in onCreateView.
                        holder.newsImage.setBackgroundColor(Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
                    }

                    // The plain time and name strings are kept separately from the HTML versions
                    // because their lengths are used below to place the clickable span.
                    String timeText = json.get(position).getString("projaddedtimeinhours");
                    String charityName = json.get(position).getString("charityname");
                    // Both parts are bold and coloured through font tags, which Html.fromHtml
                    // turns into spans and strips from the visible text.
                    String timeHtml = "<b><font color='#595959'>" + json.get(position).getString("projaddedtimeinhours") + "</font></b>";
                    String charityNameHtml = "<b><font color='#FFB753'>" + json.get(position).getString("charityname") + "</font></b>";

                    holder.newsTitle.setText(Html.fromHtml(timeHtml + " - " + charityNameHtml + " has started a fundraising project."));
                    holder.detailsTv_new.setText(json.get(position).getString("projcontent"));
                    holder.newsTitle.setTag(position);

                    // As in the news branch, the row view rides on the menu button's tag.
                    holder.dialogImg.setTag(row);

                    // For project rows the logo always opens the user's own profile, whichever
                    // charity the project belongs to.
                    holder.newsLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyProfileFragement mycharitystory = new MyProfileFragement();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mycharitystory, "storiesfragment").addToBackStack("Story").commit();
                            Bundle story = new Bundle();
                            story.putString("story", "story");
                            mycharitystory.setArguments(story);
                        }
                    });
                    holder.charitySymbolOverl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.newsLogo.performClick();
                        }
                    });
                    holder.dialogImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            View parentView = (View) view.getParent();
                            // The position is read from the tag of the title view inside the
                            // tapped view's parent.
                            View titleView = parentView.findViewById(R.id.newsTitle);
                            // The position comes from the title's tag, which is set to the current
                            // position on each bind, so the menu acts on the item this row shows
                            // now.
                            removePostion = (int) titleView.getTag();
                            View row = (View) view.getTag();
                            try {
                                // Projects are identified by projid. Because charityID is always
                                // the saved id here, showDialog offers the delete option on every
                                // project row.
                                newsId = json.get(removePostion).getString("projid");
                                share_url = json.get(removePostion).getString("share_url");
                                charityID = Utils.getSavedPreferences(context, Constants.CharityId, "");
                                showDialog(removePostion, newsId, row, "Project", share_url, charityID);
                            } catch (JSONException e) {

                            }

                        }
                    });

                    (holder.readmoreBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the project detail screen, passing the item's JSON as the
                            // "story" string argument. Any failure is caught so the tap cannot
                            // crash the list.
                            try {
                            Bundle details = new Bundle();
                            ProjecctDetailFrag projectDetailFrag = new ProjecctDetailFrag();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, projectDetailFrag, "storiesfragment").addToBackStack("Story").commit();
                            details.putString("story", json.get(position).toString().trim());
                            projectDetailFrag.setArguments(details);

                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // The span needs offsets in the rendered text, so the same HTML is rendered
                    // again here. Html.fromHtml removes the tags, leaving "<time> - <name> has
                    // started a fundraising project.".
                    SpannableString ss = new SpannableString(Html.fromHtml(timeHtml + " - " + charityNameHtml + " has started a fundraising project."));
                    // For example, time "2 hours" (7 chars) and name "Hope" (4 chars) place the
                    // span from 7 + 3 = 10 to 14, covering "Hope". The offsets are right only
                    // while neither value contains markup or entities that change length once
                    // rendered.
                    ClickableSpan charityNameSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            MyProfileFragement mycharitystory = new MyProfileFragement();
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mycharitystory, "storiesfragment").addToBackStack("Story").commit();
                            Bundle story = new Bundle();
                            story.putString("story", "story");
                            mycharitystory.setArguments(story);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The default link underline and colour are replaced, so the name
                            // keeps a resource colour with no underline.
                            ds.setUnderlineText(false);
                            ds.setColor(getResources().getColor(R.color.color_bg));
                        }
                    };
                    // the span covers the charity name, which follows "<time> - "
                    ss.setSpan(charityNameSpan, (timeText.length() + 3), (timeText.length() + 3 + charityName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.newsTitle.setText(ss);
                    // The span's onClick only receives taps when the TextView uses
                    // LinkMovementMethod.
                    holder.newsTitle.setMovementMethod(LinkMovementMethod.getInstance());

                }


            } catch (Exception e) {
                // Any exception while binding is logged and swallowed, and the partly bound row is
                // still returned.
                e.printStackTrace();
            }

            return row;
        }


        /**
         * Caches the child views of a row so findViewById runs once per inflated row instead of
         * once per bind.
         */
        public class Holder {
            ImageView charitySymbolOverl;
            TextView detailsTv_new;
            public LinearLayout dialogImg;
            TextView likeTv;
            ImageView newsImage;
            TextView newsLocationTv;
            ImageView newsLogo;
            TextView newsTitle;
            TextView postTv;
            public ProgressBar progress_bar;
            Button readmoreBtn;
            TextView shareTv;
            LinearLayout sharing_layout;
        }
    }

    /**
     * Shows the row menu. The labels depend on type ("News" or a project), and the delete option
     * is visible only when charityID equals the saved CharityId. Share sends share_url as plain
     * text through the system chooser. Delete first checks for a fixed charity id, then asks for
     * confirmation.
     */
    public void showDialog(final int removePostion, final String nId, View row, final String type, String share_url, final String charityID) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.write("=======CHarityIDCASE======" + charityID);
        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.editcoverdefault);
        final TextView changeBtn;
        TextView headerTv = (TextView) builder.findViewById(R.id.headerTv);
        final TextView deleteBtm = (TextView) builder.findViewById(R.id.editCureentBtn);
        final TextView shareBtn = (TextView) builder.findViewById(R.id.btnremovePhoto);
        changeBtn = (TextView) builder.findViewById(R.id.changeBtn);
        Utils.write("=======CHarityIDCASE" + charityID);
        headerTv.setVisibility(View.GONE);
        changeBtn.setVisibility(View.GONE);
        if (type.equalsIgnoreCase("News")) {
            shareBtn.setText("Share Post");
            deleteBtm.setText("Delete Post");
        } else {
            shareBtn.setText("Share Project");

            deleteBtm.setText("Delete Project Post");
        }

        if (charityID.equalsIgnoreCase(Utils.getSavedPreferences(context, Constants.CharityId, ""))){

            deleteBtm.setVisibility(View.VISIBLE);
            deleteBtm.setEnabled(true);
        }else {
            deleteBtm.setVisibility(View.GONE);
            deleteBtm.setEnabled(true);
            builder.dismiss();

        }

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();

                Utils.write("=======CHarityID" + charityID);

                // Deleting is refused with a toast for this one charity id, and the confirmation
                // dialog is not shown.
                if (charityID.equalsIgnoreCase("42")) {

                    Utils.write("=======CHarityID1" + charityID);

                    Utils.showToast(context, "You can not delete the Givo's post.");
                    builder.dismiss();
                } else {
                    // The position, id and type captured when the menu opened are passed on
                    // unchanged to the confirmation step.
                    showDialogDelete(removePostion, nId, type);
                }

            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.write("=========SHARE URL : " + share_url);

                // A plain-text ACTION_SEND carrying only the URL. Wrapping it in createChooser
                // makes the picker appear every time instead of a saved default app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, share_url);
                startActivity(Intent.createChooser(i, "Share Post"));

            }
        });

        builder.show();

    }

    /**
     * Copies the row's drawing cache into myBitmap on the UI thread, then writes it as a
     * timestamped PNG in the external storage root on a background thread. Back on the UI thread
     * it closes the stream, records filePath and opens the text share chooser with share_url.
     */
    private void saveSnapshotAndShare(View shareview, String platform, String share_url) {
        try {
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            // createBitmap copies the cache, so later redraws of the row do not change the saved
            // image. If the cache is null the call throws, the exception is caught, and myBitmap
            // keeps its earlier value.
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
                    // The directory is created if absent before the file is opened. mkdir's result
                    // is not checked; a failure shows up as FileNotFoundException below.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists())
                        dir.mkdir();
                    // The current time in milliseconds in the name gives each snapshot its own
                    // file, so earlier snapshots are never overwritten.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so Bitmap.compress ignores the quality value 80 for
                        // this format.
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
                        // The stream opened in the background is flushed and closed here, on the
                        // UI thread, after the write. It is null if the file could not be opened.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    Utils.write("filePath====SHareUrl" + share_url);

                    // imagepath is assigned before the stream is opened, so a path is recorded
                    // here even when writing failed.
                    filePath = imagepath.getAbsolutePath();

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, share_url);
                    startActivity(Intent.createChooser(i, "Share Post"));
                }
            }.execute();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Public entry for saving a row snapshot. It goes through the permission check, which either
     * continues immediately or waits for the permission result.
     */
    public void saveBitmap(View shareview, String platform, String share_url) {
        addPermission(shareview, platform, share_url);
    }

    /**
     * Builds a chooser limited to apps that handle image ACTION_SEND and whose package or activity
     * name contains nameApp, each given the snapshot at filePath as EXTRA_STREAM. The app's names
     * are lower-cased but nameApp is not, so nameApp must be lower case to match. With no match
     * nothing opens.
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
                    targetedShare.setType("image/*");
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
                            info.activityInfo.name.toLowerCase().contains(nameApp)) {

                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);

                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    // The first matching intent becomes the chooser's main target, and the
                    // remaining ones are added as EXTRA_INITIAL_INTENTS, so every match appears in
                    // one list.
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
     * Same matching and chooser as twitter(). For example, nameApp "abc" would match a package
     * such as "com.abc.android" or an activity name containing "abc".
     */
    private void whatsapp(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*");
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
                            info.activityInfo.name.toLowerCase().contains(nameApp)) {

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
     * Same matching and chooser as twitter(), applied to the given nameApp.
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
                    targetedShare.setType("image/*");
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
                            info.activityInfo.name.toLowerCase().contains(nameApp)) {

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
     * getPackageInfo throws NameNotFoundException when no package has that exact name, which is
     * turned into false. Any other installed package returns true.
     */
    private boolean toCheckAppIsInstalled(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean isInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Shows a share sheet whose icons are visible only for apps found by toCheckAppIsInstalled.
     * Each visible icon with a listener saves a snapshot of row through saveBitmap and then closes
     * the sheet.
     */
    public void sharePostFb(View row) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.sharinglayout);
        final ImageView fbIcon = (ImageView) builder.findViewById(R.id.fbIccon);
        final ImageView twiiterIcon = (ImageView) builder.findViewById(R.id.twitterIcon);
        final ImageView wechatIcon = (ImageView) builder.findViewById(R.id.wechatIcon);
        final ImageView whatsappIcon = (ImageView) builder.findViewById(R.id.whatsppIcon);
        final TextView cancel = (TextView) builder.findViewById(R.id.cancelTv);
        final ImageView weiboIcon = (ImageView) builder.findViewById(R.id.weiboIcon);

        // Either of the two package names is enough to show the first icon.
        if (toCheckAppIsInstalled("com.facebook.orca") || toCheckAppIsInstalled("com.facebook.katana"))
            fbIcon.setVisibility(View.VISIBLE);
        else
            fbIcon.setVisibility(View.GONE);

        if (toCheckAppIsInstalled("com.twitter"))
            twiiterIcon.setVisibility(View.VISIBLE);
        else
            twiiterIcon.setVisibility(View.GONE);
        if (toCheckAppIsInstalled("com.whatsapp"))
            whatsappIcon.setVisibility(View.VISIBLE);
        else
            whatsappIcon.setVisibility(View.GONE);
        if (toCheckAppIsInstalled("com.tencent.mm"))
            wechatIcon.setVisibility(View.GONE);
        else
            wechatIcon.setVisibility(View.GONE);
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
                // share_url here is the fragment field, read when the icon is tapped, so it holds
                // the URL from the most recent row menu tap.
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
        super.onAttach(context);
        if (context != null && isAdded()) {
            ((HomeActivity) context).setHeader(getString(R.string.stories));
            Utils.write("====on Attach : " + ((TextView) getActivity().findViewById(R.id.headerText)).getText().toString());

        }
    }

    /**
     * Loads one page of stories for page_count. Stories are appended to jsonarr, and on page 1
     * they replace it. The adapter is created the first time and notified after that.
     */
    class MyStoriesAsync extends AsyncTask<Void, Void, String> {
        String mode = "";

        public MyStoriesAsync(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The progress dialog appears only when the load is not a pull refresh, because the
            // pull-to-refresh header already shows its own progress.
            if (!service_list.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Marks a request as in flight so the last-item listener cannot start a second,
            // overlapping page load.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The POST body is the saved charity id, a fixed userid of "0", and the page number as
            // text.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePairs.add(new BasicNameValuePair("userid", "0"));
            nameValuePairs.add(new BasicNameValuePair("page_no", page_count + ""));
            Utils.write("-=====NameValue" + nameValuePairs + URL.Stories);
            // Runs on the background thread. The result may be null, the ConnectionTimeOut marker,
            // or a JSON string.
            return SimpleHTTPConnection.sendByPOST(context, URL.Stories, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("==Home_List======" + result);
            super.onPostExecute(result);

            // onCreateView and onResume can both start a page-1 load. Clearing again when a page-1
            // response arrives keeps only the newest response's items instead of doubling them.
            if (page_count == 1) {
                jsonarr.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged(jsonarr);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result skips everything below, including onRefreshComplete. iscomplete then
            // stays true from onPreExecute, and no further paging happens until a fresh load.
            if (result != null) {

                // After the timeout toast, parsing still runs. The marker string is not JSON, so
                // JSONException is caught and the refresh indicator is still stopped below.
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
                    // The expected shape is {"status":"success","data":[first, items]}, where
                    // data[0] holds charityname and data[1] is the array of story objects for this
                    // page.
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsondata = json.getJSONArray("data");
                        firstTime = false;

                        if (context != null && isAdded()){
                            ((HomeActivity) context).setHeader(getString(R.string.stories));
                        }
                        // A non-empty page sets firstLetter to the upper-cased first character of
                        // data[0].charityname (for example "hope trust" gives "H") and appends
                        // each story in server order.
                        if (jsondata.getJSONArray(1).length() > 0) {
                            firstLetter = jsondata.getJSONObject(0).getString("charityname");
                            firstLetter = firstLetter.substring(0, 1).toUpperCase();

                            for (int i = 0; i < jsondata.getJSONArray(1).length(); i++) {
                                jsonarr.add(jsondata.getJSONArray(1).getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            // An empty page marks the end of paging. If the whole list is empty,
                            // the empty-state view is shown and attached to the list.
                            iscomplete = true;

                            if (jsonarr.size() == 0) {
                                Utils.write("=====ELseCaseResult");

                                View emptyStateView = rootView.findViewById(R.id.emptyView);
                                emptyView.setVisibility(View.VISIBLE);

                                service_list.setEmptyView(emptyStateView);

                            }

                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The first successful load creates the adapter over jsonarr. Later loads
                        // only notify it, since it already holds the same list.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            service_list.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged(jsonarr);

                        firstTime = false;
                    } else {
                        // A status other than success leaves jsonarr and the adapter as they were.
                        firstTime = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stops the pull-to-refresh indicator for every non-null result, including
                // timeouts and parse failures.
                service_list.onRefreshComplete();

            }
        }
    }

    /**
     * Round letter badge in the charity colour, shared by all rows that have no logo. getView
     * rebuilds it when inflating a new row.
     */
    private TextDrawable drawable;

    /**
     * Upper-cased first character of data[0].charityname from the most recent non-empty page.
     * getView uses it to build the letter badge.
     */
    private String firstLetter;


    /**
     * A ClickableSpan drawn in black, underlined only when the flag is set. Its onClick does
     * nothing, so callers subclass it to give the span an action.
     */
    public static class MySpannable extends ClickableSpan {

        private boolean isUnderline = true;

        public MySpannable(boolean isUnderline) {

            this.isUnderline = isUnderline;
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            // Forces black text over the span, replacing the TextView's link colour.
            ds.setColor(Color.parseColor("#000000"));


        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Asks the user to confirm the delete. On "Yes" it closes the dialog and, if a connection is
     * available, starts DeleteServiceAsync with the captured position, id and type; otherwise it
     * shows the network toast.
     */
    public void showDialogDelete(final int removePostion, final String nId, final String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                        Utils.write("-=====PostionDelete" + removePostion + nId);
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
     * Deletes one item on the server. A "Project" type posts projid to the project delete URL;
     * anything else posts nsid to the news delete URL. On success the item is removed from the
     * local list.
     */
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;
        String serviceId, type;
        int pos;

        DeleteServiceAsync(int position, String serviceId, String type) {
            this.pos = position;
            this.serviceId = serviceId;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A separate, non-cancelable progress dialog is used, so the list's loading dialog is
            // not reused while a delete runs.
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String result;
            // The type is compared case-insensitively, and only "Project" selects the project
            // endpoint.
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
                // A status of either "true" or "success" counts as a successful delete. Any parse
                // failure is caught, so the progress dialog below is still dismissed.
                JSONObject response = new JSONObject(result);
                if ("true".equalsIgnoreCase(response.getString("status")) || "success".equalsIgnoreCase(response.getString("status"))) {
                    // The item is removed locally by the position captured when the menu opened,
                    // without reloading from the server. A new adapter is then attached over the
                    // same list.
                    jsonarr.remove(pos);
                    adapter = new CustumAdapter(context, jsonarr);
                    service_list.setAdapter(adapter);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            pdialog.dismiss();
        }

    }

    private GradientDrawable bgShape;

    /**
     * Keeps the view, platform and url in fields so they are still available after a permission
     * request.
     */
    private void addPermission(View shareview, String platform, String share_url) {
        this.platform = platform;
        shareView = shareview;
        this.share_url = share_url;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, the share image is created only with the storage
            // permission. Otherwise it is requested with REQUEST_EXTERNAL_STORAGE.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(

                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);

            } else {
                saveSnapshotAndShare(shareview, platform, share_url);
            }
        } else {
            // Before Android M, storage permission is granted at install time, so the snapshot is
            // taken straight away.
            saveSnapshotAndShare(shareview, platform, share_url);

        }
    }

    /**
     * shareView and platform hold the pending share arguments, so onRequestPermissionsResult can
     * finish a share that had to wait for the permission prompt.
     */
    View shareView;
    String platform;

    @Override
    public void onResume() {
        super.onResume();

        if (cd.isConnectingToInternet()) {
            page_count = 1;
            jsonarr.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged(jsonarr);
            new MyStoriesAsync("clear").execute();
        } else
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        Utils.hideSoftKeyboard(context);
        ((HomeActivity) context).setHeader(getString(R.string.stories));
        // The header, back icon and setting icon lookups require these views to exist in the host
        // activity's layout.
        Utils.write("=======ON RESUME STORIES FRAGMENT" + ((TextView) getActivity().findViewById(R.id.headerText)).getText().toString());
        ((ImageView) getActivity().findViewById(R.id.backIcon)).setVisibility(View.GONE);
        ((ImageView)getActivity().findViewById(R.id.settingIcon)).setVisibility(View.VISIBLE);

    }

    /**
     * Request code for asking storage read and write together, kept apart from
     * REQUEST_EXTERNAL_STORAGE so the two results are handled differently.
     */
    private static final int MY_PERMISSIONS = 1234;

    /**
     * Returns true before Android M, or when both read and write storage are granted. Otherwise it
     * requests both and returns false, and the outcome arrives in onRequestPermissionsResult under
     * MY_PERMISSIONS.
     */
    private boolean mayRequestStorage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests made with REQUEST_EXTERNAL_STORAGE resume the share; MY_PERMISSIONS (1234)
        // redraws the rows.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only the first result is checked, which for this request is the write-storage
                // permission asked for by addPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveSnapshotAndShare(shareView, platform, share_url);
                }
                return;
            }
            case MY_PERMISSIONS: {

                // Only the first permission's result decides between granted and denied. On grant
                // the adapter is notified so the rows redraw.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                    adapter.notifyDataSetChanged(jsonarr);
                } else {
                    Log.e("Permission", "Denied");

                }
                return;
            }
        }
    }

    /**
     * Turns a ProgressBar into a determinate 0 to 100 bar using the circular drawable. Lollipop
     * and later use the getDrawable overload that takes a theme, here null. A null bar is ignored.
     */
    public void setProgress(ProgressBar pbar) {
        if (pbar != null) {
            pbar.setMax(100);
            pbar.setIndeterminate(false);


            Drawable draw;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                draw = getResources().getDrawable(
                        R.drawable.circular_progress, null);
            } else {
                draw = getResources().getDrawable(
                        R.drawable.circular_progress);
            }
            pbar.setProgressDrawable(draw);
        }

    }

    /**
     * Truncates a TextView to maxLine lines after it has been laid out and appends expandText as a
     * clickable link. The untruncated text is stored in the tag the first time, for the collapse
     * path to restore. The layout listener removes itself on its first callback, so the work runs
     * once per call.
     */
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
                // Before Jelly Bean the listener can only be removed through the older
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }

                // With maxLine 0 the text is cut to fit expandText at the end of the first line.
                if (maxLine == 0) {
                    System.out.println("cehckekce_1");
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;

                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText, viewMore, complete_data), TextView.BufferType.SPANNABLE);


                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    System.out.println("cehckekce_2");
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() + 1)) + " " + expandText;

                    // Setting plain text first and then the spanned version makes the span offsets
                    // refer to the truncated string. The movement method is set so the link
                    // receives taps.
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    expandText, viewMore, complete_data), TextView.BufferType.SPANNABLE);
                }

            }
        });

    }


    /**
     * Finds the first occurrence of spanableText in the plain text and makes just that range
     * clickable. If it is absent, the text is returned without a link.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, String spanableText, final boolean viewMore, final String complete_data) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    // With viewMore set, the link opens the full story with complete_data.
                    // Otherwise the original text is restored from the tag and truncated again
                    // with a ".. [Read More]" link.
                    if (viewMore) {
                        System.out.println("cehckekce_3");
                        ReadMoreStoriesFragment readMoreStoriesFragment = new ReadMoreStoriesFragment();
                        // The static activity field is used because this method is static and has
                        // no fragment to ask for a fragment manager.
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.framelayout, readMoreStoriesFragment).addToBackStack("Story").commit();
                        Bundle details = new Bundle();
                        details.putString("data", complete_data);
                        readMoreStoriesFragment.setArguments(details);

                    } else {
                        System.out.println("cehckekce_4");
                        // Setting the same layout params asks the view for a new layout, which the
                        // re-truncation in makeTextViewResizable waits for.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("HomerequestCode====" + requestCode + " resultCode = " + resultCode);
        if (requestCode == 22) {
            Utils.write("================IF CASE : ");
            Utils.savePreferences(context,Constants.fromHome,"No");
        }
    }
}
