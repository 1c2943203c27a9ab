package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Loads an image URL into an ImageView as a circle, through Universal Image Loader.
 * The placeholder shows while loading and stays for an empty URL or a failed load.
 */
public class RoundUniversalImageDownloader {

    public static void loadImageFromURL(Context context, String url, ImageView imageView, int placeholder) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, initialised once with the default configuration. The
        // application context keeps it from holding an activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        imageLoader.displayImage(url, imageView, options);
    }
}
