package com.ixvevia.SkaterIsBack;

class Platform
{
    public static final int MAX_COLLISION_STACKSIZE = 16;
    public static final int MAX_SEGMENTS = 8;
    
    /**
     * The default position is far away, and the size is small but non-zero.
     */
    public float x=50000, y=50000, w=5, h=5;
    public float vx, vy;
    public float hVisual=5; // visual height, used when the platform is crumbling or fading
    public int nCols;
    
    public int nSegments=0; // number of segments into which the platform is broken
    public float[] arrSegX, arrColX, arrColY; // segment and collision positions
    public int[] arrSegments; // set it in higher level
    
    CustomAnim []animCrumble; // a separate crumble anim for each segment
    /**
     * Only the first three crumble animations are reset, so animCrumble must hold at least this
     * many.
     */
    int nAnimsCrumble = 3;
    
    int crumbleIdx;
    
    void set(float _x, float _y, float _w, float _h)
    {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
    }

    /**
     * This matches CustomAnim.reset() for each crumble animation.
     */
    void resetAnims()
    {
        for (int i=0; i<nAnimsCrumble; i++)
        {
            animCrumble[i].idxCrt = 0;
            animCrumble[i].bRunning = false;
        }
    }
}
