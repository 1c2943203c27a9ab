package charity.givo.com.givo_charity.startup;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps an amount typed as a decimal number of at most precision digits, scale of them after the
 * point (as a NUMBER(precision, scale) column holds it). An edit that would break this is dropped.
 */
public class NumberInputFilter implements InputFilter {
    private Pattern pattern;

    public NumberInputFilter(int precision, int scale) {
        // With precision 10 and scale 2 this is [0-9]{0,8}(\.[0-9]{0,2})?, so "12345678.99" passes
        // and "123456789" does not. An empty field matches.
        pattern = Pattern.compile("[0-9]{0," + (precision - scale) + "}(\\.[0-9]{0," + scale + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit; "" puts nothing in place of the typed text.
        return pattern.matcher(result).matches() ? null : "";
    }
}
