/*
 * Lets the user take a photo through a separate camera screen, then shows it in postImg and
 * rotates it on request. Tapping cameraIv starts SurfaceViewCamera for a result. onActivityResult
 * reads back the saved file path, resets the rotation and shows a resized copy. Tapping rotateIv
 * reloads that file and turns it a further 90 degrees. post_img_path and angel are shared between
 * the click handler and the result handler, so rotation does nothing until a photo has come back.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.Constants;
import charity.givo.com.givo_charity.common.SurfaceViewCamera;
import charity.givo.com.givo_charity.common.Utils;

public class CameraFragment extends Fragment implements View.OnClickListener {
    View rootView;
    LinearLayout cameraL;
    ImageView rotateIv, postImg,cameraIv;
    /**
     * Total rotation in degrees, measured from the unrotated file. Each rotate tap adds 90 and it
     * is never wrapped, so three taps give 270 and four give 360.
     */
    float angel = 0;
    Bitmap bmp;
    Activity context;
    /**
     * Stays empty until the camera returns a path, and the rotate handler skips its work while it
     * is empty.
     */
    String post_img_path="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post, container, false);
        context = getActivity();
        cameraL = (LinearLayout)rootView. findViewById(R.id.cameraL);
        cameraL.setVisibility(View.VISIBLE);
        rotateIv =(ImageView)rootView. findViewById(R.id.rotateIv);
        rotateIv.setVisibility(View.VISIBLE);
        postImg = (ImageView)rootView. findViewById(R.id.postImg);
        cameraIv =(ImageView) rootView.findViewById(R.id.cameraIv);
        cameraIv.setOnClickListener(this);
        rotateIv.setOnClickListener(this);
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utils.write("ISVISIBLE");
            // Reads the activity again whenever the page becomes visible, so the camera intent
            // built in onClick uses the current host activity.
            context = getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateIv:
                if (!TextUtils.isEmpty(post_img_path)) {
                    angel = angel + 90;
                    // Each tap resizes the original file again and applies the whole angle to it,
                    // instead of turning the previous bmp. The second tap therefore rotates the
                    // fresh image by 180.
                    bmp = Utils.RotateBitmap(Utils.resizeBitmap(post_img_path), angel);
                    postImg.setImageBitmap(bmp);
                }
                break;
            case R.id.cameraIv:
                Intent camera = new Intent(context, SurfaceViewCamera.class);
                camera.putExtra("camera", "camera");
                startActivityForResult(camera, Constants.CAMERA_REQUEST_CODE);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("=========GAllery");
        // Only an OK result with data for this request code is used. A cancelled camera leaves the
        // previous image, path and angle unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode==Constants.CAMERA_REQUEST_CODE ) {
            Utils.write("=================ProfilePath" + data.getStringExtra("filePath"));
            post_img_path=data.getStringExtra("filePath");
            // Resets the angle so the first rotate on a new photo turns it by exactly 90.
            angel = 0;
            postImg.setImageBitmap(Utils.resizeBitmap(post_img_path));
        }
    }
}
