/*
 * Callbacks a host implements so that the screens it shows can ask it to switch fragments.
 */
package charity.givo.com.givo_charity.camera;

import android.support.v4.app.Fragment;

public interface CameraInterface {

    public void open_edit_fragment(Fragment fragment, String TAG);

    public void open_camera_fragment();

    public void open_camera_in_front_face();
}
