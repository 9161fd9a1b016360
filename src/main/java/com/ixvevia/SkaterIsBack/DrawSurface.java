/*
 * Holds every game bitmap in static arrays, turns touch events into game actions, and draws the
 * menu, the game scene and the status screens. Static loaders fill the arrays: loadImages decodes
 * the shared sprites and fonts, and one loader per level decodes that level's background tiles,
 * obstacles, track pieces and crumble frames, which clearLevelImages recycles. onDraw first
 * advances game state through the owning activity, then drawAll picks what to draw from
 * theGame.state; the game view stacks a parallax background, the panned world, a minimap and a
 * text overlay. A DrawThread is created with the view, started or woken in surfaceCreated, stopped
 * in surfaceDestroyed and replaced by resumeSurface.
 */
package com.ixvevia.SkaterIsBack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualeza.common.ScaleRes;
import com.qualeza.common.SoundManager;
import com.qualeza.common.TextFont;

/**
 * Bitmaps and layout sizes are static, so the static loaders can fill them without an instance and
 * every draw method reads the same set. A one-level array is indexed by an animation frame number
 * taken from a frameSequence; a two-level array is indexed first by a variant number the world
 * picks and then by the frame number.
 */
public class DrawSurface extends SurfaceView implements SurfaceHolder.Callback {
  /**
   * Runner frames for the start animation, 13 entries; also shown while the game is paused with
   * the runner still at the start position.
   */
  public static Bitmap[] arrStartFrames;
  /**
   * Runner frames shared by the jump and the descent animations, so both animations' frame numbers
   * must stay below 6.
   */
  public static Bitmap[] arrJumpFrames;
  /**
   * Runner frames for plain skating, 7 entries built from two resource sequences; animSkate frame
   * numbers index it directly.
   */
  public static Bitmap[] arrSkateFrames;
  public static Bitmap[] arrCiotFrames;
  public static Bitmap[] arrBushLeavesFrames;
  public static Bitmap[] arrWomanWalkFrames;
  public static Bitmap[] arrManWalkFrames;
  public static Bitmap[] arrMan2WalkFrames;
  public static Bitmap[] arrWomanFallFrames;
  public static Bitmap[] arrManFallFrames;
  public static Bitmap[] arrMan2FallFrames;
  public static Bitmap[] arrRollCactusFrames;
  public static Bitmap[] arrRoll2CactusFrames;
  public static Bitmap[] arrBush2CactusFrames;
  public static Bitmap[] arrBushCactusFrames;
  public static Bitmap[] arrCowHeadFrames;
  public static Bitmap[] arrSpringCactusFrames;
  public static Bitmap[] arrBushFrames;
  public static Bitmap[] arrRockFrames;
  public static Bitmap[] arrPalmFrames;
  /**
   * First index is world.crtAnimTripRock, which chooses one of 2 variants; second index is the
   * frame number of animTripRock.
   */
  public static Bitmap[][] arrTripFrames;
  /**
   * First index is world.crtAnimTripBush, one of 3 variants holding 5, 5 and 10 frames, so a frame
   * number valid for the last variant can overrun the first two.
   */
  public static Bitmap[][] arrTripBushFrames;
  public static Bitmap[] arrSpinFrames;
  /**
   * First index is world.crtAnimDeath (2 variants of 10 and 8 frames); second is the animDeath
   * frame number.
   */
  public static Bitmap[][] arrDeathFrames;
  /**
   * Track piece bitmaps for the loaded level; its length equals nSegments, which is 8 or 12
   * depending on the level loader that ran last.
   */
  public static Bitmap[] arrImgSegments;
  /**
   * Crumble frames per crumble variant of the current level; the first index is a platform's
   * crumbleIdx, and ofsCrumbleRight holds the x offset for the same index.
   */
  public static Bitmap[][] arrRightCrumbleFrames;
  public static Bitmap imgMainMenuBackground;
  public static Bitmap imgMenuLogo;
  public static Bitmap imgMenuBigButton;
  public static Bitmap imgMenuLittleButton;
  public static Bitmap imgScore;
  public static Bitmap imgTVCrew;
  public static Bitmap imgTent;
  /**
   * Count of track piece slots set by the last level loader, kept beside arrImgSegments so other
   * code can bound indexes into it.
   */
  public static int nSegments;
  public static Bitmap[] arrLoveBalloonFrames;
  public static Bitmap[] arrApplauseFrames;
  public static Bitmap[] arrBannerFrames;

  /**
   * Background tiles of the current level; each level loader decodes two of them.
   */
  public static Bitmap[] imgMountain;
  /**
   * Number of distinct background tiles; the bound for every random pick of a tile, so it must be
   * above zero before initMountainInstances or cycleMountains runs.
   */
  public static int nMountains;
  /**
   * Number of tile slots drawn side by side; set to 3 by initMountainInstances.
   */
  public static int nMountainInstances;
  /**
   * Horizontal offset of the background layer, recomputed from the world pan on every
   * drawBackground call.
   */
  public static float mountainX = 0f;
  /**
   * Tile index shown in each slot, left to right; cycleMountains shifts it and adds a random tile
   * at the right end.
   */
  public static int[] mountainIndex;
  /**
   * How many tile widths the leftmost slot has moved right; grows by one each time the scroll
   * passes a whole tile.
   */
  public static float mountainInstOffset = 0;
  /**
   * Width of tile 0, used as the spacing of every slot, so all tiles of a level are placed as if
   * equally wide.
   */
  public static float mountainW;
  /**
   * Background moves at one eighth of the world pan, which gives the parallax effect.
   */
  public static float mountainSpeed = 0.125f;

  /**
   * Digit display for the score; loadImages fills its ten digit bitmaps and drawGUI sets its value
   * and draws it each frame.
   */
  public static DecimalDisplay score;
  public static TextFont sFont; // font used for menu
  public static TextFont gameFont; // font used for game
  /**
   * Pixels added to a platform's right edge (p.x + p.w) when its crumble frame is drawn, one entry
   * per crumble variant; negative values pull the frame back over the platform.
   */
  public static float[] ofsCrumbleRight;

  /**
   * Factor applied to the background tiles and the menu background when ScaleRes.needScale()
   * reports scaling is needed; other layers are drawn unscaled.
   */
  public static float scaleFactor = 1.0f;
  /**
   * Logical screen size used for centring text, placing the loading and fetch messages and
   * deciding when the crowd is drawn.
   */
  public static short SCREEN_WIDTH = 320;
  public static short SCREEN_HEIGHT = 480;

  public short SCREEN_HEIGHT_HARD = 480;

  /**
   * Menu bitmap sizes cached once in loadImages so layout code need not query the bitmaps again.
   */
  public static int menuLogoWidth;
  public static int menuLogoHeight;
  public static int menuBBWidth;
  public static int menuBBHeight;
  public static int menuLBWidth;
  public static int menuLBHeight;

  /** The thread that actually draws the animation */
  private DrawThread thread;

  /** The owning game activity */
  public GameActivity theGame;
  /**
   * System.nanoTime value at the last frame-rate sample; starts at 0, so the first onDraw call
   * takes a sample at once.
   */
  private long mCurrentTime;
  /**
   * Number of onDraw calls counted during the last full second.
   */
  private int mCurrentFps;
  /**
   * Calls counted since the last sample; moved into mCurrentFps and reset once a second has
   * passed.
   */
  private int mIncFps;
  /**
   * Platform SDK string, read once when the class loads; loadLegacyLevelImages writes it to the
   * log.
   */
  private static final String android_version = Build.VERSION.SDK;


  public DrawSurface(Context cntxt) 
  {
    // The context passed in must be the GameActivity, since it is cast to that type below and a
    // different context throws ClassCastException.
    super(cntxt);

    // register our interest in hearing about changes to our surface
    SurfaceHolder holder = getHolder();
    // Registering this view as callback is what makes surfaceCreated and surfaceDestroyed start
    // and stop the drawing thread.
    holder.addCallback(this);

    // create thread only; it's started in surfaceCreated()
    thread = new DrawThread(this, cntxt);

    mCurrentTime = 0;
    mCurrentFps = 0;
    mIncFps = 0;

    // One Paint shared by the rectangle helpers and the minimap; each helper changes its style and
    // colour and leaves it changed for the next caller.
    mPaint = new Paint();

    // Every touch and draw method reads the activity through this field.
    theGame = (GameActivity)cntxt;

  }

  /**
   * Drops the reference to the activity. Touch and draw methods read theGame without a null check,
   * so this must be called only once drawing and touch handling have stopped.
   */
  public void destroy() 
  {
    if(theGame != null)
    {
      theGame = null;
    }
  }

  /**
   * Places the bitmap so its centre falls on (x, y). Halves use integer division that truncates
   * toward zero: a 33 by 20 image at (100, 50) gets hw = -16 and hh = -10, so it is drawn from
   * (84, 40) and its true centre lands half a pixel right of x.
   */
  public void drawCenteredBitmap(Canvas canvas, Bitmap img, int x, int y, Paint paint)
  {
    final int hw = -img.getWidth()/2;
    final int hh = -img.getHeight()/2;
    canvas.drawBitmap(img, x + hw, y + hh, paint);
  }

  /**
   * Resets the scroll and fills the slots with consecutive tiles from a random start, wrapping at
   * nMountains: with 2 tiles and a random start of 1 the slots hold 1, 0, 1. The random call
   * throws if nMountains is 0, which is why each loader sets it first.
   */
  public static void initMountainInstances()
  {
    mountainX = 0;
    nMountainInstances = 3;
    mountainIndex = new int[nMountainInstances];
    mountainIndex[0] = GameActivity.randomizer.nextInt(nMountains);
    for(int i=1; i<nMountainInstances; i++)
      mountainIndex[i] = (mountainIndex[0] + i) % nMountains;

    // Slot 0 starts at x 0 again, matching mountainX reset above.
    mountainInstOffset = 0;
  }

  /**
   * Recycling frees the pixel memory at once; the bitmap must not be drawn after this. Null is
   * ignored, so arrays with empty slots can be passed through.
   */
  public static void clearBitmap(Bitmap img)
  {
    if(img != null)
    {
      img.recycle();
    }
  }

  /**
   * Recycles each element of the array; a null array or a null element is skipped.
   */
  public static void clearBitmapArray(Bitmap[] imgArr)
  {
    if(imgArr != null)
    {
      for(int i=0; i<imgArr.length; i++)
        clearBitmap(imgArr[i]);
    }
    imgArr = null;
  }

  /**
   * Recycles the level-specific bitmaps that the level loaders decode. Only arrRightCrumbleFrames
   * is set to null here; the other arrays keep references to recycled bitmaps, so a level loader
   * must run before any of them is drawn again.
   */
  public void clearLevelImages()
  {
    try
    {
      clearBitmapArray(imgMountain            );
      clearBitmapArray( arrRollCactusFrames   );
      clearBitmapArray( arrRoll2CactusFrames  );
      clearBitmapArray( arrCowHeadFrames      );
      clearBitmapArray( arrBushCactusFrames   );
      clearBitmapArray( arrBush2CactusFrames  );
      clearBitmapArray( arrSpringCactusFrames );
      clearBitmapArray( arrWomanWalkFrames    );
      clearBitmapArray( arrWomanFallFrames    );
      clearBitmapArray( arrManWalkFrames      );
      clearBitmapArray( arrManFallFrames      );
      clearBitmapArray( arrImgSegments        );
      clearBitmapArray( arrPalmFrames         );
      clearBitmapArray( arrCiotFrames         );
      clearBitmapArray( arrBushLeavesFrames   );
      clearBitmapArray( arrBushFrames         );
      clearBitmapArray( arrRockFrames         );
      if(arrRightCrumbleFrames != null)
      {
        // Each crumble variant is its own array, so each is recycled separately before the outer
        // array is dropped.
        for(int i=0; i<arrRightCrumbleFrames.length; i++)
          clearBitmapArray( arrRightCrumbleFrames[i] );
        arrRightCrumbleFrames = null;
      }

      // The calling thread is blocked for one second after the recycling; if interrupted, the
      // stack trace is printed and the method returns with all recycling already done.
      Thread.sleep(1000);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }


  /**
   * Decodes the l3_ resource set: background tiles, rocks, bushes, walking and falling figures, 8
   * track pieces and a single crumble variant. It fills the same static arrays the other level
   * loaders fill, replacing any previous references without recycling them.
   */
  public static void loadLegacyLevelImages(Context context)
  {
    // Writes the platform SDK string to the log under the tag "android version".
    Log.i("android version", android_version);

    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
    bfOptions.inDither=false;                     //Disable Dithering mode
    bfOptions.inPurgeable=true;                   //Tell to gc that bitmap can be cleaned
    bfOptions.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
    // A 32 * 1024 = 32768 byte scratch buffer that every decode sharing these options reuses.
    bfOptions.inTempStorage=new byte[32 * 1024];

    Resources res=context.getResources();


      // Background tiles are decoded on their own, without the purgeable options, so that freeing
      // them frees no bitmap the drawable cache shares.
      imgMountain = new Bitmap[2];
      imgMountain[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l3_tile_background_01);
      imgMountain[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l3_tile_background_02);
      nMountains = 2;
      // The slot spacing comes from tile 0 only.
      mountainW = imgMountain[0].getWidth();
      // Must come after nMountains is set, because initMountainInstances picks a random tile below
      // that count.
      initMountainInstances();

      // Rock frames for TYPE_ROCK obstacles; frame 0 is also the starting bitmap in drawObstacles
      // for any level index other than 0.
      arrRockFrames = new Bitmap[8];
      arrRockFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l3_stone00, bfOptions);
      arrRockFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l3_stone01, bfOptions);
      arrRockFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l3_stone02, bfOptions);
      arrRockFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l3_stone03, bfOptions);
      arrRockFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l3_stone04, bfOptions);
      arrRockFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l3_stone05, bfOptions);
      arrRockFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l3_stone06, bfOptions);
      arrRockFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l3_stone07, bfOptions);

      // Frames for TYPE_BUSH obstacles, indexed by the obstacle's anim0 frame number, so it must
      // stay below 3.
      arrBushFrames = new Bitmap[3];
      arrBushFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l3_bush_00, bfOptions);
      arrBushFrames[1] = BitmapFactory.decodeResource( res, R.drawable.l3_bush_01, bfOptions);
      arrBushFrames[2] = BitmapFactory.decodeResource( res, R.drawable.l3_bush_02, bfOptions);

      // Asks the runtime for a garbage collection between batches of decodes; the runtime may
      // ignore it.
      System.gc();

      // Walking frames drawn for TYPE_MAN obstacles while bActive is set, indexed through anim1;
      // this level fills them from the l3_wt resources.
      arrManWalkFrames = new Bitmap[8];
      arrManWalkFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_00,bfOptions);
      arrManWalkFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_01,bfOptions);
      arrManWalkFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_02,bfOptions);
      arrManWalkFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_03,bfOptions);
      arrManWalkFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_04,bfOptions);
      arrManWalkFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_05,bfOptions);
      arrManWalkFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_06,bfOptions);
      arrManWalkFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l3_wt_07,bfOptions);

      // Falling frames drawn for TYPE_MAN obstacles once bActive is cleared, indexed through
      // anim0; only 6 here, against 8 in level 2.
      arrManFallFrames = new Bitmap[6];
      arrManFallFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l3_at_00,bfOptions);
      arrManFallFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l3_at_01,bfOptions);
      arrManFallFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l3_at_02,bfOptions);
      arrManFallFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l3_at_03,bfOptions);
      arrManFallFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l3_at_04,bfOptions);
      arrManFallFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l3_at_05,bfOptions);

      // The segment count is published before the array is sized so the two always agree.
      nSegments = 8;
      arrImgSegments = new Bitmap[nSegments];
      arrImgSegments[0]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista_cap_s, bfOptions);
      arrImgSegments[1]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista_cap_d, bfOptions);
      arrImgSegments[2]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista4, bfOptions);
      arrImgSegments[3]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista2, bfOptions);
      arrImgSegments[4]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista3, bfOptions);
      arrImgSegments[5]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista1, bfOptions);



      arrImgSegments[6]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista5, bfOptions);
      arrImgSegments[7]  = BitmapFactory.decodeResource( res, R.drawable.l3_pista6, bfOptions);

      // This level has one crumble variant of 7 frames, so every platform's crumbleIdx must be 0
      // while it is loaded; ofsCrumbleRight below also has one entry.
      arrRightCrumbleFrames = new Bitmap[1][];
      arrRightCrumbleFrames[0] = new Bitmap[7];
      arrRightCrumbleFrames[0][0] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_00, bfOptions);
      arrRightCrumbleFrames[0][1] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_01, bfOptions);
      arrRightCrumbleFrames[0][2] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_02, bfOptions);
      arrRightCrumbleFrames[0][3] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_03, bfOptions);
      arrRightCrumbleFrames[0][4] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_04, bfOptions);
      arrRightCrumbleFrames[0][5] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_05, bfOptions);
      arrRightCrumbleFrames[0][6] = BitmapFactory.decodeResource( res, R.drawable.l3_sd_06, bfOptions);

      ofsCrumbleRight = new float[1];
      // The crumble frame is drawn 25 px left of the platform's right edge.
      ofsCrumbleRight[0] = -25;

    System.gc();
  }

  /**
   * Decodes the l2_ resource set, adding the ciot, bush-leaves, palm and walking and falling
   * figure frames used by this level's obstacles, 12 track-piece slots and three crumble variants.
   * Background tiles are decoded before the purgeable options are built, so they use default
   * decoding.
   */
  public static void loadLevel2Images(Context context)
  {
    imgMountain = new Bitmap[2];
    imgMountain[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l2_background1);
    imgMountain[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l2_background2);
    // Set before initMountainInstances runs below, since that call draws a random number below
    // this count.
    nMountains = 2;

    mountainW = imgMountain[0].getWidth();
    initMountainInstances();

    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
    bfOptions.inDither=false;                     //Disable Dithering mode
    bfOptions.inPurgeable=true;                   //Tell to gc that bitmap can be cleaned
    bfOptions.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
    bfOptions.inTempStorage=new byte[32 * 1024];
    Resources res=context.getResources();

    arrRockFrames = new Bitmap[8];
    arrRockFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_00, bfOptions);
    arrRockFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_00, bfOptions);
    arrRockFrames[1] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_01, bfOptions);
    arrRockFrames[2] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_02, bfOptions);
    arrRockFrames[3] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_03, bfOptions);
    arrRockFrames[4] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_04, bfOptions);
    arrRockFrames[5] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_05, bfOptions);
    arrRockFrames[6] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_06, bfOptions);
    arrRockFrames[7] = BitmapFactory.decodeResource( res, R.drawable.l2_rock_07, bfOptions);

    // Frames for TYPE_CIOT obstacles, 11 entries indexed by anim0.
    arrCiotFrames = new Bitmap[11];
    arrCiotFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_00, bfOptions);
    arrCiotFrames[1] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_01, bfOptions);
    arrCiotFrames[2] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_02, bfOptions);
    arrCiotFrames[3] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_03, bfOptions);
    arrCiotFrames[4] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_04, bfOptions);
    arrCiotFrames[5] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_05, bfOptions);
    arrCiotFrames[6] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_06, bfOptions);
    arrCiotFrames[7] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_07, bfOptions);
    arrCiotFrames[8] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_08, bfOptions);
    arrCiotFrames[9] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_09, bfOptions);
    arrCiotFrames[10] = BitmapFactory.decodeResource( res, R.drawable.l2_ciot_10, bfOptions);

    // Frames for TYPE_BUSH_LEAVES obstacles, 7 entries indexed by anim0.
    arrBushLeavesFrames = new Bitmap[7];
    arrBushLeavesFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_00, bfOptions);
    arrBushLeavesFrames[1] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_01, bfOptions);
    arrBushLeavesFrames[2] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_02, bfOptions);
    arrBushLeavesFrames[3] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_03, bfOptions);
    arrBushLeavesFrames[4] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_04, bfOptions);
    arrBushLeavesFrames[5] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_05, bfOptions);
    arrBushLeavesFrames[6] = BitmapFactory.decodeResource( res, R.drawable.l2_bush_06, bfOptions);

    // Frames for TYPE_PALM obstacles, 15 entries indexed by anim0.
    arrPalmFrames = new Bitmap[15];
    arrPalmFrames[0] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_00, bfOptions);
    arrPalmFrames[1] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_01, bfOptions);
    arrPalmFrames[2] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_02, bfOptions);
    arrPalmFrames[3] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_03, bfOptions);
    arrPalmFrames[4] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_04, bfOptions);
    arrPalmFrames[5] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_05, bfOptions);
    arrPalmFrames[6] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_06, bfOptions);
    arrPalmFrames[7] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_07, bfOptions);
    arrPalmFrames[8] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_08, bfOptions);
    arrPalmFrames[9] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_09, bfOptions);
    arrPalmFrames[10] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_10, bfOptions);
    arrPalmFrames[11] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_11, bfOptions);
    arrPalmFrames[12] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_12, bfOptions);
    arrPalmFrames[13] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_13, bfOptions);
    arrPalmFrames[14] = BitmapFactory.decodeResource( res, R.drawable.l2_palm_14, bfOptions);

    // Walking frames for TYPE_WOMAN obstacles while bActive is set, indexed through anim1; 6
    // entries, against 8 falling frames below.
    arrWomanWalkFrames = new Bitmap[6];
    arrWomanWalkFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_00, bfOptions);
    arrWomanWalkFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_01, bfOptions);
    arrWomanWalkFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_02, bfOptions);
    arrWomanWalkFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_03, bfOptions);
    arrWomanWalkFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_04, bfOptions);
    arrWomanWalkFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l2_ww_05, bfOptions);

    System.gc();

    // Falling frames for TYPE_WOMAN obstacles once bActive is cleared, indexed through anim0.
    arrWomanFallFrames = new Bitmap[8];
    arrWomanFallFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_00,bfOptions);
    arrWomanFallFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_01,bfOptions);
    arrWomanFallFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_02,bfOptions);
    arrWomanFallFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_03,bfOptions);
    arrWomanFallFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_04,bfOptions);
    arrWomanFallFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_05,bfOptions);
    arrWomanFallFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_06,bfOptions);
    arrWomanFallFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l2_wf_07,bfOptions);

    // Walking frames for TYPE_MAN obstacles in this level, indexed through anim1.
    arrManWalkFrames = new Bitmap[8];
    arrManWalkFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_00,bfOptions);
    arrManWalkFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_01,bfOptions);
    arrManWalkFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_02,bfOptions);
    arrManWalkFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_03,bfOptions);
    arrManWalkFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_04,bfOptions);
    arrManWalkFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_05,bfOptions);
    arrManWalkFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_06,bfOptions);
    arrManWalkFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l2_mw_07,bfOptions);

    // Falling frames for TYPE_MAN obstacles in this level, indexed through anim0.
    arrManFallFrames = new Bitmap[8];
    arrManFallFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_00,bfOptions);
    arrManFallFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_01,bfOptions);
    arrManFallFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_02,bfOptions);
    arrManFallFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_03,bfOptions);
    arrManFallFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_04,bfOptions);
    arrManFallFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_05,bfOptions);
    arrManFallFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_06,bfOptions);
    arrManFallFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l2_mf_07,bfOptions);

    nSegments = 12;
    arrImgSegments = new Bitmap[nSegments];
    arrImgSegments[0]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_s1, bfOptions);
    arrImgSegments[1]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1, bfOptions);
    arrImgSegments[2]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_scurta1, bfOptions);
    arrImgSegments[3]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista2, bfOptions);
    arrImgSegments[4]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_scurta2, bfOptions);
    // A collection request midway through the track pieces, between the two batches of decodes.
    System.gc();
    arrImgSegments[5]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista1, bfOptions);
    arrImgSegments[6]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista3, bfOptions);
    arrImgSegments[7]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_s2, bfOptions);
    arrImgSegments[8]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_s3, bfOptions);
    arrImgSegments[9]  = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2, bfOptions);
    arrImgSegments[10] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3, bfOptions);

    // Three crumble variants with 10, 9 and 9 frames; a platform's crumbleIdx picks the variant
    // and its animation's frame numbers must stay below that variant's length.
    arrRightCrumbleFrames = new Bitmap[3][];
    arrRightCrumbleFrames[0] = new Bitmap[10];
    arrRightCrumbleFrames[0][0] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata00, bfOptions);
    arrRightCrumbleFrames[0][1] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata01, bfOptions);
    arrRightCrumbleFrames[0][2] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata02, bfOptions);
    arrRightCrumbleFrames[0][3] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata03, bfOptions);
    arrRightCrumbleFrames[0][4] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata04, bfOptions);
    arrRightCrumbleFrames[0][5] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata05, bfOptions);
    arrRightCrumbleFrames[0][6] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata06, bfOptions);
    arrRightCrumbleFrames[0][7] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata07, bfOptions);
    arrRightCrumbleFrames[0][8] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata08, bfOptions);
    arrRightCrumbleFrames[0][9] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d1_sfaramata09, bfOptions);

    arrRightCrumbleFrames[1] = new Bitmap[9];
    arrRightCrumbleFrames[1][0] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata00, bfOptions);
    arrRightCrumbleFrames[1][1] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata01, bfOptions);
    arrRightCrumbleFrames[1][2] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata02, bfOptions);
    arrRightCrumbleFrames[1][3] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata03, bfOptions);
    arrRightCrumbleFrames[1][4] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata04, bfOptions);
    arrRightCrumbleFrames[1][5] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata05, bfOptions);
    arrRightCrumbleFrames[1][6] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata06, bfOptions);
    arrRightCrumbleFrames[1][7] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata07, bfOptions);
    arrRightCrumbleFrames[1][8] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d2_sfaramata08, bfOptions);

    arrRightCrumbleFrames[2] = new Bitmap[9];
    arrRightCrumbleFrames[2][0] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata00, bfOptions);
    arrRightCrumbleFrames[2][1] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata01, bfOptions);
    arrRightCrumbleFrames[2][2] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata02, bfOptions);
    arrRightCrumbleFrames[2][3] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata03, bfOptions);
    arrRightCrumbleFrames[2][4] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata04, bfOptions);
    arrRightCrumbleFrames[2][5] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata05, bfOptions);
    arrRightCrumbleFrames[2][6] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata06, bfOptions);
    arrRightCrumbleFrames[2][7] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata07, bfOptions);
    arrRightCrumbleFrames[2][8] = BitmapFactory.decodeResource( res, R.drawable.l2_pista_cap_d3_sfaramata08, bfOptions);

    // Offsets paired by index with the variants above: variant 0 is drawn 47 px left of the
    // platform's right edge, variant 2 66 px left.
    ofsCrumbleRight = new float[3];
    ofsCrumbleRight[0] = -47;
    ofsCrumbleRight[1] = -63;
    ofsCrumbleRight[2] = -66;
    System.gc();
  }

  /**
   * Decodes the l1_ resource set: background tiles, the six cactus and cow-head obstacle sets, 12
   * track pieces and three crumble variants. Unlike the level 2 loader it builds the purgeable
   * options first, but still decodes the background tiles without them.
   */
  public static void loadLevel1Images(Context context)
  {
    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
    bfOptions.inDither=false;                     //Disable Dithering mode
    bfOptions.inPurgeable=true;                   //Tell to gc that bitmap can be cleaned
    bfOptions.inInputShareable=true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
    bfOptions.inTempStorage=new byte[32 * 1024];
    Resources res=context.getResources();

    imgMountain = new Bitmap[2];
    imgMountain[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l1_background1);
    imgMountain[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.l1_background2);
    nMountains = 2;

    // Spacing of every background slot is taken from tile 0.
    mountainW = imgMountain[0].getWidth();
    initMountainInstances();

    // Frames for TYPE_ROLL_CACTUS obstacles; frame 0 is also the starting bitmap in drawObstacles
    // when crtLevelIdx is 0.
    arrRollCactusFrames = new Bitmap[9];
    arrRollCactusFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_00, bfOptions);
    arrRollCactusFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_01, bfOptions);
    arrRollCactusFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_02, bfOptions);
    arrRollCactusFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_03, bfOptions);
    arrRollCactusFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_04, bfOptions);
    arrRollCactusFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_05, bfOptions);
    arrRollCactusFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_06, bfOptions);
    arrRollCactusFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_07, bfOptions);
    arrRollCactusFrames[8] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus5_08, bfOptions);

    // Frames for TYPE_ROLL2_CACTUS obstacles, 9 entries indexed by anim0.
    arrRoll2CactusFrames = new Bitmap[9];
    arrRoll2CactusFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_00, bfOptions);
    arrRoll2CactusFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_01, bfOptions);
    arrRoll2CactusFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_02, bfOptions);
    arrRoll2CactusFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_03, bfOptions);
    arrRoll2CactusFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_04, bfOptions);
    arrRoll2CactusFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_05, bfOptions);
    arrRoll2CactusFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_06, bfOptions);
    arrRoll2CactusFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_07, bfOptions);
    arrRoll2CactusFrames[8] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus1_08, bfOptions);

    // Frames for TYPE_COW_HEAD obstacles, 7 entries indexed by anim0.
    arrCowHeadFrames = new Bitmap[7];
    arrCowHeadFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca00, bfOptions);
    arrCowHeadFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca01, bfOptions);
    arrCowHeadFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca02, bfOptions);
    arrCowHeadFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca03, bfOptions);
    arrCowHeadFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca04, bfOptions);
    arrCowHeadFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca05, bfOptions);
    arrCowHeadFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l1_capdevaca06, bfOptions);

    // Frames for TYPE_BUSH_CACTUS obstacles, 12 entries indexed by anim0.
    arrBushCactusFrames = new Bitmap[12];
    arrBushCactusFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_00, bfOptions);
    arrBushCactusFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_01, bfOptions);
    arrBushCactusFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_02, bfOptions);
    arrBushCactusFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_03, bfOptions);
    arrBushCactusFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_04, bfOptions);
    arrBushCactusFrames[5] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_05, bfOptions);
    arrBushCactusFrames[6] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_06, bfOptions);
    arrBushCactusFrames[7] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_07, bfOptions);
    arrBushCactusFrames[8] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_08, bfOptions);
    arrBushCactusFrames[9] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_09, bfOptions);
    arrBushCactusFrames[10] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_10, bfOptions);
    arrBushCactusFrames[11] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus4_11, bfOptions);

    // Frames for TYPE_BUSH2_CACTUS obstacles, 4 entries indexed by anim0.
    arrBush2CactusFrames = new Bitmap[4];
    arrBush2CactusFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus6_00, bfOptions);
    arrBush2CactusFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus6_01, bfOptions);
    arrBush2CactusFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus6_02, bfOptions);
    arrBush2CactusFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus6_03, bfOptions);

    // Frames for TYPE_SPRING_CACTUS obstacles; slot 4 is filled from the resource numbered 07, so
    // the animation's frame numbers must stay in 0 to 4 even though the resource names skip ahead.
    arrSpringCactusFrames = new Bitmap[5];
    arrSpringCactusFrames[0] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus3_00, bfOptions);
    arrSpringCactusFrames[1] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus3_01, bfOptions);
    arrSpringCactusFrames[2] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus3_02, bfOptions);
    arrSpringCactusFrames[3] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus3_03, bfOptions);
    arrSpringCactusFrames[4] = BitmapFactory.decodeResource(res, R.drawable.l1_cactus3_07, bfOptions);
    System.gc();

    // Twelve track-piece slots for this level.
    nSegments = 12;
    arrImgSegments = new Bitmap[nSegments];
    arrImgSegments[0]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_s, bfOptions);
    arrImgSegments[1]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_d, bfOptions);
    arrImgSegments[2]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_scurta3, bfOptions);
    arrImgSegments[3]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista2, bfOptions);
    arrImgSegments[4]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_scurta2, bfOptions);
    arrImgSegments[5]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista1, bfOptions);
    arrImgSegments[6]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista5, bfOptions);
    arrImgSegments[7]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_s2, bfOptions);
    arrImgSegments[8]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_s3, bfOptions);
    arrImgSegments[9]  = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_d2, bfOptions);
    arrImgSegments[10] = BitmapFactory.decodeResource( res, R.drawable.l1_pista_cap_d3, bfOptions);
    arrImgSegments[11] = BitmapFactory.decodeResource( res, R.drawable.l1_pista3, bfOptions);

    // Three crumble variants with 12, 11 and 14 frames, chosen by a platform's crumbleIdx.
    arrRightCrumbleFrames = new Bitmap[3][];
    arrRightCrumbleFrames[0] = new Bitmap[12];
    arrRightCrumbleFrames[0][0]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata00, bfOptions);
    arrRightCrumbleFrames[0][1]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata01, bfOptions);
    arrRightCrumbleFrames[0][2]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata02, bfOptions);
    arrRightCrumbleFrames[0][3]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata03, bfOptions);
    arrRightCrumbleFrames[0][4]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata04, bfOptions);
    arrRightCrumbleFrames[0][5]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata05, bfOptions);
    arrRightCrumbleFrames[0][6]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata06, bfOptions);
    arrRightCrumbleFrames[0][7]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata07, bfOptions);
    arrRightCrumbleFrames[0][8]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata08, bfOptions);
    arrRightCrumbleFrames[0][9]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata09, bfOptions);
    arrRightCrumbleFrames[0][10] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata10, bfOptions);
    arrRightCrumbleFrames[0][11] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s_sfaramata11, bfOptions);

    arrRightCrumbleFrames[1] = new Bitmap[11];
    arrRightCrumbleFrames[1][0] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata00, bfOptions);
    arrRightCrumbleFrames[1][1] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata01, bfOptions);
    arrRightCrumbleFrames[1][2] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata02, bfOptions);
    arrRightCrumbleFrames[1][3] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata03, bfOptions);
    arrRightCrumbleFrames[1][4] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata04, bfOptions);
    arrRightCrumbleFrames[1][5] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata05, bfOptions);
    arrRightCrumbleFrames[1][6] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata06, bfOptions);
    arrRightCrumbleFrames[1][7] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata07, bfOptions);
    arrRightCrumbleFrames[1][8] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata08, bfOptions);
    arrRightCrumbleFrames[1][9] = BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata09, bfOptions);
    arrRightCrumbleFrames[1][10]= BitmapFactory.decodeResource(res, R.drawable.l1_pista_cap_s2_sfaramata10, bfOptions);

    arrRightCrumbleFrames[2] = new Bitmap[14];
    arrRightCrumbleFrames[2][0]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata00, bfOptions);
    arrRightCrumbleFrames[2][1]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata01, bfOptions);
    arrRightCrumbleFrames[2][2]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata02, bfOptions);
    arrRightCrumbleFrames[2][3]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata03, bfOptions);
    arrRightCrumbleFrames[2][4]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata04, bfOptions);
    arrRightCrumbleFrames[2][5]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata05, bfOptions);
    arrRightCrumbleFrames[2][6]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata06, bfOptions);
    arrRightCrumbleFrames[2][7]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata07, bfOptions);
    arrRightCrumbleFrames[2][8]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata08, bfOptions);
    arrRightCrumbleFrames[2][9]  = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata09, bfOptions);
    arrRightCrumbleFrames[2][10] = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata10, bfOptions);
    arrRightCrumbleFrames[2][11] = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata11, bfOptions);
    arrRightCrumbleFrames[2][12] = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata12, bfOptions);
    arrRightCrumbleFrames[2][13] = BitmapFactory.decodeResource(res, R.drawable.l1_pista3sfaramata13, bfOptions);

    // Offsets indexed by the same crumbleIdx as arrRightCrumbleFrames; for example variant 2 is
    // drawn 60 px left of the platform's right edge.
    ofsCrumbleRight = new float[4];
    ofsCrumbleRight[0] = -43;
    ofsCrumbleRight[1] = -35;
    ofsCrumbleRight[2] = -60;
    ofsCrumbleRight[3] = -119;
    System.gc();
  }

  /**
   * Loads the fonts and the sprites every level shares: score digits, crowd pieces, runner
   * animations and menu graphics. Bitmaps are taken from the drawables Resources returns, and
   * clearLevelImages never recycles them. Any Exception thrown on the way sets
   * GameActivity.bNotEnoughMemory and prints the message; fields assigned before the failure keep
   * their values and later ones stay as they were.
   */
  public static void loadImages(Context context)
  {
    try
    {
      System.gc();

      // sFont doubles as the readiness flag: onDraw draws nothing until it is non-null, so it is
      // set first, before the sprites.
      sFont = new TextFont(context, R.raw.menu);
      gameFont = new TextFont(context, R.raw.game);

      //  --- score ---
      imgScore = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.score )).getBitmap();
      // Digit bitmaps are stored by digit value, 0 to 9, and setWidths runs only after all ten are
      // in place.
      score = new DecimalDisplay();
      score.arrDigitBmps[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d0 )).getBitmap();
      score.arrDigitBmps[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d1 )).getBitmap();
      score.arrDigitBmps[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d2 )).getBitmap();
      score.arrDigitBmps[3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d3 )).getBitmap();
      score.arrDigitBmps[4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d4 )).getBitmap();
      score.arrDigitBmps[5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d5 )).getBitmap();
      score.arrDigitBmps[6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d6 )).getBitmap();
      score.arrDigitBmps[7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d7 )).getBitmap();
      score.arrDigitBmps[8] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d8 )).getBitmap();
      score.arrDigitBmps[9] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.d9 )).getBitmap();
      score.setWidths();

      // Tent and TV crew are drawn by drawCrowd beside the first platform.
      imgTent = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.cort )).getBitmap();
      imgTVCrew = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.public1 )).getBitmap();

      // Crowd animation frames: 8 for the balloon; the applause and banner sets below hold 2 and 3
      // frames, the banner's last slot filled from the resource numbered 03.
      arrLoveBalloonFrames = new Bitmap[8];
      arrLoveBalloonFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_00 )).getBitmap();
      arrLoveBalloonFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_01 )).getBitmap();
      arrLoveBalloonFrames[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_02 )).getBitmap();
      arrLoveBalloonFrames[3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_03 )).getBitmap();
      arrLoveBalloonFrames[4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_04 )).getBitmap();
      arrLoveBalloonFrames[5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_05 )).getBitmap();
      arrLoveBalloonFrames[6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_06 )).getBitmap();
      arrLoveBalloonFrames[7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p2_07 )).getBitmap();

      arrApplauseFrames = new Bitmap[2];
      arrApplauseFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p3_00 )).getBitmap();
      arrApplauseFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p3_01 )).getBitmap();

      arrBannerFrames = new Bitmap[3];
      arrBannerFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p4_00 )).getBitmap();
      arrBannerFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p4_01 )).getBitmap();
      arrBannerFrames[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.p4_03 )).getBitmap();

      // Slots 0 to 3 come from one resource sequence and 4 to 6 from a second, so animSkate's
      // frame numbers 0 to 6 cover both.
      arrSkateFrames = new Bitmap[7];
      arrSkateFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers00 )).getBitmap();
      arrSkateFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers01 )).getBitmap();
      arrSkateFrames[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers02 )).getBitmap();
      arrSkateFrames[3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers03 )).getBitmap();
      arrSkateFrames[4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers2_00 )).getBitmap();
      arrSkateFrames[5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers2_01 )).getBitmap();
      arrSkateFrames[6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.mers2_02 )).getBitmap();

      arrStartFrames = new Bitmap[13];
      arrStartFrames[0]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_00 )).getBitmap();
      arrStartFrames[1]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_01 )).getBitmap();
      arrStartFrames[2]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_02 )).getBitmap();
      arrStartFrames[3]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_03 )).getBitmap();
      arrStartFrames[4]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_04 )).getBitmap();
      arrStartFrames[5]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_05 )).getBitmap();
      arrStartFrames[6]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_06 )).getBitmap();
      arrStartFrames[7]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_07 )).getBitmap();
      arrStartFrames[8]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_08 )).getBitmap();
      arrStartFrames[9]  = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_09 )).getBitmap();
      arrStartFrames[10] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_10 )).getBitmap();
      arrStartFrames[11] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_11 )).getBitmap();
      arrStartFrames[12] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.start1_12 )).getBitmap();

      arrJumpFrames = new Bitmap[6];
      arrJumpFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump00 )).getBitmap();
      arrJumpFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump01 )).getBitmap();
      arrJumpFrames[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump02 )).getBitmap();
      arrJumpFrames[3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump03 )).getBitmap();
      arrJumpFrames[4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump04 )).getBitmap();
      arrJumpFrames[5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.jump05 )).getBitmap();

      // Two trip variants of 8 frames each; drawRunner draws them 10 px higher than the other
      // runner frames.
      arrTripFrames = new Bitmap[2][];
      arrTripFrames[0] = new Bitmap[8];
      arrTripFrames[0][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_00 )).getBitmap();
      arrTripFrames[0][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_01 )).getBitmap();
      arrTripFrames[0][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_02 )).getBitmap();
      arrTripFrames[0][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_03 )).getBitmap();
      arrTripFrames[0][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_04 )).getBitmap();
      arrTripFrames[0][5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_05 )).getBitmap();
      arrTripFrames[0][6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_06 )).getBitmap();
      arrTripFrames[0][7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat1_07 )).getBitmap();

      arrTripFrames[1] = new Bitmap[8];
      arrTripFrames[1][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_00 )).getBitmap();
      arrTripFrames[1][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_01 )).getBitmap();
      arrTripFrames[1][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_02 )).getBitmap();
      arrTripFrames[1][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_03 )).getBitmap();
      arrTripFrames[1][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_04 )).getBitmap();
      arrTripFrames[1][5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_05 )).getBitmap();
      arrTripFrames[1][6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_06 )).getBitmap();
      arrTripFrames[1][7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.impiedicat2_07 )).getBitmap();


      arrTripBushFrames = new Bitmap[3][];
      arrTripBushFrames[0] = new Bitmap[5];
      arrTripBushFrames[0][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb1_00 )).getBitmap();
      arrTripBushFrames[0][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb1_01 )).getBitmap();
      arrTripBushFrames[0][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb1_02 )).getBitmap();
      arrTripBushFrames[0][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb1_03 )).getBitmap();
      arrTripBushFrames[0][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb1_04 )).getBitmap();

      arrTripBushFrames[1] = new Bitmap[5];
      arrTripBushFrames[1][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb3_00 )).getBitmap();
      arrTripBushFrames[1][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb3_01 )).getBitmap();
      arrTripBushFrames[1][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb3_02 )).getBitmap();
      arrTripBushFrames[1][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb3_03 )).getBitmap();
      arrTripBushFrames[1][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb3_04 )).getBitmap();

      arrTripBushFrames[2] = new Bitmap[10];
      arrTripBushFrames[2][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_00 )).getBitmap();
      arrTripBushFrames[2][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_01 )).getBitmap();
      arrTripBushFrames[2][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_02 )).getBitmap();
      arrTripBushFrames[2][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_03 )).getBitmap();
      arrTripBushFrames[2][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_04 )).getBitmap();
      arrTripBushFrames[2][5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_05 )).getBitmap();
      arrTripBushFrames[2][6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_06 )).getBitmap();
      arrTripBushFrames[2][7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_07 )).getBitmap();
      arrTripBushFrames[2][8] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_08 )).getBitmap();
      arrTripBushFrames[2][9] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.lb4_09 )).getBitmap();

      // Frames for the spin animation, 5 entries.
      arrSpinFrames = new Bitmap[5];
      arrSpinFrames[0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.spin00 )).getBitmap();
      arrSpinFrames[1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.spin01 )).getBitmap();
      arrSpinFrames[2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.spin02 )).getBitmap();
      arrSpinFrames[3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.spin03 )).getBitmap();
      arrSpinFrames[4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.spin04 )).getBitmap();

      // Two death variants of 10 and 8 frames, chosen by world.crtAnimDeath.
      arrDeathFrames = new Bitmap[2][];
      arrDeathFrames[0] = new Bitmap[10];
      arrDeathFrames[0][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m00 )).getBitmap();
      arrDeathFrames[0][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m01 )).getBitmap();
      arrDeathFrames[0][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m02 )).getBitmap();
      arrDeathFrames[0][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m03 )).getBitmap();
      arrDeathFrames[0][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m04 )).getBitmap();
      arrDeathFrames[0][5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m05 )).getBitmap();
      arrDeathFrames[0][6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m06 )).getBitmap();
      arrDeathFrames[0][7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m07 )).getBitmap();
      arrDeathFrames[0][8] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m08 )).getBitmap();
      arrDeathFrames[0][9] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m09 )).getBitmap();

      arrDeathFrames[1] = new Bitmap[8];
      arrDeathFrames[1][0] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_00 )).getBitmap();
      arrDeathFrames[1][1] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_01 )).getBitmap();
      arrDeathFrames[1][2] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_02 )).getBitmap();
      arrDeathFrames[1][3] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_03 )).getBitmap();
      arrDeathFrames[1][4] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_04 )).getBitmap();
      arrDeathFrames[1][5] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_05 )).getBitmap();
      arrDeathFrames[1][6] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_06 )).getBitmap();
      arrDeathFrames[1][7] = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.m2_07 )).getBitmap();

      // The runner's size comes from the first start frame; drawRunner lifts every runner frame by
      // this height, so runner.y is the bottom edge of every frame whatever its own size.
      Runner.w = arrStartFrames[0].getWidth();
      Runner.h = arrStartFrames[0].getHeight();

      // The menu background reuses the level 1 background resource, taken through the drawable
      // cache rather than decoded again.
      imgMainMenuBackground = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.l1_background1 )).getBitmap();
      imgMenuBigButton = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.buton_mare )).getBitmap();
      imgMenuLittleButton = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.buton_mic )).getBitmap();
      imgMenuLogo = ((BitmapDrawable)context.getResources().getDrawable( R.drawable.logo )).getBitmap();

      // Cached sizes let drawMenu centre the logo: on a 320 px screen a 200 px logo starts at 160
      // - 100 = 60.
      menuLogoWidth = imgMenuLogo.getWidth();
      menuLogoHeight = imgMenuLogo.getHeight();
      menuBBWidth = imgMenuBigButton.getWidth();
      menuBBHeight = imgMenuBigButton.getHeight();
      menuLBWidth = imgMenuLittleButton.getWidth();
      menuLBHeight = imgMenuLittleButton.getHeight();

      System.gc();


    }
    catch (Exception e)
    {
      GameActivity.bNotEnoughMemory = true;
      System.err.println(e.getMessage());
    }
  }


//---------------------------------------------------------------
  protected void pointerPressed(int x, int y) 
  {
    // Stores the touch point, then acts on theGame.state: in state 1, the game, the first matching
    // case in the chain below handles the tap; in state 0 the press goes to the menu; any other
    // state ignores it.
    theGame.pX = x; theGame.pY = y;

    if(theGame.state == 1)
    {
      // Order decides what one tap does: dismissing the intro wins over resuming from pause, which
      // wins over restarting after a crash; only when none applies does the tap make the runner
      // jump.
      if(theGame.world.showingIntro)
      {
        theGame.world.showingIntro = false;
      }
      else if(theGame.world.bPaused)
      {
        // Resuming hides the ad and asks for a collection before play continues.
        theGame.hideAd();
        System.gc();
        theGame.world.bPaused = false;
        if(!theGame.world.bHelpShown)
        {
          // Set on the first resume, which stops drawGUI drawing the help lines from then on.
          theGame.world.bHelpShown = true;
        }
        // A runner still at the start position means this is the beginning of a run rather than a
        // mid-run resume. This tap starts the start animation, the start line text and the start
        // sound.
        if(theGame.world.runner.x < 1)
        {
          theGame.world.generateStartLine();
          theGame.world.timeStart = theGame.timer;
          theGame.world.animStart.start(theGame.timer);
          SoundManager.playSound(theGame.world.sndStart, false);
        }
      }
      else if (theGame.world.runner.state == Runner.ST_FAILED)          //CRASHED
      {
        // After a crash, a score that belongs in the current level's high-score table opens the
        // name-entry page; bLaunchingPage makes drawGUI show the wait message meanwhile. A lower
        // score restarts the run straight away.
        if(theGame.scores[theGame.world.crtLevelIdx].isHighscore(theGame.world.score))
        {
          theGame.bLaunchingPage = true;
          theGame.launchEnterNamePage();
        }
        else
        {
          theGame.world.setupRun(theGame.timer);
          System.gc();
        }
      }
      else
      {
        // Any other tap during play starts a jump at the current timer value.
        theGame.world.jump(theGame.timer);
      }
    }

    else if(theGame.state == 0)
    {
      // In the menu the press position goes to menuDown; menuUp gets the matching release.
      theGame.menuDown(x, y);
    }

  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  protected void pointerReleased(int x, int y) 
  {
    // The release is recorded and routed by state: in game every release calls unSustain, whatever
    // the press did; in the menu it goes to menuUp.
    theGame.pX = x; theGame.pY = y;

    if(theGame.state == 1)
    {
      theGame.world.unSustain();
    }
    else if(theGame.state == 0)
    {
      theGame.menuUp(x, y);
    }
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  protected void pointerDragged(int x, int y) 
  {
    // A drag only updates the stored pointer position; nothing else reacts to movement.
    theGame.pX = x; theGame.pY = y;
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawPlatforms(Canvas canvas, boolean bOutline)
  {
    // Outline mode fills each platform with one solid orange-red colour; drawMinimap uses it to
    // show the platform layout.
    if(bOutline) 
    {
      mPaint.setColor(Color.argb(255,255,64,0));
    }

    // Platforms sit in a ring buffer; the loop walks from platformIndexOffset to lastPlatform
    // inclusive, wrapping at World.MAX_PLATFORMS. If MAX_PLATFORMS were 8, an offset of 6 with
    // lastPlatform 1 draws slots 6, 7, 0, 1. When the offset equals lastPlatform + 1, the do-while
    // draws every slot once.
    int i = theGame.world.platformIndexOffset;
    Platform p;
    Bitmap bmp;

    do 
    {
      p = theGame.world.platforms[i];

      if(bOutline) 
      {
        // Each rectangle runs 1000 units down from the platform top; at the minimap's 0.08 scale
        // that is 80 px, more than the 48 px clip, so platforms read as solid columns.
        fillRectWH(canvas, (int)p.x, (int)p.y, (int)p.w, 1000);
      }

      else 
      {
        // Segment images are chosen by position: a lone segment uses the mono image, otherwise the
        // first uses a head image, the last a tail image and any between them a mid image. With 3
        // segments that is head, mid, tail.
        for (int j = 0; j < p.nSegments; j++)
        {
          if(j == 0)
          {
            if(p.nSegments > 1) bmp = theGame.world.arrHeadSegments[p.arrSegments[j]].image;
            else bmp = theGame.world.arrMonoSegments[p.arrSegments[j]].image;
          }
          else if (j < p.nSegments - 1) bmp = theGame.world.arrMidSegments[p.arrSegments[j]].image;
          else bmp = theGame.world.arrTailSegments[p.arrSegments[j]].image;

          // All segments share the platform top p.y; each segment's own x comes from arrSegX.
          canvas.drawBitmap(bmp, p.arrSegX[j], p.y, null);

          if(j == p.nSegments - 1) 
          {
            // After the last segment the crumble overlay is drawn while the crumble animation
            // runs, and also when it is stopped on frame number 0; a stopped animation on any
            // other frame draws nothing.
            if(p.animCrumble[p.crumbleIdx].bRunning || p.animCrumble[p.crumbleIdx].frameSequence[p.animCrumble[p.crumbleIdx].idxCrt] == 0)
            {
              final int frm = p.animCrumble[p.crumbleIdx].frameSequence[p.animCrumble[p.crumbleIdx].idxCrt];

              bmp = arrRightCrumbleFrames[p.crumbleIdx][frm];
              // The overlay sits at the right edge plus the variant's offset: p.x = 1000, p.w =
              // 300 and an offset of -47 put it at x 1253.
              canvas.drawBitmap(bmp, p.x + p.w + ofsCrumbleRight[p.crumbleIdx], p.y, null);
            }
          }
        }
      }
      i++;
      // Wraps the index so the walk continues at slot 0 after the last slot.
      i %= World.MAX_PLATFORMS;
    } while (i != (theGame.world.lastPlatform+1)%World.MAX_PLATFORMS);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawRunner(Canvas canvas)
  {
    // Exactly one runner frame is drawn, from the first animation in this order that is running:
    // jump, descent, start, trip on rock, trip on bush, spin, death, else skating. Start frames
    // also show while paused at the start, and death frames stay while bDead is set even after the
    // death animation stops. The canvas is restored afterwards so the translation affects no later
    // drawing.
    canvas.save();

    // Moves the origin to the runner's top-left: runner.y is the bottom, so the frame height is
    // subtracted.
    canvas.translate(theGame.world.runner.x, theGame.world.runner.y - Runner.h);
    int idx;

    if(theGame.world.animJump.bRunning)
    {
      idx = theGame.world.animJump.frameSequence[theGame.world.animJump.idxCrt];
      canvas.drawBitmap(arrJumpFrames[idx], 0, 0, null);
    }
    else if(theGame.world.animDescent.bRunning)
    {
      idx = theGame.world.animDescent.frameSequence[theGame.world.animDescent.idxCrt];
      canvas.drawBitmap(arrJumpFrames[idx], 0, 0, null);
    }
    else if(theGame.world.animStart.bRunning || (theGame.world.bPaused && theGame.world.runner.x < 1))
    {
      idx = theGame.world.animStart.frameSequence[theGame.world.animStart.idxCrt];
      canvas.drawBitmap(arrStartFrames[idx], 0, 0, null);
    }
    else if(theGame.world.animTripRock.bRunning)
    {
      idx = theGame.world.animTripRock.frameSequence[theGame.world.animTripRock.idxCrt];
      // Trip frames are drawn 10 px above the shared origin; the other animations draw at 0.
      canvas.drawBitmap(arrTripFrames[theGame.world.crtAnimTripRock][idx], 0, -10, null);
    }
    else if(theGame.world.animTripBush.bRunning)
    {
      idx = theGame.world.animTripBush.frameSequence[theGame.world.animTripBush.idxCrt];
      canvas.drawBitmap(arrTripBushFrames[theGame.world.crtAnimTripBush][idx], 0, 0, null);
    }
    else if(theGame.world.animSpin.bRunning)
    {
      idx = theGame.world.animSpin.frameSequence[theGame.world.animSpin.idxCrt];
      canvas.drawBitmap(arrSpinFrames[idx], 0, 0, null);
    }
    else if(theGame.world.animDeath.bRunning || theGame.world.bDead)
    {
      idx = theGame.world.animDeath.frameSequence[theGame.world.animDeath.idxCrt];
      canvas.drawBitmap(arrDeathFrames[theGame.world.crtAnimDeath][idx], 0, 0, null);
    }
    else // plain skating
    {
      idx = theGame.world.animSkate.frameSequence[theGame.world.animSkate.idxCrt];
      canvas.drawBitmap(arrSkateFrames[idx], 0, 0, null);
    }

    canvas.restore();
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawBackground(Canvas canvas)
  {
    // The background offset is the pan, moved right by an eighth of the screen width, times
    // mountainSpeed. With SCREEN_WIDTH 320 the shift is 40, so a pan of -2000 gives (-2040) *
    // 0.125 = -255.
    mountainX = (theGame.world.panX - SCREEN_WIDTH/8) * mountainSpeed;

    canvas.save();
    // Scaling is applied before the translation, so mountainX and the slot positions are in
    // unscaled tile units.
    if (ScaleRes.needScale())
    {
      canvas.scale(scaleFactor, scaleFactor);
    }

    canvas.translate(mountainX, 0);

    for (int i=0; i<nMountainInstances; i++) 
    {
      // Slot i is drawn at (mountainInstOffset + i) tile widths; with an offset of 2 and 480 px
      // tiles the slots start at 960, 1440 and 1920 before the layer offset is applied.
      canvas.drawBitmap(imgMountain[mountainIndex[i]], (mountainInstOffset + i) * mountainW, 0, null);
    }

    canvas.restore();

    // Once the layer has scrolled past the right edge of the leftmost slot, the slots move one
    // tile right and the tile list shifts. With 480 px tiles and offset 0 this happens when
    // mountainX drops below -480. Only one step is taken per call, so a jump of several tile
    // widths catches up over several frames.
    if (mountainX < -(mountainInstOffset + 1) * mountainW)
    {
      mountainInstOffset++;
      cycleMountains();
    }
  }
  /**
   * Shifts every slot's tile one place left and puts a random tile in the last slot; the random
   * pick may repeat a neighbour: 1, 0, 1 becomes 0, 1, r.
   */
  public void cycleMountains()
  {
    for (int i=0; i<nMountainInstances-1; i++)
      mountainIndex[i] = mountainIndex[i+1];
    mountainIndex[nMountainInstances-1] = GameActivity.randomizer.nextInt(nMountains);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawObstacles(Canvas canvas)
  {
    // Draws every obstacle slot up to World.MAX_OBSTACLES, choosing the frame array by obstacle
    // type and the frame by the obstacle's animation. A type matching no case keeps the bitmap of
    // the previous obstacle, or the level default set below for the first slot.
    Bitmap bmp;
    Obstacle o;
    // Level index 0 starts from roll-cactus frame 0, any other level from rock frame 0, so that
    // array must be loaded for the current level.
    if(theGame.world.crtLevelIdx==0) bmp=arrRollCactusFrames[0]; else bmp=arrRockFrames[0];
    for(int n = 0; n < World.MAX_OBSTACLES; n++) 
    {
      o = theGame.world.obstacles[n];

      switch (o.type) 
      {
        case Obstacle.TYPE_ROLL_CACTUS:
          bmp = arrRollCactusFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_BUSH_CACTUS:
          bmp = arrBushCactusFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_COW_HEAD:
          bmp = arrCowHeadFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_SPRING_CACTUS:
          bmp = arrSpringCactusFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_ROLL2_CACTUS:
          bmp = arrRoll2CactusFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_BUSH2_CACTUS:
          bmp = arrBush2CactusFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_MAN:
          // People are drawn walking through anim1 while bActive is set and falling through anim0
          // once it is cleared.
          if (o.bActive)
            bmp = arrManWalkFrames[o.anim1.frameSequence[o.anim1.idxCrt]];
          else
            bmp = arrManFallFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_WOMAN:
          if (o.bActive)
            bmp = arrWomanWalkFrames[o.anim1.frameSequence[o.anim1.idxCrt]];
          else
            bmp = arrWomanFallFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_CIOT:
          bmp = arrCiotFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_BUSH_LEAVES:
          bmp = arrBushLeavesFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_PALM:
          bmp = arrPalmFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_ROCK:
          bmp = arrRockFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
        case Obstacle.TYPE_BUSH:
          bmp = arrBushFrames[o.anim0.frameSequence[o.anim0.idxCrt]];
          break;
      }
      // The canvas is already translated by panX, so -panX is the left edge of the view in world
      // units; an obstacle is drawn and marked visible only while its right edge is past it. With
      // panX -500, an obstacle at 450 that is 60 px wide reaches 510 and is drawn. Only the left
      // edge is tested.
      if(o.xVisual + bmp.getWidth() > -theGame.world.panX)
      {
        o.bVisible = true;
        // yVisual is the obstacle's bottom, so the bitmap height is subtracted to stand it on that
        // line.
        canvas.drawBitmap(bmp, o.xVisual, o.yVisual - bmp.getHeight(), null);
      }
      else o.bVisible = false;
    }
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawLoading(Canvas canvas)
  {
    // The text is centred both ways on the screen centre.
    gameFont.drawStringAlFlags(canvas, "LOADING", SCREEN_WIDTH/2, SCREEN_HEIGHT/2, TextFont.AL_CENTER_H | TextFont.AL_CENTER_V);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawAll(Canvas canvas)
  {
    // theGame.state picks the screen: 0 menu, 1 game, 2 high-score fetch message, 3 loading text;
    // any other value leaves only the black fill from onDraw.
    canvas.save();

    {
      switch (theGame.state)
      {
        case 0:
          drawMenu(canvas);
          break;
        case 1:
          drawGame(canvas);
          break;
        case 2:
          drawFetchMsg(canvas);
          break;
        case 3:
          drawLoading(canvas);
          break;
      }
    }
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawFetchMsg(Canvas canvas)
  {
    // The message is wrapped and centred in a box from one fifth to four fifths of the screen both
    // ways: on 320 by 480 that box starts at (64, 96) and is 192 by 288.
    gameFont.drawCenteredStringWordWrapped(
      canvas,
      "Fetching high scores. Please wait...",
      SCREEN_WIDTH / 5,
      SCREEN_HEIGHT / 5,
      SCREEN_WIDTH * 3 / 5,
      SCREEN_HEIGHT * 3 / 5,
      (byte)5);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawMenu(Canvas canvas)
  {
    // The background is drawn at x 0 and x 480 in scaled space so two copies cover wide screens;
    // the scale is restored before the logo and items, which are placed in screen coordinates.
    canvas.save();

    if (ScaleRes.needScale()) 
    {
      canvas.scale(scaleFactor, scaleFactor);
    }

    canvas.drawBitmap(imgMainMenuBackground, 0, 0, null);
    canvas.drawBitmap(imgMainMenuBackground, 480, 0, null);

    canvas.restore();

    canvas.drawBitmap(imgMenuLogo, SCREEN_WIDTH / 2 - menuLogoWidth / 2, 0, null);

    // Menu items are updated and drawn in the same loop, so their animation advances only while
    // the menu is on screen; a category without subcategories draws only background and logo.
    if (theGame.mnCurrMenuCat != null && theGame.mnCurrMenuCat.arrSubcats != null)
    {
      for (int i=0; i<theGame.mnCurrMenuCat.arrSubcats.length; i++)
      {
        theGame.mnCurrMenuCat.arrSubcats[i].Update(theGame.dt, GameActivity.randomizer);
        theGame.mnCurrMenuCat.arrSubcats[i].Draw(canvas, sFont);
      }
    }
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
  public void drawGUI(Canvas canvas)
  {
    // The wait message replaces the whole overlay while a page is launching; otherwise the intro
    // text, or else the score with at most one status line from the chain below, plus help and
    // death lines.
    if(theGame.bLaunchingPage)
    {
      gameFont.drawCenteredStringWordWrapped(canvas, "PLEASE WAIT", SCREEN_WIDTH / 5, SCREEN_HEIGHT / 5, SCREEN_WIDTH * 3 / 5, SCREEN_HEIGHT * 3 / 5, (byte)5);
    }
    else
    {
      if(theGame.world.showingIntro)
      {
        gameFont.drawStringWordWrapped(canvas, theGame.world.introText, 140, 55, 300);
      }
      else 
      {
        canvas.drawBitmap(imgScore, 180, 2, null);
        score.setValue(theGame.world.score);
        // The digits are drawn at fixed positions to the right of the score label drawn just
        // before.
        score.draw(canvas, 285, 5);

        if(theGame.world.bPaused) 
        {
          // Pause text shows during the second half of every 400 timer units, so it blinks; the
          // crash message uses the same test over 600.
          if(theGame.timer % 400 > 200) 
          {
            gameFont.drawStringAlFlags(canvas, "GAME PAUSED", 40, 55, TextFont.AL_LEFT);
            gameFont.drawStringAlFlags(canvas, "TOUCH TO START", 40, 80, TextFont.AL_LEFT);
          }
        } 
        else if (theGame.world.runner.state == Runner.ST_FAILED && theGame.timer%600 > 300) //CRASHED
        {
          gameFont.drawCenteredStringWordWrapped(canvas, "You crashed. Touch to try again", SCREEN_WIDTH / 5, SCREEN_HEIGHT * 2 / 5, SCREEN_WIDTH * 3 / 5, SCREEN_HEIGHT * 3 / 5, (byte)5);
        }
        else if (!theGame.world.bPaused && theGame.timer - theGame.world.timeStart < 3000)
        {
          gameFont.drawStringWordWrapped(canvas, theGame.world.startLines[theGame.world.crtStartLineIdx], 40, 55, 300);
        }

        if (theGame.world.bShowHelp && !theGame.world.bHelpShown) 
        {
          for (int i=0; i<theGame.world.nHelpLines; i++) 
          {
            // Help lines are stacked 25 px apart from y 160: the third line (i = 2) sits at 210.
            gameFont.drawStringAlFlags(canvas, theGame.world.sHelp[i], 40, 160+i*25, TextFont.AL_LEFT);
          }
        }
        // The death line is drawn in addition to the status line chosen above, but never while
        // paused.
        if(theGame.world.bDead && !theGame.world.bPaused)
        {
          gameFont.drawStringWordWrapped(canvas, theGame.world.deathLines[theGame.world.crtDeathLineIdx], 40, 55, 300);
        }
      }
    }
  }
//---------------------------------------------------------------
  
//---------------------------------------------------------------
  public void drawCrowd(Canvas canvas)
  {
    // The crowd is drawn only while the runner is within the first screen width. Every piece is
    // placed from platform 0, with its bottom on that platform's top; the animated pieces use the
    // height of the frame at sequence position 0, so changing frame heights never shift them, and
    // are sunk 3 px into the platform.
    if(theGame.world.runner.x < SCREEN_WIDTH)
    {
      // Tent at 10 px in; the TV crew and animated pieces follow at 80, 120, 200 and 280 px past
      // the tent's right edge.
      canvas.drawBitmap(imgTent, theGame.world.platforms[0].x + 10, theGame.world.platforms[0].y - imgTent.getHeight(), null);
      canvas.drawBitmap(imgTVCrew, theGame.world.platforms[0].x + 80 + imgTent.getWidth(), theGame.world.platforms[0].y - imgTVCrew.getHeight(), null);
      canvas.drawBitmap(arrLoveBalloonFrames[theGame.world.animLoveBalloon.frameSequence[theGame.world.animLoveBalloon.idxCrt]], theGame.world.platforms[0].x + 280 + imgTent.getWidth(), theGame.world.platforms[0].y - arrLoveBalloonFrames[theGame.world.animLoveBalloon.frameSequence[0]].getHeight() + 3, null);
      canvas.drawBitmap(arrApplauseFrames[theGame.world.animApplause.frameSequence[theGame.world.animApplause.idxCrt]], theGame.world.platforms[0].x + 120 + imgTent.getWidth(), theGame.world.platforms[0].y - arrApplauseFrames[theGame.world.animApplause.frameSequence[0]].getHeight() + 3, null);
      canvas.drawBitmap(arrBannerFrames[theGame.world.animBanner.frameSequence[theGame.world.animBanner.idxCrt]], theGame.world.platforms[0].x + 200 + imgTent.getWidth(), theGame.world.platforms[0].y - arrBannerFrames[theGame.world.animBanner.frameSequence[0]].getHeight() + 3, null);
    }
  }

//---------------------------------------------------------------
  public void drawMinimap(Canvas canvas)
  {
    // Draws a 160 by 50 yellow frame, clips to its inside and draws every platform in outline mode
    // at 0.08 scale. The frame must be drawn first, because drawPlatforms in outline mode sets the
    // shared paint to its own colour.
    mPaint.setStrokeWidth(2);
    mPaint.setColor(Color.argb(255,255,255,0));

    drawRectWH(canvas, 1, 1, 160, 50);

    final float zoomFactor = 0.08f;

    canvas.save();

    setClip(canvas, 2, 2, 158, 48);

    // Scale comes before the translation, so the pan is scaled too: a platform at world x 3000
    // with panX -2500 lands at (3000 - 2500) * 0.08 = 40 px.
    canvas.scale(zoomFactor, zoomFactor);
    canvas.translate(theGame.world.panX, theGame.world.panY);

    drawPlatforms(canvas, true);

    canvas.restore();
  }

  public void drawGame(Canvas canvas)
  {
    // The background is drawn first, with its own save and restore, so the world layer below goes
    // over it.
    drawBackground(canvas);

    canvas.save();

    float panYFinal = theGame.world.panY;
    // Camera shake adds panAmplitudeY * cos((timer - timeShakeCam) * panFrequencyY) to the
    // vertical pan; it is left out while paused, so the paused view sits at the plain panY.
    if(!theGame.world.bPaused)panYFinal += theGame.world.panAmplitudeY*Math.cos((theGame.timer - theGame.world.timeShakeCam) * theGame.world.panFrequencyY);

    canvas.translate(theGame.world.panX , panYFinal);

    // Order sets the layering: crowd, then platforms, then the runner, then obstacles on top of
    // the runner.
    drawCrowd(canvas);
    drawPlatforms(canvas, false);

    drawRunner(canvas);
    drawObstacles(canvas);

    canvas.restore();

    // Minimap and overlay are drawn after the restore, in screen coordinates, unaffected by the
    // pan or the shake.
    drawMinimap(canvas);
    drawGUI(canvas);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
   void setClip(Canvas canvas, int x, int y, int w, int h)
   {
      // REPLACE swaps out any earlier clip instead of intersecting with it; the caller's
      // canvas.restore brings the old clip back.
      canvas.clipRect(x, y, x+w, y+h, Region.Op.REPLACE);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      // Coordinates are truncated to whole pixels; only down, up and move reach the pointer
      // handlers, and every other action is ignored.
      final int action = event.getAction();

      final int x = (int)event.getX();
      final int y = (int)event.getY();
      switch (action)
      {
        case MotionEvent.ACTION_DOWN:
          pointerPressed(x, y);
          break;

        case MotionEvent.ACTION_UP:
          pointerReleased(x, y);
          break;

        case MotionEvent.ACTION_MOVE:
          pointerDragged(x, y);
          break;
      }

      // Returning true keeps this view receiving the rest of each gesture.
      return true;
   }
//---------------------------------------------------------------

//---------------------------------------------------------------
  @Override
  public void onDraw(Canvas canvas) 
  {
    // Nothing is drawn until loadImages has set sFont. Game state is advanced before drawing so
    // each frame shows the latest state.
    if (canvas != null && sFont != null)
    {
      theGame.updateGameState();

      canvas.drawColor(Color.BLACK);
      drawAll(canvas);

      // Once more than a second has passed, the count of calls since the last sample becomes the
      // frame rate: 45 calls in that second set mCurrentFps to 45. The very first call samples at
      // once, because mCurrentTime starts at 0.
      if(System.nanoTime() - mCurrentTime > 1000000000)
      {
        mCurrentTime = System.nanoTime();
        mCurrentFps = mIncFps;
        mIncFps = 0;
      }
      mIncFps++;
    }
  }
// ---------------------------------------------------------------

// ---------------------------------------------------------------
  /*
   * Callback invoked when the surface dimensions change. 
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
  {

  }
// ---------------------------------------------------------------

// ---------------------------------------------------------------
  /*
   * Callback invoked when the Surface has been created and is ready to be
   * used.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) 
  {
    // Start the thread (for the first time)
    if (thread.getState() == Thread.State.NEW) 
    {
      // A thread never started gets its running flag set before start, so its loop sees it from
      // the first pass; a thread already started, which is the case after the surface is
      // recreated, is woken instead.
      thread.setRunning(true);
      thread.start();
    }
    else
    {
    // wake up the old thread
      synchronized (holder) 
      {
        // the flag is set, and notify called, while holding the monitor under which the thread
        // checks the flag and waits, which here is the holder.
        thread.setRunning(true);
        holder.notify();
      }
    }
  }
// ---------------------------------------------------------------

// ---------------------------------------------------------------
  /*
   * Callback invoked when the Surface has been destroyed and must no longer be
   * touched. WARNING: after this method returns, the Surface/Canvas must never
   * be touched again!
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) 
  {
    // tell the thread to stop so it doesn't touch the Surface after we return
    thread.setRunning(false);
  }
// ---------------------------------------------------------------

  public DrawThread getThread()
  {
    // resumeSurface replaces this thread, so callers should fetch it again rather than keep an old
    // reference.
    return thread;
  }

// ---------------------------------------------------------------
  public void resumeSurface(Context context)
  {
    // recreate the thread
    SurfaceHolder holder = getHolder();
    // The callback is removed while the old thread is killed and a new one built, so no surface
    // callback reaches a half-swapped thread; the new thread is not started here, and
    // surfaceCreated starts it because its state is still NEW.
    holder.removeCallback(this);
    thread.killMe(); thread = null;
    holder.addCallback(this);
    thread = new DrawThread(this, context);
  }
// ---------------------------------------------------------------

//---------------------------------------------------------------
  private Paint mPaint;

  /**
   * Outlines with the shared paint, setting its style to STROKE and leaving it so; colour and
   * stroke width come from whatever the caller set last.
   */
  public void drawRectWH(Canvas canvas, int x, int y, int w, int h)
  {
    mPaint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(x, y, x + w, y + h, mPaint);
  }

  /**
   * Fills with the shared paint, setting its style to FILL and leaving it so; outline platforms in
   * the minimap use this.
   */
  public void fillRectWH(Canvas canvas, int x, int y, int w, int h)
  {
    mPaint.setStyle(Paint.Style.FILL);
    canvas.drawRect(x, y, x + w, y + h, mPaint);
  }

  /**
   * Uses the shared paint's current style and colour as left by the last helper or caller.
   */
  public void drawRoundRectWH(Canvas canvas, int x, int y, int w, int h, float radx, float rady)
  {
    RectF rect = new RectF(x,y,x+w,y+h);
    canvas.drawRoundRect(rect, radx, rady, mPaint);
  }

  /**
   * Copies a w by h region of the bitmap to the same size at the destination, unscaled: (10, 20,
   * 32, 32) drawn at (100, 50) maps source 10..42 by 20..52 onto 100..132 by 50..82.
   */
  public void drawRegion(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int xDst, int yDst)
  {
    Rect srcRect = new Rect(x,y,x+w,y+h);
    Rect dstRect = new Rect(xDst,yDst,xDst+w, yDst+h);
    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
  }
//---------------------------------------------------------------

//---------------------------------------------------------------
}
