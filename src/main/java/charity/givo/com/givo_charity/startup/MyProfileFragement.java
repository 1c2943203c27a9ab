/*
 * Shows the profile of the charity whose id is saved in preferences: it posts that id to the
 * profile endpoint, caches the returned data in preferences, and fills the banner image, logo or
 * letter avatar, name, description and two project grids. A shared flag on the host activity,
 * is_profile_loaded, decides on each resume whether to fetch again or to redraw from the data
 * already held. set_data redraws from the last fetched object, or from the cached copy when none
 * is held, and splits projects by status into active and past lists. Buttons open a more-info
 * dialog, the share sheet, the profile editor or the add-project screen. A broadcast receiver is
 * registered while resumed and scrolls the page back to the top.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import charity.givo.com.givo_charity.common.CustonGridView;
import charity.givo.com.givo_charity.common.RoundUniversalImageDownloader;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onClick dispatches on view id for create-project, share,
 * more-info, edit-profile and add-project.
 */
public class MyProfileFragement extends Fragment implements View.OnClickListener {

    View rootVIew;
    SwipeRefreshLayout swiperefresLayout;
    /**
     * The "data" object from the last successful fetch; it stays null until then, and set_data
     * falls back to the cached copy while it is null.
     */
    JSONObject jsondata;
    Activity context;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    TextView pastProjTv, moreOptionTv, detailsTv1, countriesActivTv, scaleTv, donationPercenttv, headquarterTv, sectorTv, projectName;
    Button editProf;
    ImageView charityImage, addprojectsIcon, shareicon, charitySymbol, charityProfileImage;
    /**
     * Projects whose status is "1"; the active-project adapter keeps this same list object, so
     * clearing it empties that grid on its next layout.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    /**
     * Projects with any other status, shown under the past-projects heading.
     */
    ArrayList<JSONObject> jsonInactiveProj = new ArrayList<JSONObject>();
    int page_count = 1;
    CustonGridView custonGridview, oldProjGrid;
    String stringCountry = "";
    String sectorStr = "";
    String scalestr = "";
    boolean clicked = true;
    boolean edited = false;
    /**
     * The first element of the profile's "info" array, set by set_data; it starts empty, so the
     * dialog's lookups throw and are caught if it opens before a load.
     */
    JSONObject info = new JSONObject();
    TextView createProjTV;
    LinearLayout emptyView, moreInfoLayoutll;
    HomeActivity homeActivity;
    private PullToRefreshScrollView scrollView;
    /**
     * Filled from the profile's "share_url" in set_data and sent as the share text.
     */
    private String share_url;


    CustumAdapter adapter;
    CustumAdapterOldProj oldProjAdapter;
    private static final int SHareCode = 50;
    private static final int EditCode = 119;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the profile layout into the container without attaching it; the fragment
        // manager adds the returned view.
        rootVIew = inflater.inflate(R.layout.myprofileheader, container, false);
        swiperefresLayout = (SwipeRefreshLayout) rootVIew.findViewById(R.id.swiperefresLayout);

        context = getActivity();
        // The host must be a HomeActivity; the cast throws otherwise, and later calls rely on its
        // header, icon and loaded-flag members.
        homeActivity = (HomeActivity) getActivity();
        detailsTv1 = (TextView) rootVIew.findViewById(R.id.detailsTv1);
        emptyView = (LinearLayout) rootVIew.findViewById(R.id.emptyView);
        charitySymbol = (ImageView) rootVIew.findViewById(R.id.charitySymbolTv);
        // The letter avatar stays hidden until set_data decides between the logo image and the
        // avatar.
        charitySymbol.setVisibility(View.GONE);
        moreOptionTv = (TextView) rootVIew.findViewById(R.id.moreOptionTv);
        charityImage = (ImageView) rootVIew.findViewById(R.id.charityImage);
        shareicon = (ImageView) rootVIew.findViewById(R.id.shareIcon);
        addprojectsIcon = (ImageView) rootVIew.findViewById(R.id.addProjectIcon);
        projectName = (TextView) rootVIew.findViewById(R.id.projectName);
        oldProjGrid = (CustonGridView) rootVIew.findViewById(R.id.oldProjGrid);
        editProf = (Button) rootVIew.findViewById(R.id.editProf);
        charityProfileImage = (ImageView) rootVIew.findViewById(R.id.charityProfileImage);
        custonGridview = (CustonGridView) rootVIew.findViewById(R.id.custonGridview);
        scrollView = (PullToRefreshScrollView) rootVIew.findViewById(R.id.scrollView);

        headquarterTv = (TextView) rootVIew.findViewById(R.id.headquarterTv);
        scaleTv = (TextView) rootVIew.findViewById(R.id.scaleTv);
        sectorTv = (TextView) rootVIew.findViewById(R.id.sectorTv);
        countriesActivTv = (TextView) rootVIew.findViewById(R.id.countriesActivTv);
        donationPercenttv = (TextView) rootVIew.findViewById(R.id.donationPercenttv);
        moreInfoLayoutll = (LinearLayout) rootVIew.findViewById(R.id.moreInfoLayoutll);
        pastProjTv = (TextView) rootVIew.findViewById(R.id.pastProjTv);

        createProjTV = (TextView) rootVIew.findViewById(R.id.createProjTV);
        createProjTV.setOnClickListener(this);
        // The inline more-info block is hidden here and again before each fetch; the details are
        // shown in the dialog instead.
        moreInfoLayoutll.setVisibility(View.GONE);

        moreOptionTv.setOnClickListener(this);
        editProf.setOnClickListener(this);
        oldProjGrid.setExpanded(true);
        custonGridview.setExpanded(true);
        addprojectsIcon.setOnClickListener(this);
        shareicon.setOnClickListener(this);
        addprojectsIcon.setOnClickListener(this);
        // One dialog is created per view and reused by every fetch started while this view exists.
        progressDialog = new ProgressDialog(context);
        homeActivity.hidePlusIcon(true);

        // The banner height is a third of the screen width, e.g. a 1080 px wide display gives a
        // 360 px tall image.
        int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        charityProfileImage.getLayoutParams().height = displayWidth / 3;
        charityProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Utils.write("=====HEight :" + (displayWidth));

        // The final plus-icon state follows hideBackBtn, overriding the hide call made just above.
        if (homeActivity.hideBackBtn) {
            homeActivity.hidePlusIcon(true);
        } else {
            homeActivity.hidePlusIcon(false);
        }

        // The back icon is looked up in the activity's layout, not in this fragment's view, so it
        // must exist in the host's toolbar.
        ImageView backIcon = (ImageView) context.findViewById(R.id.backIcon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack first, then restores the header: "Donations" if the fragment
                // was opened with a "profile" argument, the stories title otherwise.
                context.onBackPressed();
                if (getArguments() != null) {
                    if (getArguments().containsKey("profile")) {
                        ((HomeActivity) context).setHeader("Donations");
                    } else {
                        ((HomeActivity) context).setHeader(getString(R.string.stories));
                    }
                } else {
                    ((HomeActivity) context).setHeader(getString(R.string.stories));
                }
                ((HomeActivity) getActivity()).hideBackIcon(true);
            }
        });


        cd = new ConnectionDetector(context);
        // Pull-to-refresh fetches directly and leaves is_profile_loaded untouched, unlike
        // start_service; both lists are cleared first so stale rows are not mixed with new ones.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (cd.isConnectingToInternet()) {
                    moreInfoLayoutll.setVisibility(View.GONE);
                    jsonarr.clear();
                    jsonInactiveProj.clear();
                    new MyStoriesAsync().execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }

            }
        });

        return rootVIew;
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Opens the add-project screen under the back-stack name "AddProj"; the add-project
            // icon opens the same screen with an unnamed entry.
            case R.id.createProjTV:
                AddProjectFragment addProject = new AddProjectFragment();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                        R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, addProject).addToBackStack("AddProj").commit();
                break;

            case R.id.shareIcon:

                Utils.write("========SHareUrlProfile" + share_url);
                // Builds a plain-text share intent holding the profile's share link and wraps it
                // in a system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, share_url);

                startActivityForResult(Intent.createChooser(i, "Share Post"), SHareCode);
                break;

            case R.id.moreOptionTv:
                // Passes the loaded profile object; before any load it is the empty initial
                // object.
                showDialog(info);
                break;

            case R.id.editProf:

                if (cd.isConnectingToInternet()) {
                    // Clearing the flag makes onResume fetch again when the user comes back from
                    // the editor, so edits show up.
                    homeActivity.is_profile_loaded = false;
                    EditProfile editProfile = new EditProfile();

                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                            R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                            R.anim.enter_from_left, R.anim.out_to_right)
                            .replace(R.id.framelayout, editProfile)

                            .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left)
                            .addToBackStack(null).commit();

                    // Arguments are set after commit, which only schedules the transaction; the
                    // fragment is not yet added, so setArguments is still accepted before it runs.
                    Bundle args = new Bundle();
                    args.putString("profileInfo", info.toString().trim());

                    editProfile.setArguments(args);

                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
                break;

            case R.id.addProjectIcon:
                AddProjectFragment addProjectFragment = new AddProjectFragment();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                        R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, addProjectFragment)
                        .addToBackStack(null).commit();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Fills and shows a dialog of headquarters, donation share, countries, sectors and scale. Each
     * list section has its own try, so one missing or malformed key hides only that row.
     */
    public void showDialog(final JSONObject info) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.moreinfodialog);
        // These locals shadow the fragment's fields of the same names; only the dialog's views are
        // written here.
        final TextView headquarterTv, countriesActivTv, scaleTv, sectorTv, donationPercenttv, cancelTv;
        headquarterTv = (TextView) builder.findViewById(R.id.headquarterTv);
        scaleTv = (TextView) builder.findViewById(R.id.scaleTv);
        sectorTv = (TextView) builder.findViewById(R.id.sectorTv);
        countriesActivTv = (TextView) builder.findViewById(R.id.countriesActivTv);
        donationPercenttv = (TextView) builder.findViewById(R.id.donationPercenttv);
        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);


        final LinearLayout countriesLl, sectorLl, scaleLl, donationLl;
        countriesLl = (LinearLayout) builder.findViewById(R.id.countriesLl);
        // Hidden before the try so the row stays hidden if the countries lookup fails.
        countriesLl.setVisibility(View.GONE);

        sectorLl = (LinearLayout) builder.findViewById(R.id.sectorLl);
        scaleLl = (LinearLayout) builder.findViewById(R.id.scaleLl);
        donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // If the headquarters lookup throws, the outer catch skips every section below, but the
        // dialog is still shown with the layout's defaults.
        try {

            JSONObject charityHeadQ = this.info.getJSONObject("charityheadquarters");
            headquarterTv.setText(charityHeadQ.getString("countryname"));

            // A share of "0" hides the donation row; any other value is shown with a percent sign,
            // e.g. "75" becomes "75%".
            if (("0").equalsIgnoreCase(info.getString("charitypercentage_of_Donations_going_to_Projects"))) {
                donationLl.setVisibility(View.GONE);

            } else {
                donationLl.setVisibility(View.VISIBLE);
                donationPercenttv.setText(this.info.getString("charitypercentage_of_Donations_going_to_Projects") + "%");
            }
            try {
                JSONArray charityCountriesofOperation = this.info.getJSONArray("charityCountriesofOperation");
                stringCountry = "";
                // Names are joined with ", " and no trailing separator, e.g. two countries become
                // "India, Kenya".
                if (charityCountriesofOperation.length() > 0) {
                    for (int i = 0; i < charityCountriesofOperation.length(); i++) {
                        stringCountry = stringCountry + (charityCountriesofOperation.getJSONObject(i).getString("countryname"));
                        if (i != charityCountriesofOperation.length() - 1) {
                            stringCountry = stringCountry + ", ";
                        }
                    }
                    Utils.write("=====Intrest" + stringCountry);
                    countriesLl.setVisibility(View.VISIBLE);
                    countriesActivTv.setVisibility(View.VISIBLE);
                    countriesActivTv.setText(stringCountry);
                } else {

                    countriesLl.setVisibility(View.GONE);
                    countriesActivTv.setVisibility(View.GONE);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // optJSONArray returns null for a missing key, so length() then throws; the row
                // was hidden just before, so it stays hidden and the catch only logs.
                JSONArray Sector = this.info.optJSONArray("charitysector");
                sectorStr = "";
                sectorLl.setVisibility(View.GONE);
                if (Sector.length() > 0) {
                    for (int i = 0; i < Sector.length(); i++) {
                        sectorStr = sectorStr + (Sector.getJSONObject(i).getString("sectorname"));
                        if (i != Sector.length() - 1) {
                            sectorStr = sectorStr + ", ";
                        }
                    }
                    sectorLl.setVisibility(View.VISIBLE);
                    sectorTv.setVisibility(View.VISIBLE);
                    sectorTv.setText(sectorStr);
                } else {
                    sectorLl.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray Scale = this.info.optJSONArray("charityscale");
                // Hidden first for the same reason as the sector row, in case the array is
                // missing.
                scaleLl.setVisibility(View.GONE);
                if (Scale.length() > 0) {
                    scalestr = "";
                    for (int i = 0; i < Scale.length(); i++) {
                        scalestr = scalestr + (Scale.getJSONObject(i).getString("scalename"));
                        if (i != Scale.length() - 1) {
                            scalestr = scalestr + ", ";
                        }
                    }
                    scaleLl.setVisibility(View.VISIBLE);
                    scaleTv.setVisibility(View.VISIBLE);
                    // The row displays only the first scale's name, while scalestr holds all names
                    // joined.
                    scaleTv.setText(Scale.getJSONObject(0).getString("scalename"));
                } else {
                    scaleLl.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown whatever the lookups above managed to fill.
        builder.show();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The plus icon is hidden on every resume, and the back icon follows hideBackBtn.
        homeActivity.hidePlusIcon(true);
        if (homeActivity.hideBackBtn) {
            ((HomeActivity) context).hideBackIcon(true);
        } else {
            ((HomeActivity) context).hideBackIcon(false);
        }
        // A cleared flag triggers a fetch; otherwise the held data is redrawn, and if jsondata is
        // null, as when this fragment instance is new, set_data reads the cached copy.
        if (!homeActivity.is_profile_loaded) {
            start_service();
        } else {
            set_data(jsondata);
        }
        // Registered on each resume and unregistered in onPause, so the receiver only listens
        // while the page is in front; the two calls must stay paired.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_FROM_PROFILE"));
    }

    /**
     * Starts a profile fetch when online. The loaded flag is set before the request finishes, so a
     * resume during the request does not start a second one; a failed fetch clears it again.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {
            moreInfoLayoutll.setVisibility(View.GONE);
            jsonarr.clear();
            homeActivity.is_profile_loaded = true;
            new MyStoriesAsync().execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
    }

    /**
     * One profile request: shows progress, posts the charity id off the main thread, then on the
     * main thread caches and renders the result or clears the loaded flag.
     */
    class MyStoriesAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull-to-refresh already shows its own indicator, so the blocking dialog appears
            // only for fetches started from start_service.
            if (!scrollView.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The charity id comes from saved preferences, with an empty default when none is
            // stored.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            Utils.write("-=====NameValue" + nameValuePairs + URL.CharityProfile);
            // The response body is returned as a string; onPostExecute also checks for
            // Constants.ConnectionTimeOut and null.
            return SimpleHTTPConnection.sendByPOST(context, URL.CharityProfile, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("==Home_List=====CHarity=" + result);
            super.onPostExecute(result);
            // Stopping the pull indicator first means it ends even when the result is null and
            // nothing else runs.
            scrollView.onRefreshComplete();
            // Both lists are emptied before set_data refills them, so repeated fetches do not
            // duplicate rows.
            jsonarr.clear();
            jsonInactiveProj.clear();

            if (result != null) {
                if (result.equals(Constants.ConnectionTimeOut)) {
                    // A timeout gets a toast and the progress dialog is cancelled.
                    Utils.showCustomToastInCenter(context, "Request failed please try again later");
                    progressDialog.cancel();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status other than "success" leaves the screen unchanged apart from the
                    // cleared lists, and the next resume fetches again.
                    if (json.getString("status").equalsIgnoreCase("success")) {

                        jsondata = json.getJSONObject("data");
                        // The data is cached so later set_data calls without a held object can
                        // rebuild from preferences.
                        Utils.savePreferences(context, Constants.ProfileJSON, jsondata.toString());
                        set_data(jsondata);

                    } else {
                        homeActivity.is_profile_loaded = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or lacks "status" also clears the flag, so the next
                    // resume tries again.
                    homeActivity.is_profile_loaded = false;
                }
                // The dialog is dismissed whether the parse succeeded or failed, as long as a
                // result arrived.
                progressDialog.dismiss();
                scrollView.onRefreshComplete();

            }
        }
    }

    /**
     * Resets the header title when the fragment leaves, with the same "profile" argument rule as
     * the back icon.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Utils.write("ondettach=====");
        if (getArguments() != null) {
            if (getArguments().containsKey("profile")) {
                ((HomeActivity) context).setHeader("Donations");
            } else {
                ((HomeActivity) context).setHeader(getString(R.string.stories));
            }
        } else {
            ((HomeActivity) context).setHeader(getString(R.string.stories));
        }
    }

    /**
     * Redraws the page from a "data" object with "info" and "projects" arrays; a null argument
     * means the cached copy is used. The parameter shadows the field of the same name.
     */
    public void set_data(JSONObject jsondata) {


        try {
            if (homeActivity.hideBackBtn) {
                ((HomeActivity) context).hideBackIcon(true);
            } else {
                ((HomeActivity) context).hideBackIcon(false);
            }
            jsonarr.clear();
            jsonInactiveProj.clear();
            // The cache is parsed on every call, even when jsondata is given; onPostExecute writes
            // it just before calling here, so both sources agree on that path.
            JSONObject json = new JSONObject(Utils.getSavedPreferences(context, Constants.ProfileJSON, ""));
            if (jsondata != null) {
                info = jsondata.getJSONArray("info").getJSONObject(0);
            } else {
                Utils.write("=======JSON PROFILE : " + Utils.getSavedPreferences(context, Constants.ProfileJSON, ""));
                info = json.getJSONArray("info").getJSONObject(0);
            }

            try {
                // Payment details are cached only when present as a non-empty object; a missing or
                // empty one leaves any earlier cached value in place.
                if (info.optJSONObject("charityPayment") != null && info.optJSONObject("charityPayment").length() > 0) {
                    JSONObject charityPayment = info.optJSONObject("charityPayment");
                    Utils.savePreferences(context, Constants.PaymentInfo, charityPayment.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utils.write("=======INFODETAILS" + info);
            // Name and colour are saved first because the header and the letter avatar read them
            // back from preferences.
            Utils.savePreferences(context, Constants.CharityName, info.getString("charityname"));
            Utils.savePreferences(context, Constants.Color, info.getString("color"));
            ((HomeActivity) context).setHeader(Utils.getSavedPreferences(context, Constants.CharityName, ""));

            // A non-empty image URL is loaded by Glide with a colour placeholder; otherwise the
            // view just shows that colour.
            if (!(TextUtils.isEmpty(info.getString("charityimage")))) {
                Glide.with(context).load((info.getString("charityimage"))).crossFade().placeholder(R.color.color_bg).into(charityProfileImage);
            } else {
                Utils.write("=====IMAGE ELSE");
                charityProfileImage.setImageResource(R.color.color_bg);
            }
            // A logo URL shows the round logo; without one a round letter avatar is drawn from the
            // name's first character in upper case, e.g. "helping hands" gives "H", in the saved
            // colour.
            if (!TextUtils.isEmpty(info.getString("charitylogo"))) {
                charityImage.setVisibility(View.VISIBLE);
                charitySymbol.setVisibility(View.GONE);
                RoundUniversalImageDownloader.loadImageFromURL(getActivity(), info.getString("charitylogo"), charityImage, R.drawable.circleround);
            } else {
                charitySymbol.setVisibility(View.VISIBLE);
                charityImage.setVisibility(View.GONE);
                // A colour string that parseColor rejects, or an empty name, throws here, and the
                // outer catch then skips every step below.
                TextDrawable letterAvatar = TextDrawable.builder().buildRound(info.getString("charityname").substring(0, 1).toUpperCase(), Color.parseColor(Utils.getSavedPreferences(context, Constants.Color, "")));
                charitySymbol.setImageDrawable(letterAvatar);

            }

            // The description arrives with Java-style escapes, which unescapeJava turns into real
            // characters, e.g. a backslash-n becomes a line break.
            detailsTv1.setText(StringEscapeUtils.unescapeJava(info.getString("charitydesc")));
            projectName.setText(info.getString("charityname"));
            share_url = info.getString("share_url");
            JSONArray projects;
            // Projects are taken from the same source as info, so both always describe one
            // profile.
            if (jsondata != null) {
                projects = jsondata.getJSONArray("projects");
            } else {
                projects = json.getJSONArray("projects");
            }
            // Each project is sorted by its "status" string, e.g. statuses "1", "0", "1" give two
            // active projects and one past project.
            if (projects.length() > 0) {
                for (int i = 0; i < projects.length(); i++) {
                    if (projects.getJSONObject(i).getString("status").equalsIgnoreCase("1")) {
                        Utils.write("====-IF CASE PROJECT ");
                        jsonarr.add(projects.getJSONObject(i));
                    } else {
                        Utils.write("====-IF CASE PROJECT ELSE");
                        jsonInactiveProj.add(projects.getJSONObject(i));
                    }
                }
            } else {
                // The empty view is attached only when the profile has no projects at all.
                emptyView.setVisibility(View.VISIBLE);
                custonGridview.setEmptyView(emptyView);
            }
            Utils.write("===============jsonarr.size()" + jsonarr.size() + jsonInactiveProj.size());


            // New adapters are built on every call, wrapping the shared lists filled above.
            adapter = new CustumAdapter(context, jsonarr);
            custonGridview.setAdapter(adapter);

            //For Old Projects
            oldProjAdapter = new CustumAdapterOldProj(context, jsonInactiveProj);
            oldProjGrid.setAdapter(oldProjAdapter);

            // The past-projects heading and grid are shown only when at least one inactive project
            // exists.
            if (jsonInactiveProj.size() > 0) {
                oldProjGrid.setVisibility(View.VISIBLE);
                pastProjTv.setVisibility(View.VISIBLE);
            } else {
                pastProjTv.setVisibility(View.GONE);
                oldProjGrid.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that was never registered
        // would throw.
        context.unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // context is first assigned in onCreateView, so on the first attach it is null and this
        // block is skipped; it runs only when this same instance attaches again.
        if (context != null) {
            if (((HomeActivity) context).hideBackBtn) {
                ((HomeActivity) context).hideBackIcon(true);
            } else {
                ((HomeActivity) context).hideBackIcon(false);
            }
        }
    }

    // Scrolls the profile back to the top when the broadcast arrives
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : " + R.id.swiperefreshlayout);
            if (scrollView != null) {
                // Posting queues the scroll on the view's message queue so it runs after any
                // pending layout.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + R.id.swiperefreshlayout);
                        // Scrolls the inner ScrollView held by the pull-to-refresh wrapper, not
                        // the wrapper itself.
                        scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        }
    };

    /**
     * Adapter for the active-project grid; it reads rows from its own list rather than the
     * ArrayAdapter's storage, so getCount is overridden and getItem is not used.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        ArrayList<JSONObject> json;
        Context context;
        /**
         * Kept as a field but reset on each getView, so it only ever refers to the row being
         * bound.
         */
        private Holder holder;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.inflate_projects);
            context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public class Holder {

            ImageView projectImage;
            TextView projectsnameTv;
            public RelativeLayout parentLl;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = null;
            // New rows are inflated and sized once; recycled rows reuse the holder stored in their
            // tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inflate_projects, null);
                Utils.write("===============GETVIEW" + json);
                holder = new Holder();
                holder.projectsnameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.projectImage = (ImageView) convertView.findViewById(R.id.projectImage);
                holder.parentLl = (RelativeLayout) convertView.findViewById(R.id.parentLl);

                // Cells are square at half the screen width, e.g. 1080 px gives 540 by 540 for
                // both the row and the image.
                int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int layoutwidthImg = displayWidth / 2;
                holder.parentLl.getLayoutParams().height = layoutwidthImg;
                holder.parentLl.getLayoutParams().width = layoutwidthImg;
                holder.projectImage.getLayoutParams().height = layoutwidthImg;
                holder.projectImage.getLayoutParams().width = layoutwidthImg;
                Utils.write("============IMG HEIGHT : " + layoutwidthImg + "===:" + displayWidth);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            try {

                // With an image the title is white over it; without one the title uses the normal
                // text colour on the plain background.
                if (!(TextUtils.isEmpty(json.get(position).getString("projbuttonimage")))) {
                    Glide.with(context).load(json.get(position).getString("projbuttonimage"))
                            .placeholder(R.color.charityprofilebg)
                            .error(R.color.charityprofilebg)
                            .into(holder.projectImage);
                    holder.projectsnameTv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.projectsnameTv.setTextColor(getResources().getColor(R.color.textColor));
                }
                holder.projectsnameTv.setText(json.get(position).getString("projtitle"));
                // The listener is set on every bind so a recycled row opens the project at its
                // current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle projectData = new Bundle();
                        ProjecctDetailFrag projectDetailFrag = new ProjecctDetailFrag();
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                                R.anim.enter_from_left, R.anim.out_to_right)
                                .replace(R.id.framelayout, projectDetailFrag)
                                .addToBackStack(null).commit();
                        // As with the editor, arguments are attached after the commit is scheduled
                        // but before the transaction runs.
                        projectData.putString("ProjectData", json.get(position).toString());
                        projectDetailFrag.setArguments(projectData);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


    /**
     * Same row layout, sizing and click behaviour as the active adapter, bound to the past-project
     * list.
     */
    public class CustumAdapterOldProj extends ArrayAdapter<Void> {
        ArrayList<JSONObject> json;
        Context context;
        private Holder holder;

        CustumAdapterOldProj(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.inflate_projects);
            context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public class Holder {

            ImageView projectImage;
            TextView projectsnameTv;
            public RelativeLayout parentLl;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reset so that a recycled row takes its holder from the tag below.
            holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inflate_projects, null);
                Utils.write("===============GETVIEW OLD" + json);
                holder = new Holder();
                holder.projectsnameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.projectImage = (ImageView) convertView.findViewById(R.id.projectImage);
                holder.parentLl = (RelativeLayout) convertView.findViewById(R.id.parentLl);

                // Same half-width square sizing as active projects, so both grids line up.
                int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int layoutwidthImg = displayWidth / 2;
                holder.parentLl.getLayoutParams().height = layoutwidthImg;
                holder.parentLl.getLayoutParams().width = layoutwidthImg;
                holder.projectImage.getLayoutParams().height = layoutwidthImg;
                holder.projectImage.getLayoutParams().width = layoutwidthImg;

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            try {
                // Title colour follows whether the project has a button image, as in the active
                // grid.
                if (!(TextUtils.isEmpty(json.get(position).getString("projbuttonimage")))) {
                    Glide.with(context).load(json.get(position).getString("projbuttonimage"))
                            .placeholder(R.color.charityprofilebg)
                            .error(R.color.charityprofilebg)
                            .into(holder.projectImage);
                    holder.projectsnameTv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.projectsnameTv.setTextColor(getResources().getColor(R.color.textColor));
                }
                holder.projectsnameTv.setText(json.get(position).getString("projtitle"));
                // Re-set on each bind so a recycled row opens the project at its current position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle projectData = new Bundle();
                        ProjecctDetailFrag projectDetailFrag = new ProjecctDetailFrag();
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                                R.anim.enter_from_left, R.anim.out_to_right)
                                .replace(R.id.framelayout, projectDetailFrag)
                                .addToBackStack(null).commit();
                        // The project's JSON is passed as a string under "ProjectData" for the
                        // detail screen.
                        projectData.putString("ProjectData", json.get(position).toString());
                        projectDetailFrag.setArguments(projectData);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


}
