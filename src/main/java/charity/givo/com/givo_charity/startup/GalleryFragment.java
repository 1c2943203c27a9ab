/*
 * A page of PostActvity that lets the user pick an image, shows it in a square zoomable view and
 * hands a trimmed copy to PostingSharing. onCreateView stores this fragment in the activity's
 * selected_Fragment, hides the camera controls and sizes the image box to the screen width.
 * Tapping gotolib opens ChooseImageActivityNew with request 101, and onActivityResult loads the
 * returned path and shows rotateIv, whose tap clears the image and path. sendPath snapshots the
 * view, trims transparent edges, writes a JPEG off the UI thread and starts PostingSharing with
 * the file path.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.ChooseImageActivityNew;
import charity.givo.com.givo_charity.common.Utils;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryFragment extends Fragment implements View.OnClickListener{
    View rootView;
    Activity context;
    Button gotolib;
    LinearLayout cameraL;
    ImageView cameraIv,rotateIv,headerText;
    TextView doneBtn;
    ImageView postImg;
    Bitmap photoBitmap;
    RelativeLayout llimg;
    ProgressDialog progressDialog;
    PostActvity activity;
    private PhotoViewAttacher mAttacher;
    private String errmsg1;
    /**
     * The trimmed snapshot; onPreExecute builds it on the UI thread and doInBackground saves it,
     * so both steps share this field.
     */
    public Bitmap capturedScreen;

    /**
     * An empty post_img_path means no image is chosen. onActivityResult sets it, while rotateIv
     * and each onCreateView clear it, and sendPath checks it.
     */
    String filepath = "",post_img_path="";

    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post, container, false);
        context = getActivity();
        progressDialog = new ProgressDialog(context);
        // The host must be a PostActvity, or this cast throws.
        activity = (PostActvity) context;
        post_img_path = "";
        activity.selected_Fragment = this;
        cameraL = (LinearLayout)rootView.findViewById(R.id.cameraL);

        llimg = (RelativeLayout)rootView.findViewById(R.id.llimg);
        gotolib = (Button)rootView.findViewById(R.id.gotolib);
        cameraL.setVisibility(View.GONE);
        gotolib.setVisibility(View.VISIBLE);

        rotateIv = (ImageView)rootView.findViewById(R.id.rotateIv);
        rotateIv.setVisibility(View.GONE);
        rotateIv.setOnClickListener(this);
        postImg = (ImageView) rootView.findViewById(R.id.postImg);

        postImg.setVisibility(View.VISIBLE);
        cameraIv = (ImageView) rootView.findViewById(R.id.cameraIv);
        postImg.setOnClickListener(this);
        headerText = (ImageView)rootView.findViewById(R.id.headerText);
        headerText.setVisibility(View.GONE);
        gotolib.setOnClickListener(this);
        int height;
        // Height is set equal to width so the image box is square; a 1080-pixel-wide display gives
        // a 1080x1080 box.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = width;
        llimg.getLayoutParams().height = height;
        llimg.getLayoutParams().width = width;

        // The drawing cache lets sendPath snapshot what is shown on screen, including any zoom or
        // pan from the attacher.
        postImg.setDrawingCacheEnabled(true);
        // Adds pinch zoom to postImg; update() is called after each image change so the attacher
        // works on the new drawable.
        mAttacher = new PhotoViewAttacher(postImg);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("=========GAllery" + resultCode + ":  " + requestCode);
        if (resultCode == Activity.RESULT_OK) {

            // A cancelled pick or a null intent leaves the current image and path as they are.
            if (data != null) {

                // 101 matches the request code used for ChooseImageActivityNew in onClick.
                if (requestCode == 101) {
                    Utils.write("=================ProfilePath"+data.getStringExtra("filePath"));
                     post_img_path = data.getStringExtra("filepath");
                            postImg.setImageBitmap(Utils.resizeBitmap(post_img_path));
                            mAttacher.update();
                            rotateIv.setVisibility(View.VISIBLE);
                            cameraL.setVisibility(View.GONE);
                            headerText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Context is refreshed from getActivity each time this page becomes visible.
        if (isVisibleToUser) {
            Utils.write("ISVISIBLE");
            context = getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rotateIv:
                // Clears the view to the white colour resource and empties the path, so sendPath
                // will refuse until a new image is picked.
                postImg.setImageResource(R.color.white);
                mAttacher.update();
                rotateIv.setVisibility(View.GONE);
                cameraL.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
                post_img_path = "";
                break;

                // Request code 101 ties this launch to the branch in onActivityResult.
                case R.id.gotolib:
                Intent gallery = new Intent(context, ChooseImageActivityNew.class);
                gallery.putExtra("gallery","gallery");
                startActivityForResult(gallery, 101);
                break;
        }
    }

    public void sendPath(){
        Utils.write("++++++CLiCKED"+post_img_path);
        // Without a path it only shows a toast, and only while attached, since getString needs an
        // attached fragment.
        if (post_img_path.length()>0){

            new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Turning the cache off then on drops any stale cached bitmap, so the snapshot
                    // matches the current display.
                    postImg.setDrawingCacheEnabled(false);
                    postImg.setDrawingCacheEnabled(true);
                    postImg.buildDrawingCache();
                    // Trimming runs here on the UI thread because it reads the view's cache; only
                    // the file write runs in the background.
                    capturedScreen = TrimBitmap(postImg.getDrawingCache(), context);
                }
                @Override
                protected String doInBackground(String... params) {
                    // saveBitmap returns an empty string on failure, and onPostExecute still
                    // passes that as the path.
                    return saveBitmap(capturedScreen);
                }
                @Override
                protected void onPostExecute(String path) {
                    Intent setImage = new Intent(context, PostingSharing.class);
                    Utils.write("IMAGE PATH : " + path);
                    setImage.putExtra("filepath", path);
                    setImage.putExtra("from","gallery");
                    // Started from the activity, so result 2201 goes to the activity's
                    // onActivityResult rather than this fragment's.
                    context.startActivityForResult(setImage, 2201);
                    super.onPostExecute(path);
                }
            }.execute();
        } else {
            if (isAdded()){
                Utils.showCustomToastInCenter(activity,getString(R.string.slectImage));
            }
        }
    }



    /**
     * Writes to saved_images under the external storage root with the current time in milliseconds
     * in the name, so each call gets a fresh file. It compresses to JPEG at quality 90 and returns
     * the absolute path, or an empty string when an exception occurs.
     */
    private String saveBitmap(Bitmap capturedScreen) {
        String root = Environment.getExternalStorageDirectory().toString();
        String fname = "";
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        fname = "Image-Givo"+ System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())  file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            capturedScreen.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return file.getAbsolutePath();
    }
    /**
     * Finds the box around the non-transparent pixels with four scans, each moving inward from one
     * edge. The progress dialog is shown and dismissed within this call on the calling thread. For
     * example, a 100x100 bitmap with content only in columns 10 to 50 and rows 20 to 30 gives
     * smallX 10, largeX 50, smallY 20 and largeY 30, so the crop starts at (10,20) and is 41 wide
     * and 11 high.
     */
    public static Bitmap TrimBitmap(Bitmap bmp , Context con)
    {
        ProgressDialog progressDialog = new ProgressDialog(con);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        //LOOP THROUGH THE Xaxis
        int smallX=-1;
        int largeX=-1;
        int i=0, j=0;
        // Each loop stops at the first column or row with content, so content touching column 0
        // gives 0.
        while(i<imgWidth && smallX==-1)
        {
            for (j=0; j < imgHeight; ++j) {
                int pixelColor=bmp.getPixel(i, j);

                if (pixelColor != Color.TRANSPARENT) {
                    smallX = i;
                    break;
                }
            }
            ++i;
        }

        //LOOP THROUGH THE Xaxis
        i=imgWidth-1;
        j=0;
        while(i>=0 && largeX==-1)
        {
            for(j=0; j<imgHeight; ++j)
            {
                int pixelColor=bmp.getPixel(i, j);
                if(pixelColor !=Color.TRANSPARENT)
                {
                    largeX=i;
                    break;
                }
            }
            --i;
        }

        //LOOP THROUGH THE Yaxis
        int smallY=-1;
        int largeY=-1;
        i=0;
        j=0;
        while(i<imgHeight && smallY==-1)
        {
            for(j=0; j<imgWidth; ++j)
            {
                int pixelColor=bmp.getPixel(j, i);

                if(pixelColor !=Color.TRANSPARENT)
                {
                    smallY=i;
                    break;
                }
            }
            ++i;
        }

        //LOOP THROUGH THE Yaxis
        i=imgHeight-1;
        j=0;
        while(i>=0 && largeY==-1)
        {
            for(j=0; j<imgWidth; ++j)
            {
                int pixelColor=bmp.getPixel(j, i);

                if(pixelColor!=Color.TRANSPARENT)
                {
                    largeY=i;
                    break;
                }
            }
            --i;
        }

        progressDialog.dismiss();
        // The bounds are inclusive, so columns 10 to 50 give width 41. A fully transparent bitmap
        // leaves them at -1, and createBitmap throws.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }




}
