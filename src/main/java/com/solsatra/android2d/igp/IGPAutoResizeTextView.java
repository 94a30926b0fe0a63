package com.solsatra.android2d.igp;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, one pixel at a time down to minTextSize, until the text
 * fits the view's inner width and height. The size it started with is the upper bound and comes
 * back for shorter text.
 */
public class IGPAutoResizeTextView extends TextView {
    private float maxTextSize;
    private float minTextSize = 8.0f;

    public IGPAutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public IGPAutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            resizeText(w, h);
    }

    /** Nothing is done before the first layout, while the size is still 0. */
    public void resizeText(int width, int height) {
        int innerWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int innerHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (innerWidth <= 0 || innerHeight <= 0 || text == null || text.length() == 0 || maxTextSize <= 0)
            return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize && textHeight(text, paint, innerWidth, size) > innerHeight)
            size -= 1.0f;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getHeight();
    }
}
