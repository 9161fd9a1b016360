/*
 * Draws text in a TrueType font loaded from assets by building an Android text layout for each
 * call and painting it on a canvas. The constructor lays out a one-line letter sample to derive
 * three values: the first-line descent, used as a vertical offset; the font height; and a
 * row-space value that the wrapped methods subtract from their line spacing. Every draw and
 * measure call rebuilds the shared layout field and reuses one paint. As a result, bold and
 * anti-alias flags set during a draw stay on the paint afterwards.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

//
// Class used to draw Vector Font -> TTF File
//
public class TextFontTTF {
	/**
	 * Negated first-line descent of the sample; draws add it to y, so text rises by that descent.
	 */
	private int offset_y = 0;
	private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * Sample layout height minus the first-line descent, returned by getHeight.
	 */
	private int mFontHeight = 0;

	/**
	 * First-line descent minus top padding; the wrapped layouts subtract it from their extra line
	 * spacing, pulling lines closer together.
	 */
	private int mRowSpaceHeight = 0;

	private int mCharSpacing = 2;
	/**
	 * Layout width for drawString; lines wider than this wrap.
	 */
	private static final int MAX_SCREEN_WIDTH = 480;
	private static final int LINES_DISTANCE = 1;

	private boolean bIsBold;
	private boolean bIsAntiAliasing;

	private Typeface mFont;

	/**
	 * Single paint shared by all calls; alignment, flag and bold changes made while drawing
	 * persist on it, except that drawString restores the alignment.
	 */
	private TextPaint mPaint;
	private DynamicLayout mLayout;

	// **************************************************************
	// ****************** CONSTRUCTOR *******************************
	// **************************************************************

	public TextFontTTF(Context cnt, String path, int size, int color, boolean bold, boolean antiAliasing) {
		bIsBold = bold;
		bIsAntiAliasing = antiAliasing;

		mFont = Typeface.createFromAsset(cnt.getAssets(), path);
		// Paint
		mPaint = new TextPaint();
		mPaint.setTypeface(mFont);
		mPaint.setTextSize(size);
		mPaint.setColor(color);

		// Width of the whole sample on one line, so the layout below holds a single line for
		// measuring.
		int width = (int) StaticLayout.getDesiredWidth(ALPHANUM, mPaint);

		mLayout = new DynamicLayout(ALPHANUM, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		offset_y = -mLayout.getLineDescent(0);

		// Height without the first line's descent.
		mFontHeight = mLayout.getHeight() - mLayout.getLineDescent(0);
		mRowSpaceHeight = mLayout.getLineDescent(0) - mLayout.getTopPadding();
	}

	// **************************************************************
	// ******************DRAW*****************************************
	// **************************************************************

	/**
	 * @param canvas the canvas to draw on
	 * @param str the string to draw
	 * @param x the X position
	 * @param y the Y position
	 * @param anchor horizontal alignment
	 */
	public void drawString(Canvas canvas, String str, int x, int y, Paint.Align anchor) {
		// The anchor is swapped into the paint for this draw and restored at the end.
		Paint.Align oldAnchor = mPaint.getTextAlign();
		mPaint.setTextAlign(anchor);

		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// setFlags replaces every paint flag, so it runs before fake bold is turned on; in the
		// reverse order it would clear bold.
		if (bIsAntiAliasing)
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		if (bIsBold)
			mPaint.setFakeBoldText(true);

		// The layout itself stays left-aligned; the horizontal anchor comes only from the paint
		// alignment.
		mLayout = new DynamicLayout(str, mPaint, MAX_SCREEN_WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

		// Example: a descent of 5 and y of 100 put the layout top at 95.
		canvas.translate(x, offset_y + y);
		mLayout.draw(canvas);
		canvas.restore();

		mPaint.setTextAlign(oldAnchor);
	}

	public void drawCenteredStringWordWrapped(Canvas canvas, CharSequence str, int x, int y, int wrapWidth, int wrapHeight, int line_spacing) {
		drawStringWordWrapped(canvas, str, x, y, wrapWidth, wrapHeight, line_spacing, Paint.Align.CENTER);
	}

	public void drawStringWordWrapped(Canvas canvas, String str, int x, int y, int wrapWidth) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		if (bIsAntiAliasing)
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		if (bIsBold)
			mPaint.setFakeBoldText(true);

		// The extra spacing here is just -mRowSpaceHeight, since the two LINES_DISTANCE terms
		// cancel; the width gets one extra pixel, so a line measuring wrapWidth + 1 still fits on
		// one row.
		mLayout = new DynamicLayout(str, mPaint, wrapWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, LINES_DISTANCE - mRowSpaceHeight - LINES_DISTANCE, false);

		canvas.translate(x, offset_y + y);
		mLayout.draw(canvas);
		canvas.restore();
	}

	public void drawStringWordWrapped(Canvas canvas, CharSequence str, int x, int y, int wrapWidth, int wrapHeight, int line_spacing, Paint.Align anchor) {
		Layout.Alignment align;
		// LEFT maps to normal, RIGHT to opposite, and CENTER or any other anchor to centered.
		switch (anchor) {
		case LEFT:
			align = Layout.Alignment.ALIGN_NORMAL;
			break;
		case RIGHT:
			align = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		default:
			align = Layout.Alignment.ALIGN_CENTER;
			break;
		}

		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		if (bIsAntiAliasing)
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		if (bIsBold)
			mPaint.setFakeBoldText(true);

		// Extra spacing is line_spacing minus the row space minus 1; for example, line_spacing 4
		// with a row space of 6 gives -3 px per line.
		mLayout = new DynamicLayout(str, mPaint, wrapWidth + 1, align, 1.0f, line_spacing - mRowSpaceHeight - LINES_DISTANCE, false);

		// vertically center the text block inside wrapHeight
		int dy = (wrapHeight - mLayout.getHeight() + offset_y) >> 1;
		// Example: wrapHeight 100, layout height 60 and offset_y -4 give dy = (100 - 60 - 4) >> 1
		// = 18. Only half the descent offset applies here, and a block taller than the box gives a
		// negative dy, raising it above y.
		canvas.translate(x, y + dy);

		mLayout.draw(canvas);
		canvas.restore();
	}

	// **************************************************************
	// ******************OTHERS**************************************
	// **************************************************************

	public int getCenteredStringWrappedTextHeight(String str, int wrapWidth, byte line_spacing) {
		// Builds the same layout as a CENTER draw with equal spacing, so the height matches what
		// drawCenteredStringWordWrapped lays out.
		mLayout = new DynamicLayout(str, mPaint, wrapWidth + 1, Layout.Alignment.ALIGN_CENTER, 1.0f, line_spacing - mRowSpaceHeight - LINES_DISTANCE, false);
		// The top of the line just past the last one is the bottom of the block, which is its full
		// height.
		return mLayout.getLineTop(mLayout.getLineCount());
	}

	public short getWrappedStringHeight(String str, short wrapWidth) {
		// Unlike the draw methods, this layout includes font padding; the first line's descent is
		// then removed and the result is narrowed to short.
		mLayout = new DynamicLayout(str, mPaint, wrapWidth + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, LINES_DISTANCE - mRowSpaceHeight - LINES_DISTANCE, true);
		return (short) (mLayout.getLineTop(mLayout.getLineCount()) - mLayout.getLineDescent(0));
	}

	public int getStringWidth(String str) {
		return (int) mPaint.measureText(str);
	}

	public byte getCharWidth(char ch) {
		// The width is truncated and narrowed to a byte, so a glyph 128 px or wider wraps to a
		// negative value.
		return (byte) mPaint.measureText("" + ch);
	}

	public int getHeight() {
		return mFontHeight;
	}

	public void setCharSpacing(int inSpacing) {
		mCharSpacing = inSpacing;
	}

	public int getCharSpacing() {
		return mCharSpacing;
	}

}
