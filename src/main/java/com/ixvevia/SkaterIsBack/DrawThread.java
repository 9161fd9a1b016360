package com.ixvevia.SkaterIsBack;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

class DrawThread extends Thread 
{
    private DrawSurface surface;
    private SurfaceHolder surfaceHolder;
    private volatile boolean isRunning;
    private volatile boolean mAlive = true;
    
    public DrawThread(DrawSurface s, Context context) 
    {
        surface = s;
        surfaceHolder = s.getHolder();    
        isRunning = false;        
        s.theGame = (GameActivity)context;
    }
    
    public void setRunning(boolean value)
    {
        isRunning = value;
    }

    public void killMe()
    {
        mAlive = false;
        synchronized (surfaceHolder)
        {
            surfaceHolder.notifyAll();
        }
    }

    @Override
    public void run() 
    {
        Canvas c = null;
        while(mAlive) 
        {
            // Waits on the holder until surfaceCreated or killMe wakes it. The flags are checked again
            // under the holder's monitor, so a wake-up cannot come between that check and the wait.
            if (!isRunning) 
            {
                try 
                {
                    synchronized (surfaceHolder)
                    {
                        if (!isRunning && mAlive)
                            surfaceHolder.wait();
                    }
                } catch (Exception e) {}
            }

            try
            {
                // The canvas is locked outside the synchronized block, and the draw is done while
                // holding the holder so other code synchronized on it is kept out.
                c = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder)
                {
                    surface.onDraw(c);
                }
            }
            catch (Exception e) 
            {
                Log.e("nume random", "display loop");
                try
                {
                    synchronized(surfaceHolder) // attempt to process again - maybe we get lucky and don't get errors any more
                    {
                        surface.onDraw(c);
                    }
                } catch (Exception e2) {}
            } 
            finally
            {
                // Posting happens only for a canvas that was obtained. 'c' keeps the canvas from
                // the earlier pass if locking fails after a success.
                if (c != null)
                    surfaceHolder.unlockCanvasAndPost(c);
            }
        }
    }
}
