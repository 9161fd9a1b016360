/*
 * Custom-drawn button that centres its text in a shared static TextFont inside a black border and
 * fills the rest with a background colour. Touch down switches the fill to the clicked colour, and
 * up, cancel or outside switches it back. setTextFont must be called before any button is measured
 * or drawn, because onMeasure and onDraw read sTextFont. The FormItem result methods have empty
 * bodies.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

class FormButton extends View implements FormItem {

	private static TextFont sTextFont;
	/**
	 * Space on each side of the text, converted through FormLayout.dpi.
	 */
	private static final int attrTextWidthPadding = FormLayout.dpi(20);
	private static final int attrTextHeightPadding = FormLayout.dpi(15);
	private static final int attrBorderColor = Color.BLACK;

	private String mText;
	private final Paint mBorderPaint;
	private int mBckColor;
	
	public FormButton(Context context, String text, View.OnClickListener listener) {
		super(context);
		mText = text;
		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(attrBorderColor);
		mBckColor = MenuLayout.attrBackgroundColorFormButton;
		setClickable(true);
		setOnClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		// With EXACTLY the given size is kept; with AT_MOST the text width is capped by the limit
		// less the view padding; with UNSPECIFIED the text width is used. The view padding is
		// added to the last two only.
		if (wMode!=MeasureSpec.EXACTLY) {
			// For example, with text width 100 and the 20 padding each side, UNSPECIFIED gives
			// 140. AT_MOST 120 with view padding 5 each side gives min(140, 110) = 110, then 120
			// after adding the view padding.
			if (wMode==MeasureSpec.UNSPECIFIED)
				w = sTextFont.getStringWidth(mText) + attrTextWidthPadding * 2; 
			else
				w = Math.min(sTextFont.getStringWidth(mText) + attrTextWidthPadding * 2, w - getPaddingLeft() - getPaddingRight());
			w += getPaddingLeft() + getPaddingRight();
		}
		
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		// Height follows the same rule as width, using the font height and attrTextHeightPadding.
		if (hMode!=MeasureSpec.EXACTLY) {
			if (hMode==MeasureSpec.UNSPECIFIED)
				h = sTextFont.getHeight() + attrTextHeightPadding * 2;
			else
				h = Math.min(sTextFont.getHeight() + attrTextHeightPadding * 2, h - getPaddingBottom() - getPaddingTop());
			h += getPaddingBottom() + getPaddingTop();
		}
		
		setMeasuredDimension(w,h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();

		// The border is drawn one pixel in from the right and bottom edges so the stroke stays
		// inside the view. The clip starts one pixel inside the border and its right and bottom
		// bounds are exclusive, so drawColor fills only the interior and the border stays visible.
		canvas.drawRect(left, top, getWidth()-right-1, getHeight()-bottom-1, mBorderPaint);
		canvas.clipRect(left+1, top+1, getWidth()-right-1, getHeight()-bottom-1);
		canvas.drawColor(mBckColor);

		sTextFont.drawString(canvas, mText, getWidth() / 2, top + attrTextHeightPadding, Paint.Align.CENTER);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each branch still passes the event to super, so the click listener fires as usual. Move
		// events keep the current colour.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			mBckColor = MenuLayout.attrClickedColorFormButton;
			invalidate();
			return super.onTouchEvent(event);
		}
		else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_OUTSIDE) {
			mBckColor = MenuLayout.attrBackgroundColorFormButton;
			invalidate();
			return super.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Static, so one font is shared by every FormButton.
	 */
	public static void setTextFont(TextFont tf) {
		sTextFont = tf;
	}

	@Override
	public void setResult(HashMap<String, String> value) {
	}

	@Override
	public void setResultKey(String key) {
	}
}
