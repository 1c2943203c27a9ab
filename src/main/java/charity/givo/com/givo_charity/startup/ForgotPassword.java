/*
 * Activity that asks for an email and posts it to the forgot-password endpoint. onCreate binds the
 * views and routes clicks from the button, the login link and the background layout to one
 * handler. The button validates the email, checks connectivity and runs ForgotPasswordAsync, which
 * posts the trimmed email. A success status closes the screen, and the server's message is shown
 * on every parsed reply. Each way out uses a slide animation.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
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
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
it is fetures of ForgotPasswordActivity
 */
public class ForgotPassword extends Activity implements View.OnClickListener {

    LinearLayout parentLl, emailLl;
    Button loginBtn;
    EditText emailEt;
    TextView loginTv;
    ConnectionDetector cd;

    /**
     * Set by validation when it returns false, then shown by onClick.
     */
    String errmsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        init();
        onClick();
    }

    private void onClick() {
        loginBtn.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        parentLl.setOnClickListener(this);
    }

    private void init() {
        parentLl = (LinearLayout) findViewById(R.id.parentLl);

        emailLl = (LinearLayout) findViewById(R.id.emailLl);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        emailEt = (EditText) findViewById(R.id.emailEt);
        loginTv = (TextView) findViewById(R.id.loginTv);

        cd = new ConnectionDetector(ForgotPassword.this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the background only hides the keyboard.
            case R.id.parentLl:
                Utils.hideSoftKeyboard(ForgotPassword.this);
                break;
            case R.id.loginBtn:
                Utils.hideSoftKeyboard(ForgotPassword.this);
                if (validation()) {
                    if (cd.isConnectingToInternet()) {
                        new ForgotPasswordAsync().execute();
                    } else {
                        Utils.showCustomToastInCenter(ForgotPassword.this, getString(R.string.networkCheck));
                    }
                } else {
                    // Validation errors use a plain toast, while network and server messages use
                    // the centered one.
                    Utils.showToast(ForgotPassword.this, errmsg);
                }
                break;
            case R.id.loginTv:
                Utils.hideSoftKeyboard(ForgotPassword.this);
                // Goes back through the overridden onBackPressed, so the slide animation plays.
                onBackPressed();
                break;

        }
    }

    /**
     * The empty check runs first, so blank or whitespace-only input gets EmptyEmail instead of
     * validEmail; only input that passes both checks returns true.
     */
    public boolean validation() {
        boolean isValid = false;
        if (TextUtils.isEmpty(emailEt.getText().toString().trim())) {
            errmsg = getString(R.string.EmptyEmail);
        }
        else if (!Utils.isEmailValid(emailEt.getText().toString().trim())) {
            errmsg = getString(R.string.validEmail);
        } else {
            isValid = true;

        }
        return isValid;
    }

    private class ForgotPasswordAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(ForgotPassword.this);
            pdialog.setMessage(getString(R.string.loadinMsg));
            pdialog.setCancelable(false);
            pdialog.show();

        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", emailEt.getText().toString().trim()));
            // Returns the raw response text, which onPostExecute parses.
            return SimpleHTTPConnection.sendByPOST(ForgotPassword.this, URL.ForgotPassword, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
                JSONObject data = response.optJSONObject("data");
                String msg = response.getString("message");

                // On success the screen closes first, and the message toast still shows; any other
                // status keeps the screen open so the user can retry.
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    onBackPressed();
                }
                Utils.showCustomToastInCenter(ForgotPassword.this, msg);

            } catch (Exception e) {
                e.printStackTrace();
                Utils.showCustomToastInCenter(ForgotPassword.this, "Request failed please try again later");
            }
            // Reached after both the parsed and the failed path, so the dialog never stays up.
            pdialog.dismiss();
        }
    }
    /**
     * Every exit, including the success path and the login link, ends with this animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.out_to_right);
    }

}
