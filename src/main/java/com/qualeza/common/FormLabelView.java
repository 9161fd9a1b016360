package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashMap;

class FormLabelView extends View implements FormItem {
	
	/** The text that will be drawn. */
	private String mText;
	/** The wrap width of the text. */
	private int mWrapWidth;
	/** The text font to draw the text. */
	private static TextFont sTextFont;

	/**
	 * Constructor that instantiates a label view and sets its attributes.
	 * 
	 * @param context
	 *            the context of the parent layout.
	 * @param string
	 *            the text to be drawn.
	 * @param wrap
	 *            the wrap width of the text.
	 */
	public FormLabelView(Context context, String string, int wrap) {
		// sTextFont is static and must be set before construction when wrap is 0, because the
		// width is measured from the string.
		super(context);
		mText = string;
		
		// If the wrap is 0, get the size of the text to set the wrap width
		if (wrap == 0)
			mWrapWidth = sTextFont.getStringWidth(string);
		else
			mWrapWidth = wrap;

		// Remove the background drawable that fills the rect
		setBackgroundDrawable(null);
	}

	/**
	 * Set the text of the label.
	 * 
	 * @param string
	 *            the text to be set.
	 */
	public void setText(String string) {
		mText = string;
		invalidate();
	}

	/**
	 * Measures the specified measure specification for this view.
	 * 
	 * @param widthMeasureSpec
	 *            the horizontal space passed from the parent.
	 * @param heightMeasureSpec
	 *            the vertical space passed from the parent.
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Define the default size of the view
		int wrapW;
		
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		if (wMode != MeasureSpec.EXACTLY) {
			// UNSPECIFIED means the label takes its natural wrap width plus horizontal padding.
			if (wMode == MeasureSpec.UNSPECIFIED) {
				w = mWrapWidth;
				wrapW = mWrapWidth;
				w += getPaddingLeft() + getPaddingRight();
			}
			else {
				// Min is a mandatory value, therefore min is used to take into account de padding
				wrapW = Math.min(mWrapWidth, w - getPaddingLeft() - getPaddingRight());
				// Under AT_MOST the text wraps at no more than the offered width less the padding,
				// and the width with the padding stays within the offered width.
				w = Math.min(mWrapWidth + getPaddingLeft() + getPaddingRight(), w);
			}
		}
		else
			wrapW = w - getPaddingLeft() - getPaddingRight();

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		if (hMode != MeasureSpec.EXACTLY) {
			// Height is computed from the chosen wrapW. The (short) cast means wrap widths above
			// 32767 do not keep their value.
			if (hMode == MeasureSpec.UNSPECIFIED) {
				// Get the height with the specific wrap width
				h = sTextFont.getWrappedStringHeight(mText, (short) wrapW);
				
				// Take into account the padding
				h += getPaddingBottom() + getPaddingTop();
			}
			else
				// Height depending on the minimum value of the parent view and
				// the current view
				h = Math.min(sTextFont.getWrappedStringHeight(mText, (short) wrapW) + getPaddingBottom() + getPaddingTop(), h);
		}
		
		setMeasuredDimension(w, h);
	}

	/**
	 * Draws the label.
	 * 
	 * @param canvas
	 *            the canvas object to draw onto.
	 * @see android.view.View#onDraw(Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getPaddingRight();
		// The draw width is the current width minus padding, which may differ from the wrapW used
		// when measuring.
		int top = getPaddingTop();
		
		// Draw the text with wrap
		sTextFont.drawStringWordWrapped(canvas, mText, left, top, getWidth() - left - right);
	}

	/**
	 * Sets the TextFont to be used for drawing the text.
	 * 
	 * @param textFont
	 *            the {@link TextFont} used to draw the text.
	 */
	public static void setTextFont(TextFont textFont) {
		sTextFont = textFont;
	}

	/**
	 * Labels add nothing to the result map.
	 */
	@Override
	public void setResult(HashMap<String, String> resultMap) {
		/* Do nothing as label explicitly disallow setting results */		
	}

	@Override
	public void setResultKey(String key) {
		/* Do nothing as label explicitly disallow this */
	}
}
