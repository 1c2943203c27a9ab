/*
 * Posts one image with a text to the charity's stories. onCreate reads the "filepath" extra and
 * shows a scaled-down preview of it. With a connection, Post runs PostAsync. PostAsync builds a
 * multipart body with charityid, the optional projid, the escaped content and the image file, and
 * sends it to URL.AddPostForProj. The server's message is shown either way, and on a "success"
 * status the activity finishes with RESULT_OK, which PostActvity passes on.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ConnectionDetector;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.SimpleHTTPConnection;
import charity.givo.com.givo_charity.common.URL;
import charity.givo.com.givo_charity.common.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * Shows the chosen image ("filepath") with a text field and posts both to the charity's stories,
 * or to the project in pref ProjId when the post was not started from the home tab.
 */
public class PostingSharing extends Activity implements View.OnClickListener {
    TextView backIcon;
    ImageView postImg;
    EditText postEt;
    Button postBtn;
    ConnectionDetector cd;
    ProgressDialog pdialog;
    /**
     * onCreate overwrites the field with the intent extra, which is null when the extra is
     * missing.
     */
    String filepath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posting_sharing);
        cd = new ConnectionDetector(this);
        backIcon = (TextView) findViewById(R.id.backIcon);
        postImg = (ImageView) findViewById(R.id.postImg);
        postEt = (EditText) findViewById(R.id.postEt);
        postBtn = (Button) findViewById(R.id.postBtn);
        backIcon.setOnClickListener(this);
        postBtn.setOnClickListener(this);
        filepath = getIntent().getStringExtra("filepath");
        // resizeBitmap returns null for a null, empty or unreadable path, which leaves the image
        // view empty.
        postImg.setImageBitmap(Utils.resizeBitmap(filepath));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
            case R.id.postBtn:
                // Only connectivity is checked, so an empty text is still posted.
                if (cd.isConnectingToInternet())
                    new PostAsync().execute();
                else
                    Utils.showCustomToastInCenter(this, getString(R.string.networkCheck));
                break;
        }
    }

    private class PostAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the activity field so that onPostExecute can dismiss it.
            pdialog = new ProgressDialog(PostingSharing.this);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The same URL serves both kinds of post; only the projid part below tells them apart.
            HttpPost httppost = new HttpPost(URL.AddPostForProj);
            try {
                MultipartEntity mp = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The CharityId saved by Login identifies the poster; an empty string is sent if
                // it is missing.
                mp.addPart("charityid", new StringBody(Utils.getSavedPreferences(PostingSharing.this, Constants.CharityId, ""), "text/plain", Charset.forName("UTF-8")));
                // Started from a project (fromHome "No"): the post belongs to that project.
                if (Utils.getSavedPreferences(PostingSharing.this, Constants.fromHome, "").equalsIgnoreCase("No")) {
                    mp.addPart("projid", new StringBody(Utils.getSavedPreferences(PostingSharing.this, Constants.ProjId, ""), "text/plain", Charset.forName("UTF-8")));
                }
                // Escaped as in AddProjectFragment; the story screens unescape "content".
                mp.addPart("content", new StringBody(StringEscapeUtils.escapeJava(postEt.getText().toString().trim()).replace("\ufffc", ""), "text/plain", Charset.forName("UTF-8")));
                // The MIME type comes from the text after the last dot, so
                // "/saved_images/Image-Givo123.jpg" gives "image/jpg" and a PNG from the gallery
                // gives "image/png".
                String[] pathParts = filepath.split("\\.");
                mp.addPart("postimage", new FileBody(new File(filepath), "image/" + pathParts[pathParts.length - 1]));
                httppost.setEntity(mp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request prepared above is sent, and its reply is read in onPostExecute.
            return SimpleHTTPConnection.sendByPOST(httppost);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result_add_post" + result);
            pdialog.dismiss();
            try {
                JSONObject response = new JSONObject(result);
                // The message is shown before the status is checked, so the user sees the server's
                // text on failure as well as on success.
                Utils.showCustomToastInCenter(PostingSharing.this, response.getString("message"));
                if ("success".equalsIgnoreCase(response.getString("status"))) {
                    // PostActvity started this activity for request code 2201 and forwards this
                    // result to its own caller.
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (Exception e) {
                // null, a time-out or a connection error: nothing was posted.
                Utils.showCustomToastInCenter(PostingSharing.this, "Request failed please try again later");
            }
        }
    }
}
