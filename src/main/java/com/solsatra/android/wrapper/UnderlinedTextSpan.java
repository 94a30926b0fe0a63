/*
 * Replaces the normal drawing of a span's text with the text plus a solid bar of the given color
 * beneath it. getSize records the paint's text size and the measured width in fields, and draw
 * reuses both, so draw depends on the layout having called getSize for the same text first.
 */
package com.solsatra.android.wrapper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class UnderlinedTextSpan extends ReplacementSpan 
{
	int color=Color.BLACK;
	int textWidth;
	float textSize;
	
	public UnderlinedTextSpan(int color)
	{
		this.color=color;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
	                            float x, int top, int y, int bottom, Paint paint) 
	{
		Paint barPaint = new Paint();
        barPaint.setColor(color);
        // Applies the size recorded by getSize, so the text is drawn at the size it was measured
        // with.
        paint.setTextSize(textSize);
        
        canvas.drawText(text.subSequence(start, end).toString(), x, y, paint);
        // The bar is 2 px high under the text, its top halfway down the descent: descent 5 puts it
        // 2.5 px below the baseline.
        canvas.drawRect(x, y + paint.descent() / 2, x + textWidth, y + paint.descent() / 2 + 2, barPaint);
	}
	@Override
	public int getSize (Paint paint, CharSequence text, int start, int end,Paint.FontMetricsInt fm) 
	{
		textSize=paint.getTextSize();
		
		// Truncated to int, and the underline bar in draw spans exactly this width.
		textWidth = (int) paint.measureText(text, start, end);
		
		return textWidth;
	}
}
