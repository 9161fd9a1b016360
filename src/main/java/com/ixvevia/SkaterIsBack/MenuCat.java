/*
 * Menu button that floats around a home point, reacts to touch and may own child buttons. SetImage
 * sizes the button from a two-frame strip, and SetPosition or SetCurrPosition place it. Update
 * runs each tick to pick drifting targets and interpolate the current position, and Draw renders
 * the frame chosen by the touch handlers. Children are attached with SetSubCategoriesNo and
 * AddSubCategory, and SetDisplayArea spreads their home points.
 */
package com.ixvevia.SkaterIsBack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualeza.common.TextFont;

import java.util.Random;

class MenuCat
{
    public int buttonHeight;
    public int buttonWidth;
    public int imgButtonHeight;
    public int imgButtonWidth;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int currX;
    public int currY;
    public int currFrame = 0;
    public int touchWidth;
    public int touchHeight;
    public boolean bPressed = false;
    public int logEvolutions = 0;
    public int floatTimerFull = 2000;
    public int floatAnimTimer = 0;
    int px, py; // base position the button floats around
    int id = 0;
    String szTitle = "";
    
    MenuCat[] arrSubcats = null;
    MenuCat parentCat = null;
    
    MenuCat linkCat = null;    
    public Bitmap imgButton = null;
    Rect srcRect = new Rect(0, 0, 0, 0);
    Rect dstRect = new Rect(0, 0, 0, 0);
    
    public void SetImage(Bitmap img)
    {
        imgButton = img;
        imgButtonWidth = img.getWidth();
        imgButtonHeight = img.getHeight();
        
        // The image holds two frames side by side, normal then pressed, so one frame is half the
        // image width.
        buttonWidth = imgButtonWidth/2;
        buttonHeight = imgButtonHeight;
        
        touchWidth = buttonWidth*8/10;
        touchHeight = buttonHeight*8/10;
    }
    
    public void MakeNewFloatTarget(Random rand)
    {
        startX = endX;
        startY = endY;
        
        // Both ranges come from the width, and nextInt needs a positive bound, so buttonWidth must
        // be at least 12. Example: a width of 120 gives randWidth 10, so endX lands between px-5
        // and px+4.
        int randWidth = buttonWidth/12;
        int randHeight = buttonWidth/10;
        
        endX = px - randWidth/2 + rand.nextInt(randWidth);
        endY = py - randHeight/2 + rand.nextInt(randHeight);
    }
    
    public boolean PointerDown(int x, int y)
    {
        boolean result = true;
        
        if (x < currX - touchWidth/2 || x > currX + touchWidth/2 ||
            y < currY - touchHeight/2 || y > currY + touchHeight/2)
        {
            result = false;
        }
        
        if (result)
        {
            currFrame = 1;
            bPressed = true;
        }
        
        return result;
    }
    
    public boolean PointerUp(int x, int y)
    {
        boolean result = false;
          
        // Release always restores the normal frame. It counts as a click only if this button was
        // pressed and the pointer is still inside its touch area.
        currFrame = 0;
        
        if (bPressed) // if not - maybe we stepped in and try to release it again (for ex. menu appeared and user has finger on 'c')
        {
          if (x < currX - touchWidth/2 || x > currX + touchWidth/2 ||
              y < currY - touchHeight/2 || y > currY + touchHeight/2)
          {
              bPressed = false;
              result = false;
          }
          else
          {
              bPressed = false;
              result = true;
          }
        }
        else
            bPressed = false;
        
        return result;
    }

    public void Update(int dt, Random rand)
    {
        // floatAnimTimer counts down from floatTimerFull to 0 while the button moves from start to
        // end; once it drops below 0, the old end becomes the new start.
        floatAnimTimer -= dt;
        if (floatAnimTimer < 0)
        {
            MakeNewFloatTarget(rand); // looking for a new target - in 'push' effect - destination = source
            
            // After SetCurrPosition sets this to 2, the first expiry leaves 1, which gives one
            // eased leg of 700. Later expiries leave 0 or less and use linear drifts lasting a
            // random 500 to 799.
            logEvolutions--;
            if (logEvolutions > 0)
                floatTimerFull = 700; // main menu animation changing shot
            else
                floatTimerFull = rand.nextInt(300)+500; // 500..800 - main menu target changing
            
            floatAnimTimer += floatTimerFull;
        }
        
        if (logEvolutions>0)
        {
            // The angle works out to floatAnimTimer/floatTimerFull times 90 degrees, truncated to
            // whole degrees by the integer division. A quotient of 0 makes the divisor infinite,
            // so the sine is 0 and the position lands on end. Example: 350 of 700 gives 45
            // degrees, a factor of about 0.71.
            currX = (int)(endX + (startX - endX)*Math.sin(Math.PI/(180.0f/((floatAnimTimer*90)/floatTimerFull))));
            currY = (int)(endY + (startY - endY)*Math.sin(Math.PI/(180.0f/((floatAnimTimer*90)/floatTimerFull))));            
        }
        else
        {
            currX = endX + (startX - endX)*floatAnimTimer/floatTimerFull;
            currY = endY + (startY - endY)*floatAnimTimer/floatTimerFull;
        }
    }
    
    public void Draw(Canvas c, TextFont font)
    {
        srcRect.left = currFrame * buttonWidth;
        srcRect.top = 0;
        srcRect.right = currFrame * buttonWidth + buttonWidth;
        srcRect.bottom = buttonHeight;

        dstRect.left = currX - buttonWidth/2;
        dstRect.top = currY - buttonHeight/2;
        dstRect.right = currX + buttonWidth/2;
        dstRect.bottom = currY + buttonHeight/2;

        if (imgButton != null)
            c.drawBitmap(imgButton, srcRect, dstRect, null);

        if (szTitle.length()>0)
        {
            font.drawStringAlFlags(c, szTitle, currX, currY, TextFont.AL_CENTER_H | TextFont.AL_CENTER_V);            
        }
    }

    /**
     * The parameters shadow the home fields, which stay unchanged. Because the timer is zeroed,
     * the next Update aims at the home point, so the button flies out from the given point.
     */
    public void SetCurrPosition(int px, int py) // explode from 'source'
    {
        endX = px;
        endY = py;
        startX = px;
        startY = py;

        currX = px;
        currY = py;

        floatAnimTimer = 0;
        
        logEvolutions = 2;
    }

    public void SetPosition(int x, int y) // set position as it would already be into destination/at origin coordinates (source and destination are the same)
    {
        px = x;
        py = y;
        
        endX = px;
        endY = py;
        startX = px;
        startY = py;

        currX = px;
        currY = py;

        floatAnimTimer = 0;
    }
    
    public void SetSubCategoriesNo(int no)
    {
        arrSubcats = null; // free memory

        if (no > 0)
            arrSubcats = new MenuCat[no];
    }
    
    public void AddSubCategory(int idx, MenuCat subCat)
    {
        arrSubcats[idx] = subCat;
        subCat.parentCat = this;
    }
    
    public void SetDisplayArea(int x, int y, int width, int height)
    {
        if (arrSubcats == null || arrSubcats.length == 0) // no subcats
            return;
        else if (arrSubcats.length == 1)
        {
            arrSubcats[0].px = x + width/2;
            arrSubcats[0].py = y + height/2;
        }
        else
        {
            // Home points are spaced evenly along the line from (x, y) to (x+width, y+height);
            // with 3 children, width 200 and height 0, they get x, x+100 and x+200. Only px and py
            // change, so the children drift there through their next float targets.
            int xStep = width/(arrSubcats.length-1);
            int yStep = height/(arrSubcats.length-1);

            for (int i=0; i<arrSubcats.length; i++)
            {
                arrSubcats[i].px = x + xStep*i;
                arrSubcats[i].py = y + yStep*i;
            }
        }
    }
}
