package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, once expanded, measures to the full height of all its rows, so it can sit inside
 * a ScrollView without scrolling on its own.
 */
public class CustomListView extends ListView {

    private boolean expanded = false;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When expanded, the list takes the height of every row, so all rows are built at once.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // requestLayout applies the new height on the next layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry, so every row is measured.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
