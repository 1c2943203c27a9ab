/*
 * Shows the photo whose path comes in the "filepath" argument, scaled by Utils.resizeBitmap,
 * inside a PostActvity host. While its view exists, it is the host's selected_Fragment and the
 * host's isEditLoaded flag is true. onCreateView sets both and onDestroyView clears the flag, so
 * the host can tell when this preview is on screen. Retake asks the parent fragment, which must
 * implement CameraInterface, to reopen the camera. sendPath passes the same path on to
 * PostingSharing, marked as coming from the camera.
 */
package charity.givo.com.givo_charity.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Utils;
import charity.givo.com.givo_charity.startup.PostActvity;
import charity.givo.com.givo_charity.startup.PostingSharing;

/**
 * Shows the shot taken by CardCaptureScreenSquare ("filepath"); "Retake" goes back to the camera,
 * the host's "Next" calls sendPath.
 */
public class EditSavePhotoFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "EditSavePhotoFragment";
    View rootView;
    ImageView savedImg;
    Button retakeBtn;
    PostActvity activity;
    String filepath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_save_photo, container, false);
        // The host must be a PostActvity, or this cast throws a ClassCastException.
        activity = (PostActvity) getActivity();
        savedImg = (ImageView) rootView.findViewById(R.id.savedImg);
        retakeBtn = (Button) rootView.findViewById(R.id.retakeBtn);
        retakeBtn.setOnClickListener(this);
        // getArguments() must be non-null here, or this line throws a NullPointerException. The
        // value read here is the path that sendPath forwards later.
        filepath = getArguments().getString("filepath");
        savedImg.setImageBitmap(Utils.resizeBitmap(filepath));
        // Registering this instance gives the host a direct reference to it, for example to call
        // sendPath.
        activity.selected_Fragment = this;
        activity.isEditLoaded = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is cleared with the view rather than in onDestroy, so it follows what is
        // actually shown.
        activity.isEditLoaded = false;
    }

    @Override
    public void onClick(View v) {
        ((CameraInterface) getParentFragment()).open_camera_fragment();
    }

    /**
     * Called by the host; as in GalleryFragment, the result 2201 goes to PostActvity.
     */
    public void sendPath() {
        Intent setImage = new Intent(activity, PostingSharing.class);
        setImage.putExtra("filepath", filepath);
        setImage.putExtra("from", "camera");
        // The request is started from the activity, not from the fragment, so the activity's
        // onActivityResult receives the request code exactly as 2201.
        activity.startActivityForResult(setImage, 2201);
    }
}
