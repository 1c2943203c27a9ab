package charity.givo.com.givo_charity.common;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour-matrix filters for the photo editor.
 */
public class ColorFilterGeneratorNew {

    /**
     * brightness: added to each colour channel (-255..255, 0 leaves it).
     * contrast: 0..100 around 50, which leaves it (SetBrightness starts its seek bar there);
     * 0 gives flat grey, 100 doubles the contrast.
     * saturation: -100..100 percent change, 0 leaves it; -100 gives grey.
     * hue: rotation in degrees, 0 leaves it.
     */
    public static ColorFilter adjustColor(int brightness, int contrast, int saturation, int hue) {
        // Example: contrast 50 gives scale 1 and translate = brightness. Contrast 100 gives scale
        // 2 and translate -127.5, so 127.5 stays fixed. Contrast 0 gives scale 0 and translate
        // 127.5, which is flat grey.
        float scale = contrast / 50f;
        float translate = (1f - scale) * 127.5f + brightness;
        ColorMatrix cm = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        if (saturation != 0) {
            ColorMatrix sat = new ColorMatrix();
            // -100 gives 0 (grey) and 100 gives 2. Anything below -100 is clamped to 0.
            sat.setSaturation(Math.max(0f, 1f + saturation / 100f));
            // postConcat applies saturation, and then hue, after brightness and contrast.
            cm.postConcat(sat);
        }
        if (hue != 0) {
            cm.postConcat(hueMatrix(hue));
        }
        return new ColorMatrixColorFilter(cm);
    }

    // Rotates the hue around the grey axis, keeping luminance.
    private static ColorMatrix hueMatrix(float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // With these weights every row sums to 1, so grey stays grey. At 0 degrees the matrix is
        // the identity.
        float lumR = 0.213f, lumG = 0.715f, lumB = 0.072f;
        return new ColorMatrix(new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
    }
}
