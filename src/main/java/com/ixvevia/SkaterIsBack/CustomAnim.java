package com.ixvevia.SkaterIsBack;

class CustomAnim
{
    float[] frameTimes;
    int[] frameSequence;
    int frameCount;
    int idxCrt;
    float timeFrameChange;
    boolean bRunning = false;
    boolean bLoop = false;
    boolean bResetOnFinish = true; // when loop is finished reset 'idxCrt' to 0 (i.e. start playing from the beggining of the animation)
    
    /**
     * Both arrays hold one slot per frame and start zeroed. frameSequence and frameTimes must be
     * filled before start().
     */
    public void init(int frameCnt)
    {
        frameCount = frameCnt;
        
        frameSequence = new int[frameCnt];
        frameTimes = new float[frameCnt];
    }
    
    public void start(float timer)
    {
        idxCrt = 0;
        timeFrameChange = timer;
        
        bRunning = true;
    }
    
    /**
     * Returns true when not running or when a non-looping animation has just played its last
     * frame, and false while frames are still advancing.
     */
    public boolean process(float timer, float dt)
    {
        boolean result = true;
        
        if (bRunning)
        {
            // advance to next frame
            if (timer - timeFrameChange > frameTimes[idxCrt])
            {
                timeFrameChange = timer;
                idxCrt++;
                if (idxCrt >= frameCount)
                {
                    if (!bLoop)
                    {
                        bRunning = false;

                        if (bResetOnFinish)
                            idxCrt = 0;
                        else
                            idxCrt--; // keep last frame

                        return result; // end of animation
                    }
                    else
                        idxCrt = 0;
                }
            }

            result = false;
        }

        return result;
    }
    
    public void reset() // reset animation state, ready for start
    {
        bRunning = false; 
        idxCrt = 0;
    }
};
