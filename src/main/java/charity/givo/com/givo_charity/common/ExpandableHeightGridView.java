package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar grid of DonationDialog: a CustonGridView, which once expanded measures to the full
 * height of all its rows.
 */
public class ExpandableHeightGridView extends CustonGridView {

    /**
     * Adds nothing to CustonGridView. setExpanded(true) is still needed for the full height.
     */
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
