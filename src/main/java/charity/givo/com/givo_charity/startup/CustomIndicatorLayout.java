package charity.givo.com.givo_charity.startup;

import android.content.Context;
import android.graphics.drawable.Drawable;

import charity.givo.com.givo_charity.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.DefaultIndicatorLayout;

/**
 * This is the custom subclass of the default Indicator layout.
 */
public class CustomIndicatorLayout extends DefaultIndicatorLayout {

	public CustomIndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	/**
	 * Supplies the custom icon drawable from the resources.
	 */
	@Override
	protected Drawable getIconDrawable(Context context, PullToRefreshBase.Mode mode) {
		// Always shows the back-button drawable, whatever the pull mode.
		return    getResources().getDrawable(R.drawable.back_btn);
	}

}
