/*
 * Lets the user adjust the brightness and contrast of one image and returns the edited copy to the
 * calling activity. onCreate loads a resized bitmap from the "filepath" extra. Each of the two
 * seek bars rebuilds a colour filter from the shared brightness and contrast fields, so moving one
 * keeps the other's value. The filter only changes how the ImageView draws. Pressing done renders
 * the view itself into a new bitmap, writes it as a PNG under the external DCIM folder and returns
 * its absolute path in the "changedImageFilePath" result extra, while the back icon leaves without
 * setting a result.
 */
package charity.givo.com.givo_charity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import charity.givo.com.givo_charity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SetBrightness extends Activity implements View.OnClickListener{

    SeekBar seekBar,seekbar_contrast;
    ImageView backIcon,imageEdit;
    TextView headerText,doneBtn;
    private Uri uri;
    ProgressDialog progressDialog;

    int progressValue=0;
    ColorFilter colorFilter;
    ColorMatrix colorMatrix;
    String changedImageFilePath="";

    Bitmap imgbitmap;
    final int PIC_CROP = 1;
    /**
     * Contrast is copied raw from the contrast bar's progress, unlike brightness, which is an
     * offset from its bar's centre.
     */
    int contrast=0,
            brightness=0;//亮度


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_current_image);


        seekBar=(SeekBar)findViewById(R.id.seekBar);
        seekbar_contrast=(SeekBar)findViewById(R.id.seekBarContrast);
        headerText=(TextView)findViewById(R.id.headerText);
        headerText.setText("Edit Photo");
        doneBtn=(TextView)findViewById(R.id.doneBtn);
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setOnClickListener(this);
        imageEdit=(ImageView) findViewById(R.id.imageEdit);
        // A max of 511 is what the brightness listener's offset expects; the contrast bar's max is
        // not set here.
        seekBar.setMax(511);
        backIcon=(ImageView)findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);


        // Requires the "filepath" extra: getStringExtra returns null when it is absent, and
        // length() would then throw. With an empty path imgbitmap stays null and both listeners
        // skip the filter.
        if (getIntent().getStringExtra("filepath").length() > 0) {

            imgbitmap=Utils.resizeBitmap(getIntent().getStringExtra("filepath"));
            imageEdit.setImageBitmap(imgbitmap);


        }

        // Registered before setProgress(50) below, so that call reaches this listener and applies
        // the starting filter.
        seekbar_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(imgbitmap != null)
                {
                    Utils.write("======SeekBarProgressContrast"+seekbar_contrast.getProgress());
                    contrast=progress;
                    // Both fields are passed so the value last chosen on the other bar is kept;
                    // the last two arguments are fixed at 0.
                    imageEdit.setColorFilter(ColorFilterGeneratorNew.adjustColor(brightness, contrast, 0, 0));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress starts at 0, so moving it to 50 counts as a change and fires onProgressChanged
        // while brightness is still 0.
        seekbar_contrast.setProgress(50);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(imgbitmap != null) {

                    Utils.write("======SeekBarProgress"+seekBar.getProgress());
                    // progress 0..511 is centred on 255, giving brightness -255..256
                    brightness=seekBar.getProgress()-255;
                    // For example, progress 300 gives brightness 45, which is sent together with
                    // the current contrast.
                    imageEdit.setColorFilter(ColorFilterGeneratorNew.adjustColor(brightness, contrast, 0, 0));
                }
                else
                {
                    Utils.write("=====ElseSetBitmAP");
                }
                Utils.write("======ProgressValue"+seekBar.getProgress()+"---"+(seekBar.getProgress()-257));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Centring the bar makes brightness start at 0, and the change fires the listener so the
        // starting filter is drawn.
        seekBar.setProgress(255);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.doneBtn:
                try {
                    // Captures what the ImageView draws, so the saved file carries the colour
                    // filter and has the view's pixel size rather than the source bitmap's.
                    Bitmap bitmap = loadBitmapFromView(imageEdit);
                    Utils.write("======BITMAP"+bitmap);
                    File file = null;
                    File dir = new File(Environment.getExternalStorageDirectory()+"/DCIM/");
                    // The mkdir result is ignored; if the folder cannot be written, opening the
                    // stream fails and the IOException branch below runs.
                    dir.mkdir();

                    // The millisecond timestamp gives each save a distinct name unless two saves
                    // fall in the same millisecond.
                    file = new File(dir, "Donova4charityPost"+(new Date().getTime())+".png");
                    FileOutputStream fOut = null;
                    try
                    {
                        fOut = new FileOutputStream(file);
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                            throw new IOException("The PNG was not written: " + file);
                        }
                        fOut.flush();
                        fOut.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        Utils.showCustomToastInCenter(SetBrightness.this, "The image could not be saved.");
                        // Leaves the switch, so the activity stays open and no result is set.
                        break;
                    }

                    changedImageFilePath = file.getAbsolutePath();
                    Utils.write("========FOSFILEPATH"+file.getAbsolutePath());
                    Intent i = new Intent();
                    i.putExtra("changedImageFilePath", changedImageFilePath);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.backIcon:
                onBackPressed();
                break;
        }

    }
    /**
     * Draws the view at its current size into a fresh ARGB_8888 bitmap; the layout call reuses the
     * view's own bounds so drawing happens at that position and size.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }
}
