package charity.givo.com.givo_charity.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: logging, saved preferences, toasts, keyboard, images and dates.
 */
public class Utils {

    private static final String TAG = "Givo";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    // Longest side, in pixels, of a bitmap decoded from a file.
    private static final int MAX_IMAGE_SIZE = 1024;

    public static void write(String message) {
        // String.valueOf turns a null message into the text "null", so any value can be logged.
        Log.d(TAG, String.valueOf(message));
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every helper below reads and writes this one private preferences file.
        return context.getSharedPreferences(Constants.preferece_file_name, Context.MODE_PRIVATE);
    }

    public static String getSavedPreferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, String value) {
        // apply() writes to disk in the background; a read straight after already sees the new
        // value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void clearSavedPreferences(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomToastInCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * No design library here: the message shows as a long toast at the bottom of the screen.
     */
    public static void showSnackBar(Activity activity, View view, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still lets the keyboard be closed.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Decodes the image file at path, scaled down by a power of two so that its longest side is
     * at most MAX_IMAGE_SIZE. Returns null when the file can not be decoded.
     */
    public static Bitmap resizeBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are decoded yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 3000 x 2000 image gives 3000, then 1500, then 750 at sample size 4. A file that can
        // not be read leaves the sizes negative, so the size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The second pass decodes the pixels at that sample size.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // true filters the pixels while turning; a turn of 90 swaps width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Locale getLocale() {
        // A fixed locale keeps the date digits and pattern the same whatever the device language.
        return Locale.ENGLISH;
    }

    /**
     * Today's date as "yyyy-MM-dd", the form dateToLong reads.
     */
    public static String getCurrentDate() {
        // A new formatter on each call, as SimpleDateFormat can not be shared between threads.
        return new SimpleDateFormat(DATE_FORMAT, getLocale()).format(new Date());
    }

    /**
     * Milliseconds of a "yyyy-MM-dd" date; a date that does not parse gives the current time.
     */
    public static long dateToLong(String date) {
        try {
            // Gives midnight of that day in the device's time zone.
            return new SimpleDateFormat(DATE_FORMAT, getLocale()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }
}
