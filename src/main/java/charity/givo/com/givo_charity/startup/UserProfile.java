/*
 * Shows one user's profile as a fragment inside HomeActivity: name, username and picture, the
 * user's donations, a subscription count and the charity they currently support. init binds the
 * views, reads the user id from the arguments, then starts the UserProile task. That task posts
 * the saved charity id and the user id to the profile endpoint, then fills every view in
 * onPostExecute on the UI thread. Pull to refresh reruns the same task. jsonarr is shared with
 * CustumAdapter by reference, so each load refills it and builds a new adapter over it, while
 * fullName, set by the task, is read by every row.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the subscription button only; the host activity must be a
 * HomeActivity, because onCreateView casts it.
 */
public class UserProfile extends Fragment implements View.OnClickListener{

    View view;
    ImageView imgProfile,userProfileIv,charitylogo;
    TextView nameTv,usernameTv,emptyView,charitynameTv,currentlySupportingTv;
    CustomListView donationList;
    CustumAdapter adapter;
    /**
     * Donations from the latest response; cleared before each load and handed to the adapter as
     * the same list instance.
     */
    ArrayList<org.json.JSONObject> jsonarr = new ArrayList<JSONObject>();
    ArrayList<org.json.JSONObject> jsonList = new ArrayList<JSONObject>();
    Activity context;
    HomeActivity activity;
    String userId;
    ProgressDialog dialog;
    PullToRefreshScrollView scrollView;
    ConnectionDetector cd;
    Button subscription;
    LinearLayout currentLySupportingLl;
    ImageView charitySymbol;
    /**
     * Overwritten by each row's getView with that row's currency code.
     */
    String currencyCode="";
    /**
     * Set by the task before the adapter is created, so every row built from that response reads
     * the same name.
     */
    String fullName;

    public UserProfile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init needs both view and context set first, since it looks up views in the inflated
        // layout and the back icon in the activity.
        view = inflater.inflate(R.layout.user_profile, container, false);
        context = getActivity();
        activity=(HomeActivity) context;
        init();
        return view;
    }

    private void init() {

        cd=new ConnectionDetector(context);
        donationList = (CustomListView) view.findViewById(R.id.donationList);
        donationList.setExpanded(true);
        userProfileIv = (ImageView) view.findViewById(R.id.userProfileIv);
        charitylogo = (ImageView) view.findViewById(R.id.charitylogo);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        usernameTv = (TextView) view.findViewById(R.id.usernameTv);
        charitynameTv = (TextView) view.findViewById(R.id.charitynameTv);
        subscription = (Button) view.findViewById(R.id.subscription);
        currentLySupportingLl = (LinearLayout) view.findViewById(R.id.currentLySupportingLl);
        charitySymbol = (ImageView) view.findViewById(R.id.charitySymbol);
        dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.loadinMsg));
        dialog.setCancelable(false);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        subscription.setOnClickListener(this);
        // getData must run before the task starts, because doInBackground sends userId.
        getData();

        // Without a connection only a toast is shown, and the profile stays empty until a pull to
        // refresh finds a connection.
        if(cd.isConnectingToInternet()) {
            new UserProile().execute();
        }
        else{
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
        // The back icon lives in the activity's layout, not in this fragment's view, so it is
        // found through context.
        ImageView backIcon=(ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.onBackPressed();
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if(cd.isConnectingToInternet()) {
                    // jsonarr is cleared here and again in onPostExecute, so rows from an earlier
                    // load never mix with the new response.
                    jsonarr.clear();
                    new UserProile().execute();

                }
                else{
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }
        });


    }

    private void getData() {

        // getArguments must be non-null; an id under idFromDonation takes precedence over one
        // under userID.
        if(getArguments().containsKey("idFromDonation")){
            Utils.write("====Contains");
            userId= getArguments().getString("idFromDonation");
        }
        else{
            Utils.write("====Else");
            userId=  getArguments().getString("userID");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this screen is shown the settings icon is hidden and the back icon shown; onDetach
        // calls both with the opposite flags and restores the Users header.
        activity.hideSettingIcon(true);
        activity.hideBackIcon(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity.hideSettingIcon(false);
        activity.hideBackIcon(true);
        activity.setHeader("Users");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            // Opens the subscription screen on top of this one, on the back stack so Back returns
            // here, passing the user id under the key userid.
            case R.id.subscription:
                Bundle bundle=new Bundle();
                bundle.putString("userid",userId);
                Fragment subscriptionFragment = new SubscriptionCharityProfileNew();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.framelayout,subscriptionFragment).addToBackStack(null).commit();
                subscriptionFragment.setArguments(bundle);
                break;
        }
    }

    /**
     * Serves rows from its own json list rather than ArrayAdapter's storage, so getCount reads
     * json.size() and the superclass holds no items.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        Context context;
        ArrayList<JSONObject> json;
        private Holder holder;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.row_like_subscription);
            context = con;
            this.json = json;
        }

        public int getCount() {
            return json.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            // A row is inflated only when none is recycled; its views are cached in a Holder tag,
            // and rightRl is hidden at that point, which carries over to recycled rows.
            if (convertView == null) {
                LayoutInflater systemService = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(context, R.layout.row_like_subscription, null);
                Utils.write("===============GETVIEW" + json);
                holder = new Holder();
                holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
                holder.imgProfile = (ImageView) convertView.findViewById(R.id.userProfileImage);
                holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rightRl);
                holder.rightRl.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Any failure while reading a row's fields is printed, and the row keeps whatever text
            // and image a recycled view already had.
            try {
                JSONObject donationcurrency = json.get(position).getJSONObject("donationcurrency");
                currencyCode = donationcurrency.getString("currency_code");
                String timeSt="<b><font color='#595959'>" + json.get(position).getString("donationdatetime") + "</font></b>";
                String fullNameHtml="<b><font color='#ffba53'>" + fullName + "</font></b>";
                String charityNameHtml="<b><font color='#ffba53'>" + json.get(position).getString("charityname") + "</font></b>";
                String amount;
                amount = json.get(position).getString("donationamount");
                // Drops a zero fraction: 25.00 becomes 25, while 25.50 stays as it is.
                if (!TextUtils.isEmpty(json.get(position).getString("donationamount"))) {
                    if (amount.split("\\.")[1].equalsIgnoreCase("00")) {
                        amount = amount.split("\\.")[0];
                    } else {
                        amount = json.get(position).getString("donationamount");
                    }
                }
                // The text is HTML so Html.fromHtml renders the bold colored date and name; the
                // amount follows the currency code with no space, as in USD25.
                holder.descriptionTv.setText(Html.fromHtml(timeSt + " - " + fullNameHtml + " donated " + currencyCode + amount + " to you."));
                DownloadImageTask.loadImageFromURL(context, json.get(position).getString("image"), holder.imgProfile, R.drawable.defaultprofilepic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class Holder {
            ImageView charityImg, imgProfile;
            RelativeLayout rightRl;
            TextView descriptionTv;
        }
    }

    /**
     * Loads the profile off the UI thread; the progress dialog is shown before the request and
     * dismissed once the response is handled.
     */
    private class UserProile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // charityid comes from saved preferences and is empty if none is stored.
            nameValuePair.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePair.add(new BasicNameValuePair("userid", userId));
            Utils.write("====NameValuePair : " + nameValuePair + URL.UserProfile);
            // sendByPOST returns the response body as a string, or the error text checked in
            // onPostExecute when the connection fails.
            return SimpleHTTPConnection.sendByPOST(context, URL.UserProfile, nameValuePair);        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // Ends the pull-to-refresh spinner whatever the outcome.
            scrollView.onRefreshComplete();
            jsonarr.clear();
          // On a connection failure the dialog is dismissed at once and a toast is shown; no views
          // change.
          if(result.equalsIgnoreCase("Simple HTTP Connection Error")){
              if (dialog.isShowing()) {
                  dialog.dismiss();
              }
              Utils.showToast(context,"Request failed. Please try again later.");
          }else {
              try {

                  JSONObject obj = new JSONObject(result);
                  // Only a status of true fills the views; any other status leaves them unchanged,
                  // and the dialog is still dismissed later.
                  if (obj.getString("status").equalsIgnoreCase("true")) {
                      JSONObject info = obj.getJSONObject("info");
                      usernameTv.setText(info.getString("username"));
                      nameTv.setText(info.getString("fullname"));
                      activity.setHeader(info.getString("fullname"));
                      fullName=info.getString("fullname");


                      try {
                          JSONObject currency = info.optJSONObject("currency");

                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                      DownloadImageTask.loadImageFromURL(context, info.getString("userimage"), userProfileIv, R.drawable.defaultprofilepic);
                      JSONArray donations = obj.getJSONArray("donationdetail");
                      if (donations.length() > 0) {
                          for (int i = 0; i < donations.length(); i++) {
                              jsonarr.add(donations.getJSONObject(i));
                          }

                      } else {
                          // With no donations the empty view is made visible and set as the list's
                          // empty view; an adapter over the empty list is still set below.
                          View emptyStateView = view.findViewById(R.id.emptyView);
                          emptyView.setVisibility(View.VISIBLE);
                          donationList.setEmptyView(emptyStateView);
                      }
                      Utils.write("=====jsonarrSize" + jsonarr.size());
                      // A new adapter is made on every load, over the same jsonarr instance.
                      adapter = new CustumAdapter(context, jsonarr);
                      donationList.setAdapter(adapter);

                      JSONArray dataArray = obj.getJSONArray("charitydetail");
                      subscription.setText("Subscription : " + info.getString("Total_charity_follow"));
                      // Each entry before the first favourite hides the supporting section; the
                      // first entry with is_fav 1 shows it and fills the name and either the logo
                      // or a letter badge, and both branches break, so later entries are ignored.
                      // With no favourite the section ends hidden; with no entries its visibility
                      // is left unchanged.
                      for (int i = 0; i < dataArray.length(); i++) {
                          jsonList.add(dataArray.getJSONObject(i));

                          if (dataArray.getJSONObject(i).getString("is_fav").equalsIgnoreCase("1")) {
                              Utils.write("=====IS FAV  : " + dataArray.getJSONObject(i).getString("charityname") + "Image : " + dataArray.getJSONObject(i).getString("charitylogo"));
                              currentLySupportingLl.setVisibility(View.VISIBLE);
                              if (dataArray.getJSONObject(i).getString("charityname").isEmpty()) {
                                  charitynameTv.setVisibility(View.GONE);
                              } else {
                                  charitynameTv.setVisibility(View.VISIBLE);
                                  charitynameTv.setText(dataArray.getJSONObject(i).getString("charityname"));
                              }

                              // A logo URL hides the letter badge and loads the logo, with the
                              // profile background color as the placeholder.
                              if (!TextUtils.isEmpty(dataArray.getJSONObject(i).getString("charitylogo"))) {
                                  charitySymbol.setVisibility(View.GONE);
                                  charitylogo.setVisibility(View.VISIBLE);
                                  DownloadImageTask.loadImageFromURL(context, dataArray.getJSONObject(i).getString("charitylogo"), charitylogo, R.color.charityprofilebg);
                                  break;
                              } else {
                                  charitySymbol.setVisibility(View.VISIBLE);
                                  charitylogo.setVisibility(View.GONE);
                                  // The round badge shows the first letter of the charity name, if
                                  // any, on the entry's color. A color that Color.parseColor
                                  // rejects leaves the placeholder.
                                  TextDrawable drawable = TextDrawable.builder()
                                          .buildRound(StringUtils.left(dataArray.getJSONObject(i).getString("charityname"), 1).toUpperCase(), Color.parseColor(dataArray.getJSONObject(i).getString("color")));
                                  charitySymbol.setImageDrawable(drawable);
                                  break;
                              }
                          } else {
                              currentLySupportingLl.setVisibility(View.GONE);
                          }

                      }

                  }
              } catch (JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                  // A parse error, a rejected color or an index error stops filling the views at
                  // that point; views already set keep their new values.
                  e.printStackTrace();
              }
              // The dialog is dismissed 3000 ms later through the main thread's looper, even when
              // parsing failed.
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      if (dialog.isShowing()) {
                          dialog.dismiss();
                      }

                  }
              }, 3000);

          }
        }
    }
}
