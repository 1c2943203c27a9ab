/*
 * Another version of the image picker screen, with camera and gallery buttons that share one
 * storage permission gate. The presence of a "post_product" intent extra, whatever its value,
 * switches the request codes to ADD_PRODUCT_CAMERA and ADD_PRODUCT_GALLERY. mayRequestStorage
 * either lets a click go ahead or asks for permission. onRequestPermissionsResult then runs the
 * chosen action itself instead of clicking again. Results that come back are only logged in
 * onActivityResult.
 */
package charity.givo.com.givo_charity.common;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charity.givo.com.givo_charity.R;

import java.io.File;
import java.util.Date;

public class CopyChooseImageActivityNew extends Activity implements View.OnClickListener {

    private Button btnFromGallery, btnFromCamera;
    TextView cancel;
    TextView changeCoverTxt;
    private String imgPath;
    String filePath = "", imagePath;
    private File imageFile;
    /**
     * This code and the next are also what onRequestPermissionsResult uses to decide whether to
     * open the camera or the gallery after a grant.
     */
    private static final int REQUEST_WRITE_IMAGE = 1230;
    private static final int REQUEST_READ_IMAGE = 1231;

    Uri uri = null;
    private Uri imageUri;
    Activity mActivity;
    View contentView;
    LinearLayout back_id;
    /**
     * Holds the last camera intent built, either by the button or after a permission grant.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dialog);
        // Must be set before any click, because mayRequestStorage checks permissions against
        // mActivity.
        mActivity = this;
        findViewById();
        registerListners();
        contentView = findViewById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    private void registerListners() {
        btnFromGallery.setOnClickListener(this);
        btnFromCamera.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void findViewById() {
        btnFromGallery = (Button) findViewById(R.id.btnFromGallery);
        btnFromCamera = (Button) findViewById(R.id.btnFromCamera);
        changeCoverTxt = (TextView) findViewById(R.id.changeCoverTxt);
        if (Utils.getSavedPreferences(this, Constants.IsSquare, "").equalsIgnoreCase("Yes")) {
            changeCoverTxt.setText("Change Logo");
        }
        cancel = (TextView) findViewById(R.id.cancel_button);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                this.finish();
                break;

            case R.id.btnFromCamera:
                try {
                    if (mayRequestStorage(REQUEST_WRITE_IMAGE)) {
                        // When permission is already held, the camera is started without
                        // EXTRA_OUTPUT and no MediaStore row is created. This differs from the
                        // post-grant path below.
                        intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        if (getIntent().hasExtra("post_product")) {
                            startActivityForResult(intent, Constants.ADD_PRODUCT_CAMERA);
                        } else {
                            startActivityForResult(intent, Constants.CAMERA_REQUEST_CODE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No Image In Gallery.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnFromGallery:
                try {
                    if (mayRequestStorage(REQUEST_READ_IMAGE)) {
                        if (getIntent().hasExtra("post_product")) {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, Constants.ADD_PRODUCT_GALLERY);
                        } else {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, Constants.RESULT_LOAD_IMAGE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No Image In Gallery.", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true below API 23. On API 23 and up it returns true only when both WRITE and READ
     * external storage are granted. Otherwise it asks for both under the caller's code and returns
     * false. The rationale check does not change the request, so the reply always arrives under
     * REQUEST.
     */
    private boolean mayRequestStorage(int REQUEST) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Utils.write("====<Build.VERSION_CODES.M");
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                Utils.write("====>= Build.VERSION_CODES.M");
                return true;
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Utils.write("====ifPermission");
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST);
                return false;
            } else {
                Utils.write("====elsePermission");
                switch (REQUEST) {
                    case REQUEST_READ_IMAGE:

                        break;
                    case REQUEST_WRITE_IMAGE:

                        break;
                    default:

                }
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST);
                return false;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {


            case REQUEST_READ_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mayRequestStorage(REQUEST_READ_IMAGE)) {
                        if (getIntent().hasExtra("post_product")) {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, Constants.ADD_PRODUCT_GALLERY);
                        } else {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, Constants.RESULT_LOAD_IMAGE);
                        }
                    }
                } else {
                    Log.e("Permission", "Denied");
                }
                break;


            case REQUEST_WRITE_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mayRequestStorage(REQUEST_WRITE_IMAGE)) {
                        // This path creates an image/jpeg MediaStore row, keeps its Uri in uri and
                        // passes it as EXTRA_OUTPUT, so the camera writes the full picture into
                        // that row.
                        intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                        if (getIntent().hasExtra("post_product")) {
                            startActivityForResult(intent, Constants.ADD_PRODUCT_CAMERA);
                        } else {
                            startActivityForResult(intent, Constants.CAMERA_REQUEST_CODE);
                        }
                    }
                } else {
                    Log.e("Permission", "Denied");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("========onActivityResult");

    }

    /**
     * A null cursor falls back to the Uri's own path. Otherwise this expects at least one row and
     * a DATA column, since getColumnIndex gives -1 when the column is absent.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI,
                null,
                null,
                null,
                null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }


    /**
     * Returns a file Uri for a new DCIM file named "Givo4charity", then epoch millis, then ".png",
     * and stores its absolute path in filePath.
     */
    private Uri setImageUri() {

        File mFolder = new File(Environment.getExternalStorageDirectory() + "/DCIM/");
        File mFile = null;

        mFile = new File(mFolder.getAbsolutePath(), "Givo4charity"
                + new Date().getTime() + ".png");

        Uri imgUri = Uri.fromFile(mFile);
        this.filePath = mFile.getAbsolutePath();
        return imgUri;
    }

    private String getImagePath() {
        return filePath;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Utils.write("========Start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.write("========Resume");
    }

}
