/*
 * Post screen that hosts a gallery tab or a camera tab in postFrame. A tab tap swaps in a new
 * fragment, colours that tab black and the other grey, and clears the current selection. Done
 * calls sendPath on the GalleryFragment, or on the EditSavePhotoFragment when isEditLoaded is
 * true. Otherwise it asks for an image. A RESULT_OK from PostingSharing is passed on to this
 * screen's caller.
 */
package charity.givo.com.givo_charity.startup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.camera.CameraMainFragment;
import charity.givo.com.givo_charity.camera.EditSavePhotoFragment;
import charity.givo.com.givo_charity.common.Utils;

/**
 * Post screen: a gallery tab and a camera tab; "Next" hands the chosen image to PostingSharing and
 * a successful post is answered with RESULT_OK to the caller.
 */
public class PostActvity extends FragmentActivity implements View.OnClickListener {
    TextView backIcon, doneBtn, galleryTv, cameraTv;
    // Set by GalleryFragment and EditSavePhotoFragment when they are shown.
    public Fragment selected_Fragment;
    /**
     * Done treats selected_Fragment as an EditSavePhotoFragment only while this flag is true.
     */
    public boolean isEditLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        backIcon = (TextView) findViewById(R.id.backIcon);
        doneBtn = (TextView) findViewById(R.id.doneBtn);
        galleryTv = (TextView) findViewById(R.id.galleryTv);
        cameraTv = (TextView) findViewById(R.id.cameraTv);
        backIcon.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        galleryTv.setOnClickListener(this);
        cameraTv.setOnClickListener(this);
        // The click runs the same code as a tap, so the screen opens on the gallery tab with its
        // colours set.
        galleryTv.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                finish();
                break;
            case R.id.doneBtn:
                // The gallery type is tested first, so a GalleryFragment is used even if
                // isEditLoaded is still true from an earlier edit.
                if (selected_Fragment instanceof GalleryFragment) {
                    ((GalleryFragment) selected_Fragment).sendPath();
                } else if (isEditLoaded) {
                    ((EditSavePhotoFragment) selected_Fragment).sendPath();
                } else {
                    Utils.showCustomToastInCenter(this, getString(R.string.slectImage));
                }
                break;
            case R.id.galleryTv:
            case R.id.cameraTv:
                boolean gallery = v.getId() == R.id.galleryTv;
                // The selection is cleared, so Done shows the select-image toast until the new
                // tab's fragment registers itself.
                selected_Fragment = null;
                galleryTv.setTextColor(Color.parseColor(gallery ? "#000000" : "#999999"));
                cameraTv.setTextColor(Color.parseColor(gallery ? "#999999" : "#000000"));
                // replace drops the previous tab's fragment, and every tap creates a fresh
                // instance, even on the tab already shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.postFrame, gallery ? new GalleryFragment() : new CameraMainFragment()).commit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2201: PostingSharing posted the story, so the caller reloads its stories.
        if (requestCode == 2201 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
