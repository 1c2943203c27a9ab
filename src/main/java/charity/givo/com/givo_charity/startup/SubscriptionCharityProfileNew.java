/*
 * Shows, in three lists, the charities, hashtags and channels tied to the saved charity id and an
 * optional friend id. onCreateView inflates the layout, wires the host activity's back icon, reads
 * the "userid" argument and, when a connection is available, starts SubscribeListing. That task
 * POSTs both ids and, on the UI thread, splits the response's "data" object into three JSONObject
 * lists. Each list gets its own adapter, and each section heading is hidden when its array is
 * missing or empty. The fields jsonList, jsonhashtag and jsonchannel are shared between the task
 * and the adapters. The same ProgressDialog is shown before the request and dismissed after
 * parsing.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.CustomListView;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionCharityProfileNew extends Fragment implements View.OnClickListener {
    View view;
    ConnectionDetector cd;
    Activity context;
    TextView topresultTV, topresult, hashtagTv, topchannel;
    String urls = "";

    ImageView back_btn;
    Button btnDone;
    private int page = 1;
    private View fragmentView;
    PullToRefreshScrollView scroll_view;
    private boolean issubscribe = false, isLoadMore = true;
    private ProgressDialog dialog;
    CustomListView list_items, list_hashtag, list_channel;
    private ArrayList<String> emailList = new ArrayList<>();
    /**
     * Row data for the charity, channel and hashtag lists; onPostExecute clears and refills them,
     * and the adapters built there keep these same list objects.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<>();
    ArrayList<JSONObject> jsonchannel = new ArrayList<>();
    ArrayList<JSONObject> jsonhashtag = new ArrayList<>();
    /**
     * The "data" object of the last successful response; channel, charities and hashtag are its
     * three arrays.
     */
    JSONObject data;
    Button subscribe, subscribe_button;
    JSONArray channel, charities;
    ListView lstcharity;

    LinearLayout llNorecords;
    MyAdapter myAdapter;
    JSONArray hashtag;
    ChannelAdapter channelAdapter;
    HashAdapter hashAdapter;
    private JSONObject json = null;
    SwipeRefreshLayout swiperefresLayout;
    private int pos = -1;
    ImageView backIcon, filtericon;
    /**
     * Friend id sent as "friendid"; it stays "" unless a non-empty "userid" argument is passed.
     */
    String userId = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.subscription_charity, container,
                false);
        // The host activity serves as the context for the dialog, the toasts, and the inflater and
        // image loading in all three adapters.
        context = getActivity();

        cd = new ConnectionDetector(context);
        // The dialog cannot be dismissed by the user, so it stays up until onPostExecute closes
        // it.
        dialog = new ProgressDialog(context);
        dialog.setMessage(getResources().getString(R.string.loadinMsg));
        dialog.setCancelable(false);
        hashtagTv = (TextView) view.findViewById(R.id.hashtag);
        topchannel = (TextView) view.findViewById(R.id.topchannel);
        topresultTV = (TextView) view.findViewById(R.id.topresult);
        // This view is looked up in the activity's layout, not the fragment's, so it belongs to
        // the host screen.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        list_items = (CustomListView) view.findViewById(R.id.list_items);
        list_hashtag = (CustomListView) view.findViewById(R.id.list_hashtag);
        list_channel = (CustomListView) view.findViewById(R.id.list_channel);
        topresult = (TextView) view.findViewById(R.id.topresult);


        scroll_view = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);

        list_items.setExpanded(true);
        list_hashtag.setExpanded(true);
        list_channel.setExpanded(true);

        ((HomeActivity) context).setHeader("Subscription");
        ((ImageView) context.findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is handled by the activity's back behaviour, but only when the context
                // field is set.
                if(context!=null)
                {
                    context.onBackPressed();
                }
            }
        });


        // The argument is used only when present and non-empty; for example, a missing bundle or
        // "userid" = "" leaves userId as "".
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("userid"))) {

            userId = getArguments().getString("userid");
        }


        // With no connection, only a toast appears and no request is made, so the three lists get
        // no adapter.
        if (cd.isConnectingToInternet()) {
            new SubscribeListing().execute();
        } else {
            Utils.showToast(context,
                    getResources().getString(R.string.networkCheck));
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Fetches the subscription listing off the UI thread; the lists and headings change only in
     * onPostExecute, which runs on the UI thread.
     */
    private class SubscribeListing extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request starts and is closed at the end of
            // onPostExecute.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... path) {
            // The request carries two form fields: "userid" from the saved Constants.CharityId
            // preference (default "") and "friendid" from userId.
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePair.add(new BasicNameValuePair("friendid",
                    userId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SUBSCRIBELIST);
            // Returns the raw response body; a failed request comes back as the marker string that
            // onPostExecute checks.
            return SimpleHTTPConnection.sendByPOST(context, URL.SUBSCRIBELIST,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("ResultLogin OTHER PROFILE : RESULT"
                    + result);

            // Clearing first keeps a second result from adding its rows after the first result's
            // rows.
            jsonList.clear();
            jsonchannel.clear();
            jsonhashtag.clear();
            // The failure marker is compared ignoring case; on a match only a toast appears and
            // the lists stay empty.
            if (result
                    .equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(),"Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);

                    // A missing "status" throws a JSONException, which is caught below. Any status
                    // other than "success" adds no rows.
                    String status = obj.getString("status");
                    if (status.equalsIgnoreCase("success")) {

                        data = obj.getJSONObject("data");

                        // optJSONArray returns null when a key is absent or not an array, so each
                        // section checks for null before its length.
                        channel = data.optJSONArray("channeldetail");
                        charities = data.optJSONArray("charitydetail");
                        hashtag = data.optJSONArray("hashtagdetail");

                        // For example, a charitydetail with 3 objects shows the heading and 3
                        // rows, while an absent or empty array hides the heading.
                        if (charities != null &&charities.length() > 0) {
                            topresultTV.setVisibility(View.VISIBLE);
                            for (int i = 0; i < charities.length(); i++) {
                                // Each element gets its own try, so a non-object entry is skipped
                                // and the rest are still added; for example, [obj, 5, obj] gives 2
                                // rows.
                                try {
                                    jsonList.add(charities.getJSONObject(i));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter is built for each result, wrapping the refilled
                            // jsonList.
                            myAdapter = new MyAdapter(getActivity(), jsonList);
                            list_items.setAdapter(myAdapter);

                        } else {
                            topresultTV.setVisibility(View.GONE);

                        }

                        // The hashtag section follows the same rule: shown with rows when
                        // "hashtagdetail" has entries, heading hidden otherwise.
                        if (hashtag != null && hashtag.length() > 0) {
                            hashtagTv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < hashtag.length(); i++) {
                                try {
                                    jsonhashtag.add(hashtag.getJSONObject(i));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            hashAdapter = new HashAdapter(getActivity(), jsonhashtag);
                            list_hashtag.setAdapter(hashAdapter);

                        } else {
                            hashtagTv.setVisibility(View.GONE);

                        }

                        // The channel section follows the same rule, using "channeldetail" and the
                        // topchannel heading.
                        if (channel != null && channel.length() > 0) {
                            topchannel.setVisibility(View.VISIBLE);
                            for (int i = 0; i < channel.length(); i++) {
                                try {
                                    jsonchannel.add(channel.getJSONObject(i));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter = new ChannelAdapter(getActivity(), jsonchannel);
                            list_channel.setAdapter(channelAdapter);


                        } else {
                            topchannel.setVisibility(View.GONE);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The dialog is closed only if it is still showing.
            if (dialog.isShowing())
                dialog.dismiss();

        }
    }

    /**
     * Binds channel objects to row_channels rows, showing each object's "title" and loading its
     * "image_url".
     */
    private class ChannelAdapter extends BaseAdapter {
        ArrayList<JSONObject> jsonchannel;
        Context con;

        public ChannelAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonList) {

            this.jsonchannel = jsonList;

            // con takes the fragment's context field, not the activity parameter; getView reads
            // the context field directly.
            this.con = context;
        }

        @Override
        public int getCount() {
            return jsonchannel.size();
        }

        @Override
        public Object getItem(int i) {
            // No item lookup; getView indexes the list directly by position.
            return null;
        }

        /**
         * Swaps in a new list and then calls the framework's notifyDataSetChanged so the view
         * redraws from it.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList) {
            this.jsonchannel = jsonList;
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = convertview;
            // A row is inflated and given a holder only when no recycled view arrives; recycled
            // rows reuse the holder stored in their tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_channels, viewGroup, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.btnFollowing = (Button) row.findViewById(R.id.btnFollowing);
                holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                // If "title" or "image_url" is missing, the JSONException is caught and a recycled
                // row keeps part of its old content.
                holder.tvUserName.setText(jsonchannel.get(i).getString("title"));
                // Channel rows show the left image area, which hashtag rows hide.
                holder.left.setVisibility(View.VISIBLE);
                // Loads the channel image from its URL into imgProfile, passing
                // R.drawable.circleround along with it.
                DownloadImageTask.loadImageFromURL(context,
                                jsonchannel.get(i).getString("image_url"),
                                holder.imgProfile,
                                R.drawable.circleround);


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return row;
        }

        private class ViewHolder {
            ImageView imgProfile;
            public ImageView imgProfiletxt;
            TextView tvUserName;
            RelativeLayout left;
            Button btnFollowing;
        }
    }

    /**
     * Binds hashtag objects to the same row_channels layout, showing only the "Name" text.
     */
    private class HashAdapter extends BaseAdapter {
        ArrayList<JSONObject> jsonhashtag;
        Context con;

        /**
         * This constructor sets no fields; the class builds hashtag adapters only with the
         * two-argument form.
         */
        public HashAdapter(ArrayList<JSONObject> jsonList) {
        }

        public HashAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonList) {

            this.jsonhashtag = jsonList;
            this.con = context;
        }

        @Override
        public int getCount() {
            return jsonhashtag.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList) {
            this.jsonhashtag = jsonList;
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = convertview;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_channels, viewGroup, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                holder.tvUserName.setText(jsonhashtag.get(i).getString("Name"));
                // Hiding the left area removes the image part of the shared row layout, so a
                // hashtag row is text only.
                holder.left.setVisibility(View.GONE);


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return row;
        }

        private class ViewHolder {
            ImageView imgProfile;
            TextView tvUserName;
            RelativeLayout left;
            Button btnFollowing;
        }
    }

    /**
     * Binds charity objects to row_channels rows, showing "charityname" and either the downloaded
     * "charitylogo" or a round letter badge.
     */
    private class MyAdapter extends BaseAdapter {
        ArrayList<JSONObject> jsonList;
        Context con;

        /**
         * This constructor sets no fields; the class builds charity adapters only with the
         * two-argument form.
         */
        public MyAdapter(ArrayList<JSONObject> jsonList) {
        }

        public MyAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonList) {

            this.jsonList = jsonList;
            // As in the other adapters, con comes from the fragment's context field.
            this.con = context;
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList) {
            this.jsonList = jsonList;
            notifyDataSetChanged();

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertview, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = convertview;
            // Inflation and holder setup happen only for a new row; the holder also caches
            // imgProfiletxt for the badge.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_channels, viewGroup, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                holder.left.setVisibility(View.VISIBLE);
                holder.tvUserName.setText(jsonList.get(i).getString("charityname"));
                // The badge's letter is the first of charityname, if any.
                String first = StringUtils.left(jsonList.get(i).getString("charityname"), 1).toUpperCase();

                // No usable logo: show a round badge with the first letter instead
                if (TextUtils.isEmpty(jsonList.get(i).getString("charitylogo"))
                        || jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
                    // The badge colour comes from the row's "color" value via Color.parseColor,
                    // for example "#FF5722". A value that cannot be parsed throws
                    // IllegalArgumentException, which the catch below handles.
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                    // Both visibilities are set in each branch because a recycled row may still
                    // show the other image view.
                    holder.imgProfile.setVisibility(View.GONE);
                    holder.imgProfiletxt.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setImageDrawable(drawable);

                } else {
                    // A real logo is loaded into imgProfile with R.drawable.circleround passed
                    // alongside it, and the badge view is hidden.
                    DownloadImageTask.loadImageFromURL(context,
                            jsonList.get(i).getString("charitylogo"),
                            holder.imgProfile,
                            R.drawable.circleround);
                    holder.imgProfile.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);


                }


            } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            return row;
        }

        private class ViewHolder {
            ImageView imgProfile;
            ImageView imgProfiletxt;
            TextView tvUserName;
            RelativeLayout left;
            Button btnFollowing;
        }
    }

    /**
     * Resuming only writes a log entry; the listing is fetched only when onCreateView runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.write("subscription");


    }





}
