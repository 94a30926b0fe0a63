/*
 * A TextView that draws its own text as a marquee when the text is wider than the view, and as a
 * single aligned line otherwise. Two TextScroller instances each hold a scroll offset. While
 * scrolling, onDraw lets both draw and advance and then invalidates, so the view redraws every
 * frame. The first scroller starts paused at one view width; once its offset passes the text
 * length it enables the second, which trails in from offset 0. The real width and margin are known
 * only at the first onDraw, which recomputes the positions set in init, and SavedState carries the
 * scrolling flag and one offset.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class IGPTextViewScroller extends TextView {
    /**
     * Pixel width of the text measured with the view's paint; scrolling starts only when it
     * exceeds viewWidth.
     */
    private float textLength = 0f;
    /**
     * The view width minus m_iMargin, or the display width before layout.
     */
    private float viewWidth = 0f;
    public boolean isStarting = false;
    private Paint paint = null;
    private String text = "";
    /**
     * True until the first onDraw recomputes widths and positions from the laid-out view.
     */
    private boolean first = true;

    /**
     * Pixels added to the scroll offset on each drawn frame.
     */
    private int m_iScrollSpeed = 1;
    /**
     * Milliseconds a scroller holds at the one-view-width pause point.
     */
    private long m_iDelayTime = 3000L;
    private boolean m_bScrollLTR = true;
    /**
     * A sixth of the right layout margin, set on the first draw; it is subtracted from the width
     * and used as the left x for static text.
     */
    private float m_iMargin = 0;

    TextScroller textScroller1 = null;
    TextScroller textScroller2 = null;
    private float densityMultiplier = 1.0f;

    /**
     * Holds the scrolling flag and the offset of the first enabled scroller across instance-state
     * saves.
     */
    public static class SavedState extends View.BaseSavedState {
        public float savedScrollOffset = 0.0f;
        public boolean savedIsStarting = false;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // Written as a one-element boolean array and then a float; the parcel constructor must
            // read them back in this order.
            out.writeBooleanArray(new boolean[] {this.savedIsStarting});
            out.writeFloat(this.savedScrollOffset);
        }

        private SavedState(Parcel in) {
            super(in);
            boolean[] flags = new boolean[1];
            in.readBooleanArray(flags);
            this.savedIsStarting = flags[0];
            this.savedScrollOffset = in.readFloat();
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public IGPTextViewScroller(Context c) {
        super(c);
        init(c);
    }

    public IGPTextViewScroller(Context c, AttributeSet a) {
        super(c, a);
        init(c);
    }

    public IGPTextViewScroller(Context c, AttributeSet as, int i) {
        super(c, as, i);
        init(c);
    }

    private void drawText(Canvas canvas, float xOffset, float yOffset) {
        canvas.drawText(text, xOffset, yOffset, paint);
    }

    public void init(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Resources rc = c.getResources();
        DisplayMetrics dm = rc.getDisplayMetrics();

        densityMultiplier =  dm.density;
        // getPaint returns the TextView's own paint, so the white colour and text measurements
        // apply to it.
        paint = getPaint();
        paint.setARGB(255, 255, 255, 255);

        text = getText().toString();

        textLength = paint.measureText(text);
        // Before layout getWidth is 0 and m_iMargin is still 0, so the display width is used
        // instead.
        viewWidth = getWidth() - m_iMargin;

        if (viewWidth == 0 && wm != null) {
            viewWidth = wm.getDefaultDisplay().getWidth() - m_iMargin;
        }

        if (textLength > viewWidth)
            isStarting = true;

        // Baseline one text size below the top padding, shared by both scrollers.
        float baselineY = getTextSize() + getPaddingTop();

        textScroller1 = new TextScroller();
        textScroller1.configure(m_bScrollLTR? 0 : viewWidth, viewWidth, baselineY, true);

        // Scroller 2 starts disabled at offset 0 and is enabled only by activateBoth.
        textScroller2 = new TextScroller();
        textScroller2.configure(0, m_bScrollLTR ? 0 : viewWidth, baselineY, false);
    }

    @Override
    public void onDraw(Canvas c) {

        if (first) {
            // The layout params must be MarginLayoutParams or this cast throws. Integer division
            // applies, so a right margin of 20 gives m_iMargin 3.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int margin = lp.rightMargin;
            m_iMargin = margin/6;
            viewWidth = getWidth() - m_iMargin;

            // Scroller 1 is placed at offset viewWidth, inside the pause window, so scrolling
            // starts with a hold of m_iDelayTime.
            textScroller1.startX = m_bScrollLTR ? 0 : viewWidth;
            textScroller1.scrollOffset = viewWidth;

            textScroller2.startX = m_bScrollLTR ? 0 : viewWidth;
            textScroller2.scrollOffset = 0;

            if (textLength > viewWidth)
                isStarting = true;
            else
                isStarting = false;

            first = false;
        }

        // Left-to-right drawing anchors the text's right edge at x, so offset viewWidth puts the
        // end of the text at the view's right edge.
        paint.setTextAlign(m_bScrollLTR ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // super.onDraw is never called, so only this drawing appears.
        if (!isStarting){
            textScroller1.drawStatic(c, m_iMargin);
        } else {
            textScroller1.drawScrolling(c);
            textScroller2.drawScrolling(c);
            // Invalidating inside onDraw requests the next frame, and that next frame is what
            // advances the offsets.
            invalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        // The offset goes to the first enabled scroller, the same one onSaveInstanceState read; if
        // neither is enabled, the offset is dropped.
        if (textScroller1 != null && textScroller1.enabled == true)  {
            textScroller1.scrollOffset = myState.savedScrollOffset;
        } else {
            if (textScroller2 != null && textScroller2.enabled == true) {
                textScroller2.scrollOffset = myState.savedScrollOffset;
            }
        }

        isStarting = myState.savedIsStarting;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        if (textScroller1 != null && textScroller1.enabled == true)  {
            ss.savedScrollOffset = textScroller1.scrollOffset;
        } else {
            if (textScroller2 != null && textScroller2.enabled == true) {
                ss.savedScrollOffset = textScroller2.scrollOffset;
            }
        }

        ss.savedIsStarting = isStarting;

        return ss;
    }

    public void setDelayTime(long time) {
        m_iDelayTime = time;
    }

    /**
     * Offsets and alignment switch direction at once, but start positions are recomputed only on
     * the first draw, in setText or on a reset.
     */
    public void setScrollLeftToRight(boolean bScrollLTR) {
        m_bScrollLTR = bScrollLTR;
    }

    public void setScrollSpeed(int scrollSpeed) {
        m_iScrollSpeed = scrollSpeed;
    }

    /**
     * Needs init to have run, since it measures with paint. activateBoth followed by reset leaves
     * scroller 1 enabled at the pause point and scroller 2 disabled at 0.
     */
    public void setText(String text) {
        this.text = text;
        textLength = paint.measureText(text);
        isStarting = textLength > viewWidth;

        textScroller1.startX = m_bScrollLTR ? 0 : viewWidth;
        textScroller1.scrollOffset = viewWidth;
        textScroller1.baselineY = getTextSize() + getPaddingTop();
        textScroller1.activateBoth();
        textScroller2.reset();

        invalidate();
    }

    /**
     * Forces scrolling even for text that fits, but only enabled scrollers draw anything.
     */
    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    /**
     * One drawn copy of the text with its own offset, start x and pause timer; it reads the outer
     * text, paint, widths and speed.
     */
    private class TextScroller {
        private float scrollOffset = 0.0f;
        private float baselineY = 0.0f;
        private float startX = 0.0f;
        private boolean enabled = false;
        private long pauseStartTime = 0;

        /**
         * Disables this copy and returns it to offset 0 at the start x for the current direction,
         * keeping its baseline.
         */
        void reset() {
            enabled = false;
            configure(0, m_bScrollLTR ? 0 : viewWidth, baselineY, enabled);
        }

        void configure(float scrollOffset, float startX, float baselineY, boolean enabled) {
            this.scrollOffset = scrollOffset;
            this.startX = startX;
            this.baselineY = baselineY;
            this.enabled = enabled;
            pauseStartTime = 0L;
        }

        void drawScrolling(Canvas canvas) {
            if (!enabled)
                return;

            float xOffset = (m_bScrollLTR ? scrollOffset : -scrollOffset);
            drawText(canvas, startX + xOffset, baselineY);

            // Extra run-out distance for left-to-right scrolling: viewWidth 600 at density 2 gives
            // 100 pixels.
            float fRight = m_bScrollLTR ? viewWidth/(densityMultiplier * 3) : 0.0f;
            // pause for the delay time once the text has scrolled one view width
            if (scrollOffset >= viewWidth - m_iScrollSpeed && scrollOffset <= viewWidth + m_iScrollSpeed) {
                // The window spans one speed step on each side of viewWidth, so per-frame steps
                // cannot jump over it; viewWidth 600 with speed 1 gives 599 to 601. While first is
                // true the timer keeps restarting.
                long currentTime = System.currentTimeMillis();
                if (pauseStartTime == 0l || first == true) {
                    pauseStartTime = currentTime;
                } else {
                    if ((currentTime - pauseStartTime) > m_iDelayTime) {
                        pauseStartTime = 0L;
                        // The jump of speed plus 5 leaves the window, so the hold does not repeat
                        // on this pass; with speed 1, an offset of 600 becomes 606.
                        scrollOffset += m_iScrollSpeed + 5;
                    }
                }
            } else {
                // Beyond the text length, one view width and the run-out, the copy has left the
                // view and is reset to disabled at 0.
                if (scrollOffset > textLength + viewWidth + fRight) {
                    this.reset();
                } else {
                    if (m_bScrollLTR) {
                        // Once this copy passes the text length plus run-out, the other copy is
                        // enabled to enter behind it; repeat calls only re-set flags that are
                        // already on.
                        if (scrollOffset > textLength + fRight) {
                            activateBoth();
                        }
                    }
                    else {
                        // Right-to-left scrolling uses a quarter view width as the gap instead.
                        if (scrollOffset > (textLength + viewWidth/4.0f)) {
                            activateBoth();
                        }
                    }

                    scrollOffset += m_iScrollSpeed;
                }
            }

        }

        void drawStatic(Canvas canvas, float Margin) {
            // Static text is right-aligned at viewWidth for left-to-right and left-aligned at the
            // margin otherwise, matching the alignment set in onDraw.
            canvas.drawText(text, m_bScrollLTR ? viewWidth : Margin, baselineY, paint);
        }

        void activateBoth() {
            if (!textScroller1.enabled)
                textScroller1.enabled = true;

            if (!textScroller2.enabled)
                textScroller2.enabled = true;
        }
    }
}
