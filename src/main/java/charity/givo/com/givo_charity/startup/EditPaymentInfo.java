/*
 * Shows and edits the charity's saved payment keys inside HomeActivity. onCreateView inflates the
 * layout, binds the views, wires the save button and then fills the two key fields from the JSON
 * array saved under Constants.PaymentInfo, taking the currency id from its first element. Saving
 * checks both fields and connectivity, then SavePaypalDetail posts the keys, the remembered
 * currency id and the saved charity id. A success with a non-empty data array replaces the saved
 * preference with that array and leaves the screen.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class EditPaymentInfo extends Fragment implements View.OnClickListener{
    View view;
    /**
     * Host activity, set in findView; getData, the toasts and the background task all use it, so
     * findView must run first.
     */
    Activity context;
    ConnectionDetector cd;

    EditText emailEt,userEt,pasTv,signatureTv;
    Button saveBtn;

    /**
     * Written by validate just before it returns false, then shown by onClick.
     */
    private String error_msg;
    private String paymentInfo;
    /**
     * Currency id taken from the saved info; it stays null when nothing is saved or parsing fails,
     * and is sent as it is.
     */
    private String currencyIdstr;

    public EditPaymentInfo() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.edit_payment_info, container, false);
        // Order matters: findView sets context and the EditText fields that getData reads and
        // fills.
        findView();
        onClick();
        getData();
        return view;
    }

    /**
     * Reads publishable_key and secretkey from the first array element into the two fields. A
     * missing key throws JSONException, which is only printed, so later steps are skipped; for
     * example, a missing "secretkey" leaves emailEt filled but currencyIdstr null.
     */
    private void getData() {
        paymentInfo =  Utils.getSavedPreferences(context, Constants.PaymentInfo, "");
        if (!TextUtils.isEmpty(paymentInfo)){
            try {
                JSONArray paypalInfoArr = new JSONArray(paymentInfo);
                emailEt.setText(paypalInfoArr.optJSONObject(0).getString("publishable_key"));
                userEt.setText(paypalInfoArr.optJSONObject(0).getString("secretkey"));
                currencyIdstr = paypalInfoArr.getJSONObject(0).getJSONObject("currency").getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void onClick() {
        saveBtn.setOnClickListener(this);
    }

    private void findView() {
        context = getActivity();
        ((HomeActivity)getActivity()).setHeader(getString(R.string.paymentInfo));
        cd = new ConnectionDetector(context);
        emailEt = (EditText) view.findViewById(R.id.emailEt);
        userEt = (EditText) view.findViewById(R.id.userEt);
        pasTv = (EditText) view.findViewById(R.id.pasTv);
        signatureTv = (EditText) view.findViewById(R.id.signatureTv);
        saveBtn = (Button) view.findViewById(R.id.saveBtn);

        // Looked up in the activity's layout, not this fragment's view, so this is the shared
        // header icon; a tap hides the keyboard, then goes back.
        ImageView backIcon =(ImageView) context.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 Utils.hideSoftKeyboard(context);
                                                 context.onBackPressed();
                                             }
                                         }
        );
    }
    /**
     * Checks run in order and stop at the first empty field, so only one message is set; trimming
     * makes whitespace-only input count as empty.
     */
    private boolean validate(){
        boolean result = false;
        if (TextUtils.isEmpty(emailEt.getText().toString().trim())){
            error_msg = getString(R.string.apiemailval);
        }
        else if (TextUtils.isEmpty(userEt.getText().toString().trim())){
            error_msg = getString(R.string.apiPasval);
        }
        else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveBtn:
                Utils.hideSoftKeyboard(context);
                if (validate()){
                    if (cd.isConnectingToInternet()){
                        // The task reads the field values in doInBackground, so it sends what they
                        // hold when it runs.
                        new SavePaypalDetail().execute();
                    } else{
                        Utils.showCustomToastInCenter(context,getString(R.string.networkCheck));
                    }
                } else {
                    Utils.showCustomToastInCenter(context, error_msg);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows a non-cancelable dialog, posts on a background thread, then parses the reply on the UI
     * thread. The catch takes every exception, so the dialog is dismissed on each path.
     */
    private class SavePaypalDetail extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage(getString(R.string.loadinMsg));
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Only the publishable key is trimmed; the secret key is sent as typed.
            nameValuePairs.add(new BasicNameValuePair("publishablekey", emailEt.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("secretkey", userEt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("currency", currencyIdstr));
            // Charity id comes from preferences, or an empty string when none is saved.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));

            Utils.write("====URLLOGIN" + URL.SavePaypal);
            return SimpleHTTPConnection.sendByPOST(context, URL.SavePaypal, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {

                // A result that is not a JSON object throws here and ends in the generic failure
                // toast.
                JSONObject response = new JSONObject(result);

                String msg = response.getString("message");

                Utils.write("=================Result Save PayPal" + result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    JSONArray data = response.optJSONArray("data");
                    // A success status with an empty data array saves nothing and stays here,
                    // showing the server's message.
                    if (data.length()!=0){
                        // The whole returned array is stored, so getData reads it the next time
                        // this screen opens.
                        Utils.savePreferences(context, Constants.PaymentInfo, data.toString());
                        context.onBackPressed();
                    } else {
                        Utils.showCustomToastInCenter(context, msg);
                    }

                } else {
                    Utils.showCustomToastInCenter(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showCustomToastInCenter(context, "Request failed please try again later");
            }
            pdialog.dismiss();
        }
    }

}
