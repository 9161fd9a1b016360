/*
 * Holds a bitmap with its cached width and height, x and y fields, and collision point arrays.
 * assign stores the bitmap and copies its size. When the bitmap is null it logs an error and
 * leaves w and h unchanged.
 */
package com.ixvevia.SkaterIsBack;

import android.graphics.Bitmap;
import android.util.Log;

/* Class holding information about a game object*/


class Segment {

	Bitmap image;
	int w, h, x, y;
	
	public float[] collisionX;
	public float[] collisionY;
	public int     nCollisionPoints = 0;

	
		
    public void assign(Bitmap b) {
    	image = b;
    	
    	if (image == null) {
    		Log.e("game","problem assigning bitmap to platform segment");
    	}
    	else {
    		w = b.getWidth();
    		h = b.getHeight();
    	}
    }

    

}
