/*
 * Shows the back camera in a square SurfaceView and saves a photo on tap. The camera is opened in
 * onResume and released in onPause, while the surface callbacks keep the holder. The preview
 * starts from whichever of onResume or surfaceCreated runs second. A capture writes the JPEG bytes
 * to "saved_images" under external storage, then passes the file's path as the "filepath" argument
 * of a new EditSavePhotoFragment, which the CameraInterface shows.
 */
package charity.givo.com.givo_charity.startup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.camera.CameraInterface;
import charity.givo.com.givo_charity.camera.EditSavePhotoFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera tab: a square preview of the back camera; "Capture" saves the JPEG and hands it to
 * EditSavePhotoFragment through the CameraInterface.
 */
public class CardCaptureScreenSquare extends Fragment implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * camera is null whenever the screen is paused or the permission is missing; holder is the
     * live preview surface, or null once it is destroyed.
     */
    public static String TAG = "CardCaptureScreenSquare";
    View rootView;
    SurfaceView cameraPreview;
    Button captureBtn;
    Camera camera;
    SurfaceHolder holder;
    CameraInterface cameraInterface;

    /**
     * The interface is kept only in a field, and the picture callback uses it to show the edit
     * screen.
     */
    public static CardCaptureScreenSquare newInstance(CameraInterface cameraInterface) {
        CardCaptureScreenSquare fragment = new CardCaptureScreenSquare();
        fragment.cameraInterface = cameraInterface;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_capture, container, false);
        cameraPreview = (SurfaceView) rootView.findViewById(R.id.cameraPreview);
        captureBtn = (Button) rootView.findViewById(R.id.captureBtn);
        captureBtn.setOnClickListener(this);
        // Square preview at screen width, like the gallery frame.
        cameraPreview.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // This registers the fragment, so surfaceCreated and surfaceDestroyed keep the holder
        // field in step with the surface.
        cameraPreview.getHolder().addCallback(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission it is asked for; the screen resumes again once answered.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Camera.open() with no id opens the first back-facing camera. onPause releases it, so
            // each resume opens it again.
            camera = Camera.open();
            // This rotates only the on-screen preview for portrait use; it does not change the
            // JPEG bytes that onPictureTaken receives.
            camera.setDisplayOrientation(90);
            // If the surface already exists, surfaceCreated will not be called again, so it is
            // called here to attach the new camera and start the preview.
            if (holder != null) surfaceCreated(holder);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera may never have been opened, for example while the permission is pending.
        // Setting it to null afterwards makes onClick and surfaceCreated skip it.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The holder is kept even when no camera is open yet, so that the next onResume can start
        // the preview on it.
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing the holder stops onResume from attaching a camera to a surface that no longer
        // exists.
        holder = null;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no camera is open.
        if (camera == null) return;
        // The shutter and raw callbacks are null, so only the JPEG callback runs.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File myDir = new File(Environment.getExternalStorageDirectory() + "/saved_images");
                // The result of mkdirs is not checked; it returns false when the folder already
                // exists.
                myDir.mkdirs();
                // Each file name ends in the current milliseconds, such as "Image-Givo123456.jpg",
                // so successive shots do not overwrite each other.
                File file = new File(myDir, "Image-Givo" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the write fails, the method returns before the edit screen is opened for
                    // a file that may not exist.
                    return;
                }
                EditSavePhotoFragment edit = new EditSavePhotoFragment();
                Bundle args = new Bundle();
                // EditSavePhotoFragment reads the photo back from this "filepath" argument.
                args.putString("filepath", file.getAbsolutePath());
                edit.setArguments(args);
                cameraInterface.open_edit_fragment(edit, EditSavePhotoFragment.TAG);
            }
        });
    }
}
