/*
 * Shows a centred message box as a custom View hosted inside a PopupWindow. showPopupBox measures
 * the wrapped message, sizes the window and shows it. onAttachedToWindow then starts the
 * auto-dismiss timer for temporary boxes, onMeasure places the busy bar, and onDraw paints the
 * background, the text and, for the gradient style, the animated BusyBar. The style int carries
 * the kind in its low two bits and, for temporary boxes, a dismiss delay in the remaining bits.
 * run() closes the window and fires the one-shot dismiss action, whether it is called by the
 * timer, by a touch or directly.
 */
package com.qualeza.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupBox extends View implements Runnable {
	
	public static final int STYLE_TEMP = 0;
	public static final int STYLE_GRADIENT = 1;
	public static final int STYLE_CONFIRM = 2;
	
	/**
	 * Extra pixels between wrapped lines; the same value goes to both height measurement and
	 * drawing so the measured box fits the drawn text.
	 */
	private static final byte LINE_EXTRA_SPACING = (byte) FormLayout.dpi(5);
	
	private Paint mPaint;
	private PopupWindow mContainer;
	private final TextFontTTF mTextFont;
	private String mMessage;
	/**
	 * Height of the inner text area including its top and bottom text padding, plus the busy bar
	 * and its padding for the gradient style; the outer box adds boxHeightPadding above and below.
	 */
	private int mTextBoxHeight;
	private int mStyle;
	private int mBusyY;
	/**
	 * Uptime when the view was attached, used to ignore touches released within 100 ms of showing;
	 * set to -1 when dismissed through run().
	 */
	private long mShowStartTime;
	private BusyBar mBusyBar;
	/**
	 * Runs once when run() dismisses the box, then is cleared; dismissals that do not go through
	 * run() do not invoke it.
	 */
	private Runnable mDismissAction;
	
	/**
	 * Static, so it is shared by every PopupBox: once loadThemeRes has been called, all boxes draw
	 * the bitmap instead of the gradient background.
	 */
	private static PopupThemeRes mThemeRes;
	
	private PopupTheme mTheme;
	
	public PopupBox(Context context, TextFontTTF tf, int animStyle) {
		this(context, tf, animStyle, null);
	}
	
	public PopupBox(Context context, TextFontTTF tf, int animStyle, PopupTheme theme) {
		super(context);
		
		mTextFont = tf;
		
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Built-in dark red theme with fixed pixel sizes; busyX is derived so the bar starts at
		// the text's left edge, 5 + 10 = 15.
		if (theme == null) {
			mTheme = new PopupTheme();
			mTheme.backColor = 0xFFBB0000;
			mTheme.backColorDark = Color.BLACK;
			mTheme.textBackColor = 0xFF440000;
			mTheme.busyBarLightColor = 0xFFFF0000;
			mTheme.busyBarDarkColor = 0xFF770000;
			mTheme.boxHeightPadding = 10;
			mTheme.boxWidthPadding = 5;
			mTheme.busyHeight = 10;
			mTheme.busyHeightPadding = 5;
			mTheme.textWidth = 200;
			mTheme.busyWidth = 200;
			mTheme.textHeightPadding = 10;
			mTheme.textWidthPadding = 10;
			mTheme.busyX = mTheme.boxWidthPadding + mTheme.textWidthPadding;
		} else {
			mTheme = theme;
		}
		
		// The view is the bar's Drawable callback, so the bar's scheduleSelf and invalidateSelf
		// arrive at scheduleDrawable and invalidateDrawable below.
		mBusyBar = new BusyBar(mTheme);
		mBusyBar.setCallback(this);
		
		// Container
		mContainer = new PopupWindow(getContext());
		mContainer.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mContainer.setBackgroundDrawable(null);
		
		// skip animation on "Acer Liquid"
		String model = Build.MODEL;
		String brand = Build.BRAND;
		if (model.equals("Liquid")
				&& brand.equals("acer")) {
			animStyle = 0;
		}
		
		mContainer.setAnimationStyle(animStyle);
		mContainer.setOutsideTouchable(true);
		
		mDismissAction = null;
	}
	
	/**
	 * Must run before the view is attached, because onAttachedToWindow reads mStyle. Worked
	 * example with the default theme and a 40 px text height: the gradient style gives 40 + 20 + 5
	 * + 10 = 75, other styles give 60, and the outer height adds 20.
	 */
	public void showPopupBox(View parent, int style, String message) {
		mMessage = message;
		
		mMessage = replaceCurrencyFromPngToTtf(mMessage);
		
		mStyle = style;
		// Temporary and gradient boxes take focus; confirm boxes do not.
		if ((style & 0x3) == STYLE_GRADIENT
				|| (style & 0x3) == STYLE_TEMP) {
			mContainer.setFocusable(true);
		} else {
			mContainer.setFocusable(false);
		}
		
		if ((style & 0x3) == STYLE_GRADIENT) {
			mTextBoxHeight = mTextFont.getCenteredStringWrappedTextHeight(mMessage,
					mTheme.textWidth, LINE_EXTRA_SPACING) + mTheme.textHeightPadding * 2 + mTheme.busyHeightPadding + mTheme.busyHeight;
		} else {
			mTextBoxHeight = mTextFont.getCenteredStringWrappedTextHeight(mMessage,
					mTheme.textWidth, LINE_EXTRA_SPACING) + mTheme.textHeightPadding * 2;
		}
		
		mContainer.setContentView(this);
		mContainer.setWidth(MeasureSpec.makeMeasureSpec(mTheme.textWidth + mTheme.textWidthPadding * 2 + mTheme.boxWidthPadding * 2, MeasureSpec.AT_MOST));
		mContainer.setHeight(MeasureSpec.makeMeasureSpec(mTextBoxHeight + mTheme.boxHeightPadding * 2, MeasureSpec.AT_MOST));
		mContainer.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		postDelayed(what, when);
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// Only the bar's rectangle is redrawn on each animation frame, not the whole box.
		invalidate(who.getBounds());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		mShowStartTime = SystemClock.uptimeMillis();
		
		// Temporary boxes close themselves after mStyle >> 2 ms; for example, a style of (3000 <<
		// 2) | STYLE_TEMP closes after 3000 ms.
		if ((mStyle & 0x3) == STYLE_TEMP) {
			postDelayed(this, mStyle >> 2);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// Removing the pending timer before calling run() keeps the timer from firing later
		// against this box.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& (mStyle & 0x3) == STYLE_TEMP
				&& SystemClock.uptimeMillis() - mShowStartTime > 100) {
			// temporary box is dismissed on touch
			removeCallbacks(this);
			run();
		} else {
			result = super.onTouchEvent(event);
		}
		
		return result;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes entirely from the theme and mTextBoxHeight; the parent's measure specs
		// are ignored.
		setMeasuredDimension(mTheme.textWidth + mTheme.textWidthPadding * 2 + mTheme.boxWidthPadding * 2, mTextBoxHeight + mTheme.boxHeightPadding * 2);
		
		if ((mStyle & 0x3) == STYLE_GRADIENT) {
			// Puts the bar busyHeightPadding above the bottom of the text area: with a 75 px text
			// box, 75 + 10 - 10 - 5 = 70, so the bar spans y 70 to 80 and x 15 to 215.
			mBusyY = mTextBoxHeight + mTheme.boxHeightPadding - mTheme.busyHeight - mTheme.busyHeightPadding;
			mBusyBar.setBounds(new Rect(mTheme.busyX, mBusyY, mTheme.busyWidth + mTheme.busyX, mTheme.busyHeight + mBusyY));
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// With no themed bitmap loaded, the background is drawn from theme colours; otherwise it
		// is drawn from the shared image.
		if (mThemeRes == null) {
			mPaint.setAntiAlias(true);
			
			/******************/
			/* DRAW BACKGROUND */
			/******************/
			
			// --- GRAPHICS EFFECT BEGINS --- //
			
			// background
			Rect backRect = new Rect(0, 0, getWidth(), getHeight());
			RectF backRectF = new RectF(backRect);
			
			int arcSize = FormLayout.dpi(10);
			
			mPaint.setColor(mTheme.backColor);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(backRectF, arcSize, arcSize, mPaint);
			
			// shadow
			mPaint.setShader(new LinearGradient(0, 0, 0, mTheme.boxHeightPadding, mTheme.backColorDark, mTheme.backColor, Shader.TileMode.CLAMP));
			Rect topRect = new Rect(0, 0, getWidth(), mTheme.boxHeightPadding);
			RectF topRectF = new RectF(topRect);
			
			canvas.drawRoundRect(topRectF, arcSize, arcSize, mPaint);
			
			mPaint.setShader(new LinearGradient(0, mTheme.boxHeightPadding + mTextBoxHeight, 0, mTheme.boxHeightPadding * 2 + mTextBoxHeight - 1, mTheme.backColor, mTheme.backColorDark, Shader.TileMode.CLAMP));
			Rect bottomRect = new Rect(0, mTheme.boxHeightPadding + mTextBoxHeight, getWidth(), mTheme.boxHeightPadding * 2 + mTextBoxHeight);
			RectF bottomRectF = new RectF(bottomRect);
			
			canvas.drawRoundRect(bottomRectF, arcSize, arcSize, mPaint);

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1);
			mPaint.setShader(null);
			Rect outlineRect = new Rect(0, 0, getWidth(), getHeight());
			RectF outlineRectF = new RectF(outlineRect);

			// black outline
			canvas.drawRoundRect(outlineRectF, arcSize, arcSize, mPaint);
			
			// --- GRAPHICS EFFECT ENDS --- //
			
			// text area border
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(1);
			
			// Subtracting 1 from the right and bottom keeps the 1 px border on the last pixel row
			// and column of the text area.
			canvas.drawRect(mTheme.boxWidthPadding, mTheme.boxHeightPadding, mTheme.boxWidthPadding + mTheme.textWidth + mTheme.textWidthPadding * 2 - 1, mTheme.boxHeightPadding + mTextBoxHeight - 1, mPaint);
		} else {
			// draw the four corners of the themed popup image
			Rect srcLT = new Rect(0, 0, getWidth() / 2, getHeight() / 2);
			Rect dstLT = new Rect(0, 0, getWidth() / 2, getHeight() / 2);
			canvas.drawBitmap(mThemeRes.imgPopUp, srcLT, dstLT, mPaint);
			
			Rect srcRT = new Rect(mThemeRes.imgPopUp.getWidth() - getWidth() / 2, 0, mThemeRes.imgPopUp.getWidth(), getHeight() / 2);
			Rect dstRT = new Rect(getWidth() / 2, 0, getWidth(), getHeight() / 2);
			canvas.drawBitmap(mThemeRes.imgPopUp, srcRT, dstRT, mPaint);
			
			Rect srcLB = new Rect(0, mThemeRes.imgPopUp.getHeight() - getHeight() / 2, getWidth() / 2, mThemeRes.imgPopUp.getHeight());
			Rect dstLB = new Rect(0, getHeight() / 2, getWidth() / 2, getHeight());
			canvas.drawBitmap(mThemeRes.imgPopUp, srcLB, dstLB, mPaint);
			
			Rect srcRB = new Rect(mThemeRes.imgPopUp.getWidth() - getWidth() / 2, mThemeRes.imgPopUp.getHeight() - getHeight() / 2, mThemeRes.imgPopUp.getWidth(), mThemeRes.imgPopUp.getHeight());
			Rect dstRB = new Rect(getWidth() / 2, getHeight() / 2, getWidth(), getHeight());
			canvas.drawBitmap(mThemeRes.imgPopUp, srcRB, dstRB, mPaint);
		}
		
		/*************/
		/* DRAW TEXT */
		/*************/
		
		if ((mStyle & 0x3) == STYLE_GRADIENT) {
			// The text height handed over excludes the busy bar and all padding, so the text is
			// centred only in the space above the bar.
			mTextFont.drawCenteredStringWordWrapped(canvas, mMessage,
					mTheme.boxWidthPadding + mTheme.textWidthPadding, mTheme.boxHeightPadding + mTheme.textHeightPadding,
					mTheme.textWidth, mTextBoxHeight - mTheme.busyHeight - mTheme.busyHeightPadding - mTheme.textHeightPadding * 2, LINE_EXTRA_SPACING);
			
			/*************/
			/* DRAW BUSY */
			/*************/
			
			mBusyBar.draw(canvas);
		} else {
			mTextFont.drawCenteredStringWordWrapped(canvas, mMessage,
					mTheme.boxWidthPadding + mTheme.textWidthPadding, mTheme.boxHeightPadding + mTheme.textHeightPadding,
					mTheme.textWidth, mTextBoxHeight - mTheme.textHeightPadding * 2, LINE_EXTRA_SPACING);
		}
	}
	
	@Override
	public void run() {
		// Guarded by isShowing, so a second call after the box has closed does nothing, and the
		// dismiss action fires at most once for each setDismissAction.
		if (mContainer != null && mContainer.isShowing()) {
			mShowStartTime = -1;
			mContainer.dismiss();
			
			if (mDismissAction != null) {
				mDismissAction.run();
				mDismissAction = null;
			}
		}
	}

	public int getStyle() {
		return mStyle;
	}
	
	/**
	 * The listener is attached to the window itself, so it hears every dismissal, including those
	 * that bypass run().
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mContainer.setOnDismissListener(listener);
	}
	
	public void setDismissAction(Runnable dismissAction) {
		mDismissAction = dismissAction;
	}
	
	/**
	 * A 100 px gradient slab that bounces horizontally inside its bounds, moving 5 px every 50 ms.
	 * setBounds must be called before draw, because draw reads the copied bounds.
	 */
	private static final class BusyBar extends Drawable implements Runnable {
		private static final int attrAnimSpeed = 50; // animation speed
		private static final int attrAnimStep = 5; // animation step
		private static final int attrGradWidth = 50; // gradient width
		
		private final int attrGradDark; // dark color
		private final int attrGradLight; // light color
		
		private Paint gradPaint;
		private int gradientX;
		private int direction;
		private Rect bounds;
		
		public BusyBar(PopupTheme theme) {
			attrGradDark = theme.busyBarDarkColor;
			attrGradLight = theme.busyBarLightColor;
			
			// Dark to light over 50 px from busyX; MIRROR makes the next 50 px go back to dark, so
			// the slab shows one light band.
			LinearGradient gradientLeft = new LinearGradient(
					theme.busyX, 0, theme.busyX + attrGradWidth, 0,
					attrGradDark, attrGradLight, Shader.TileMode.MIRROR);
			gradPaint = new Paint();
			gradPaint.setShader(gradientLeft);
			gradientX = 0;
			direction = 1;
			bounds = null;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// Filling the one-pixel-larger clip and then the exact bounds with the dark colour
			// leaves a 1 px dark frame around the track.
			canvas.clipRect(bounds.left - 1, bounds.top - 1, bounds.right + 1, bounds.bottom + 1);
			canvas.drawColor(attrGradDark);
			canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
			canvas.drawColor(attrGradDark);
			
			// The shader is in canvas coordinates, so translating the canvas moves the gradient
			// together with the slab.
			canvas.translate(gradientX, 0);
			canvas.drawRect(bounds.left, bounds.top, bounds.left + attrGradWidth * 2, bounds.bottom, gradPaint);
			
			scheduleSelf(this, attrAnimSpeed);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {}

		@Override
		public void setColorFilter(ColorFilter cf) {}
		
		@Override
		public void setBounds(Rect bounds) {
			super.setBounds(bounds);
			
			this.bounds = copyBounds();
		}
		
		@Override
		public void run() {
			// Reverses before the slab's right edge would pass bounds.right, and before the offset
			// would go negative. With bounds 15 to 215, gradientX runs 0 to 100 and back, because
			// at 100 the check gives 15 + 100 + 5 + 100 = 220 > 215.
			if (bounds.left + gradientX + direction * attrAnimStep + attrGradWidth * 2 > bounds.right) {
				direction = -1;
			} else if (gradientX + direction * attrAnimStep < 0) {
				direction = 1;
			}
			
			gradientX += direction * attrAnimStep;
			
			invalidateSelf();
		}
	}
	
	/**
	 * Pixel sizes and ARGB colours read by PopupBox and BusyBar for layout and painting.
	 */
	public static final class PopupTheme {
		public int backColor;
		public int backColorDark;
		public int textBackColor;
		public int busyHeight;
		public int busyWidth;
		public int busyX;
		public int busyBarLightColor;
		public int busyBarDarkColor;
		public int busyHeightPadding;
		public int boxWidthPadding;
		public int boxHeightPadding;
		public int textWidth;
		public int textWidthPadding;
		public int textHeightPadding;
	}
	
	/**
	 * Each array entry is key=value. Unknown keys are ignored, keys that never appear stay 0 and a
	 * repeated key keeps its last value. A known key with no value, or a value that cannot be
	 * parsed, throws. Unlike the built-in theme, busyX is not derived and must be given.
	 */
	public static PopupTheme loadThemeFromFile(Resources res, int resId) {
		String fileAsString[] = res.getStringArray(resId);
		PopupTheme pTheme = new PopupTheme();
		
		for (int i = 0; i < fileAsString.length; i++) {
			String[] line = fileAsString[i].split("=");
			if (line[0].equals("backColor")) {
				pTheme.backColor = Color.parseColor(line[1]);
			} else if (line[0].equals("backColorDark")) {
				pTheme.backColorDark = Color.parseColor(line[1]);
			} else if (line[0].equals("textBackColor")) {
				pTheme.textBackColor = Color.parseColor(line[1]);
			} else if (line[0].equals("busyHeight")) {
				pTheme.busyHeight = Integer.parseInt(line[1]);
			} else if (line[0].equals("busyBarLightColor")) {
				pTheme.busyBarLightColor = Color.parseColor(line[1]);
			} else if (line[0].equals("busyBarDarkColor")) {
				pTheme.busyBarDarkColor = Color.parseColor(line[1]);
			} else if (line[0].equals("busyHeightPadding")) {
				pTheme.busyHeightPadding = Integer.parseInt(line[1]);
			} else if (line[0].equals("busyX")) {
				pTheme.busyX = Integer.parseInt(line[1]);
			} else if (line[0].equals("busyWidth")) {
				pTheme.busyWidth = Integer.parseInt(line[1]);
			} else if (line[0].equals("boxWidthPadding")) {
				pTheme.boxWidthPadding = Integer.parseInt(line[1]);
			} else if (line[0].equals("boxHeightPadding")) {
				pTheme.boxHeightPadding = Integer.parseInt(line[1]);
			} else if (line[0].equals("textWidth")) {
				pTheme.textWidth = Integer.parseInt(line[1]);
			} else if (line[0].equals("textWidthPadding")) {
				pTheme.textWidthPadding = Integer.parseInt(line[1]);
			} else if (line[0].equals("textHeightPadding")) {
				pTheme.textHeightPadding = Integer.parseInt(line[1]);
			}
		}
		
		return pTheme;
	}
	
	public static final class PopupThemeRes {
		public Bitmap imgPopUp;
	}
	
	/**
	 * Replaces the static bitmap that every PopupBox draws from, scaled according to the ScaleRes
	 * setting.
	 */
	public static void loadThemeRes(Context cnt, int resIdP) {
		Resources res = cnt.getResources();
		mThemeRes = new PopupThemeRes();
		mThemeRes.imgPopUp = ScaleRes.getScaleBitmap(res, ScaleRes.needScale(), resIdP);
	}
	
	/**
	 * Swaps exactly two symbols, entries 0 and 1 of the paired arrays, so the text can be drawn
	 * with the TTF font.
	 */
	public static String replaceCurrencyFromPngToTtf(String in) {
		in = in.replace(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[0], QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[0]);
		return in.replace(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[1], QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[1]);
	}
}
