/*
 * Hosts the camera flow in a child fragment container. When the view is created, it shows
 * CardCaptureScreenSquare and passes itself to it, and it later swaps in whatever edit fragment is
 * passed back.
 */
package charity.givo.com.givo_charity.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.startup.CardCaptureScreenSquare;
import charity.givo.com.givo_charity.startup.PostActvity;

public class CameraMainFragment extends Fragment implements CameraInterface {

    View view;
    PostActvity activity;
    EditSavePhotoFragment editSavePhotoFragment;
    CardCaptureScreenSquare cardCaptureScreenSquare;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cameramain, container, false);
        // The cast assumes the host is PostActvity, so any other activity throws
        // ClassCastException here.
        activity = (PostActvity) getActivity();
        open_camera_fragment();
        return view;
    }


    @Override
    public void open_edit_fragment(Fragment fragment, String TAG) {
        // Replace drops the current child, such as the camera screen, and nothing goes on the back
        // stack.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, TAG).commit();
    }

    @Override
    public void open_camera_fragment() {
        // Each call builds a new instance, so returning from editing gives a fresh camera screen.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, CardCaptureScreenSquare.newInstance(this), CardCaptureScreenSquare.TAG).commit();
    }

    @Override
    public void open_camera_in_front_face() {

    }

    public void performAction(){
        // The activity field is only set in onCreateView, so calling this earlier throws
        // NullPointerException.
        if(activity.isEditLoaded){

        }
    }

}
