/*
 * Applies one global, optional scale ratio of scaleFactor1 / scaleFactor2 (3/2 by default) to
 * resource dimensions, bitmaps and plain numbers. The flag is static and is read by callers
 * through needScale, so it should be set before any resources are loaded. Integer results multiply
 * first and then divide, so 40 becomes 60 and 41 becomes 61.
 */
package com.qualeza.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ScaleRes {
	
	// scale ratio is scaleFactor1 / scaleFactor2
	private static int scaleFactor1 = 3;
	private static int scaleFactor2 = 2;

	private static boolean bNeadScale = false;
	
	public static void setScaleFactor(int scaleF1, int scaleF2){
		scaleFactor1 = scaleF1;
		scaleFactor2 = scaleF2;
	}
	
	public static void setNeedScale(boolean scale){
		bNeadScale = scale;
	}
	
	public static boolean needScale(){
		return bNeadScale;
	}
	
	public static int getScaleDimensionPixelSize(Resources res, boolean scale, int resId){
		return scale ? res.getDimensionPixelSize(resId)*scaleFactor1/scaleFactor2 : res.getDimensionPixelSize(resId);
	}
	
	/**
	 * Unscaled requests return the drawable's own bitmap; scaled ones return a new, filtered copy.
	 */
	public static Bitmap getScaleBitmap(Resources res, boolean scale, int resId){
		Bitmap tmp = ((BitmapDrawable)res.getDrawable(resId)).getBitmap();
		return scale ? Bitmap.createScaledBitmap(tmp, scaleFactor1*tmp.getWidth()/scaleFactor2, scaleFactor1*tmp.getHeight()/scaleFactor2, true) : tmp;
	}
	
	public static int scaleInt(int number){
		return needScale() ? scaleFactor1*number/scaleFactor2 : number ;
	}
	
	public static double scaleDouble(double number){
		return needScale() ? scaleFactor1*number/scaleFactor2 : number ;
	}
}
