// Stand-in for the Handmark pull-to-refresh library: the indicator shown above the view while it is pulled or refreshing.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Shows the icon of getIconDrawable centred in whatever height the pull gives it. */
public class DefaultIndicatorLayout extends FrameLayout {

    public DefaultIndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(getIconDrawable(context, mode));
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The icon; a grey dot unless a subclass supplies its own. */
    protected Drawable getIconDrawable(Context context, PullToRefreshBase.Mode mode) {
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.GRAY);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        return dot;
    }
}
