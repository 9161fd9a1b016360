/*
 * Read-only text block: a padded label sits in a vertically scrolling view that fills this frame,
 * and a two-pixel outline is drawn on top. Both result methods do nothing, so it adds nothing to
 * form results.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.HashMap;

class FormScrollableLabel extends FrameLayout implements FormItem {

	private Paint	mPaint;

	public FormScrollableLabel(Context context, String text) {
		super(context);
		this.setBackgroundColor(MenuLayout.attrBackgroundColorFormScrollableLabel);
		mPaint = new Paint();

		final ScrollView scroll = new ScrollView(context);
		scroll.setVerticalScrollBarEnabled(true);
		scroll.setHorizontalScrollBarEnabled(false);

		final FormLabelView label = new FormLabelView(context, text, 0);
		label.setPadding(10, 5, 10, 5);

		scroll.addView(label, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		this.addView(scroll, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Paint settings are reapplied on each draw. A 2-pixel stroke is centred on a rectangle
		// inset by 1, so it covers pixels 0 to 2 on the left and reaches the full width on the
		// right, staying inside the view.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(MenuLayout.attrBorderColorFormScrollableLabel);
		canvas.drawRect(1, 1, getWidth() - 1, this.getHeight() - 1, mPaint);
	}

	// INTERFACE:

	@Override
	public void setResult(HashMap<String, String> resultMap) {
		// NOT USED.
	}

	@Override
	public void setResultKey(String key) {
		// NOT USED.
	}

}
