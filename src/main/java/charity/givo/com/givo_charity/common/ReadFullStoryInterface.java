package charity.givo.com.givo_charity.common;

/**
 * Called by ExpandableTextView when "[Read Full Story]" is tapped on the row at position.
 */
public interface ReadFullStoryInterface {
    void clickReadFullStory(int position);
}
