/*
 * Launcher activity that signs a charity in. onCreate skips the form when CharityId is already
 * saved. Otherwise the Login button runs validation, then a connectivity check, then LoginAsync.
 * LoginAsync POSTs the e-mail and password to URL.Login. On a "success" status it stores the
 * returned charity fields in preferences and opens HomeActivity; on any other status it shows the
 * server's message. Tapping the background hides the keyboard, and the forgot link opens
 * ForgotPassword.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: signs the charity in with e-mail and password, keeps what the other screens read in
 * preferences and opens HomeActivity. A charity already kept (CharityId set) goes straight on.
 */
public class Login extends Activity implements View.OnClickListener {
    LinearLayout parentLl;
    Button loginBtn;
    EditText emailEt, passwordEt;
    TextView forgotTv;
    ConnectionDetector cd;

    /**
     * validation sets this to the message of the first check that fails, and onClick shows it in a
     * toast.
     */
    String errmsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means init never runs, so the view fields stay null;
        // openHome finishes this activity anyway.
        if (!TextUtils.isEmpty(Utils.getSavedPreferences(Login.this, Constants.CharityId, ""))) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        init();
        // This private onClick() takes no arguments and only attaches the listeners; taps go to
        // onClick(View).
        onClick();
    }

    private void onClick() {
        loginBtn.setOnClickListener(this);
        forgotTv.setOnClickListener(this);
        parentLl.setOnClickListener(this);
    }

    private void init() {
        parentLl = (LinearLayout) findViewById(R.id.parentLl);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        emailEt = (EditText) findViewById(R.id.emailEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        forgotTv = (TextView) findViewById(R.id.forgotTv);

        cd = new ConnectionDetector(Login.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parentLl:
                Utils.hideSoftKeyboard(Login.this);
                break;
            case R.id.loginBtn:
                Utils.hideSoftKeyboard(Login.this);
                if (validation()) {
                    // Connectivity is checked only after the fields are valid, so an empty form
                    // shows the field message even when offline.
                    if (cd.isConnectingToInternet()) {
                        new LoginAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(Login.this, getString(R.string.networkCheck));
                    }
                } else {
                    Utils.showToast(Login.this, errmsg);
                }
                break;
            case R.id.forgotTv:
                Utils.hideSoftKeyboard(Login.this);
                startActivity(new Intent(Login.this, ForgotPassword.class));
                break;
        }
    }

    public boolean validation() {
        boolean isValid = false;
        if (TextUtils.isEmpty(emailEt.getText().toString().trim())) {
            errmsg = getString(R.string.EmptyEmail);
        } else if (!Utils.isEmailValid(emailEt.getText().toString().trim())) {
            errmsg = getString(R.string.validEmail);
        } else if (TextUtils.isEmpty(passwordEt.getText().toString())) {
            errmsg = getString(R.string.EmptyPassword);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void openHome() {
        startActivity(new Intent(Login.this, HomeActivity.class));
        // Finishing removes the sign-in screen, so Back from HomeActivity does not return to it.
        finish();
    }

    private class LoginAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(Login.this);
            pdialog.setMessage(getString(R.string.loadinMsg));
            // The dialog cannot be cancelled, which keeps the form blocked until onPostExecute
            // dismisses it.
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The trimming matches validation, so the e-mail that was checked is the one that is
            // sent.
            nameValuePairs.add(new BasicNameValuePair("email", emailEt.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("password", passwordEt.getText().toString()));
            Utils.write("====URLLOGIN" + URL.Login);
            return SimpleHTTPConnection.sendByPOST(Login.this, URL.Login, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            pdialog.dismiss();
            try {
                // A null or non-JSON result, or a missing "status" or "data" key, throws into the
                // catch block below. That block only prints, so the form stays open with no
                // message.
                JSONObject response = new JSONObject(result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    JSONObject data = response.getJSONObject("data");
                    // This is the key that onCreate checks, so the next launch skips the form.
                    Utils.savePreferences(Login.this, Constants.CharityId, data.getString("charityid"));
                    Utils.savePreferences(Login.this, Constants.CharityName, data.getString("charityname"));
                    Utils.savePreferences(Login.this, Constants.CharityEmail, data.getString("charityemail"));
                    // read with Color.parseColor, so a "#RRGGBB" string
                    Utils.savePreferences(Login.this, Constants.Color, data.getString("color"));
                    // optString returns "" for a missing key, so an absent or empty "fbid" stores
                    // "No" and any other value stores "Yes". "twitterid" is handled the same way
                    // on the next line.
                    Utils.savePreferences(Login.this, Constants.FaceBookLink, TextUtils.isEmpty(data.optString("fbid")) ? "No" : "Yes");
                    Utils.savePreferences(Login.this, Constants.TWITTERLINK, TextUtils.isEmpty(data.optString("twitterid")) ? "No" : "Yes");
                    // the same array EditPaymentInfo reads and saves; none kept when there is none
                    JSONArray paymentInfo = data.optJSONArray("paymentinfo");
                    Utils.savePreferences(Login.this, Constants.PaymentInfo,
                            paymentInfo != null && paymentInfo.length() != 0 ? paymentInfo.toString() : "");
                    openHome();
                } else {
                    // The server's own message is shown for a refused sign-in.
                    Utils.showCustomToastInCenter(Login.this, response.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
