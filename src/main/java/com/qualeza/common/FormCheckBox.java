/*
 * A labelled check box view: it draws a square box with a text label centred in the space to its
 * right, and a touch toggles a checked flag. onMeasure sizes the box from the shared static
 * TextFont and builds the cross path, and onDraw then uses both. So setTextFont must be called
 * before the first layout. Each touch-down flips the state, tells the optional listener and
 * redraws. setResult writes the state as "true" or "false" under the key given to setResultKey.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

class FormCheckBox extends View implements FormItem {
    
    /**
     * Called on every touch-down after the state has flipped, so isChecked already returns the new
     * value; setChecked does not call it.
     */
    public interface OnCheckListener {
        public void onCheck(FormCheckBox checkBox);
    }

    /* attributes */
    private static final int attrBoxPadding = 2;
    /**
     * Half the width of the cross bar and also its corner radius.
     */
    private static final int attrCenterPadding = 1;
    /**
     * Inset of the cross bar's ends from the top and bottom of the box.
     */
    private static final int attrCrossPadding = 5;

    /* layouting */
    private int mBoxSize;

    private String mText;
    private final Paint mBoxPaint;

    /**
     * Shared by every check box; onMeasure and onDraw dereference it without a check.
     */
    private static TextFont sTextFont = null;
    private boolean mChecked;
    /**
     * Rebuilt on each measure, so onDraw depends on a measure pass having run first.
     */
    private Path mCross;

    private OnCheckListener mListener;

    private String mKey;

    public FormCheckBox(Context context, String text) { 
        super(context); 
        mText = text;
        mChecked = false;
        mBoxPaint = new Paint();
        mListener = null;
    }

    /**
     * Box size is 1.5 times the font height, so a font 20 high gives a 30 pixel box. The measured
     * width is label width plus box plus the 2 pixel gap, with padding then added on each axis the
     * parent does not give exactly.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        /* layouting, using the font height for the box size */
        mBoxSize = sTextFont.getHeight() * 3 / 2;

        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                w = Math.min(sTextFont.getStringWidth(mText) + 
                             mBoxSize + attrBoxPadding, w - getPaddingLeft() - getPaddingRight()); 
            } else { /* MeasureSpec.UNSPECIFIED */
                w = sTextFont.getStringWidth(mText) + 
                    mBoxSize + attrBoxPadding; 
            }
            w += getPaddingLeft() + getPaddingRight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != 
            MeasureSpec.EXACTLY) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) 
                h = Math.min(mBoxSize, h - getPaddingBottom() - getPaddingTop()); 
            else /* MeasureSpec.UNSPECIFIED */
                h = mBoxSize;
            h += getPaddingBottom() + getPaddingTop();
        }
        

        // A thin vertical bar centred in the box; onDraw draws it rotated +45 and -45 degrees to
        // make the X. For a 30 pixel box it spans x 14..16 and y 5..25, measured from the padding
        // corner.
        mCross = new Path();
        mCross.addRoundRect
            (new RectF(getPaddingLeft()+mBoxSize/2-attrCenterPadding,
                       getPaddingTop()+attrCrossPadding,
                       getPaddingLeft()+mBoxSize/2+attrCenterPadding, 
                       getPaddingTop()+mBoxSize-attrCrossPadding), 
             attrCenterPadding, attrCenterPadding, Path.Direction.CW);
        
        setMeasuredDimension(w, h);
    }

    protected void onDraw(Canvas canvas) { 
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        
        mBoxPaint.setColor(Color.WHITE);
        mBoxPaint.setStyle(Paint.Style.FILL);
        // A white fill first, then a black outline over the same rectangle, using attrBoxPadding
        // as the stroke width.
        canvas.drawRect(paddingLeft, 
                        paddingTop, 
                        paddingLeft + mBoxSize,
                        paddingTop + mBoxSize, 
                        mBoxPaint); 

        mBoxPaint.setColor(Color.BLACK);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(attrBoxPadding);
        canvas.drawRect(paddingLeft, 
                        paddingTop, 
                        paddingLeft + mBoxSize,
                        paddingTop + mBoxSize, 
                        mBoxPaint); 

        /* draw the center cross */
        if (mChecked) {
            // The colour is still black from the outline, so the cross comes out black.
            mBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mBoxPaint.setStrokeWidth(attrBoxPadding);
            // Each rotation is saved and restored, so the second rotation starts from the
            // unrotated matrix rather than adding up to 0 degrees.
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(45f, mBoxSize / 2 + paddingLeft, 
                          mBoxSize / 2 + paddingTop);
            canvas.drawPath(mCross, mBoxPaint);
            canvas.restore();
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.rotate(-45f, mBoxSize / 2 + paddingLeft, 
                          mBoxSize / 2 + paddingTop);
            canvas.drawPath(mCross, mBoxPaint);
            canvas.restore();
        }

        /* draw text centered in the space right of the box */
        sTextFont.drawString(canvas, mText, 
                             mBoxSize+attrBoxPadding + (getWidth() - mBoxSize - attrBoxPadding) / 2, /* x */
                             getHeight() / 2 - sTextFont.getHeight() / 2, /* y */
                             Paint.Align.CENTER); /* alignment */ 
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles; every event, including the down, is still passed to View's own
        // handling, whose result is returned.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mChecked = !mChecked;
            if (mListener != null)
                mListener.onCheck(this);
            invalidate();  
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the state and redraws without notifying the listener.
     */
    public void setChecked(boolean value) {
        mChecked = value;
        invalidate();
    }

    public boolean isChecked() { return mChecked; }

    public static void setTextFont(TextFont textFont) {
        sTextFont = textFont;
    }

    @Override
    public void setResult(HashMap<String, String> resultMap) {
        // Until setResultKey is called, the key is null, which HashMap accepts as a key.
        resultMap.put(mKey, Boolean.toString(mChecked));
    }

    @Override
    public void setResultKey(String key) {
        mKey = key;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mListener = listener;
    }
}
