/*
 * Downloads an image on AsyncTask's thread pool and, back on the main thread, places it in an
 * ImageView. A static weak map keeps the latest URL requested for each view. Every task checks
 * that map in onPostExecute and drops its result when the view has been given a different URL
 * since. This way a slow, older download cannot overwrite a newer one. The whole response is read
 * into memory. Its bounds are decoded first, and the image is then decoded with a power-of-two
 * sample size that keeps the longer side at or below MAX_IMAGE_SIZE.
 */
package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image URL into an ImageView in the background, showing a placeholder meanwhile and
 * keeping it when the image can not be loaded.
 */
public class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

    // Longest side, in pixels, of a decoded image.
    private static final int MAX_IMAGE_SIZE = 1024;
    // The last URL asked for each view, so a recycled list row shows only its own image.
    private static final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

    private String url;
    private ImageView imageView;
    private ProgressBar progressBar;

    private DownloadImageTask(String url, ImageView imageView, ProgressBar progressBar) {
        this.url = url;
        this.imageView = imageView;
        this.progressBar = progressBar;
    }

    public static void loadImageFromURL(Context context, String url, ImageView imageView, int placeholder) {
        loadImageFromURL_progress(context, url, imageView, placeholder, null);
    }

    public static void loadImageFromURL_progress(Context context, String url, ImageView imageView, int placeholder, ProgressBar progressBar) {
        // The placeholder is set before anything else, so a reused view never keeps showing its
        // previous image while the new one loads.
        imageView.setImageResource(placeholder);
        synchronized (requested) {
            // The URL is recorded even when it is empty, so any older task still running for this
            // view discards its result when it finishes.
            requested.put(imageView, url);
        }
        // With a null or empty URL, no task starts, the placeholder stays, and the progress bar is
        // left as it is.
        if (url == null || url.length() == 0) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // executeOnExecutor with the thread pool runs several downloads in parallel, instead of
        // queuing them on AsyncTask's default serial executor.
        new DownloadImageTask(url, imageView, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Because inJustDecodeBounds is set, only outWidth and outHeight are filled in and no
            // pixels are allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // Example: a 3000x2000 image gives 3000/1, then 3000/2=1500, both above 1024, and then
            // 3000/4=750. The sample size is 4, so the image decodes at about 750x500. An image
            // already 1024 or smaller keeps 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // When the bytes are not an image, this returns null and the placeholder stays.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Utils.write("====DownloadImageTask " + url + " : " + e);
            // A malformed URL, a network error or an HTTP error status all end here, and the
            // result is null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        synchronized (requested) {
            // url is never null at this point, because a null URL never starts a task. If the view
            // now belongs to a newer request, that request owns both the view and its progress
            // bar, so neither is touched.
            if (!url.equals(requested.get(imageView))) {
                return;
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // On a null result the progress bar is still hidden, but the placeholder set earlier is
        // left showing.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
