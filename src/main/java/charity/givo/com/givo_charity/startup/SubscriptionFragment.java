/*
 * Shows the charity's subscribers as a paged, pull-to-refresh list, each row reading "<time> -
 * <user> subscribed to you.", where the user name and photo open that user's profile. UserAsync
 * posts the charity id and page number to the user-list endpoint and appends each returned page to
 * jsonarr, which CustumAdapter reads directly. Scrolling to the last row requests the next page,
 * while a pull or swipe refresh resets to page 1. HomeActivity holds a loaded flag and the last
 * page number, so a recreated view reuses the rows kept in this fragment instead of fetching
 * again. A "RECEIVE_CLICK" broadcast, listened for only while resumed, scrolls the list back to
 * the top.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.DownloadImageTask;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFragment extends Fragment {

    Activity context;

    View view;
    PullToRefreshListView userList;
    CustumAdapter adapter;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    /**
     * One-based page number sent as page_no. It is advanced before a next-page request and put
     * back by one when that page's reply cannot be parsed.
     */
    private int page_count = 1;
    /**
     * Blocks next-page requests while true. It is set when a request starts with the progress
     * dialog or when a page comes back empty, and cleared when a page brings rows.
     */
    boolean iscomplete = false;
    LinearLayout emptyView;
    /**
     * All rows loaded so far, in page order. The adapter holds this same list, so adding here and
     * then calling notifyDataSetChanged is how new rows appear. As a fragment field, it outlives
     * the view.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    /**
     * Enabled only while the empty state shows, so the user can still refresh when the list itself
     * is disabled. Otherwise the list's own pull-to-refresh is used.
     */
    SwipeRefreshLayout swiperefresLayout;
    HomeActivity homeActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_user, container, false);

        context = getActivity();

        cd = new ConnectionDetector(context);

        homeActivity = (HomeActivity) getActivity();

        userList = (PullToRefreshListView) view.findViewById(R.id.service_list);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);

        progressDialog = new ProgressDialog(context);

        swiperefresLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresLayout);
        swiperefresLayout.setEnabled(false);
        swiperefresLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Page 1 makes onPostExecute clear the old rows before adding the reply.
                page_count = 1;
                new UserAsync("clear").execute();
            }
        });
        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                new UserAsync("clear").execute();

            }
        });
        userList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    // Only a full page of 10 rows suggests that more exist. With 20 rows, page 3
                    // is asked for; with 15, the last page was short and nothing is sent.
                    if (jsonarr.size() % 10 == 0) {
                        page_count++;
                        new UserAsync("unclear").execute();
                    }
                }
            }
        });

        // subscribePage sets this flag, so only the first view fetches. Later views rebuild from
        // jsonarr and the page number saved in HomeActivity.
        if (!homeActivity.is_subscription_loaded) {


            subscribePage();
        } else {
            page_count = homeActivity.page_count_SubscriptionFragment;

            // With no rows kept, this shows the empty state and hands refreshing to the swipe
            // layout, as onPostExecute does after a failed status.
            if (jsonarr.size() == 0) {
                iscomplete = true;

                View emptyStateView = view.findViewById(R.id.emptyView);
                emptyView.setVisibility(View.VISIBLE);
                userList.setEmptyView(emptyStateView);
                swiperefresLayout.setEnabled(true);
                userList.getRefreshableView().setEnabled(false);
            } else {
                swiperefresLayout.setEnabled(false);
                userList.getRefreshableView().setEnabled(true);

                // The freshly inflated list needs an adapter over the kept rows.
                if (adapter == null) {
                    adapter = new CustumAdapter(context, jsonarr);
                    userList.setAdapter(adapter);
                } else {
                    if (userList.getRefreshableView().getAdapter() == null)
                        userList.setAdapter(adapter);
                    else {
                        adapter = new CustumAdapter(context, jsonarr);
                        userList.setAdapter(adapter);
                    }
                }
            }
        }

        return view;
    }

    /**
     * Adapter over the shared JSON row list; getCount reads the list directly, so rows appended to
     * it show up after notifyDataSetChanged.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {

        Context context;
        ArrayList<JSONObject> json;
        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById. leftRL
         * is filled here, while rightRl and leftImage are looked up but unused in getView, and
         * rightImage is never filled.
         */
        public class Holder {
            RelativeLayout leftRL, rightRl;
            ImageView userProfileImage, charityImage, leftImage, rightImage;
            TextView descriptionTv;

        }
        Holder holder;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {

            super(con, R.layout.list_stories);
            this.context = con;
            this.json = json;

        }

        @Override
        public int getCount() {
            // Counts the shared list rather than ArrayAdapter's own storage, which stays empty.
            return json.size();
        }

        /**
         * Only swaps the list reference without triggering a redraw, so notifyDataSetChanged()
         * must follow.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            json = jsonarr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // The holder field is reassigned on every call, so it only ever refers to the row
            // being bound.
            holder = null;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(getActivity(), R.layout.row_like_subscription, null);
                holder = new Holder();
                //Initialize holder
                holder.leftRL = (RelativeLayout) convertView.findViewById(R.id.leftRL);
                holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rightRl);
                holder.userProfileImage = (ImageView) convertView.findViewById(R.id.userProfileImage);
                holder.charityImage = (ImageView) convertView.findViewById(R.id.charityImage);
                holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
                // Subscription rows never show a charity image.
                holder.charityImage.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            try {
                if (!TextUtils.isEmpty(json.get(position).getString("userimage"))) {
                    DownloadImageTask.loadImageFromURL(getActivity(), json.get(position).getString("userimage"), holder.userProfileImage,R.drawable.defaultprofilepic);
                }


                String subscribedTime=json.get(position).getString("subscriptiondatetime");
                String username=json.get(position).getString("username");
                // The markup makes the time bold grey and the name bold orange. The tags vanish in
                // Html.fromHtml, leaving the plain text "time - name subscribed to you.".
                String timeSt="<b><font color='#595959'>" + json.get(position).getString("subscriptiondatetime") +  "</font></b>";
                String usernameHtml = "<b><font color='#ffba53'>" + json.get(position).getString("username") + "</font></b>";

                holder.descriptionTv.setText(Html.fromHtml(timeSt + " - " + usernameHtml + " subscribed to you."));
                // The span offsets count characters in that plain text, so they hold only when the
                // time and name render as their raw characters. For example, a time of "2 hours
                // ago" (11 chars) and a 5-character name put the span on 14 to 19, skipping " - ".
                SpannableString ss=new SpannableString(Html.fromHtml(timeSt + " - " + usernameHtml + " subscribed to you."));
                // Tapping the name stacks a UserProfile for this row's "userid" over the frame
                // layout, with a back stack entry so Back returns here. If the id is missing, the
                // profile still opens, just without the id.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Bundle sendBundle = new Bundle();
                        UserProfile profileFragment = new UserProfile();

                        try {
                            sendBundle.putString("userID", json.get(position).getString("userid"));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        profileFragment.setArguments(sendBundle);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, profileFragment)
                                .addToBackStack(null).commit();
                    }

                    // Draws the name without an underline, in color_bg instead of the default link
                    // color.
                    @Override
                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // set to false to remove underline
                        ds.setColor(getResources().getColor(R.color.color_bg));

                    }
                };
                // span covers the user name, which follows the date and " - "
                ss.setSpan(clickableSpan, subscribedTime.length()+3, subscribedTime.length()+3+username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.descriptionTv.setText(ss);
                // A ClickableSpan only receives taps when the TextView uses a link movement
                // method.
                holder.descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());



                // The photo opens the same profile as the name.
                holder.userProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle sendBundle = new Bundle();
                        UserProfile profileFragment = new UserProfile();

                        try {
                            sendBundle.putString("userID", json.get(position).getString("userid"));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        profileFragment.setArguments(sendBundle);
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.framelayout, profileFragment)
                                .addToBackStack(null).commit();
                    }
                });


            } catch (Exception e) {
                // If a row lacks a key such as "username", filling stops at that point and the
                // error is only printed.
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Scrolls to the top, posted to the list so the scroll runs from the list's UI-thread queue. A
     * null list (no view yet) is skipped.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : " + userList);
            if (userList != null) {
                userList.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + userList);
                        userList.getRefreshableView().smoothScrollToPosition(0);
                    }
                });
            }
        }
    };

    /**
     * Fresh first load: resets paging and rows, then fetches. Offline, it only shows a toast and
     * leaves the loaded flag false, so the next view creation tries again.
     */
    public void subscribePage() {

        if (cd.isConnectingToInternet()) {
            page_count = 1;
            jsonarr.clear();

            // Set before the reply arrives, so a view recreated meanwhile will not start a second
            // first-page fetch.
            homeActivity.is_subscription_loaded = true;
            new UserAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
    }

    class UserAsync extends AsyncTask<Void, Void, String> {
        String mode = "";

        public UserAsync(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull refresh already shows its own indicator, so the dialog appears only for other
            // loads. Setting iscomplete here keeps the last-row listener from starting another
            // page mid-request.
            if (!userList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
                iscomplete = true;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The charity id is read from saved preferences and is "" if none was saved.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            nameValuePairs.add(new BasicNameValuePair("type", "subscriptions"));
            Utils.write("-=====NameValue" + nameValuePairs + URL.UserList);
            // Returns the reply text, which onPostExecute compares against
            // Constants.ConnectionTimeOut before parsing.
            return SimpleHTTPConnection.sendByPOST(context, URL.UserList, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("==USER LISTING FOR SUBSCRIPTION======" + result);
            super.onPostExecute(result);
            // A null result is ignored entirely.
            if (result != null) {
                // On timeout, the toast shows here and the dialog closes. The timeout string then
                // fails JSON parsing and lands in the catch below.
                if (result.equals(Constants.ConnectionTimeOut)) {
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    progressDialog.cancel();
                }

                // A first page replaces the rows, so the list is cleared and redrawn before the
                // reply is appended.
                if (page_count == 1) {
                    jsonarr.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Saved before parsing so a recreated view resumes from this page. The catch rolls
                // it back on a bad reply.
                homeActivity.page_count_SubscriptionFragment = page_count;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        swiperefresLayout.setEnabled(false);
                        userList.getRefreshableView().setEnabled(true);
                        JSONArray jsondata = json.getJSONArray("data");
                        // An empty data array ends paging. When nothing at all was loaded, it also
                        // shows the empty state.
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                Utils.write("=====ELseCaseResult");

                                View emptyStateView = view.findViewById(R.id.emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                                userList.setEmptyView(emptyStateView);
                            }
                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // Created on the first data and only notified after that, since it already
                        // reads jsonarr.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // Any status other than "success" shows the empty state, disables the list
                        // and enables the swipe layout so the user can retry.
                        View emptyStateView = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        userList.setEmptyView(emptyStateView);
                        swiperefresLayout.setEnabled(true);
                        userList.getRefreshableView().setEnabled(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The timeout's message is shown above; any other reply that is not JSON gets it here.
                    if (!result.equals(Constants.ConnectionTimeOut)) {
                        Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    }
                    // A failed later page is asked for again at the next scroll to the end.
                    if (page_count > 1) {
                        homeActivity.page_count_SubscriptionFragment = --page_count;
                        iscomplete = false;
                    }
                }
                // Reached after both a parsed and an unparsable reply. It stops the pull indicator
                // and closes the dialog if still open.
                userList.onRefreshComplete();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.write("==================LIKE HEADER");
        ((HomeActivity) context).setHeader(getString(R.string.users));
        // Registered on each resume and removed in onPause, so broadcasts only scroll the list
        // while this fragment is resumed. The two calls must stay paired.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK"));
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(broadcastReceiver);
    }
}
