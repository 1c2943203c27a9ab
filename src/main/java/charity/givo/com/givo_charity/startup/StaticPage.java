/*
 * Fetches one HTML page from the server by its key and renders it in a WebView. onCreateView reads
 * the key from the arguments, sets the activity header to match, and starts Static_Pages_Asyntask
 * only when ConnectionDetector reports a connection. The task posts the key, shows a blocking
 * progress dialog meanwhile, and loads the returned content into the WebView. onResume shows
 * HomeActivity's back icon and onDetach hides it again.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one server-provided HTML page. It needs the "static_page" argument ("terms-conditions",
 * "privacy-policy" or "cookies-policy"); without arguments, args is null and onCreateView
 * throws.
 */
public class StaticPage extends Fragment {
    Activity context;
    ProgressDialog progressDialog;
    private WebView mWebView;
    View rootVIew;
    ConnectionDetector cd;
    private ImageView backbtn;
    private Typeface titlefont;
    private TextView title;
    private View view;
    Bundle args;
    TextView header_text;
    ImageView backIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootVIew = inflater.inflate(R.layout.fragment_static_page, container, false);
        header_text = (TextView) rootVIew.findViewById(R.id.headerText);
        context = getActivity();
        args = getArguments();
        cd = new ConnectionDetector(context);
        ((ImageView) getActivity().findViewById(R.id.backIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        // The key is compared ignoring case. A key other than these three leaves the header text
        // unchanged.
        if ("cookies-policy".equalsIgnoreCase(args.getString("static_page"))) {
            ((TextView) getActivity().findViewById(R.id.headerText)).setText(R.string.cookies);
        } else if ("privacy-policy".equalsIgnoreCase(args.getString("static_page"))) {
            ((TextView) getActivity().findViewById(R.id.headerText)).setText(R.string.privacy);
        } else if ("terms-conditions".equalsIgnoreCase(args.getString("static_page"))) {
            ((TextView) getActivity().findViewById(R.id.headerText)).setText(R.string.tnc);
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loadinMsg));
        progressDialog.setCancelable(false);
        mWebView = (WebView) rootVIew.findViewById(R.id.mWebView);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Without a connection only a toast appears: no request is made and the WebView stays
        // blank.
        if (cd.isConnectingToInternet()) {
            new Static_Pages_Asyntask().execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }

        return rootVIew;
    }

    @Override
    public void onResume() {
        ((HomeActivity) getActivity()).hideBackIcon(false);
        super.onResume();
    }

    @Override
    public void onDetach() {
        ((HomeActivity) getActivity()).hideBackIcon(true);
        super.onDetach();
    }

    class Static_Pages_Asyntask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The request posts the page key as "variable" and the fixed value "charity" as
            // "type".
            nameValuePairs.add(new BasicNameValuePair("variable", args.getString("static_page")));
            nameValuePairs.add(new BasicNameValuePair("type", "charity"));
            Utils.write("NAMEVALUE : " + nameValuePairs + "URL: " + URL.GETSTATICONTENT);
            return SimpleHTTPConnection.sendByPOST(context, URL.GETSTATICONTENT, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            Utils.write("RESULT : " + result);
            super.onPostExecute(result);
            try {
                // Content is shown only for a response shaped like
                // {"status":"success","data":{"content":"<p>text</p>"}}. Any other status leaves
                // the page blank, and a JSONException is only logged.
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equalsIgnoreCase("success")) {
                    JSONObject jsondata = json.getJSONObject("data");
                    mWebView.loadData(jsondata.getString("content"), "text/html", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Dismissed after the try, so the dialog closes whether or not the response parsed.
            progressDialog.dismiss();
        }
    }
}
