/*
 * Data record for one obstacle: its type code, physical box, horizontal motion, a separate visual
 * box used while it falls, two animations and activity flags. The platform it stands on is
 * assigned by the code that places it.
 */
package com.ixvevia.SkaterIsBack;

class Obstacle 
{
    static public final byte TYPE_ROLL_CACTUS = 0;
    static public final byte TYPE_BUSH_CACTUS = 1;
    static public final byte TYPE_COW_HEAD = 2;
    static public final byte TYPE_SPRING_CACTUS = 3;
    static public final byte TYPE_ROLL2_CACTUS = 4;
    static public final byte TYPE_BUSH2_CACTUS = 5;
    static public final byte TYPE_MAN = 6;
    static public final byte TYPE_WOMAN = 7;
    static public final byte TYPE_CIOT = 8;
    static public final byte TYPE_BUSH_LEAVES = 9;
    static public final byte TYPE_PALM = 10;
    static public final byte TYPE_ROCK = 11;
    static public final byte TYPE_BUSH = 12;
    
    /**
     * Count of type codes, one more than TYPE_BUSH, the highest code.
     */
    static public final byte N_TYPES = 13;
    
    public Platform p; // injected - set it in higher level
    
    /**
     * These arrays are static, so one set serves every obstacle.
     */
    static public int[] ofsX, ofsY, ofsYVisual; // per-type offsets

    public float x, y;
    public float w, h; // physical dimensions
    public float vx, ax;
    
    public float xVisual, yVisual; // visual position when falling
    public float wVisual, hVisual; // visual dimensions used to show falling animation
    
    public byte shirtColor = 0;
    public byte type = 0;
    
    public CustomAnim anim0 = new CustomAnim();
    public CustomAnim anim1 = new CustomAnim();
    
    public boolean bActive;
    public boolean bVisible;
}
