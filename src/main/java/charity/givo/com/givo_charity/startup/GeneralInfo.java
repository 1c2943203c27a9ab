/*
 * Shows the signed-in charity's saved name and email and lets the user open name or password
 * editing, or link and unlink Facebook and Twitter accounts. Link state lives in saved preferences
 * as "Yes" or "No" under the FaceBookLink and TWITTERLINK keys; the icons and the notfacebook flag
 * mirror it, and each network task rewrites it. Facebook linking runs through the LoginToSocial
 * activity and then LoginFBAsync. Twitter linking starts when a hidden TwitterLoginButton is
 * clicked and continues through its callback, a followers-list request and LinkTwitter. Both
 * unlink dialogs post through FbUnlik, and the result resets the chosen network's icon and
 * preference.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.LoginToSocial;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Handles clicks for its own action views. It also switches the HostActivity header title and its
 * back and settings icons as it attaches, resumes and detaches.
 */
public class GeneralInfo extends Fragment implements View.OnClickListener {
    public TextView nameTv;
    TextView emailTv;
    TextView editNameTv;
    TextView editPassword;
    Activity context;
    ConnectionDetector cd;
    ImageView backIcon;
    ImageView loginFBBtn;
    View rootView;
    ImageView twitterButton;
    MaterialDialog materialDialog;
    /**
     * Filled from the "social_id" extra in onActivityResult and then read by LoginFBAsync on its
     * background thread.
     */
    String facebookId = "";
    TwitterLoginButton btntwitter;
    PullToRefreshScrollView pulltoRefreshScroll;
    TwitterSession session;
    /**
     * True while no Facebook link is known. imgValidation sets it from preferences, and
     * LoginFBAsync and FbUnlik flip it. The Facebook click and the unlink dialog use it to choose
     * between linking and unlinking.
     */
    boolean notfacebook=true;
    /**
     * Set in the Twitter login success callback and posted by LinkTwitter as the "twitterid"
     * field.
     */
    Long userid;
    private String twitterUserId;
    private String username;
    /**
     * Rebuilt on each successful followers response with the idStr of every returned user; it is
     * logged.
     */
    private ArrayList<String> arrId;


    /**
     * The order matters. context must be set before findViewById, which uses it. findViewById must
     * run before imgValidation and onClick, because both use the views it assigns.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_general_info, container, false);
        context = getActivity();
        findViewById();
        imgValidation();
        onClick();
        return rootView;
    }

    /**
     * Only a case-insensitive "Yes" counts as linked. Any other value, including the empty default
     * before anything is saved, shows the grey icon and sets notfacebook to true. Twitter state is
     * not kept in a field; it is read again from preferences on each click.
     */
    private void imgValidation() {
        Utils.write("=====FBTWITTER"+ Utils.getSavedPreferences(context, Constants.FaceBookLink, "")+Utils.getSavedPreferences(context, Constants.TWITTERLINK, ""));
        if (Utils.getSavedPreferences(context, Constants.FaceBookLink, "").equalsIgnoreCase("Yes")){
            Utils.write("FBBBBBBBBBB=====");
            notfacebook=false;
            loginFBBtn.setImageResource(R.drawable.fb_active);
        }else {
            notfacebook=true;
            loginFBBtn.setImageResource(R.drawable.fb_grey);
            Utils.write("FBBBBBBBBBB=====ElseCase1");
        }
        if (Utils.getSavedPreferences(context, Constants.TWITTERLINK, "").equalsIgnoreCase("Yes")){
            twitterButton.setImageResource(R.drawable.twitter_active);
            Utils.write("FBBBBBBBBBB=====ElseCase1");
        }else {
            twitterButton.setImageResource(R.drawable.twitter_grey);
            Utils.write("FBBBBBBBBBB=====True");

        }


    }

    /**
     * The header backIcon is wired in findViewById instead. btntwitter gets no click listener
     * here; it is only clicked from code.
     */
    private void onClick() {

        editNameTv.setOnClickListener(this);
        editPassword.setOnClickListener(this);
        loginFBBtn.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

    }

    /**
     * Besides finding views, this sets the host header icons, starts Fabric with the Twitter kit,
     * and wires the activity's back icon. TwitterLoginButton and Twitter.getApiClient depend on
     * that Fabric start.
     */
    private void findViewById() {
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(true);

        // The guard starts Fabric only once per process, so coming back to this screen does not
        // start it again.
        if (!Fabric.isInitialized()) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitterApiKey), getString(R.string.twitterSecretKey));
            Fabric.with(context, new Crashlytics(), new Twitter(authConfig));
        }
        // back icon in the activity's header
        ImageView headerBackIcon = (ImageView) context.findViewById(R.id.backIcon);
        // This back icon comes from the activity layout, not rootView. A click sets the header
        // back to "Settings" and pops this screen through onBackPressed.
        headerBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).hideBackIcon(false);
                ((HomeActivity) getActivity()).setHeader("Settings");
                context.onBackPressed();
            }
        });
        // btntwitter must be assigned before twitterLogin, which sets its callback.
        btntwitter = (TwitterLoginButton) rootView.findViewById(R.id.btntwitter);
        twitterLogin();
        twitterButton = (ImageView) rootView.findViewById(R.id.twitterBtn);
        loginFBBtn = (ImageView) rootView.findViewById(R.id.loginFBBtn);
        cd = new ConnectionDetector(context);
        nameTv = (TextView) rootView.findViewById(R.id.nameTv);
        // Name and email come from preferences and show as empty text when nothing is saved.
        nameTv.setText(Utils.getSavedPreferences(context, Constants.CharityName, ""));
        Utils.write("===============Email" + Utils.getSavedPreferences(context, Constants.CharityName, ""));
        emailTv = (TextView) rootView.findViewById(R.id.emailTv);
        emailTv.setText(Utils.getSavedPreferences(context, Constants.CharityEmail, ""));

        editNameTv = (TextView) rootView.findViewById(R.id.editNameTv);
        editPassword = (TextView) rootView.findViewById(R.id.editPassword);
        TextView headerText = (TextView) rootView.findViewById(R.id.headerText);
        headerText.setText(R.string.generalInformation);
        backIcon = (ImageView) rootView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);


    }

    /**
     * Any id without a case falls to default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            // The name and password screens are both ChangeName. Only the argument key, "editName"
            // or "editPassword", tells the two modes apart.
            case R.id.editNameTv:
                Fragment nameFragment = new ChangeName();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framelayout, nameFragment)
                        .addToBackStack(null)
                        .commit();
                Bundle nameBundle = new Bundle();
                nameBundle.putString("editName", "editName");
                nameFragment.setArguments(nameBundle);
                return;

            case R.id.editPassword:
                Fragment passwordFragment = new ChangeName();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framelayout, passwordFragment)
                        .addToBackStack(null)
                        .commit();
                Bundle passwordBundle = new Bundle();
                passwordBundle.putString("editPassword", "editPassword");
                passwordFragment.setArguments(passwordBundle);
                return;
            // Linking starts LoginToSocial for a result under Constants.Fb_Code, which
            // onActivityResult handles. Unlinking asks for confirmation first.
            case R.id.loginFBBtn:
                if (notfacebook){
                    Utils.write("======FacebookLink");
                    Intent intentLogin = new Intent(context,LoginToSocial.class);
                    startActivityForResult(intentLogin, Constants.Fb_Code);
                }
                else {
                    Utils.write("======FacebookUnlink");
                    showDialogDelete();
                }
                return;
            case R.id.btntwitter:
                twitterLogin();
                return;
            // twitterBtn is the visible icon. When Twitter is not linked, clicking it clicks the
            // hidden TwitterLoginButton, whose callback from twitterLogin runs the rest of the
            // link flow.
            case R.id.twitterBtn:
                if (Utils.getSavedPreferences(context,Constants.TWITTERLINK,"").equalsIgnoreCase("YES")) {
                    showDialogDeleteTwitter();
                }else {
                    btntwitter.performClick();
                }
                return;
        }
    }

    /**
     * Results are routed in three ways. Request code 1000 with RESULT_OK reloads the name from
     * preferences. Fb_Code with RESULT_OK starts the Facebook link post. Every other result goes
     * to btntwitter, and that includes non-OK results of either code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("======STartActivit Result IF : " + requestCode + ", RESULTCODE : " + resultCode);

        // Only RESULT_OK is acted on here, so cancelled results are ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            nameTv.setText(Utils.getSavedPreferences(context, Constants.CharityName, ""));
        } else if (requestCode == Constants.Fb_Code && resultCode == Activity.RESULT_OK) {
            Utils.write("======STartActivit Result");
            try {
                // A null data intent throws here and is caught, so no post is made.
                facebookId = data.getStringExtra("social_id");
                if (cd.isConnectingToInternet()) {
                    new LoginFBAsync().execute();
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // TwitterLoginButton needs this call to finish its authorization and run the callback
            // set in twitterLogin.
            btntwitter.onActivityResult(requestCode,resultCode,data);


        }
    }
    private void Facebook() {


    }


    /**
     * Sets the header title and icons as soon as the fragment is attached, before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        ((HomeActivity) getActivity()).setHeader(getString(R.string.generalInformation));
        ((HomeActivity) getActivity()).hideBackIcon(false);
        ((HomeActivity) getActivity()).hideSettingIcon(true);
        super.onAttach(context);
    }

    /**
     * Hides the back icon again when this screen goes away.
     */
    @Override
    public void onDetach() {
        ((HomeActivity) getActivity()).hideBackIcon(true);
        ((HomeActivity) getActivity()).hideSettingIcon(true);
        super.onDetach();
    }

    /**
     * Sets the title again on each resume, for example when the fragment comes back from the back
     * stack.
     */
    @Override
    public void onResume() {
        ((HomeActivity) getActivity()).setHeader(getString(R.string.generalInformation));
        super.onResume();
    }


    /**
     * This only registers the callback; login starts when btntwitter is clicked. On success the
     * session, username and userid are stored, and getUserData saves the Twitter id string. The
     * followers list is requested, and either of its outcomes starts LinkTwitter. A failed login
     * only shows the "Request Cancelled" toast.
     */
    public void twitterLogin() {

        btntwitter.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                session = result.data;
                username = session.getUserName();
                userid = session.getUserId();
                // Getting token data
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token; // not used though
                String secret = authToken.secret; // not used though

                String msg = "@" + session.getUserName() + " logged in! (#" + session.getUserId() + ")";

                getUserData();
                // The arguments map in order to user_id = userid, screen_name = null, skip_status
                // = true, include_user_entities = true and count = 100. Retrofit leaves out a
                // query parameter whose value is null.
                new MyTwitterApiClient(session).getCustomService().show(userid,null,true,true, 100, new Callback<Followers>() {
                    @Override
                    public void success(Result<Followers> result) {
                        Log.i("Get success", result.data.users.size() + "");
                        arrId = new ArrayList<>();
                        for (int i = 0; i < result.data.users.size(); i++)
                            arrId.add(result.data.users.get(i).idStr);

                        Utils.write("FOLLOWERSSSSSS" + String.valueOf(arrId));
                        Utils.write("======Success Twiter");
                        // The link request starts once the follower list request ends. It sends
                        // no follower ids, so a failed request links the account too.
                        new LinkTwitter().execute();

                    }

                    @Override
                    public void failure(TwitterException e) {
                        new LinkTwitter().execute();
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                Toast.makeText(context, "Request Cancelled", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Verifies the session's credentials with entities included and statuses kept. On success it
     * saves the user's idStr under TWITTERID. A failure leaves the preferences unchanged.
     */
    void getUserData() {
        Twitter.getApiClient(session).getAccountService()
                .verifyCredentials(true, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        User user = userResult.data;
                        // Log.d throws on a null message. So a null profileImageUrl or name skips
                        // the save, while a null description or createdAt throws only after the id
                        // is already saved.
                        try {
                            Log.d("imageurl", user.profileImageUrl);
                            Log.d("name", user.name);

                            twitterUserId = user.idStr;
                            Utils.savePreferences(context, Constants.TWITTERID, twitterUserId);
                            Log.d("des", user.description);
                            Log.d("followers ", String.valueOf(user.followersCount));
                            Log.d("createdAt", user.createdAt);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(TwitterException e) {

                    }
                });
    }

    /**
     * Builds a custom title-less dialog with a transparent window background, so only the layout's
     * own content shows.
     */
    public void showDialogDelete() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        builder.setContentView(R.layout.defaul_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);


        headerTV.setVisibility(View.GONE);
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        // The title follows the current state. From the Facebook icon, notfacebook is false, so
        // the Facebook text is used. The Twitter text appears only if Facebook is unlinked and
        // TWITTERLINK is "Yes".
        if (!notfacebook){
            Utils.write("========UNLINKFB");

            titleTv.setText("Unlink Facebook Account?");

        }
        else if(Utils.getSavedPreferences(context, Constants.TWITTERLINK, "").equalsIgnoreCase("YES")){
            titleTv.setText("Unlink Twitter Account?");
            Utils.write("========UNLINKTwitter");

        }
        else {
            Utils.write("========UNLINKFBElse");
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();


            }
        });
        // Yes closes the dialog, checks for a network connection, and then posts an unlink for
        // whichever network the state picks. With neither linked, nothing is posted. Offline, a
        // centered toast is shown instead.
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                if (cd.isConnectingToInternet()){
                        try {
                            if (!notfacebook) {
                                new FbUnlik().execute("facebook");
                                Utils.write("========UNLINKFbService");
                            } else if(Utils.getSavedPreferences(context, Constants.TWITTERLINK, "").equalsIgnoreCase("YES")){
                                new FbUnlik().execute("twitter");
                                Utils.write("========UNLINKTwitterService");
                            }
                        }catch (Exception e){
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
     * Same dialog layout as showDialogDelete, but only ever about Twitter.
     */
    public void showDialogDeleteTwitter() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        builder.setContentView(R.layout.defaul_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);


        headerTV.setVisibility(View.GONE);
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

          if(Utils.getSavedPreferences(context, Constants.TWITTERLINK, "").equalsIgnoreCase("YES")){
            titleTv.setText("Unlink Twitter Account?");
            Utils.write("========UNLINKTwitter");

        }
        else {
            Utils.write("========UNLINKFBElse");
        }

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
                if (cd.isConnectingToInternet()){
                    try {
                        // TWITTERLINK is read again at click time, so a state change while the
                        // dialog is open stops the post.
                        if(Utils.getSavedPreferences(context, Constants.TWITTERLINK, "").equalsIgnoreCase("YES")){
                            new FbUnlik().execute("twitter");
                            Utils.write("========UNLINKTwitterService");
                        }
                    }catch (Exception e){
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
     * A Retrofit interface for the followers list. The void return with a trailing Callback makes
     * the call asynchronous. The path is resolved against the API client's base endpoint.
     */
    interface CustomService {

        @GET("/1.1/followers/list.json")
        void show(
                // values will be set into respective keys
                @Query("user_id") Long userId,

                @Query("screen_name") String screenName,
                @Query("skip_status") Boolean skipStatus,
                @Query("include_user_entities") Boolean includeUserEntities,
                @Query("count") Integer count,
                Callback<Followers> cb);
    }

    /**
     * getService builds an implementation of CustomService that sends requests signed with the
     * given session.
     */
    class MyTwitterApiClient extends TwitterApiClient {

        public MyTwitterApiClient(TwitterSession session) {
            super(session);
        }

        public CustomService getCustomService() {
            return getService(CustomService.class);
        }
    }

    /**
     * Gson fills users from the "users" array of the followers response; no other field of that
     * response is read.
     */
    public class Followers {
        @SerializedName("users")
        public final List<User> users;

        public Followers(List<User> users) {
            this.users = users;
        }
    }

    /**
     * Posts an unlink request. params[0] must be the media name, and both dialogs pass "facebook"
     * or "twitter".
     */
    private class FbUnlik extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;
        String mediaName="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread and not cancelable, so the screen is blocked until
            // onPostExecute dismisses it.
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            // mediaName is kept so that onPostExecute knows which icon and preference to reset.
            mediaName =params[0];
            nameValuePair.add(new BasicNameValuePair("media", params[0]));
            nameValuePair.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK"+nameValuePair);
            // The posted fields are "media" and "charityid", the latter from preferences or empty
            // when none is saved.
            return SimpleHTTPConnection.sendByPOST(context, URL.Unlink, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+Unlink"+result);
            try {
                // Any reply that parses as JSON and has a "status" field resets the chosen
                // network, whatever the status value is. A parse error or a missing status skips
                // the reset.
                JSONObject response = new JSONObject(result);
                String status  =response.getString("status");

                // Any media name other than "facebook", matched case-insensitively, resets the
                // Twitter state.
                if (mediaName.equalsIgnoreCase("facebook")){
                    Utils.write("===============IfCaseFbGrey");
                    loginFBBtn.setImageResource(R.drawable.fb_grey);
                    notfacebook=true;
                    Utils.savePreferences(context, Constants.FaceBookLink, "No");
                }else {
                    twitterButton.setImageResource(R.drawable.twitter_grey);
                    Utils.savePreferences(context, Constants.TWITTERLINK, "No");
                }



            } catch (Exception e) {
                e.printStackTrace();

            }

            // This dismiss sits after the catch, so the progress dialog closes on both success and
            // failure.
            pdialog.dismiss();
        }
    }

    /**
     * Posts the charity id and the signed-in session's Twitter user id to link the Twitter account.
     */
    private class LinkTwitter extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot start the link again while this request runs.
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

            nameValuePair.add(new BasicNameValuePair("charityid",Utils.getSavedPreferences(context,Constants.CharityId,"")));
            // String.valueOf turns the boxed userid into its decimal text.
            nameValuePair.add(new BasicNameValuePair("twitterid", String.valueOf(userid)));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.TwitterLink);
            return SimpleHTTPConnection.sendByPOST(context, URL.TwitterLink, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
               String status = response.getString("status");
               // A case-insensitive "exist" shows the server's message and leaves the Twitter
               // state unchanged. Any other status marks Twitter as linked and saves "Yes".
               if(status.equalsIgnoreCase("exist")){
                   String msg = response.getString("message");
                   Utils.showToast(context,msg);

               }else {
                   Utils.write("======ELSECASE LINK");
                   twitterButton.setImageResource(R.drawable.twitter_active);
                   Utils.savePreferences(context, Constants.TWITTERLINK, "Yes");
               }

            } catch (Exception e) {
                e.printStackTrace();

            }

            // Reached after the catch, so the progress dialog also closes when the reply cannot be
            // parsed.
            pdialog.dismiss();
        }
    }

    /**
     * Posts the Facebook id from LoginToSocial with the charity id and then updates the Facebook
     * link state from the reply.
     */
    private class LoginFBAsync extends AsyncTask<String, Void, String> {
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
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            // Uses the facebookId set in onActivityResult just before this task starts.
            nameValuePairs.add(new BasicNameValuePair("fbid", facebookId));
            nameValuePairs.add(new BasicNameValuePair("charityid",Utils.getSavedPreferences(context,Constants.CharityId,"")));
            Utils.write("========FacbookLInKNameValue"+nameValuePairs);
            return SimpleHTTPConnection.sendByPOST(context, URL.FaceBookLink, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
                JSONObject object  =response.optJSONObject("data");
                String status =response.getString("status");
                // "exist" shows the server message and saves "No". Any other status shows the
                // active icon, clears notfacebook and saves "Yes". A parse failure changes
                // nothing.
                if(status.equalsIgnoreCase("exist")){
                    String msg = response.getString("message");
                    Utils.showToast(context,msg);
                    Utils.savePreferences(context, Constants.FaceBookLink, "No");
                }else {
                    loginFBBtn.setImageResource(R.drawable.fb_active);
                    notfacebook=false;
                    Utils.savePreferences(context, Constants.FaceBookLink, "Yes");

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            // Dismissed outside the try block, so the blocking dialog never stays open after a
            // failed reply.
            pdialog.dismiss();
        }
    }
}
