/*
 * Payment settings screen hosted by HomeActivity. On every onResume it checks HomeActivity's
 * isPaymentId flag. When the flag is set, it clears it and, if the device is online, runs
 * StripeConnectAsync. That task shows a non-cancellable dialog, posts the saved CharityId and
 * TokenId, and then reads the JSON reply. A success status with a non-empty data array replaces
 * the stored payment info and refreshes the fields through showData.
 */
package charity.givo.com.givo_charity.common;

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
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.startup.EditPaymentInfo;
import charity.givo.com.givo_charity.startup.HomeActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Settings › payment: shows the payment info kept under Constants.PaymentInfo and opens
 * EditPaymentInfo. A token HomeActivity took from a payment deep link (pref TokenId, flag
 * isPaymentId) is sent with the charity id to URL.StripeConnect, and the answer is kept.
 */
public class PaymentInformation extends Fragment implements View.OnClickListener {
    View view;
    Activity context;
    ConnectionDetector cd;

    TextView publishableKeyTv, currencyTv;
    Button editBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_information, container, false);
        // The activity must be a HomeActivity, since both this cast and the one in onResume depend
        // on it.
        context = getActivity();
        ((HomeActivity) context).setHeader(getString(R.string.paymentInfo));
        cd = new ConnectionDetector(context);
        publishableKeyTv = (TextView) view.findViewById(R.id.publishableKeyTv);
        currencyTv = (TextView) view.findViewById(R.id.currencyTv);
        editBtn = (Button) view.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
        showData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity homeActivity = (HomeActivity) context;
        // The flag is cleared before the network check, so each token is sent at most once. Even
        // an attempt made while offline uses it up.
        if (homeActivity.isPaymentId) {
            homeActivity.isPaymentId = false;
            if (cd.isConnectingToInternet()) {
                new StripeConnectAsync().execute();
            } else {
                Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
            }
        }
    }

    /**
     * The info is kept as EditPaymentInfo saves it (an array, first element) or as the profile
     * saves it (one object).
     */
    private void showData() {
        String paymentInfo = Utils.getSavedPreferences(context, Constants.PaymentInfo, "");
        if (!TextUtils.isEmpty(paymentInfo)) {
            try {
                Object value = new JSONTokener(paymentInfo).nextValue();
                // nextValue yields a JSONArray or a JSONObject. For example "[{…}]" gives its
                // first element and "{…}" gives the object itself. An empty array throws at
                // getJSONObject(0), and the catch leaves the fields unchanged.
                JSONObject info = value instanceof JSONArray ? ((JSONArray) value).getJSONObject(0) : (JSONObject) value;
                // getString throws when publishable_key is missing. The currency line below is
                // then skipped as well.
                publishableKeyTv.setText(info.getString("publishable_key"));
                JSONObject currency = info.optJSONObject("currency");
                // A missing currency object leaves currencyTv unchanged.
                if (currency != null) {
                    currencyTv.setText(currency.optString("currency_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:
                // Because of the back stack, Back returns here. That recreates this view, and
                // showData reads the preference again, so any saved edits appear.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framelayout, new EditPaymentInfo())
                        .addToBackStack(null)
                        .commit();
                break;
            default:
                break;
        }
    }

    private class StripeConnectAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen waits for the reply.
            pdialog = new ProgressDialog(context);
            pdialog.setMessage(getString(R.string.loadinMsg));
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // A missing preference is sent as an empty string.
            nameValuePairs.add(new BasicNameValuePair("charityid", Utils.getSavedPreferences(context, Constants.CharityId, "")));
            nameValuePairs.add(new BasicNameValuePair("token", Utils.getSavedPreferences(context, Constants.TokenId, "")));
            // This returns the reply body, or one of SimpleHTTPConnection's error strings. An
            // error string is not JSON, so onPostExecute's parse throws and the catch skips the
            // toast.
            return SimpleHTTPConnection.sendByPOST(context, URL.StripeConnect, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+stripe" + result);
            // The dialog is dismissed before parsing, so a failed parse still closes it.
            pdialog.dismiss();
            try {
                JSONObject response = new JSONObject(result);
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    JSONArray data = response.optJSONArray("data");
                    // A missing or empty data array does not overwrite the stored info.
                    if (data != null && data.length() != 0) {
                        Utils.savePreferences(context, Constants.PaymentInfo, data.toString());
                        showData();
                    }
                }
                // The server's message is shown whatever the status. If the message is missing,
                // getString throws and the catch handles it.
                Utils.showCustomToastInCenter(context, response.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
