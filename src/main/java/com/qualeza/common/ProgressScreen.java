/*
 * Full-screen splash view that shows a centred logo with a progress bar beneath it, filled behind
 * a site image. setProgressParams must supply the colours, offsets and bitmaps before the first
 * draw. Progress, from 0 to 100, and an abort flag are set under the view's lock, so a loading
 * thread can update the screen and check for cancellation while the UI thread draws.
 */
package com.qualeza.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ProgressScreen extends View {
    private static final int FINAL_PROGRESS = 100;
	private Paint mPaint;
    private Bitmap mSplashLogo;
    private Bitmap mSplashSite;
    private int FILL_COLOR;
    private int BKG_FILL_COLOR;
    private int logoDY;
    private int siteDY;
    private int mProgress;
    private boolean mAbort;
    
    public ProgressScreen(Context context){
    	super(context);
    	
    	mPaint = new Paint();
    	setBackgroundColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
        mAbort = false;
    }
    
    /**
     * All arguments are resource ids; the two offsets and both bitmaps pass through ScaleRes.
     */
    public void setProgressParams(int resFillColor, int resBkgFillColor, int resLogoDY, int resSiteDY, int resLogo, int resSite){
        Resources res = getResources();
        FILL_COLOR = res.getColor(resFillColor);
        BKG_FILL_COLOR = res.getColor(resBkgFillColor);
        logoDY = ScaleRes.getScaleDimensionPixelSize(res, ScaleRes.needScale(), resLogoDY);
		siteDY = ScaleRes.getScaleDimensionPixelSize(res, ScaleRes.needScale(), resSiteDY);
       
        mSplashLogo = ScaleRes.getScaleBitmap(res, ScaleRes.needScale(), resLogo);
        mSplashSite = ScaleRes.getScaleBitmap(res, ScaleRes.needScale(), resSite);
    }
    
    /**
     * postInvalidate queues the redraw, so this can be called off the UI thread.
     */
    public synchronized void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }
    
    public synchronized void abort() {
        mAbort = true;
    }
    
    public synchronized boolean isAborted() {
        return mAbort;
    }
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   	// Takes the full size offered by the parent, whatever the spec mode.
	   	int w = MeasureSpec.getSize(widthMeasureSpec);
	   	int h = MeasureSpec.getSize(heightMeasureSpec);
	   	
	   	setMeasuredDimension(w, h);
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) 
    {
    	super.onDraw(canvas);
    
    	// The logo is centred and then lifted by the site image's height.
    	canvas.drawBitmap(mSplashLogo,(getWidth()-mSplashLogo.getWidth())/2,(getHeight()-mSplashLogo.getHeight())/2-mSplashSite.getHeight(),mPaint);
        mPaint.setColor(BKG_FILL_COLOR);
        //draw background
        canvas.drawRect((getWidth()-mSplashSite.getWidth())/2, getHeight()-mSplashSite.getHeight()*3/2+siteDY,(getWidth()-mSplashSite.getWidth())/2+mSplashSite.getWidth(),getHeight()-mSplashSite.getHeight()/2+siteDY, mPaint);
        mPaint.setColor(FILL_COLOR);
        //draw progress;
        canvas.drawRect((getWidth()-mSplashSite.getWidth())/2, getHeight()-mSplashSite.getHeight()*3/2+siteDY, (getWidth()-mSplashSite.getWidth())/2+mProgress*mSplashSite.getWidth()/FINAL_PROGRESS, getHeight()-mSplashSite.getHeight()/2+siteDY, mPaint);
        // Drawn last, so the image sits on top of the bar and its transparent areas show the fill.
        canvas.drawBitmap(mSplashSite,(getWidth()-mSplashSite.getWidth())/2,getHeight()-mSplashSite.getHeight()*3/2+siteDY,mPaint);
    }
}
