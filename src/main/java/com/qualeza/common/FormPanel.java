/*
 * Bordered container for form items. It paints a background and a one-pixel outline, and passes
 * result collection and enable state down to its direct children that are form items, so nested
 * panels pass both down level by level.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.HashMap;

class FormPanel extends RelativeLayout implements FormItem {

	private final Paint	mBorderPaint;
	private final RectF	mBorderRect;

	public FormPanel(Context context) {
		super(context);
		this.setBackgroundColor(MenuLayout.attrBackgroundColorFormPanel);

		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(MenuLayout.attrattrBorderColorFormPanel);
		mBorderRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The right and bottom edges sit one pixel inside the size, so on a 100x40 panel the
		// outline runs to 99,39 and stays on screen.
		mBorderRect.set(0, 0, this.getWidth() - 1, this.getHeight() - 1);

		canvas.drawRect(mBorderRect, mBorderPaint);
	}

	// INTERFACE:

	@Override
	public void setResultKey(String key) {
		// NOT USED.
	}

	@Override
	public void setResult(HashMap<String, String> resultMap) {
		// Only direct children are visited, and the panel adds no entry of its own. Children that
		// are not form items, such as plain views, are skipped.
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof FormItem) {
				final FormItem item = (FormItem) this.getChildAt(i);
				item.setResult(resultMap);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The panel's own state changes first, then each direct form-item child gets the same
		// value.
		super.setEnabled(enabled);
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof FormItem) {
				final FormItem item = (FormItem) this.getChildAt(i);
				item.setEnabled(enabled);
			}
		}
	}

}
