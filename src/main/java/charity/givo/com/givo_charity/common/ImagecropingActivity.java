/*
 * Shows the image from the "filepath" extra in a cropper. The crop box keeps a fixed ratio only
 * when the IsSquare preference equals "Yes", ignoring case. Cancel finishes without setting a
 * result, so the caller receives RESULT_CANCELED. Crop writes the cropped bitmap as a JPEG at
 * quality 90 to a new file under saved_images in external storage. It then returns that file's
 * absolute path and finishes.
 */
package charity.givo.com.givo_charity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import charity.givo.com.givo_charity.R;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the image in "filepath" (square when pref IsSquare is "Yes") and returns the cropped
 * file's path under "filepath".
 */
public class ImagecropingActivity extends Activity implements View.OnClickListener {
    CropImageView cropImageView;
    Button cancelBtn, cropBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagecroping);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        cropBtn = (Button) findViewById(R.id.cropBtn);
        cancelBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        // The path is read from the launching intent, so the caller must supply "filepath".
        cropImageView.setImageBitmap(Utils.resizeBitmap(getIntent().getStringExtra("filepath")));
        // The cropper's default aspect ratio is 1:1.
        cropImageView.setFixedAspectRatio(Utils.getSavedPreferences(this, Constants.IsSquare, "").equalsIgnoreCase("Yes"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.cropBtn:
                File myDir = new File(Environment.getExternalStorageDirectory() + "/saved_images");
                // mkdirs returns false when the folder already exists, and that result is ignored.
                // If the folder cannot be created, the FileOutputStream below throws instead.
                myDir.mkdirs();
                // The current time in milliseconds goes into the name, so a new crop does not
                // replace an earlier file.
                File file = new File(myDir, "Crop-Givo" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // RESULT_OK is set only after compress and close have both completed. On an
                    // exception no result is set, and the caller again sees RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("filepath", file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish runs whether or not saving succeeded.
                finish();
                break;
        }
    }
}
