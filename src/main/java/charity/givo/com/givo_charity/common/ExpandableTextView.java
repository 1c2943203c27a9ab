/*
 * Cuts the view's text to a given number of lines after layout and ends it with a clickable "[Read
 * Full Story]" that reports the item position to a ReadFullStoryInterface. In every version of the
 * text, a leading part as long as the hour string is bold. makeExpandable stores the text, line
 * limit and prefix, then waits for the next pre-draw pass, when the line count is known, to choose
 * full or cut text. showLess builds the cut version, and showMore builds the full text with a
 * "less" link that leads back to showLess.
 */
package charity.givo.com.givo_charity.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * This class can help to make a TextView expandable (See more): the text is
 * cut to the number of lines of the view and ends in a clickable link.
 */
public class ExpandableTextView extends TextView {
    private String mFullText;
    private int mMaxLines;
    Context mContext;
    private static final String TAG = ExpandableTextView.class
            .getSimpleName();
    private static final String MORE = "[Read Full Story]";
    private static final String LESS = "less";
    private static final String ELLIPSIZE = "... ";
    /**
     * Only its length is used: the bold span covers that many leading characters. It must not be
     * longer than the text, or setSpan throws IndexOutOfBoundsException.
     */
    private String mHourString;
    /**
     * Set only by the four-argument makeExpandable. When it is null, the link click does nothing.
     */
    ReadFullStoryInterface mReadFullStoryInterface;
    int mPosition;


    /**
     * Each constructor only passes its arguments to TextView and keeps the context.
     */
    public ExpandableTextView(Context context) {
        super(context);
        mContext = context;
    }

    public ExpandableTextView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ExpandableTextView(Context context, final AttributeSet attrs,
                              final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @TargetApi(21)
    public ExpandableTextView(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Adjust text lines dynamically.
     *
     * @param lines
     */
    public void makeExpandable(int lines, String hourString, ReadFullStoryInterface readFullStoryInterface, int position) {
        // Uses the text already in the view as the full text, so setText must come before this
        // call.
        mPosition = position;
        mReadFullStoryInterface = readFullStoryInterface;
        makeExpandable(getText().toString(), lines, hourString);
    }

    /**
     * The line count is measured on the text the view currently shows, not on fullText, so the two
     * should match.
     */
    public void makeExpandable(final String fullText, final int maxLines, String hourString) {
        mFullText = fullText;
        mMaxLines = maxLines;
        mHourString = hourString;


        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run once. Otherwise the setText calls below
                // would start a new pre-draw and rebuild the text on every frame.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Text that fits is shown whole with only the bold prefix and no link.
                if (getLineCount() <= mMaxLines) {

                    SpannableStringBuilder builder = new SpannableStringBuilder(mFullText);
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    builder.setSpan(span, 0, mHourString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    setText(builder);

                } else {

                    // Without LinkMovementMethod, taps would not reach the ClickableSpan added in
                    // showLess.
                    setMovementMethod(LinkMovementMethod.getInstance());
                    showLess();
                }
                // Returning false cancels this draw pass, so the view is drawn again with the new
                // text.
                return false;
            }
        });

    }


    private void showLess() {

        // getLayout is null before layout. In that case, or when the text now fits, the full text
        // is shown with the bold prefix.
        if (getLayout() != null && getLineCount() > mMaxLines) {
            // Cuts at the end of the last allowed line and leaves room for the suffix. For
            // example, with a line end of 120, ELLIPSIZE of 4 characters and MORE of 17, the text
            // keeps 120 - 22 = 98 characters before "... [Read Full Story]". A line end below 22
            // keeps none.
            final int lineEndIndex = getLayout().getLineEnd(mMaxLines - 1);
            String text = mFullText.substring(0, Math.max(0, lineEndIndex
                    - (ELLIPSIZE.length() + MORE.length() + 1)))
                    + ELLIPSIZE + MORE;
            SpannableStringBuilder builder = new SpannableStringBuilder(text);

            StyleSpan span = new StyleSpan(Typeface.BOLD);
            builder.setSpan(span, 0, mHourString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);


            // The link covers only the trailing "[Read Full Story]", from text.length() - 17 to
            // the end, so the ellipsis and body text are not tappable.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Utils.write("====onClick---0");
                    if (mReadFullStoryInterface != null) {
                        mReadFullStoryInterface.clickReadFullStory(mPosition);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link black with no underline, replacing the default link style.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#000000"));
                }
            }, text.length() - MORE.length(), text.length(), 0);


            setText(builder, BufferType.SPANNABLE);

        } else

        {

            SpannableStringBuilder builder = new SpannableStringBuilder(mFullText);
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            builder.setSpan(span, 0, mHourString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            setText(builder);

        }


    }


    /**
     * Appends "less" directly after the full text and makes it a grey, underlined link that calls
     * showLess. The separate ForegroundColorSpan keeps that grey.
     */
    private void showMore() {
        SpannableStringBuilder builder = new SpannableStringBuilder(mFullText
                + LESS);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        builder.setSpan(span, 0, mHourString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLess();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#595959"));
            }
        }, builder.length() - LESS.length(), builder.length(), 0);

        builder.setSpan(
                new ForegroundColorSpan(Color.parseColor("#595959")),
                builder.length() - LESS.length(), builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder, BufferType.SPANNABLE);
    }

}
