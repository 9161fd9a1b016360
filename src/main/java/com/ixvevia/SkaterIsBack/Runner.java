/*
 * Holds the skater's position, velocity and acceleration along with fixed motion constants.
 * readySteady puts the skater into the running state at ground speed, with run acceleration and no
 * vertical motion.
 */
package com.ixvevia.SkaterIsBack;

class Runner
{
    public static final int ST_RUN = 0;
    public static final int ST_FREE = 1;
    public static final int ST_FAILED = 2;

    /**
     * These fields are static, so every runner shares one size.
     */
    static public int w, h;
    
    public float x, y;
    public float prevx = 0.0f;
    public float prevy = 0.0f;
    public float vx, vy;
    public float vyPrev;
    public float ax, ay;
        
    public static final float xReadySteady = 0;
    public static final float vxMax = 4*175; // maximum horizontal speed
    public static final float vx0 = 320; // ground speed
    public static final float axRun = 144;

    public static final float ayG = 3500;
    public static final float aySustain = 1080;
    
    public int crtPlatform; // current platform player is on
    
    public int state;

    public void readySteady()
    {
        vx = vx0;
        vy = 0;
        
        state = ST_RUN;
        ax = axRun;
        ay = 0;
    }
}
