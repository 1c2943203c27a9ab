package charity.givo.com.givo_charity.common;

/**
 * Loader of web images. The stories screens only declare a field of this type and call none of
 * its members; images load through DownloadImageTask and RoundUniversalImageDownloader.
 */
public class WebImageLoader {
}
