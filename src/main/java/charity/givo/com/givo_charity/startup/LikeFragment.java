/*
 * Shows a paged list of "liked your post" entries for the charity id saved in preferences, fetched
 * by POST from the server. Pull-to-refresh, swipe refresh and reaching the last row each start a
 * UserAsync, which sends page_count and appends the returned JSON objects to jsonarr.
 * CustumAdapter reads that same list by reference, so a notify is enough to show new rows.
 * HomeActivity keeps is_like_loaded and page_count_LikeFragment, so a recreated view keeps its
 * page position and does not load again. While the fragment is resumed, a "RECEIVE_CLICK"
 * broadcast scrolls the list to the top.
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
import android.view.GestureDetector;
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

public class LikeFragment extends Fragment {

    CustumAdapter adapter;
    ConnectionDetector cd;
    PullToRefreshListView userList;
    Activity context;
    TextView no_recordsTv;
    ProgressDialog progressDialog;
    LinearLayout emptyView;
    HomeActivity homeActivity;
    SwipeRefreshLayout swiperefresLayout;

    /**
     * One-based page number sent as page_no. Whenever a response arrives while it is 1, the list
     * is cleared before rows are added, so page 1 replaces the list and later pages append to it.
     */
    private int page_count = 1;
    /**
     * Blocks the last-row listener from asking for another page. It is set true when a request
     * starts and set false only when a page returns rows, or when a later page fails to parse.
     */
    boolean iscomplete = false;
    View view;
    /**
     * The same list object is handed to CustumAdapter, which reads rows straight from it.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    GestureDetector gestureDetector;
    boolean tapped;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_user, container, false);
        context = getActivity();
        homeActivity =(HomeActivity)getActivity();
        cd = new ConnectionDetector(context);
        userList = (PullToRefreshListView) view.findViewById(R.id.service_list);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        swiperefresLayout=(SwipeRefreshLayout)view.findViewById(R.id.swiperefresLayout);
        // Swipe refresh is enabled only in the empty state, where the list itself is disabled and
        // its pull gesture cannot start a reload.
        swiperefresLayout.setEnabled(false);
        progressDialog = new ProgressDialog(context);


        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes onPostExecute clear the list and reload from the first
                // page.
                page_count = 1;
                new UserAsync("clear").execute();
            }
        });

        swiperefresLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page_count is not reset here, so this asks for whatever page it holds, and the
                // list is cleared only if that value is 1.
                new UserAsync("clear").execute();
            }
        });

        userList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // A row count that is a multiple of 10 is read as "the last page was full". For
                // example, 20 rows asks for page 3, while 17 rows asks for nothing more.
                if (!iscomplete && (jsonarr.size() % 10) == 0) {
                    page_count++;
                    new UserAsync("unclear").execute();
                }
            }
        });

        Utils.write("====LikeFragment");

        adapter = null;

        // The first creation loads from the network. A later recreation takes the page number from
        // HomeActivity and shows whatever jsonarr already holds.
        if(!homeActivity.is_like_loaded)
            start_service();
        else {

            page_count = homeActivity.page_count_LikeFragment;

            // No rows means the empty view is shown and swipe refresh takes over. iscomplete stops
            // scrolling from asking for more pages.
            if(jsonarr.size()==0)
            {
                swiperefresLayout.setEnabled(true);
                userList.getRefreshableView().setEnabled(false);

                iscomplete = true;

                emptyView.setVisibility(View.VISIBLE);
                userList.setEmptyView(emptyView);
            }
            else
            {
                swiperefresLayout.setEnabled(false);
                userList.getRefreshableView().setEnabled(true);

                if(adapter == null)
                {
                    adapter = new CustumAdapter(context, jsonarr);
                    userList.setAdapter(adapter);
                }
                else if(userList.getRefreshableView().getAdapter() == null)
                    userList.setAdapter(adapter);
                else
                    adapter.notifyDataSetChanged();
            }
        }

        return view;
    }

    /**
     * is_like_loaded is set before the request finishes, so a recreated view will not load again
     * even if this request fails. With no connection, only a toast is shown.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {
            homeActivity.is_like_loaded = true;
            new UserAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
    }

    /**
     * Joins the six values onto URL.GivoDev as a payment form query string, in the fixed order
     * shown.
     */
    public String paymentUrl(String charityID, String projId, String amount, String currency, String currencyId,String userId)
    {
        return URL.GivoDev+"payment/payment_form?charityid=" + charityID + "&projid=" + projId + "&amt=" + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid=" + userId ;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.write("==================Subscribe HEADER");
        ((HomeActivity) context).setHeader(getString(R.string.users));
        // Registering here and unregistering in onPause keeps the pair balanced. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK"));
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : " + userList);
            if (userList != null) {
                // post runs the scroll on the UI thread, after any pending layout of the list.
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

    class UserAsync extends AsyncTask<Void, Void, String>
    {
        String mode = "";
        public UserAsync(String mode)
        {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog is skipped when the pull-to-refresh list shows its own
            // refreshing indicator.
            if(!userList.isRefreshing()  && progressDialog != null)
            {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Set before the request runs, so the last-row listener cannot start a second page
            // load while this one is in flight.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            // The charity id falls back to an empty string when no id has been saved.
            if (context != null)
                nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));

            nameValuePairs.add(new BasicNameValuePair("page_no", ""+page_count));
            nameValuePairs.add(new BasicNameValuePair("type", "likes"));

            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.UserList);

            // The result may be null or Constants.ConnectionTimeOut. Both cases are handled in
            // onPostExecute.
            return SimpleHTTPConnection.sendByPOST(context, URL.UserList, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The pull indicator is stopped whatever the result.
            userList.onRefreshComplete();

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if(page_count == 1) {
                jsonarr.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            if (swiperefresLayout.isRefreshing())
                swiperefresLayout.setRefreshing(false);

            // Saved so that a recreated view resumes paging from this page.
            homeActivity.page_count_LikeFragment = page_count;

            progressDialog.dismiss();

            Utils.write("==LIST FOR LIKES======" + result);

            // On a null result nothing else happens, and iscomplete stays true, so paging stops
            // until a refresh.
            if (result != null) {

                // The timeout value is not JSON, so parsing it below throws and the catch block
                // handles the rest.
                if (result.equals(Constants.ConnectionTimeOut))
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");

                if(page_count == 1)
                    jsonarr.clear();

                try {

                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when "status" is missing, which sends control
                    // to the catch block.
                    if (json.getString("status").equalsIgnoreCase("success"))
                    {
                        final JSONArray jsondata = json.getJSONArray("data");

                        swiperefresLayout.setEnabled(false);
                        userList.getRefreshableView().setEnabled(true);

                        // A non-empty page turns paging back on. An empty page ends paging, and
                        // the empty view is shown only if nothing at all has loaded.
                        if (jsondata.length() > 0)
                        {
                            for (int i = 0; i < jsondata.length(); i++)
                                jsonarr.add(jsondata.getJSONObject(i));
                            iscomplete = false;
                        }
                        else
                        {
                            iscomplete = true;

                            if(jsonarr.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                userList.setEmptyView(emptyView);
                            }
                        }

                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        Utils.write("===============adapter" + adapter);

                        // The adapter is created on the first successful response. Later pages
                        // only notify it, because it holds the same list.
                        if(adapter == null)
                        {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();
                    } else {
                        // A reply without a success status switches to the empty state, where only
                        // swipe refresh can reload.
                        final View emptyStateView = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        userList.setEmptyView(emptyStateView);
                        swiperefresLayout.setEnabled(true);
                        userList.getRefreshableView().setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The timeout's message is shown above; any other reply that is not JSON gets it here.
                    if (!result.equals(Constants.ConnectionTimeOut))
                        Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    // A failed later page is asked for again at the next scroll to the end.
                    if (page_count > 1) {
                        // For example, if page 3 fails, page_count drops back to 2 and the next
                        // scroll to the end increments it to 3 again.
                        homeActivity.page_count_LikeFragment = --page_count;
                        iscomplete = false;
                    }
                }
            }
        }
    }

    /**
     * getCount is overridden to read the JSON list, so the ArrayAdapter's own item storage stays
     * empty and each row is looked up by position in json.
     */
    public class CustumAdapter extends ArrayAdapter<Void>
    {
        Context context;
        private Holder holder;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json)
        {
            super(con, R.layout.list_stories);
            context = con;
            this.json = json;
        }

        @Override
        public int getCount()
        {
            return json.size();
        }

        /**
         * Only swaps the backing list. The caller must still call notifyDataSetChanged() for the
         * view to refresh.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = null;

            // A new row is inflated once, its child views are looked up, and the holder is cached
            // as the tag. A recycled row reuses that holder.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(getActivity(), R.layout.row_like_subscription, null);
                holder = new Holder();
                holder.leftRL = (RelativeLayout) convertView.findViewById(R.id.leftRL);
                holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rightRl);
                holder.userProfileImage = (ImageView) convertView.findViewById(R.id.userProfileImage);
                holder.charityImage = (ImageView) convertView.findViewById(R.id.charityImage);
                holder.descriptionTv= (TextView) convertView.findViewById(R.id.descriptionTv);
                holder.nameSymbolTv= (TextView) convertView.findViewById(R.id.nameSymbolTv);

                holder.charityImage.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else
            {
                holder = (Holder) convertView.getTag();
            }

            try {
                // getString throws on a missing key, so a row lacking userimage, image_url,
                // nstitle, likeddatetime or username skips the rest of this try block.
                final JSONArray newsDetails = json.get(position).optJSONArray("news_detail");

                // An image is loaded only when its URL is non-empty, with a default drawable
                // passed as the placeholder.
                if (!TextUtils.isEmpty(json.get(position).getString("userimage")))
                    DownloadImageTask.loadImageFromURL(getActivity(), json.get(position).getString("userimage"), holder.userProfileImage, R.drawable.defaultprofilepic);

                if (!TextUtils.isEmpty(json.get(position).getString("image_url")))
                    DownloadImageTask.loadImageFromURL(getActivity(), json.get(position).getString("image_url"), holder.charityImage, R.drawable.defaultpic);

                Utils.write("===NEWS DETAILS : " + newsDetails);


                final String newsTitle = json.get(position).getString("nstitle");
                final String likedTime= json.get(position).getString("likeddatetime");
                final String username = json.get(position).getString("username");

                String newsTitleHtml=  "<b><font color='#ffba53'>"+json.get(position).getString("nstitle")+"</font></b>";
                final String timeSt= "<b><font color='#595959'>"+json.get(position).getString("likeddatetime")+"</font></b>";
                final String usernameHtml =  "<b><font color='#ffba53'>"+json.get(position).getString("username")+"</font></b>";


                Utils.write("===============Length : +"+newsTitle.length()+"=="+likedTime.length()+username.length());

                // Html.fromHtml removes the tags, so the text reads "<time> - <username> liked
                // your post.". For example, a time of "10:05" (5 characters) and the name "Ann"
                // put the span from 8 to 11, which covers "Ann".
                SpannableString ss = new SpannableString(Html.fromHtml(timeSt+" - "+usernameHtml+" liked your post."));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView)
                    {

                        Bundle sendBundle = new Bundle();
                        Fragment profileFragment = new UserProfile();
                        try {
                            sendBundle.putString("userID", json.get(position).getString("userid"));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        profileFragment.setArguments(sendBundle);
                        // add, not replace, puts the profile over this fragment, and the back
                        // stack entry returns to this list.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().add(R.id.framelayout, profileFragment).addToBackStack(null).commit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        // The name is drawn in color_bg with no underline, unlike the default link
                        // look.
                        ds.setColor(getResources().getColor(R.color.color_bg));
                    }
                };
                // span covers the user name that follows "<time> - "
                ss.setSpan(clickableSpan, likedTime.length()+3, likedTime.length()+3+username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.descriptionTv.setText(ss);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                holder.descriptionTv.setMovementMethod(LinkMovementMethod.getInstance());

                holder.userProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle sendBundle = new Bundle();
                        Fragment profileFragment = new UserProfile();
                        try {
                            sendBundle.putString("userID", json.get(position).getString("userid"));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        profileFragment.setArguments(sendBundle);
                        getActivity().getSupportFragmentManager()
                                .beginTransaction().add(R.id.framelayout, profileFragment).addToBackStack(null).commit();
                    }
                });

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // This listener is set outside the try block, so it is attached even when reading the
            // row data threw.
            holder.charityImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment storyDetails = new StoryDetails();
                    Bundle extras = new Bundle();
                    // news_detail is passed as a JSON string in the bundle; a row without it
                    // opens nothing.
                    if (json.get(position).optJSONArray("news_detail") == null)
                        return;
                    extras.putString("storyDetails", json.get(position).optJSONArray("news_detail").toString());
                    storyDetails.setArguments(extras);
                    // Unlike the profile, which is added on top, the story details replace the
                    // list in the frame.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.framelayout, storyDetails)
                            .addToBackStack(null)
                            .commit();
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so getView does not search for them on each bind.
         */
        public class Holder
        {
            RelativeLayout leftRL, rightRl;
            ImageView userProfileImage, charityImage,leftImage,rightImage;
            TextView descriptionTv,nameSymbolTv;
        }
    }
}
