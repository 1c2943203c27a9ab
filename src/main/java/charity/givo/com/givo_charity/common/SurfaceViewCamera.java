/*
 * Declares an activity with no members, so it behaves as a plain Activity.
 */
package charity.givo.com.givo_charity.common;

import android.app.Activity;

public class SurfaceViewCamera extends Activity {
}
