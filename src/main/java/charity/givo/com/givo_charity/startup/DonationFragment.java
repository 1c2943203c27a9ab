/*
 * Shows the donations a charity received in a chosen month, with that month's total and the
 * all-time total, and loads more rows as the user scrolls. init finds the views and sets the
 * refresh listeners. On the first visit it starts a request; otherwise it rebuilds the screen from
 * the fields this instance still holds. Every fetch goes through DonationListAsync, which posts
 * the charity id, page, month and year, then merges the JSON reply into jsonarr and updates the
 * totals. The listeners, the task and the adapter share page_count, iscomplete, month, year and
 * jsonarr, so a refresh or a month change resets page_count to 1 before starting the task. A
 * broadcast receiver, registered from onResume to onPause, scrolls the list back to the top.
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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the month selector row.
 */
public class DonationFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the month picker; onActivityResult only acts on results that carry this
     * code.
     */
    private  static final int SelectMonthCode  = 123;
    LinearLayout currentMonthL;
    View view,view1;
    Activity context;
    TextView total_amount_tex,totalAmountTv,amountCurrentMonthTv;
    PullToRefreshListView userList;
    /**
     * month and year are numeric strings, from getDate or from the picker. month is parsed and
     * reduced by one for getMonthForInt, so "03" gives index 2, which is "Mar".
     */
    String year = "",month,total_mnth_string,currencyCode,monthly_amount,all_time_amount;
    CustumAdapter adapter;
    ConnectionDetector cd;
    /**
     * 1-based page number sent as page_no; onPostExecute copies it to HomeActivity so a later init
     * can carry on paging.
     */
    private int page_count = 1;
    TextView emptyView;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swiperefresLayout;
    HomeActivity homeActivity;
    /**
     * True while a request is running (set in onPreExecute) or after an empty page arrives.
     * Scrolling to the end loads nothing while it is true.
     */
    boolean iscomplete = false;
    String month_name = "";
    /**
     * Holds the rows of every page loaded so far. The adapter holds this same list, so each change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The layout must exist before init, because init looks up every view inside it.
        view = inflater.inflate(R.layout.fragment_donation, container, false);
        init();
        // Runs after init, because it needs currentMonthL, which init finds.
        onClick();
        ((HomeActivity)context).setHeader("Donations");
        ((HomeActivity) context).hideBackIcon(true);

        return view;
    }
    //===============SET ON CLICK ON VIEWS===============
    private void onClick() {
        context = getActivity();
        currentMonthL.setOnClickListener(this);



    }

    //===============INITIALIZATION===============
    private void init() {
        // Needed before ConnectionDetector and ProgressDialog are built below.
        context = getActivity();

        homeActivity = (HomeActivity) getActivity();
        view1 = view.findViewById(R.id.view1);
        cd = new ConnectionDetector(context);
        currentMonthL = (LinearLayout)view.findViewById(R.id.currentMonthL);
        total_amount_tex = (TextView)view.findViewById(R.id.total_amount_tex);
        userList = (PullToRefreshListView)view.findViewById(R.id.service_list);
        emptyView = (TextView)view.findViewById(R.id.emptyView);
        progressDialog =new ProgressDialog(context);
        totalAmountTv  = (TextView)view.findViewById(R.id.totalAmountTv);
        amountCurrentMonthTv = (TextView)view.findViewById(R.id.amountCurrentMonthTv);
        swiperefresLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresLayout);
        // Kept off while the list has rows. It is turned on only in the empty states below, so the
        // empty screen can still be pulled to reload.
        swiperefresLayout.setEnabled(false);
        // Sets month and year before the first request at start_service reads them.
        getDate();
        swiperefresLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1: the old rows go at once, and the list is told so.
                page_count = 1;
                if(jsonarr != null) {
                    jsonarr.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A refresh always goes back to the current month, replacing any month picked in
                // the dialog.
                getDate();
                total_mnth_string = "Monthly Amount ("+getMonthForInt(Integer.parseInt(month)-1)+" "+year+"):";
                total_amount_tex.setText(total_mnth_string);
                // The stored mode is not read by the task; page_count being 1 is what makes
                // onPostExecute replace the rows.
                new DonationListAsync("clear").execute();

            }
        });
        // Same reset as the swipe handler, for the list's own pull gesture, which is the one in
        // use while rows are shown.
        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                if(jsonarr != null) {
                    jsonarr.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getDate();
                total_mnth_string = "Monthly Amount ("+getMonthForInt(Integer.parseInt(month)-1)+" "+year+"):";
                total_amount_tex.setText(total_mnth_string);
                new DonationListAsync("clear").execute();

            }
        });

        userList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // No new page is requested while a request is running or after an empty page.
                if (!iscomplete) {

                    // Treats 10 rows as a full page. With 20 rows, page_count goes from 2 to 3 and
                    // a request starts. With 15 rows, the last page was short, so nothing is
                    // fetched.
                    if (jsonarr.size() % 10 == 0) {
                        page_count += 1;
                        new DonationListAsync("unclear").execute();
                    }
                }

            }
        });
        // Cleared so that the code below builds a new adapter for this freshly inflated list.
        adapter = null;
        // is_donation_loaded lives on HomeActivity, so it outlives this view. Only the first visit
        // fetches; later visits reuse the fields kept on this instance.
        if(!homeActivity.is_donation_loaded) {
            start_service();
            total_mnth_string = "Monthly Amount ("+getMonthForInt(Integer.parseInt(month)-1)+" "+year+"):";
            total_amount_tex.setText(total_mnth_string);
        }
        else{

                Utils.write("=====TOTAL AMOUNT  "+total_mnth_string);
                // Restores the page that onPostExecute last stored, so scrolling goes on from
                // where it stopped.
                page_count = homeActivity.page_count_DonationFragment;
                total_amount_tex.setText(total_mnth_string);
                // Saved rows exist, so the list and both totals are shown again without a request.
                if(jsonarr.size() > 0) {
                    swiperefresLayout.setEnabled(false);
                    userList.getRefreshableView().setEnabled(true);
                    totalAmountTv.setText(all_time_amount);
                    if(monthly_amount != null){
                        amountCurrentMonthTv.setText(monthly_amount);
                    }else
                    {
                        amountCurrentMonthTv.setText(currencyCode+"0");
                    }


                    // A new adapter when none exists, a rebind when the list view has no adapter,
                    // otherwise a plain refresh.
                    if (adapter == null) {
                        adapter = new CustumAdapter(context, jsonarr);
                        userList.setAdapter(adapter);
                    } else if (userList.getRefreshableView().getAdapter() == null) {
                        userList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // With no saved rows, paging stays off and the empty state is shown, with the
                    // swipe layout enabled so the user can reload.
                    iscomplete = true;
                    if(jsonarr.size()== 0){
                        swiperefresLayout.setEnabled(true);
                        userList.getRefreshableView().setEnabled(false);

                        emptyView.setVisibility(View.VISIBLE);
                        amountCurrentMonthTv.setText(currencyCode+" 0");
                        userList.setEmptyView(emptyView);
                        totalAmountTv.setText(all_time_amount);
                    }
                }

        }

    }

    //===============START SERVICE FOR  FIRST CALL===============
    public void start_service(){
        // The loaded flag is set only when a request really starts, so a first visit made offline
        // fetches again the next time the view is created.
        if(cd.isConnectingToInternet()) {
            homeActivity.is_donation_loaded = true;
            new DonationListAsync("clear").execute();

        }else{
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
    }

    //===============SET CURRENT MONTH AND YEAR===============
    private void getDate(){
        Date date = new Date();
        Date date1 = Calendar.getInstance().getTime();
        // Formats today as yyyy-MM-dd; after the split, parts[0] is the four-digit year and
        // parts[1] the month with a leading zero.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        String[] parts = currentDate.split("-");
        year = parts[0];
        month = parts[1];
        Utils.write("=====Date Current : "+currentDate+"Month :"+month+" : Year : "+year);



    }
    //===============SET ACTIONS FOR CLICK EVENTS===============
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.currentMonthL:
                Intent intent= new Intent(context,DonationDialog.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, SelectMonthCode);



                break;
        }

    }

    //===============GET DATA FROM ON ACTIVITY===============
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results that are not RESULT_OK, that carry no intent, or that carry another
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            if(data != null) {
                if (requestCode == SelectMonthCode) {
                    // The extras must be numeric strings; a month outside 1 to 12 makes
                    // getMonthForInt throw, and a non-number makes parseInt throw.
                    month = data.getStringExtra("month");
                    year = data.getStringExtra("year");
                    total_mnth_string = "Monthly Amount ("+getMonthForInt(Integer.parseInt(month)-1)+" "+year+"):";
                    total_amount_tex.setText(total_mnth_string);
                    month_name = getMonthForInt(Integer.parseInt(month)-1);


                    if (cd.isConnectingToInternet()) {
                        // Going back to page 1 makes the reply for the new month replace the old
                        // rows instead of being added to them.
                        page_count = 1;
                        new DonationListAsync("clear").execute();
                    } else {
                        Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                    }
                    Utils.write("========Donation Activity :"+month+"=== : "+year+"  Month Name : "+month_name);
                }
            }
        }
    }

    //===============RESUME BROACAST TO  GET ACTION FROM HOME ACTIVITY CLICK===============
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) context).setHeader("Donations");
        homeActivity.hideBackIcon(true);
        homeActivity.hidePlusIcon(true);

        // Registered on every resume; onPause unregisters it, so the two calls always come in
        // pairs.
        context.registerReceiver(broadcastReceiver,new IntentFilter("RECEIVE_CLICK_FROM_DONATION"));

    }
    BroadcastReceiver broadcastReceiver= new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : "+userList);
            if(userList != null) {
                // Posted to the list, so the scroll runs on the UI thread after any pending
                // layout.
                userList.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : "+userList);
                        userList.getRefreshableView().smoothScrollToPosition(0);
                    }
                });
            }
        }
    };

    String getMonthForInt(int num) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // num must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
        return months[num];
    }
//==========UNREGISTER BROADCAST==========
    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; without it the receiver would stay registered
        // while the fragment is paused.
        context.unregisterReceiver(broadcastReceiver);
    }
//====================DONATION LIST TASK=============
    class DonationListAsync extends AsyncTask<Void, Void, String> {
        String mode = "";
        public DonationListAsync(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only when the list is not already showing its own pull-refresh
            // indicator. The inner if is the body of this one.
            if(!userList.isRefreshing())
            if(progressDialog != null){
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Blocks scroll-end requests until onPostExecute gets a non-empty page or a failed
            // later page reopens paging.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (context != null) {
                // The charity id comes from saved preferences and defaults to an empty string.
                nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            }
            nameValuePairs.add(new BasicNameValuePair("page_no", ""+page_count));
            nameValuePairs.add(new BasicNameValuePair("month", month));
            nameValuePairs.add(new BasicNameValuePair("year", year));

            Utils.write("-=====NameValue_For_DonationActivity" + nameValuePairs+ URL.DonationListing);
            // The reply is a string; it may be null or equal to Constants.ConnectionTimeOut, and
            // both cases are handled in onPostExecute.
            return SimpleHTTPConnection.sendByPOST(context,URL.DonationListing,nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ends the list's refresh indicator whatever the result.
            userList.onRefreshComplete();
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();

            }
            // A month change resets page_count to 1, so its old rows are dropped only when the
            // response arrives, keeping the list filled while the request runs.
            if(page_count == 1) {
                jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            homeActivity.page_count_DonationFragment = page_count;
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + result);
            // A null reply leaves iscomplete true from onPreExecute, so no more pages load until a
            // refresh or a month change.
            if (result != null) {
                // After the toast, parsing still goes ahead; a reply that is not JSON ends in the
                // catch below.
                if (result.equals(Constants.ConnectionTimeOut)) {
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");
                }
                if(page_count == 1) {
                    jsonarr.clear();
                }

                try {
                    JSONObject json = new JSONObject(result);
                    // A success reply must hold info, with a donationDetail array,
                    // currency.currency_code, raised_amt_in_month and total_raised_amt. If any of
                    // these is missing, a JSONException is thrown.
                    if(json.getString("status").equalsIgnoreCase("success")){
                        ((HomeActivity) context).setHeader("Donations");
                        JSONObject infoObj = json.getJSONObject("info");
                        swiperefresLayout.setEnabled(false);
                        userList.getRefreshableView().setEnabled(true);
                        view1.setVisibility(View.VISIBLE);
                        JSONArray jsondata = infoObj.getJSONArray("donationDetail");
                        JSONObject currencyObj = infoObj.getJSONObject("currency");
                        currencyCode = currencyObj.getString("currency_code");
                        // getInt drops any fraction, so code "USD" and an amount of 1500.75 show
                        // as "USD 1500".
                        monthly_amount = currencyCode+" "+String.valueOf(infoObj.getInt("raised_amt_in_month"));
                        all_time_amount = currencyCode+" "+String.valueOf(infoObj.getInt("total_raised_amt"));
                        totalAmountTv.setText(all_time_amount);
                        if(monthly_amount != null){
                            amountCurrentMonthTv.setText(monthly_amount);
                        }else
                        {
                            amountCurrentMonthTv.setText(currencyCode+"0");
                        }


                        if(jsondata.length() > 0)
                        {
                            // Appends this page, keeping the earlier pages in the list.
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            // A non-empty page allows the next scroll to the end to load another
                            // page.
                            iscomplete = false;
                        }
                        else{
                            // An empty page ends paging; the empty view appears only if no rows
                            // were loaded at all.
                            iscomplete = true;
                            if(jsonarr.size()== 0){
                                view1.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                monthly_amount = "0";
                                amountCurrentMonthTv.setText(monthly_amount);
                                userList.setEmptyView(emptyView);
                            }
                        }
                        Utils.write("===============jsonarr.size()"+jsonarr.size());
                        // The adapter is built once around jsonarr; later pages only need a
                        // refresh.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();


                        }

                    }else {
                        // A reply that is not a success must still hold data, with currency and
                        // total_raised_amt; if these are missing, the catch below runs.
                        JSONObject data = json.getJSONObject("data");
                        JSONObject currency = data.getJSONObject("currency");
                        currencyCode = currency.getString("currency_code");
                        all_time_amount = currencyCode+" "+String.valueOf(data.getInt("total_raised_amt"));

                        // Empty state: the swipe layout is turned on so the user can pull to
                        // reload, and the list is turned off.
                        swiperefresLayout.setEnabled(true);
                        userList.getRefreshableView().setEnabled(false);
                        ((HomeActivity)context).setHeader("Donations");
                        View emptyStateView = view.findViewById(R.id.emptyView);

                        emptyView.setVisibility(View.VISIBLE);
                        monthly_amount = currencyCode+"0";
                        amountCurrentMonthTv.setText(monthly_amount);
                        userList.setEmptyView(emptyStateView);
                    }
                // Reached only if parsing succeeded; on a JSONException the catch below stops the
                // swipe spinner.
                if(swiperefresLayout.isRefreshing()){
                    swiperefresLayout.setRefreshing(false);
                }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed later page is asked for again at the next scroll to the end.
                    if (page_count > 1) {
                        // Goes back to the page that last loaded and stores it, so that page is
                        // requested again.
                        homeActivity.page_count_DonationFragment = --page_count;
                        iscomplete = false;
                    }
                    swiperefresLayout.setRefreshing(false);
                }



            }
        }
    }
//=================ADAPTER CLASS===================


public class CustumAdapter extends ArrayAdapter<Void> {

    /**
     * The same list object as the fragment's jsonarr, so rows added there show up after
     * notifyDataSetChanged.
     */
    ArrayList<JSONObject> json;
    Context context;
    private Holder holder;

    CustumAdapter(Context con, ArrayList<JSONObject> json) {
        // No items are passed to the base class; the rows come from json through getCount and
        // getView.
        super(con, R.layout.list_stories);
        this.context = con;
        this.json = json;

    }

    @Override
    public int getCount() {
        // One list row per JSON object loaded so far.
        return json.size();
    }

    /**
     * Only swaps the list reference; the list view is not told, so the no-argument
     * notifyDataSetChanged is still needed.
     */
    public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
        this.json = jsonarr;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // A new row is inflated and its views are stored in a Holder tag; a reused row gets its
        // views back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = View.inflate(getActivity(), R.layout.row_donation_inflate, null);
            holder = new Holder();
            holder.userProfileImage = (ImageView) convertView.findViewById(R.id.userProfileImage);
            holder.timestampTv = (TextView) convertView.findViewById(R.id.timestampTv);
            holder.usernameTv = (TextView) convertView.findViewById(R.id.usernameTv);
            holder.donationType = (TextView) convertView.findViewById(R.id.donationType);
            holder.donationAmount = (TextView) convertView.findViewById(R.id.donationAmount);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        try {
            // Each row needs a userdetail object. If any key read here is missing, the outer catch
            // runs and the row is returned as far as it was filled.
            final JSONObject userDetail = json.get(position).getJSONObject("userdetail");
            // The image is loaded only when a URL is given; a reused row with an empty URL shows
            // the default picture.
            if(!TextUtils.isEmpty(userDetail.getString("userimage"))){
                DownloadImageTask.loadImageFromURL(getActivity(),userDetail.getString("userimage"),holder.userProfileImage,R.drawable.defaultprofilepic);
            } else {
                DownloadImageTask.loadImageFromURL(getActivity(), "", holder.userProfileImage, R.drawable.defaultprofilepic);
            }
            holder.timestampTv.setText(json.get(position).getString("donationdatetime"));
            holder.usernameTv.setText(userDetail.getString("fullname"));
            // Project donations show the project title; any other donation_to value is shown as it
            // is.
            if(json.get(position).getString("donation_to").equalsIgnoreCase("Project")){
                holder.donationType.setText(json.get(position).getString("projtitle"));
            }
            else {
                holder.donationType.setText(json.get(position).getString("donation_to"));
            }


            String raiseAmt = "";
            raiseAmt = json.get(position).getString("donationamount");
            // For example, "250.00" becomes "250", while "250.50" and "250" stay as they are.
            if (!TextUtils.isEmpty(json.get(position).getString("donationamount"))) {
                 String amountParts[] = raiseAmt.split("\\.");
                // drop a ".00" fraction; amounts without a fraction are shown as they are
                if (amountParts.length > 1 && amountParts[1].equalsIgnoreCase("00")) {
                    raiseAmt = raiseAmt.split("\\.")[0];
                } else {
                    raiseAmt = json.get(position).getString("donationamount");
                }
            }
            // currencyCode is the one from the latest reply, placed directly before the amount.
            holder.donationAmount.setText(currencyCode+raiseAmt);

            // Listeners are set again on every bind, so they use this row's position and not the
            // one the view was first built for.
            holder.donationType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // General donations open the user's own profile; any other value opens the
                        // project details, looked up by projid.
                        if("General".equalsIgnoreCase(json.get(position).getString("donation_to"))){
                            homeActivity.is_profile_loaded = false;
                            homeActivity.hideBackBtn = false;
                            MyProfileFragement myProfileFragement = new MyProfileFragement();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, myProfileFragement).addToBackStack(null).commit();
                            Bundle detailss = new Bundle();
                            detailss.putString("profile","profile");
                            // The arguments are set after commit, which only schedules the
                            // transaction, so they are in place before the fragment is created.
                            myProfileFragement.setArguments(detailss);

                        }else {
                            ProjecctDetailFrag projdetail = new ProjecctDetailFrag();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, projdetail).addToBackStack(null).commit();
                            Bundle details = new Bundle();
                            details.putString("data",json.get(position).getString("projid"));
                            projdetail.setArguments(details);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.usernameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("idFromDonation",userDetail.getString("userid"));
                        UserProfile userProfile = new UserProfile();
                        userProfile.setArguments(bundle);
                        // Uses add rather than replace, so this fragment stays underneath and
                        // comes back on Back.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout,userProfile)
                                .addToBackStack(null)
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // An image tap opens the same user profile as a tap on the name.
            holder.userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Utils.write("=====UserID : "+userDetail.getString("userid"));
                        Bundle bundle = new Bundle();
                        bundle.putString("idFromDonation",userDetail.getString("userid"));
                        UserProfile userProfile = new UserProfile();
                        userProfile.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.framelayout,userProfile)
                                .addToBackStack(null)
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {e.printStackTrace();}

        return convertView;
    }
    /**
     * Keeps a row's views so a reused row needs no lookups.
     */
    public class Holder {
        ImageView userProfileImage;
        TextView timestampTv,usernameTv,donationType,donationAmount;

    }
}
}
