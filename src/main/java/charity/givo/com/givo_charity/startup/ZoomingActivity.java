/*
 * Shows the image file named by the filepath extra in a zoomable TouchImageView, loading it
 * through Utils.resizeBitmap. A static helper trims a bitmap to the smallest rectangle holding
 * every pixel whose value is not Color.TRANSPARENT. It finds that rectangle by scanning columns
 * from the left and right, then rows from the top and bottom, stopping each scan at the first such
 * pixel.
 */
package charity.givo.com.givo_charity.startup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import charity.givo.com.givo_charity.R;
import charity.givo.com.givo_charity.common.TouchImageView;
import charity.givo.com.givo_charity.common.Utils;

public class ZoomingActivity extends Activity {
    TouchImageView touchImageView;
    String filepath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinchzoom);

        touchImageView = (TouchImageView)findViewById(R.id.touchImageView);
        // The caller must set this extra; it is passed unchanged to resizeBitmap.
        filepath=getIntent().getStringExtra("filepath");
        touchImageView.setImageBitmap(Utils.resizeBitmap(filepath));
    }


    // Crops away the fully transparent border around the image.
    public static Bitmap TrimBitmap(Bitmap bmp)
    {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        int startWidth = -1;
        int x;
        // The outer condition stops the scan once a column holds a non-transparent pixel; the
        // inner break only ends that column's row loop.
        for(x=0; x<imgWidth && startWidth==-1; x++)
        {
            for(int y=0; y<imgHeight; y++)
            {
                if(bmp.getPixel(x, y) != Color.TRANSPARENT)
                {
                    startWidth=x;
                    break;
                }
            }
        }

        int endWidth = -1;
        for(x=imgWidth-1; x>=0 && endWidth==-1; x--)
        {
            for(int y=0; y<imgHeight; y++)
            {
                if(bmp.getPixel(x, y) != Color.TRANSPARENT)
                {
                    endWidth=x;
                    break;
                }
            }
        }

        int startHeight = -1;
        int y;
        for(y=0; y<imgHeight && startHeight==-1; y++)
        {
            for(x=0; x<imgWidth; x++)
            {
                if(bmp.getPixel(x, y) != Color.TRANSPARENT)
                {
                    startHeight=y;
                    break;
                }
            }
        }

        int endHeight = -1;
        for(y=imgHeight-1; y>=0 && endHeight==-1; y--)
        {
            for(x=0; x<imgWidth; x++)
            {
                if(bmp.getPixel(x, y) != Color.TRANSPARENT)
                {
                    endHeight=y;
                    break;
                }
            }
        }

        // A fully transparent image has nothing to keep and is returned as it is.
        if (startWidth == -1) {
            // If no column holds such a pixel, no row does either, so all four bounds are still
            // -1.
            return bmp;
        }
        // Bounds are inclusive, hence the +1: non-transparent pixels only in columns 2 to 5 and
        // rows 3 to 4 give a 4 by 2 bitmap starting at (2, 3).
        return Bitmap.createBitmap(bmp, startWidth, startHeight, endWidth-startWidth+1, endHeight-startHeight+1);
    }
}
