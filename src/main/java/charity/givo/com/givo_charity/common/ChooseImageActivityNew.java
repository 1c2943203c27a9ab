/*
 * Shows a screen offering a camera shot or a gallery pick, gets the runtime permissions each
 * choice needs, sends the chosen file path to ImagecropingActivity, and passes that activity's
 * result back to its own caller. A click goes through mayRequestPermission and then initcamera or
 * initgallery. A permission reply comes back in onRequestPermissionsResult, which clicks the same
 * button again. onActivityResult turns a camera or gallery result into a path, starts the crop
 * under CROP_IMAGE, and finishes once the crop answers. The uri field links initcamera to the
 * later camera result, and filePath carries the path that was found.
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

public class ChooseImageActivityNew extends Activity implements View.OnClickListener {

    private static final int REQUEST_AUDIO = 123;
    private static final int REQUEST_TELEPHONE = 122;
    private static final int REQUEST_ACCESS = 1230;
    /**
     * Both camera checks use this code and the gallery check uses the next one, so
     * onRequestPermissionsResult knows which button to click again after a grant.
     */
    private static final int REQUEST_CAMERA_EXTERNAL_STORAGE = 1222;
    private static final int REQUEST_GALLERY_EXTERNAL_STORAGE = 1221;
    private Button btnFromGallery, btnFromCamera;
    TextView cancel;
    TextView changeCoverTxt;
    private String imgPath;
    /**
     * Starts as "" so the camera branch of onActivityResult starts no crop when no path is found.
     * It is filled from the DATA column of the camera's MediaStore row, or by setImageUri.
     */
    String filePath = "", imagePath;
    private File imageFile;
    private static final int SELECT_FILE = 111;
    private static final int CAPTURE_IMAGE = 110;
    private static final int DEVICE_SCAN = 111;
    private static final int REQUEST_ENABLE_BT = 11;
    /**
     * Holds the MediaStore row that initcamera creates for the camera to write into.
     * onActivityResult reads it back under CAMERA_REQUEST_CODE.
     */
    Uri uri = null;
    private Uri imageUri;
    Activity mActivity;
    View contentView;
    LinearLayout back_id;
    /**
     * Filled from the "cover" and "button" intent extras in onCreate. They pick the heading text
     * and the value stored under Constants.IsSquare.
     */
    String coverImage = "", buttonImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_dialog);
        // Must run before registerListners, which uses the buttons assigned here. It may set
        // "Change Logo" from the saved flag, and the extras checked below can then overwrite that
        // heading.
        findViewById();
        mActivity = this;
        registerListners();
        contentView = findViewById(android.R.id.content);
        coverImage = getIntent().getStringExtra("cover");
        buttonImage = getIntent().getStringExtra("button");
        // A non-empty "cover" extra wins over "button". When neither is given, the heading and the
        // saved IsSquare value are left as they were.
        if (coverImage != null && !coverImage.equalsIgnoreCase("")) {
            changeCoverTxt.setText("Change Cover Photo");
            Utils.savePreferences(this, Constants.IsSquare, "No");
        } else if (buttonImage != null && !buttonImage.equalsIgnoreCase("")) {
            changeCoverTxt.setText("Change Button Photo");
            Utils.savePreferences(this, Constants.IsSquare, "Yes");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called right after finish so the closing screen uses the slide-down animations instead
        // of the default ones.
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
        changeCoverTxt = (TextView)findViewById(R.id.changeCoverTxt);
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
                // The camera needs CAMERA and then WRITE_EXTERNAL_STORAGE, asked one at a time. If
                // CAMERA is missing, only it is requested. After that grant the clicked-again
                // button reaches the second check, which asks for the storage pair.
                if (mayRequestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_EXTERNAL_STORAGE, getString(R.string.camera_permission))) {
                    if (mayRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CAMERA_EXTERNAL_STORAGE, getString(R.string.camera_permission))) {
                        initcamera();
                    }
                }
                break;
            case R.id.btnFromGallery:
                // Any permission other than CAMERA makes mayRequestPermission ask for both READ
                // and WRITE storage, with the gallery request code.
                if (mayRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_GALLERY_EXTERNAL_STORAGE, getString(R.string.storage_permission))) {
                    initgallery();
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("==onActivityResult" + requestCode + " " + resultCode + "=" + data);
        // On API 23 and up, runs for every result before the request code is looked at. It closes
        // the screen with a toast only when both storage permissions are not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "permission cancelled", Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == Constants.CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Intent in = new Intent();
                Utils.write("==222==saveimage_crop" + data.getStringExtra("filepath"));
                in.putExtra("filepath", data.getStringExtra("filepath"));

                if (data.getStringExtra("filepath") == null) {
                    setResult(RESULT_CANCELED, in);
                } else {
                    setResult(RESULT_OK, in);
                }

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Constants.CAMERA_REQUEST_CODE == requestCode
                && resultCode == RESULT_OK) {

            // The camera wrote to uri through EXTRA_OUTPUT, so the returned intent is not needed.
            // The path is read from that row's DATA column. If the query gives no row, filePath
            // keeps its earlier value.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (uri != null) {
                Cursor imageCursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                if (imageCursor != null && imageCursor.moveToFirst()) {
                    int columnIndex = imageCursor
                            .getColumnIndex(filePathColumn[0]);
                    filePath = imageCursor.getString(columnIndex);
                }
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
            Utils.write("====capturefilepath" + filePath);
            // With no path nothing starts and this screen stays open waiting for another choice.
            if (filePath != null && !filePath.isEmpty()) {
                Intent intent = new Intent(ChooseImageActivityNew.this,
                        ImagecropingActivity.class);
                intent.putExtra("filepath", filePath);
                startActivityForResult(intent, Constants.CROP_IMAGE);
            }

        } else if (requestCode == Constants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // The path may be null when the picked row has no DATA value. It is still sent to the
            // crop activity.
            imagePath = getRealPathFromURI(selectedImageUri);
            Utils.write("====selectedimagepath" + imagePath);
            Intent intent = new Intent(ChooseImageActivityNew.this,
                    ImagecropingActivity.class);
            intent.putExtra("filepath", imagePath);
            startActivityForResult(intent, Constants.CROP_IMAGE);

        }
    }


    /**
     * Asks for all columns of the picked item. A null cursor, as a resolver can return for a
     * provider it cannot query, falls back to the path part of the Uri itself.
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
            // A row without a file path, or no row at all, gives null.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : null;
            cursor.close();
            return path;
        }
    }


    /**
     * Builds a DCIM file named "Givo4charity" plus the current epoch millis plus ".png". For
     * example, 1500000000000 gives Givo4charity1500000000000.png. It records the absolute path in
     * filePath and returns a file Uri for it.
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

    /**
     * Returns whatever filePath last held, whether set by setImageUri or by a camera result.
     */
    private String getImagePath() {
        return filePath;
    }


    @Override
    protected void onStart() {
        super.onStart();
        Utils.write("========Start");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which for the gallery pair is READ_EXTERNAL_STORAGE
        // and for the camera is whichever permission was asked first.
        switch (requestCode) {
            case REQUEST_GALLERY_EXTERNAL_STORAGE:
                // An interrupted request has no results. Granting re-runs the button's click, which
                // checks the permissions again and then opens the picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                    btnFromGallery.performClick();
                } else {
                    Log.e("Permission", "Denied");
                    Utils.showSnackBar(mActivity, btnFromGallery, getResources().getString(R.string.permissionGalleryDenied));
                }
                break;

            case REQUEST_CAMERA_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Permission", "Granted");
                    // Clicking again goes back through onClick, so a camera shot whose CAMERA
                    // grant just arrived now asks for storage before the camera opens.
                    btnFromCamera.performClick();
                } else {
                    Log.e("Permission", "Denied");
                    Utils.showSnackBar(mActivity, btnFromGallery, getResources().getString(R.string.permissionCameraDenied));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.write("========Resume");
    }

    /**
     * Checks the dynamically-controlled permission and requests it if it does not appear to be granted.
     * This will display a dialog directing our user to authorize the permission if necessary.
     */
    public boolean mayRequestPermission(String PERMISSION, int REQUEST_CODE, String strTitle) {
        boolean value = false;
        // Below API 23 permissions are granted at install, so true is returned without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Utils.write("====<Build.VERSION_CODES.M");
            value = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Utils.write("====>= Build.VERSION_CODES.M");
            if (ActivityCompat.checkSelfPermission(this, PERMISSION)
                    == PackageManager.PERMISSION_GRANTED) {
                Utils.write("====PERMISSION_GRANTED");
                value = true;
            } else {

                // On API 23 and up, a missing permission starts a request and returns false. The
                // caller must wait for onRequestPermissionsResult. CAMERA is requested alone, and
                // any other name requests the READ and WRITE storage pair instead.
                if (PERMISSION.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    Utils.write("====ifPermissionRationaleCAMERA");
                    requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
                } else {
                    Utils.write("====ifPermissionRationale");
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                }
                value = false;
            }
        }
        return value;
    }


    /**
     * Inserts an empty image/jpeg row in external MediaStore images and keeps its Uri in the
     * field. It hands that Uri to the camera as EXTRA_OUTPUT so the full image is written there.
     * The 3 passed to ContentValues is only an initial capacity.
     */
    private void initcamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        uri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, Constants.CAMERA_REQUEST_CODE);
    }

    /**
     * Opens the system picker on external images, and the answer returns under RESULT_LOAD_IMAGE.
     * A failure to start, such as no app to handle the pick, shows a toast instead of crashing.
     */
    private void initgallery() {
        try {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, Constants.RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "No Image In Gallery.", Toast.LENGTH_SHORT).show();
        }

    }


}
