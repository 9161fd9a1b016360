/*
 * A drop-down selector view: it shows the selected option's text with an arrow button. A tap opens
 * a PopupWindow whose content, a PopupItems list, reports its touches back to this view's onTouch.
 * There a touch-down picks the row, a drag scrolls the list, and a tap or a touch outside closes
 * the popup. onDismiss then resets the open flag and notifies the listener. onMeasure rebuilds the
 * popup, the list and the arrow path on every layout pass, so setOptions and addOption call
 * requestLayout to refresh them. The static TextFont's character spacing is set to 1 while
 * measuring or drawing and put back afterwards, because every instance shares the font.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.HashMap;

class FormComboBox extends View implements PopupWindow.OnDismissListener, View.OnTouchListener, FormItem {
    
    /**
     * Called each time onMeasure rebuilds the popup and on each dismissal, not only when the
     * selected option actually changes.
     */
    public interface OnSelectionChangedListener {
        public void selectionChanged(FormComboBox comboBox);
    }
        
    /* attributes */
    private static final int attrArrowPadding = FormLayout.dpi(10);
    private static final int attrWidthPadding = FormLayout.dpi(10);
    private static final int attrHeightPadding = FormLayout.dpi(8);

    /* layouting */
    private int mItemHeight;
    private int mItemWidth;
            
    private static TextFont sTextFont = null;

    private PopupWindow mPopupWindow = null;
    private Paint mPaint;
    private int[] mLocation;
    /**
     * 0 while the popup is closed and 1 while it is open; onTouchEvent flips it, and onDismiss,
     * setOptions and addOption reset it to 0.
     */
    private int mPressed;
    private String mText;
    private String[] mOptions;
    /**
     * Index of the selected option, or -1 for none; the popup highlights this row.
     */
    private int mOldSelected = -1;
    private OnSelectionChangedListener mListener;

    private Path mTriangle;

    /**
     * Popup-local position of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    private int mLastTouchX;
    private int mLastTouchY;

    private String mKey;
        
    public FormComboBox(Context context, String[] options) {
        this(context, options, null);
    }
    
    /* Preselects initial if it is one of the options; without initial the first option is selected. */
    public FormComboBox(Context context, String[] options, String initial) {
        super(context);

        mText = "";
        // If initial matches no option, the text stays empty and the index stays -1.
        if (initial != null) {
            for (int i = 0; i < options.length; i++) {
                if (initial.equals(options[i])) {
                    mOldSelected = i;
                    mText = initial;
                    break;
                }
            }
        } else if (options != null && options.length > 0) {
            mText = options[0];
            mOldSelected = 0;
            
        }
        mPaint = new Paint();
        mOptions = options;
        mPressed = 0;
        mLocation = new int[2];
        mListener = null;
        
        setBackgroundDrawable(null);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) return false;
        // Only a touch-down opens or closes the popup; every other action is consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
        
        // The popup is created in onMeasure, so this relies on a measure pass having run.
        PopupItems popupItems = (PopupItems) mPopupWindow.getContentView();
            
        // The list height is capped so that it ends 5 pixels above the parent's bottom edge.
        // Example: parent 800 high, this view's bottom at 700, list 300 → height 95.
        int offsetHeight = getBottom();
        int maxHeight = ((View) getParent()).getHeight();
        int height = popupItems.mHeight;

        /* top/bottom limits because of the parent */
        if (height > maxHeight - offsetHeight - 5)
            height = maxHeight - offsetHeight - 5;
        // The new size goes through requestLayout, so PopupItems.onMeasure recomputes the scroll
        // limit for this height.
        popupItems.setSize(popupItems.mWidth, height);
        popupItems.requestLayout();
            
        if (mPressed == 0) {
            /* create a location next to the row */
            mPopupWindow.showAsDropDown(this, getPaddingLeft(), -getPaddingBottom());
            mPressed = 1;
        } else {
            mPressed = 0;
            mPopupWindow.dismiss();
        }
        return true;
    }

    public void setOptions(String[] options, boolean firstSelected) {
        mOptions = options;
        mPressed = 0;
        if (!firstSelected) {
            // Keeps the old index if it still fits the new array, otherwise clears it. Example:
            // index 3 with two new options gives -1 and empty text.
            if (mOldSelected < 0 || options.length <= mOldSelected) {
                mOldSelected = -1;
                mText = "";
            } else 
                mText = options[mOldSelected];
            
        } else { 
            if (options != null && options.length > 0) {
                mText = options[0];
                mOldSelected = 0;
            }
        }
        requestLayout();
    }

    public void addOption(String option) {
        String[] newOptions = new String[mOptions.length + 1];
        System.arraycopy(mOptions, 0, newOptions, 0, mOptions.length);
        newOptions[mOptions.length] = option;
        mOptions = newOptions;
        /* requestLayout calls onMeasure */
        mPressed = 0;
        // The index is cleared but mText keeps the old text, so the box still shows it with no row
        // highlighted.
        mOldSelected = -1; 
        requestLayout();
    }
    
    /**
     * Draws the options as rows spaced mItemHeight apart and shifted by mScrollOffset; the outer
     * class sets the size, the row height and the scroll fields.
     */
    private static class PopupItems extends View {

        private String[] mOptions = null;
        private Paint mPaint = new Paint();
        public int mHeight = 0;
        public int mWidth = 0;
        private int mSelectedIndex = -1;
        public float mScrollOffset = 0;
        public float mLastScrollOffset;
        public float mMaxScroll = 0;
        public float mMinScroll = 0;
        public int mItemHeight;

        public PopupItems(Context context) {
            super(context);
        }

        public void setOptions(String[] options) {
            mOptions = options;
        }
        
        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public void setSelectedIndex(int index) {
            mSelectedIndex = index; 
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // mMinScroll is the most negative offset that still fills the window. Example: 10 rows
            // of 40 with no padding in a 200 high window gives -200, so the offset ranges from
            // -200 to mMaxScroll, which stays 0.
            int scrollHeight = mOptions.length * (mItemHeight - getPaddingTop() - getPaddingBottom());
            mMinScroll = -scrollHeight + mHeight;
            setMeasuredDimension(mWidth, mHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getWidth() - 1, 
                            getHeight() - 1, mPaint);
            canvas.save();
            canvas.translate(0, mScrollOffset);
            mPaint.setColor(Color.BLUE);
            canvas.drawRect(0, mSelectedIndex * mItemHeight, getWidth() - 1, 
                            (mSelectedIndex + 1) * mItemHeight, mPaint);

            int charSpacing = sTextFont.getCharSpacing();
            // Spacing 1 while drawing the rows, restored afterwards because the font is shared.
            sTextFont.setCharSpacing(1);
            if (mOptions != null) {
                for (int i = 0; i < mOptions.length; i++) {
                    sTextFont.drawString(canvas, mOptions[i], 
                                         attrWidthPadding, (mItemHeight) * i + attrHeightPadding, 
                                         Paint.Align.LEFT);
                            
                }
            }
            sTextFont.setCharSpacing(charSpacing);
            canvas.restore();

            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2f);
            canvas.drawRect(0, 0, getWidth() - 1, 
                            getHeight() - 1, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        final int spaces = sTextFont.getCharSpacing();
        sTextFont.setCharSpacing(1);
        // One row is the font height plus the vertical padding above and below.
        mItemHeight = sTextFont.getHeight() +  2 * attrHeightPadding;

        if (MeasureSpec.getMode(widthMeasureSpec) != 
            MeasureSpec.EXACTLY) {
            // A width that is not exact starts from the smaller of the suggested minimum and the
            // given size. It then widens to fit the widest option plus side padding, and finally
            // adds a square arrow button one row high. Example: options 50 and 120 wide with
            // padding 10 → mItemWidth 140.
            if (w != 0) 
                w = Math.min(getSuggestedMinimumWidth(), w);
                
            mItemWidth = w + 2 * attrWidthPadding;
            for (int i = 0; i < mOptions.length; i++) {
                final int itemWidth = sTextFont.getStringWidth(mOptions[i]);
                if (itemWidth > mItemWidth - 2 * attrWidthPadding) {
                    mItemWidth = itemWidth + 2 * attrWidthPadding;
                }
            }
            
            w = mItemWidth + mItemHeight +
                getPaddingLeft() + getPaddingRight();
                
        } else {
            // An exact width is used whole as the item width.
            mItemWidth = w;
        }           
        if (MeasureSpec.getMode(heightMeasureSpec) !=
            MeasureSpec.EXACTLY) {
            if (MeasureSpec.getMode(heightMeasureSpec) == 
                MeasureSpec.AT_MOST)
                h = Math.min(mItemHeight, h);
            else 
                h = mItemHeight;
            h += getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(w, h);

        /* creating the popup listing */
        PopupItems p = new PopupItems(getContext());
        // The popup is tall enough for every option at this view's content height; onTouchEvent
        // trims it later.
        int height = (h - getPaddingTop() - getPaddingBottom()) * mOptions.length;
        /* we need a popup window that fits to the width */
        p.setSize(w - getPaddingLeft() - getPaddingRight(), 
                         height);
        p.setOptions(mOptions);
        p.setOnTouchListener(this);
        p.setSelectedIndex(mOldSelected);
        // Fires on every measure, even when nothing has changed.
        if (mListener != null)
            mListener.selectionChanged(this);
         
        // The window wraps the list, whose size onTouchEvent sets before showing it; an open popup
        // is dismissed before it is replaced.
        if (mPopupWindow != null)
            mPopupWindow.dismiss();
        mPopupWindow = new PopupWindow(p, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);

        /* polygon position and orientation */
        mTriangle = new Path();
        // The triangle's top edge runs across the arrow square on the right, inset by
        // attrArrowPadding, and its apex points down at the square's horizontal centre. The last
        // lineTo closes the shape.
        mTriangle.moveTo(w - mItemHeight -
                         getPaddingRight() + attrArrowPadding, 
                         getPaddingTop() + attrArrowPadding);
        mTriangle.lineTo(w - 
                         attrArrowPadding -
                         getPaddingRight(), 
                         getPaddingTop() + attrArrowPadding);
        mTriangle.lineTo(w - mItemHeight/2 - 
                         getPaddingRight(), 
                         h - getPaddingBottom() - attrArrowPadding);
        mTriangle.lineTo(w - mItemHeight -
                         getPaddingRight() + attrArrowPadding, 
                         getPaddingTop() + attrArrowPadding);

        sTextFont.setCharSpacing(spaces);
        // Popup rows are spaced by this view's full measured height, padding included.
        p.mItemHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        /* background */
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(paddingLeft, 
                        paddingTop, 
                        getWidth() - paddingRight - 1,
                        getHeight() - paddingBottom - 1, 
                        mPaint);

        /* drawing text */
        final int charSpacing = sTextFont.getCharSpacing();
        sTextFont.setCharSpacing(1);
        sTextFont.drawString(canvas, mText, 
                             paddingLeft + attrWidthPadding, 
                             paddingTop + attrHeightPadding, 
                             Paint.Align.LEFT);
        sTextFont.setCharSpacing(charSpacing);

        /* bg for the arrow is white. */
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // A square as wide as the content height is cleared at the right for the arrow button.
        canvas.drawRect(getWidth() - paddingRight -
                        (getHeight() - paddingBottom),
                        paddingTop,
                        getWidth() - paddingRight - 
                        1,
                        getHeight() - paddingBottom -
                        1, mPaint);

        /* arrow button background + arrow */
        mPaint.setColor(MenuLayout.attrBkgndColorFormComboBox);
        mPaint.setPathEffect(new CornerPathEffect(3));
        mPaint.setAntiAlias(true);
        canvas.drawRect(getWidth() - getHeight() - paddingRight + paddingTop + paddingBottom + 2, 
                        paddingTop + 2,
                        getWidth() - paddingRight - 3,
                        getHeight() - paddingBottom - 3, mPaint);
        // The corner effect is removed so that the triangle keeps sharp points; it is filled
        // first, then outlined in yellow.
        mPaint.setPathEffect(null);
        mPaint.setColor(0xfff4ca35);
        canvas.drawPath(mTriangle, mPaint);
        mPaint.setColor(Color.YELLOW);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        canvas.drawPath(mTriangle, mPaint);
        mPaint.setAntiAlias(false);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.BLACK);
        canvas.drawRect(paddingLeft, 
                        paddingTop, 
                        getWidth() - paddingRight - 1,
                        getHeight() - paddingBottom - 1, 
                        mPaint);

        mPaint.setStrokeWidth(1f);
        mPaint.setColor(0xff525252); 
        // A divider line at the left edge of the arrow square.
        canvas.drawLine(getWidth() - paddingRight - (getHeight() - paddingBottom), 
                        paddingTop + 1,
                        getWidth() - paddingRight -(getHeight() - paddingBottom),
                        getHeight() + paddingTop - paddingBottom - 2, mPaint);
    }
    
    public static void setTextFont(TextFont textFont) {
        sTextFont = textFont;
    }
    
    public void onDismiss() {
        // Reset so that the next tap on the box opens the popup again, however it was closed.
        mPressed = 0;
        if (mListener != null)
            mListener.selectionChanged(this);
        invalidate();
    }

    public String getText() {
        return mText;
    }

    /* Return true if this was a touch event on the combo box itself */
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true for a touch inside this view's own on-screen rectangle, so the popup
        // content does not handle it. Any other touch is handled as a touch on the list.
        if (!isEnabled()) return false;
        boolean retval = false;

        PopupItems popupItems = (PopupItems) v;
            
        /* coordinates in the view */
        this.getLocationOnScreen(mLocation);
        // Raw screen coordinates compared with this view's on-screen position, less its padding.
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        /* touch on the combo box area */
        if (x >= mLocation[0] && x <= mLocation[0] + 
            getWidth() - getPaddingLeft() - getPaddingRight() &&
            y >= mLocation[1] && y <= mLocation[1] + 
            getHeight() - getPaddingTop() - getPaddingBottom()) { 
            retval = true; 
        } else {
            // Otherwise the touch is tested in the list's own coordinates; anything outside its
            // bounds closes the popup.
            x = (int)event.getX();
            y = (int)event.getY();
            if (!(x < 0 || x > popupItems.getWidth() ||
                  y < 0 || y > popupItems.getHeight())) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    /* select the touched item and remember last touch coords */
                    int item = (y - (int)popupItems.mScrollOffset) / popupItems.mItemHeight;
                    // The row is (y - scroll offset) / row height. Example: y 130, offset -40,
                    // rows 50 → row 3; values past the end become the last option.
                    if (item > mOptions.length - 1)
                        item = mOptions.length - 1;
                    // Text and highlight change only for a different row; the listener hears of it
                    // on dismissal.
                    if (item != mOldSelected) {
                        mOldSelected = item;
                        popupItems.setSelectedIndex(item);
                        mText = mOptions[item];
                        invalidate();
                    }
                    mLastTouchX = x; 
                    mLastTouchY = y;
                    popupItems.mLastScrollOffset = popupItems.mScrollOffset;
                } else if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
                    /* move content */
                    popupItems.mScrollOffset = popupItems.mLastScrollOffset + y - mLastTouchY;
                    // A drag moves the list by its vertical distance from the touch-down, clamped
                    // to the scroll limits.
                    if (popupItems.mScrollOffset > popupItems.mMaxScroll)
                        popupItems.mScrollOffset = popupItems.mMaxScroll;
                    if (popupItems.mScrollOffset < popupItems.mMinScroll)
                        popupItems.mScrollOffset = popupItems.mMinScroll;
                    invalidate();
                    popupItems.invalidate();
                        
                /* destroy popup on tap */
                } else if ((event.getAction() == MotionEvent.ACTION_UP) &&
                           ((mLastTouchX - x) * (mLastTouchX - x) + 
                            (mLastTouchY - y) * (mLastTouchY - y) < 25)) {
                    // A lift within 5 pixels of the touch-down (squared distance under 25) counts
                    // as a tap and closes the popup. Example: a move of 3,3 gives 18 and closes
                    // it.
                    mPopupWindow.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
                    mPopupWindow.dismiss();
            } else {
                mPopupWindow.dismiss();
            }
        }
        return retval;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setResult(HashMap<String, String> resultMap) {
        // Stores the displayed text, which is empty when no option is selected.
        resultMap.put(mKey, mText);
    }

    @Override
    public void setResultKey(String key) {
        mKey = key;
    }
}
