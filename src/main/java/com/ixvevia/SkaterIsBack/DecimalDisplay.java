/*
 * Draws a non-negative integer as a row of digit bitmaps: setValue splits the number into digits,
 * setWidths caches each digit bitmap's width, and draw lays the digits out left to right using
 * those widths.
 */
package com.ixvevia.SkaterIsBack;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class DecimalDisplay 
{
    public static final int MAX_DIGITS = 64;
    
    Bitmap[] arrDigitBmps = new Bitmap[10];
    public int[] arrSizes = new int[10]; // we could get the sizes from Bitmap but they are fixed, so we just cache them
    public int[] arrDigits = new int[MAX_DIGITS];
    public int nDigits;
    public int value = 0;

    public void setWidths()
    {
        for (int i=0; i<10; i++)
            arrSizes[i] = arrDigitBmps[i].getWidth();
    }

    public void setValue(int val)
    {
        value = val;
        
        nDigits = 0;
        // A do-while loop, so zero still gives one digit. For 305 the digits are stored least
        // significant first as {5, 0, 3} with nDigits 3, and the loop leaves value at 0.
        do 
        {
            arrDigits[nDigits] = value % 10;
            value /= 10;
            nDigits++;
        } while (value > 0);
    }
    
    public void draw(Canvas canvas, float x, float y)
    {        
        float xCrt = x;
        for (int i=nDigits-1; i>=0; i--)
        {
            canvas.drawBitmap(arrDigitBmps[arrDigits[i]], xCrt, y, null);
            xCrt += arrSizes[arrDigits[i]];
        }
    }
}
