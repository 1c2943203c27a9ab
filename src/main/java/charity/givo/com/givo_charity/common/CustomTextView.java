package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the project screens' layouts.
 */
public class CustomTextView extends TextView {

    /**
     * Only the XML constructor exists, so the view can be inflated but not built from code without
     * attrs.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
