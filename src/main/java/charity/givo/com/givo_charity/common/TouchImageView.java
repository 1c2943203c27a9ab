/*
 * Keeps its own Matrix as the image matrix in MATRIX scale mode. fitImage resets that matrix to a
 * centred fit, and sets saveScale to 1, whenever a bitmap is set or the view's size changes. A
 * pinch scales the matrix around the pinch point, and a one-finger drag moves it. After every
 * change, fixTranslation measures the image's on-screen bounds and moves it back into place along
 * each axis through fixOffset.
 */
package charity.givo.com.givo_charity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view, zooms it with a pinch (1x to 4x of the fitted size)
 * and pans it with a drag while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted size. The matrix's actual scale is the fit scale multiplied by
     * this value.
     */
    private float saveScale = 1f;
    /**
     * The last touch position, used to compute how far each drag moves.
     */
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX mode is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: with saveScale at 3.5 and a factor of 1.5, the result 5.25 is clamped
                // to 4. The factor applied then becomes 4/3.5≈1.143, so the matrix never goes past
                // the limits.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, saveScale * factor));
                factor = newScale / saveScale;
                saveScale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Scaling around the pinch point can pull an edge into view, so the position is
                // corrected afterwards.
                fixTranslation();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Each new bitmap is refitted, which resets the zoom.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When the bitmap is set before layout, the width is still 0 and fitImage returns early,
        // so the first fit happens here.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector receives every event first, so isInProgress is up to date for the move
        // check below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only with one finger and no pinch in progress. last is still
                // updated either way, so the next drag starts without a jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue the drag from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Scales the image to fit the view and centres it, resetting the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 1000x800 view and a 2000x1000 image give min(0.5, 0.8)=0.5. The image becomes
        // 1000x500 and is moved down by (800−500)/2=150.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2f,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2f);
        saveScale = 1f;
        setImageMatrix(matrix);
    }

    /**
     * Keeps the image centred along a side where it is smaller than the view, and its edges
     * outside the view along a side where it is larger.
     */
    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the image's own bounds through the matrix to get where it currently sits on screen.
        matrix.mapRect(rect);
        matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private float fixOffset(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            // Example: in a 1000-wide view, an image spanning 100..700 is 600 wide. The offset is
            // (1000−600)/2−100=100, which moves it to 200..800.
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            // The image is wider than the view but its start edge is inside it. Example: a start
            // of 50 gives −50, which closes the gap.
            return -start;
        }
        if (end < viewSize) {
            // The end edge is inside the view. Example: an end of 950 in a 1000 view gives +50.
            return viewSize - end;
        }
        return 0;
    }
}
