/*
 * Each public method builds a request and passes it to execute. execute creates a new
 * DefaultHttpClient with the timeouts below and reads the whole reply body as UTF-8. It then shuts
 * the client down, so no connection is reused between calls. Callers tell the outcomes apart only
 * by comparing the returned string with CONNECTION_ERROR or Constants.ConnectionTimeOut.
 */
package charity.givo.com.givo_charity.common;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Blocking HTTP calls to the app's server; run them off the main thread.
 * Each call answers the body of a 2xx reply. A timeout answers Constants.ConnectionTimeOut;
 * any other failure (no connection, an error status) answers CONNECTION_ERROR. Never null.
 */
public class SimpleHTTPConnection {

    /**
     * This is returned in place of a body, so a caller that parses JSON fails on it.
     */
    private static final String CONNECTION_ERROR = "Simple HTTP Connection Error";
    /**
     * Connect and socket timeouts in milliseconds, that is 15 s to connect and 30 s of read
     * inactivity.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Posts the pairs form-encoded (UTF-8) to url.
     */
    public static String sendByPOST(Context context, String url, List<NameValuePair> nameValuePairs) {
        try {
            HttpPost httpPost = new HttpPost(url);
            // Example: the pairs charityid=5 and token=a b are encoded as "charityid=5&token=a+b".
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            return execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    /**
     * Sends a post the caller has built (URL and entity, e.g. multipart).
     */
    public static String sendByPOST(HttpPost httpPost) {
        // No wrapper is needed here, because execute catches its own failures.
        return execute(httpPost);
    }

    public static String sendByGET(String url) {
        try {
            // The HttpGet constructor throws on a malformed URL, and this catch turns that into
            // CONNECTION_ERROR.
            return execute(new HttpGet(url));
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    private static String execute(HttpUriRequest request) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check, so the entity is consumed in every case. A
            // reply with no entity gives "".
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // Only the status and the URI are logged, never the body.
            Utils.write("HTTP " + status + " " + request.getURI());
            // Any status outside 200–299, such as 404 or 500, returns CONNECTION_ERROR and
            // discards the body.
            if (status < 200 || status >= 300) {
                return CONNECTION_ERROR;
            }
            return body;
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            e.printStackTrace();
            return Constants.ConnectionTimeOut;
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        } finally {
            // The finally block runs after the return value has been computed, so the client is
            // shut down on every path.
            client.getConnectionManager().shutdown();
        }
    }
}
