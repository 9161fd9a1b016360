/*
 * Simulates a side-scrolling runner: a ring of 128 reusable platforms built from head, middle and
 * tail segments, a pool of 32 obstacles whose types are fixed per slot, fixed-step runner physics,
 * a following camera, sprite animations and sound ids. initialize must run first; an
 * initializeLevel method then builds platforms, obstacles and segments from DrawSurface bitmaps
 * and calls setupRun to lay out two starting platforms. Each unpaused frame, process runs step in
 * 5 ms slices, then pans, adds and retires platforms, updates difficulty and score, and advances
 * animations. jump, unSustain and tiltY carry input into the runner.
 */
package com.ixvevia.SkaterIsBack;

import android.content.Context;

import com.qualeza.common.SoundManager;

import java.util.Random;

/**
 * Holds the whole game state as public or package fields that other game classes read and write
 * directly, and the methods below change it in place. World coordinates are in pixels with y
 * growing downward: a jump sets a negative vy, gravity pushes y up, and a landing is detected when
 * y crosses a platform's top from above.
 */
class World {
    /**
     * Length of one physics step in milliseconds. step turns it into 0.005 s for integration, and
     * process runs dt / 5 whole steps per frame, so a 33 ms frame gives 6 steps.
     */
    public final static float PHYSICS_INTERVAL = 5.0f;
    /**
     * Factor applied to the runner's horizontal speed on each obstacle hit, e.g. 400 becomes 280;
     * the hit also deactivates the obstacle, so each obstacle slows the runner once.
     */
    public final static float slowdown = 0.7f; 
    /**
     * Bound for yTilt in both directions; tiltY turns 5.2 into 3 and -4 into -3.
     */
    public final static float TILT_LIMIT = 3.0f;
    /**
     * process calls unSustain once this many milliseconds have passed since timeJump, so a held
     * jump switches to ayG after that even if nothing else ends it.
     */
    public final static float sustainTime = 1000.0f; // for 1 second
    /**
     * Size of the platform ring. Indices wrap modulo this value, so the live window from
     * platformIndexOffset to lastPlatform may straddle the end, e.g. 126, 127, 0, 1.
     */
    public final static int MAX_PLATFORMS = 128;
    /**
     * Size of the obstacle pool. Each setupObstacles method fixes the type of every slot by index,
     * so the per-type slot counts there cap how many obstacles of one kind can be visible at once.
     */
    public final static int MAX_OBSTACLES = 32;
    /**
     * generateObstacles also uses this margin to set where walkers start: p.w - 60 - Runner.w from
     * the platform's left edge.
     */
    public final static float rightSpaceObstacle = 60.0f; // space kept clear of obstacles at the right end of a platform
    
    /**
     * Owning activity; die calls showAd on it, so it has to be set whenever a run can end.
     */
    public GameActivity theGame = null;
    /**
     * Selects the type range in generateObstacleType: 2 uses the three legacy kinds, 0 the raw
     * values 0 to 5, anything else the raw values 6 to 11.
     */
    public int crtLevelIdx = 0; // 0, 1 or 2 (legacy)
    
    /**
     * Index into startLines, redrawn by generateStartLine.
     */
    public int crtStartLineIdx = 0;
    /**
     * Index into deathLines, drawn at random when the runner hits a platform wall.
     */
    public int crtDeathLineIdx = 0;
    /**
     * Set true by setupStoryLines only when the intro is enabled and not yet shown; nothing in
     * this class clears it.
     */
    public boolean showingIntro = false;
    public boolean introShown = false; // set once the intro has been shown
    public boolean introEnabled = true; // this controls the enability of the intro
    public boolean bShowHelp = true;
    public boolean bHelpShown = false;
    /**
     * Starts true and setupRun sets it true again; while it is set, process skips physics, panning
     * and generation and only advances the three decorative loops, so play begins only once
     * bPaused is cleared.
     */
    public boolean bPaused = true;
    /**
     * Score per world pixel travelled: processScore turns runner.x = 1234 into a score of 123.
     */
    public float distScoreFac = 0.1f;
    
    /**
     * Counts successful very-short rolls in generatePlatform since the last cancellation; failed
     * rolls do not reset it. On the third success it goes back to 0 and that platform is not made
     * very short.
     */
    public int lastVeryShort = 0;
    
    
    /**
     * Decorative looping animations started at time 0 in setupAnims; process advances them even
     * while paused.
     */
    public CustomAnim animLoveBalloon, animApplause, animBanner;
    
    /**
     * Shared random source set by initialize; platform layouts, obstacle types and positions,
     * animation variants and text choices all draw from it.
     */
    public static Random randomizer;
    
    /**
     * Horizontal camera offset added to world x; processPan keeps the runner 40 px (an eighth of
     * 320) from the left screen edge.
     */
    float panX;
    /**
     * Vertical camera offset: screen y is world y plus panY, and it starts at half the screen
     * height so world y 0 is mid-screen.
     */
    float panY;
    /**
     * Time of the last shakeCam call.
     */
    float timeShakeCam;
    /**
     * Shake amplitude, set to 4 by shakeCam and multiplied by panDampY (0.8) once per processed
     * frame, so after 10 frames it is about 0.43.
     */
    float panAmplitudeY;
    float panFrequencyY;
    float panDampY;
    /**
     * Bound on the camera recomputed by processPan from the visible platforms; see the clamp
     * there.
     */
    float panYLimit;
    
    /**
     * Timestamps in the units of timer for the jump start, the last landing and the wall hit;
     * downTime is the delay in ms until getLow flips bLow again.
     */
    public float timeJump, timeLand, timeDeath, downTime;

    /**
     * Ring index of the oldest live platform; processGeneration advances it when that platform has
     * scrolled off the left.
     */
    int platformIndexOffset;
    /**
     * Ring index of the newest platform; every loop over live platforms runs from
     * platformIndexOffset up to and including this index.
     */
    int lastPlatform;
    /**
     * Set on a wall hit. While airborne the runner's speed floor then drops from vx0 to 0, and
     * process calls die 1000 ms after timeDeath.
     */
    boolean bDead = false;
    /**
     * Crouch flag, flipped by getLow on every landing and whenever downTime has elapsed since the
     * last flip.
     */
    public boolean bLow = false;
    /**
     * Tilt input as clamped by tiltY.
     */
    public float yTilt;
    
    public int runnerFrame;
    
    public final static float touristAnimVelocityRatio = 3700.0f;
    public final static float touristAnimFrameTime = 100.0f;
    
    /**
     * Screen size in pixels used by panning and generation; at 320 wide the generation look-ahead
     * of 3.5 screens is 1120 px.
     */
    public short SCREEN_WIDTH = 320;
    public short SCREEN_HEIGHT = 480;
    
    /**
     * Distance score, rewritten from runner.x by processScore rather than accumulated.
     */
    public int score;
    
    public Runner runner;
    
    /**
     * Start lines picked at random; nStartLines must equal the array length because
     * generateStartLine draws nextInt(nStartLines).
     */
    public String startLines[];
    public int nStartLines;
    
    /**
     * Death lines; nDeathLines must equal the array length because step draws
     * nextInt(nDeathLines).
     */
    public String deathLines[];
    public int nDeathLines;
    
    public String introText;
    
    /**
     * Help lines; the empty entries act as spacers.
     */
    public String[] sHelp;
    public int nHelpLines;
    
    public float timeStart;
    
    /**
     * Supplies the platform and obstacle probabilities read by generatePlatform; process feeds it
     * runner.x every frame the runner has not failed.
     */
    DynamicDifficulty difficulty;
    
    /**
     * Runner animations. animSkate, animDeath, animTripRock and animTripBush each point at the
     * currently chosen element of their arrays, and the matching crt index holds that element's
     * position.
     */
    public CustomAnim animSpin, animDeath, animStart, animDescent, animLand, animSkate, animJump;
    /**
     * Skate variants, swapped by processSkateAnim each time the current one finishes.
     */
    public CustomAnim arrAnimSkate[];
    int nAnimsSkate;
    int crtAnimSkate;
    /**
     * Death variants, one chosen at random by startDeathAnim.
     */
    public CustomAnim arrAnimDeath[];
    int nAnimsDeath;
    int crtAnimDeath;
    public CustomAnim animTripRock; // animation when skater trips over rock
    public CustomAnim arrAnimTripRock[]; // array containing multiple instances
    int nAnimsTripRock;
    int crtAnimTripRock;
    public CustomAnim animTripBush; // animation when skater trips over bush
    public CustomAnim arrAnimTripBush[]; // array containing multiple instances
    int nAnimsTripBush;
    int crtAnimTripBush;
    
    /**
     * Segment catalogues for the current level. A platform is a head, zero or more middles and a
     * tail, and Platform.arrSegments stores indices into these arrays rather than the segments, so
     * the same index means a different image after a level change.
     */
    public Segment arrHeadSegments[];
    int nHeadSegments;
    public Segment arrTailSegments[];
    int nTailSegments;
    public Segment arrMidSegments[];
    int nMidSegments;
    /**
     * Single-segment platforms; only setupSegmentsL1 allocates this array.
     */
    public Segment arrMonoSegments[];
    int nMonoSegments;
    
    /**
     * Head 0 width plus tail 0 width; processGeneration waits until a platform's right edge is
     * this far left of the screen before retiring it.
     */
    public float minSegmentW;
    
    /**
     * Ring of reusable platforms, allocated in initialize and filled with fresh objects by each
     * setupPlatforms method.
     */
    Platform platforms[];
    
    /**
     * Obstacle pool, reallocated with fresh objects by each setupObstacles method.
     */
    Obstacle obstacles[];
    
    /**
     * Physical collision box sizes in pixels, copied into Obstacle.w and h; the visual sizes come
     * from each type's first frame bitmap instead.
     */
    public static int W_ROLL_CACTUS_PHYSICAL=23, H_ROLL_CACTUS_PHYSICAL=11;
    public static int W_ROLL2_CACTUS_PHYSICAL=23, H_ROLL2_CACTUS_PHYSICAL=20;
    public static int W_BUSH_CACTUS_PHYSICAL=83, H_BUSH_CACTUS_PHYSICAL=47;
    public static int W_BUSH2_CACTUS_PHYSICAL=83, H_BUSH2_CACTUS_PHYSICAL=47;
    public static int W_COW_HEAD_PHYSICAL=40, H_COW_HEAD_PHYSICAL=25;
    public static int W_MAN_PHYSICAL=15, H_MAN_PHYSICAL=40;
    public static int W_SPRING_CACTUS_PHYSICAL=40, H_SPRING_CACTUS_PHYSICAL=47;
    public static int W_ROCK_PHYSICAL=23, H_ROCK_PHYSICAL=11;
    /**
     * Offsets from an obstacle's visual position to its collision box: generateObstacles sets x =
     * xVisual + ofsX and y = yVisual + ofsY, and step recomputes xVisual = x - ofsX as obstacles
     * move.
     */
    public static int OFS_X_ROCK = 12, OFS_Y_ROCK = 10, OFS_Y_VISUAL_ROCK = 1;
    public static int OFS_Y_VISUAL_BUSH = 0;
    public static int W_BUSH_PHYSICAL=83, H_BUSH_PHYSICAL=47;
    public static int OFS_X_BUSH = 0, OFS_Y_BUSH = 5;
    public static int OFS_X_MAN = 4, OFS_Y_MAN = 3;
    
    
    /**
     * Vertical dead-zone half-height, overwritten by every processPan call as 0.5 * vx * vx /
     * 7000; at vx = 700 it is 35 px.
     */
    public static float panTolerance = 20.0f;
    
    World() {
    }
    
    /**
     * Drops the activity reference; die dereferences theGame, so a run must not end after this
     * call.
     */
    public void destroy() {
        theGame = null;
    }
    
    /**
     * Releases the segment catalogues; the next initializeLevel call rebuilds them before
     * generateFirstPlatforms reads them.
     */
    public void clearLevelData() {
        arrHeadSegments = null;
        arrTailSegments = null;
        arrMidSegments = null;
        arrMonoSegments = null;
    }
    
    /**
     * Order matters: platforms and the obstacle pool must exist before setupRun resets them, and
     * segments before generateFirstPlatforms reads their widths. processPan runs before setupRun,
     * which calls it too, and once after, so the camera ends at the runner's start position.
     */
    public void initializeLevel1() {
        crtLevelIdx = 0; // first level
        setupPlatformsL1();
        setupObstaclesL1();
        setupSegmentsL1();
        
        processPan(0, 0);
        setupRun(0);
        processPan(0, 0);
    }
    
    /**
     * Same sequence as initializeLevel1, using the level index 1 tables.
     */
    public void initializeLevel2() {
        crtLevelIdx = 1; // other level
        setupPlatformsL2();
        setupObstaclesL2();
        setupSegmentsL2();
        
        processPan(0, 0);
        setupRun(0);
        processPan(0, 0);
    }
    /**
     * Same sequence again with the legacy tables; crtLevelIdx 2 makes generateObstacleType draw
     * rock, bush and man.
     */
    public void initializeLegacyLevel() {
        crtLevelIdx = 2; // legacy level
        setupPlatformsLegacyLevel();
        setupObstaclesLegacyLevel();
        setupSegmentsLegacyLevel();
        
        processPan(0, 0);
        setupRun(0);
        processPan(0, 0);
    }
    
    /**
     * Must run before any initializeLevel call. It creates the runner, the difficulty tracker and
     * a platform array whose 128 slots stay null until a setupPlatforms method fills them.
     */
    public void initialize(Context context, Random rand) {
        randomizer = rand;
        
        runner = new Runner();
        difficulty = new DynamicDifficulty();
        platforms = new Platform[MAX_PLATFORMS];
        
        panX = 0;
        // Camera starts with world y 0 at the middle of the 480 px screen.
        panY = SCREEN_HEIGHT/2;
        // setupAnims has to come before setupRun, because resetAnims calls reset on the jump,
        // descent, land, spin, death and trip animations created there.
        setupAnims();
        setupSounds(context);
        setupHelp();
        setupStoryLines();
    }
    
    /**
     * Gives each of the 128 platforms fresh segment, position and collision arrays, sized by the
     * Platform constants, and one seven-frame crumble animation at 70 ms per frame, 490 ms in all,
     * with bResetOnFinish off.
     */
    public void setupPlatformsLegacyLevel() 
    {
        for (int i=0; i<MAX_PLATFORMS; ++i) {
            platforms[i] = new Platform();
            platforms[i].arrSegments = new int[Platform.MAX_SEGMENTS];
            platforms[i].arrSegX = new float[Platform.MAX_SEGMENTS];
            platforms[i].nCols = 0;
            platforms[i].arrColX = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].arrColY = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].nAnimsCrumble = 1;
            platforms[i].animCrumble = new CustomAnim[1];
            
            platforms[i].animCrumble[0] = new CustomAnim();
            platforms[i].animCrumble[0].init(7);
            
            platforms[i].animCrumble[0].bResetOnFinish = false;
            
            
            platforms[i].animCrumble[0].frameSequence[0] = 0;
            platforms[i].animCrumble[0].frameSequence[1] = 1;
            platforms[i].animCrumble[0].frameSequence[2] = 2;
            platforms[i].animCrumble[0].frameSequence[3] = 3;
            platforms[i].animCrumble[0].frameSequence[4] = 4;
            platforms[i].animCrumble[0].frameSequence[5] = 5;
            platforms[i].animCrumble[0].frameSequence[6] = 6;
            
            platforms[i].animCrumble[0].frameTimes[0] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[1] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[2] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[3] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[4] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[5] = 70.0f;
            platforms[i].animCrumble[0].frameTimes[6] = 70.0f;
            
        }
    }
    /**
     * Level 2 platforms carry three crumble variants of 10, 9 and 9 frames at 30 ms each, lasting
     * 300, 270 and 270 ms; setPlatformCrumbleIdx later chooses the one a platform plays.
     */
    public void setupPlatformsL2() 
    {
        for (int i=0; i<MAX_PLATFORMS; ++i) {
            platforms[i] = new Platform();
            platforms[i].arrSegments = new int[Platform.MAX_SEGMENTS];
            platforms[i].arrSegX = new float[Platform.MAX_SEGMENTS];
            platforms[i].nCols = 0;
            platforms[i].arrColX = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].arrColY = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].nAnimsCrumble = 3;
            platforms[i].animCrumble = new CustomAnim[3];
            
            platforms[i].animCrumble[0] = new CustomAnim();
            platforms[i].animCrumble[0].init(10);
            
            platforms[i].animCrumble[0].bResetOnFinish = false;
            
            
            platforms[i].animCrumble[0].frameSequence[0] = 0;
            platforms[i].animCrumble[0].frameSequence[1] = 1;
            platforms[i].animCrumble[0].frameSequence[2] = 2;
            platforms[i].animCrumble[0].frameSequence[3] = 3;
            platforms[i].animCrumble[0].frameSequence[4] = 4;
            platforms[i].animCrumble[0].frameSequence[5] = 5;
            platforms[i].animCrumble[0].frameSequence[6] = 6;
            platforms[i].animCrumble[0].frameSequence[7] = 7;
            platforms[i].animCrumble[0].frameSequence[8] = 8;
            platforms[i].animCrumble[0].frameSequence[9] = 9;

            platforms[i].animCrumble[0].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[8] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[9] = 30.0f;
            
            
            platforms[i].animCrumble[1] = new CustomAnim();
            platforms[i].animCrumble[1].init(9);
            platforms[i].animCrumble[1].bResetOnFinish = false;


            platforms[i].animCrumble[1].frameSequence[0] = 0;
            platforms[i].animCrumble[1].frameSequence[1] = 1;
            platforms[i].animCrumble[1].frameSequence[2] = 2;
            platforms[i].animCrumble[1].frameSequence[3] = 3;
            platforms[i].animCrumble[1].frameSequence[4] = 4;
            platforms[i].animCrumble[1].frameSequence[5] = 5;
            platforms[i].animCrumble[1].frameSequence[6] = 6;
            platforms[i].animCrumble[1].frameSequence[7] = 7;
            platforms[i].animCrumble[1].frameSequence[8] = 8;

            platforms[i].animCrumble[1].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[8] = 30.0f;

            
            
            platforms[i].animCrumble[2] = new CustomAnim();
            platforms[i].animCrumble[2].init(9);
            platforms[i].animCrumble[2].bResetOnFinish = false;
            
            
            platforms[i].animCrumble[2].frameSequence[0] = 0;
            platforms[i].animCrumble[2].frameSequence[1] = 1;
            platforms[i].animCrumble[2].frameSequence[2] = 2;
            platforms[i].animCrumble[2].frameSequence[3] = 3;
            platforms[i].animCrumble[2].frameSequence[4] = 4;
            platforms[i].animCrumble[2].frameSequence[5] = 5;
            platforms[i].animCrumble[2].frameSequence[6] = 6;
            platforms[i].animCrumble[2].frameSequence[7] = 7;
            platforms[i].animCrumble[2].frameSequence[8] = 8;
            
            platforms[i].animCrumble[2].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[8] = 30.0f;
            
        }
    }
    
    /**
     * Level 1 crumble variants run 12, 11 and 14 frames at 30 ms, lasting 360, 330 and 420 ms; all
     * three keep bResetOnFinish off.
     */
    public void setupPlatformsL1() 
    {
        for (int i=0; i<MAX_PLATFORMS; ++i) {
            platforms[i] = new Platform();
            platforms[i].arrSegments = new int[Platform.MAX_SEGMENTS];
            platforms[i].arrSegX = new float[Platform.MAX_SEGMENTS];
            platforms[i].nCols = 0;
            platforms[i].arrColX = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].arrColY = new float[Platform.MAX_COLLISION_STACKSIZE];
            platforms[i].nAnimsCrumble = 3;
            platforms[i].animCrumble = new CustomAnim[3];
            
            platforms[i].animCrumble[0] = new CustomAnim();
            platforms[i].animCrumble[0].init(12);
            
            platforms[i].animCrumble[0].bResetOnFinish = false;
            
            
            platforms[i].animCrumble[0].frameSequence[0] = 0;
            platforms[i].animCrumble[0].frameSequence[1] = 1;
            platforms[i].animCrumble[0].frameSequence[2] = 2;
            platforms[i].animCrumble[0].frameSequence[3] = 3;
            platforms[i].animCrumble[0].frameSequence[4] = 4;
            platforms[i].animCrumble[0].frameSequence[5] = 5;
            platforms[i].animCrumble[0].frameSequence[6] = 6;
            platforms[i].animCrumble[0].frameSequence[7] = 7;
            platforms[i].animCrumble[0].frameSequence[8] = 8;
            platforms[i].animCrumble[0].frameSequence[9] = 9;
            platforms[i].animCrumble[0].frameSequence[10] = 10;
            platforms[i].animCrumble[0].frameSequence[11] = 11;
            
            platforms[i].animCrumble[0].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[8] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[9] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[10] = 30.0f;
            platforms[i].animCrumble[0].frameTimes[11] = 30.0f;
            
            
            platforms[i].animCrumble[1] = new CustomAnim();
            platforms[i].animCrumble[1].init(11);
            platforms[i].animCrumble[1].bResetOnFinish = false;


            platforms[i].animCrumble[1].frameSequence[0] = 0;
            platforms[i].animCrumble[1].frameSequence[1] = 1;
            platforms[i].animCrumble[1].frameSequence[2] = 2;
            platforms[i].animCrumble[1].frameSequence[3] = 3;
            platforms[i].animCrumble[1].frameSequence[4] = 4;
            platforms[i].animCrumble[1].frameSequence[5] = 5;
            platforms[i].animCrumble[1].frameSequence[6] = 6;
            platforms[i].animCrumble[1].frameSequence[7] = 7;
            platforms[i].animCrumble[1].frameSequence[8] = 8;
            platforms[i].animCrumble[1].frameSequence[9] = 9;
            platforms[i].animCrumble[1].frameSequence[10] = 10;

            platforms[i].animCrumble[1].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[8] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[9] = 30.0f;
            platforms[i].animCrumble[1].frameTimes[10] = 30.0f;
            
            
            
            platforms[i].animCrumble[2] = new CustomAnim();
            platforms[i].animCrumble[2].init(14);
            platforms[i].animCrumble[2].bResetOnFinish = false;
            
            
            platforms[i].animCrumble[2].frameSequence[0] = 0;
            platforms[i].animCrumble[2].frameSequence[1] = 1;
            platforms[i].animCrumble[2].frameSequence[2] = 2;
            platforms[i].animCrumble[2].frameSequence[3] = 3;
            platforms[i].animCrumble[2].frameSequence[4] = 4;
            platforms[i].animCrumble[2].frameSequence[5] = 5;
            platforms[i].animCrumble[2].frameSequence[6] = 6;
            platforms[i].animCrumble[2].frameSequence[7] = 7;
            platforms[i].animCrumble[2].frameSequence[8] = 8;
            platforms[i].animCrumble[2].frameSequence[9] = 9;
            platforms[i].animCrumble[2].frameSequence[10] = 10;
            platforms[i].animCrumble[2].frameSequence[11] = 11;
            platforms[i].animCrumble[2].frameSequence[12] = 12;
            platforms[i].animCrumble[2].frameSequence[13] = 13;
            
            platforms[i].animCrumble[2].frameTimes[0] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[1] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[2] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[3] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[4] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[5] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[6] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[7] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[8] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[9] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[10] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[11] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[12] = 30.0f;
            platforms[i].animCrumble[2].frameTimes[13] = 30.0f;

            
        }
    }
    
    /**
     * Fills the start and death texts and the intro. Each count field is set first and sizes its
     * array, so adding a line means raising the count too.
     */
    public void setupStoryLines() {
        nStartLines = 7;
        startLines = new String[nStartLines];
        startLines[0] = "See you at the end for cake!";
        startLines[1] = "Godspeed!";
        startLines[2] = "Is that noise typical?";
        startLines[3] = "There goes nothing...";
        startLines[4] = "This ought to work...";
        startLines[5] = "Watch how a vice champion does it.";
        startLines[6] = "It's quite narrow here...";
        
        nDeathLines = 19;
        deathLines = new String[nDeathLines];
        deathLines[0] = "I'll have to get back on foot again...";
        deathLines[1] = "Are you all right? Oh dear...";
        deathLines[2] = "Where were these people coming from anyway?";
        deathLines[3] = "He was a brave sportsman...";
        deathLines[4] = "We're sorry Stephen... Next!";
        deathLines[5] = "The horoscope was right after all...";
        deathLines[6] = "It's just a scratch, don't worry!";
        deathLines[7] = "It's allright, I've done this hundreds of times.";
        deathLines[8] = "Why me!?"; 
        deathLines[9] = "Your girlfriend called, she's leaving you.";
        deathLines[10] = "Lucky I brought my parachute... ow!";  
        deathLines[11] = "Follow your dream, they said..."; 
        deathLines[12] = "For reasonably priced funerals call 555-cheapdeath."; 
        deathLines[13] = "Plenty more where I come from.";
        deathLines[14] = "NOW do you love me daddy? Now do you love me?!";
        deathLines[15] = "Not the face! Not the... ah";
        deathLines[16] = "Some acupuncture should dim the pain...";
        deathLines[17] = "Actually it's not so bad down here...";
        deathLines[18] = "Whoops! Wrong turn.";
        
        introText = "Welcome, investors and enthusiasts. Mr Stephen Tumble, triple silver medalist, will put our new product through its paces on this live course. Go Steve!";
        
        // introShown stays true across calls, so the intro flag is raised at most once per World
        // while introEnabled holds.
        if (introEnabled && !introShown) {
            showingIntro = true;
            introShown = true;
        }
    }
    
    /**
     * Uniform choice among the start lines: nextInt(7) gives 0 to 6.
     */
    public void generateStartLine() {
        crtStartLineIdx = randomizer.nextInt(nStartLines);
    }
    
    public void setupHelp() {
        nHelpLines = 5;
        sHelp = new String[nHelpLines];
        sHelp[0] = "HOW TO PLAY:";
        sHelp[1] = "";
        sHelp[2] = "Tap to jump.";
        sHelp[3] = "Hold touch to jump further.";
        sHelp[4] = "";
    }
    
    /**
     * Sound ids. Each equals the position of its resource in the array loaded by setupSounds, so
     * the constants and that array must stay in the same order.
     */
    public final int sndTrip = 0;
    public final int sndBush = 1;
    public final int sndHit = 2;
    public final int sndHit2 = 3;
    public final int sndProtest = 4;
    public final int sndLand = 5;
    public final int sndCrumble = 6;
    public final int sndStart = 7;
    public final int sndLadyCrash = 8;
    

    
    /**
     * Loads the nine effect resources through SoundManager in id order, from trip at position 0 to
     * ladycrash at 8.
     */
    public void setupSounds(Context context) {
        final int sndVec[] = {R.raw.trip, R.raw.bush, R.raw.hit, R.raw.hit2, R.raw.protest, R.raw.land, R.raw.crumble, R.raw.start, R.raw.ladycrash};
        SoundManager.loadSounds(context, sndVec, 0);
    }
    
    /**
     * Returns every pool slot to its parked state: moved to -10000, hidden, inactive and with its
     * hit animation rewound. Men get their leftward speed of -37 back, undoing the +37 that step
     * sets when one is hit.
     */
    public void resetObstacles() {
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            obstacles[i].x = -10000;
            obstacles[i].y = -10000;
            obstacles[i].xVisual = -10000;
            obstacles[i].yVisual = -10000;
            obstacles[i].bVisible = false;
            obstacles[i].bActive = false;
            obstacles[i].anim0.idxCrt = 0;
            obstacles[i].anim0.bRunning = false;
            if (obstacles[i].type == Obstacle.TYPE_MAN) obstacles[i].vx = -37;
        }
    }
    
    /**
     * Builds the legacy pool. The offset tables are static on Obstacle, so this replaces them for
     * every obstacle. Slots 0-10 are rocks, 11-21 bushes and 22-31 men; getFreeObstacleIndex
     * matches by type, so at most 11 rocks, 11 bushes and 10 men can be placed at once.
     */
    public void setupObstaclesLegacyLevel() {
        obstacles = new Obstacle[MAX_OBSTACLES];
        
        // Offset arrays are sized by N_TYPES and indexed by type constant; entries not set here
        // stay 0.
        Obstacle.ofsYVisual = new int[Obstacle.N_TYPES];
        Obstacle.ofsYVisual[Obstacle.TYPE_ROCK] = OFS_Y_VISUAL_ROCK; // rock
        Obstacle.ofsYVisual[Obstacle.TYPE_BUSH] = OFS_Y_VISUAL_BUSH; // bush
        Obstacle.ofsYVisual[Obstacle.TYPE_MAN] = 0; // man

        Obstacle.ofsX = new int[Obstacle.N_TYPES];
        Obstacle.ofsY = new int[Obstacle.N_TYPES];
        
        Obstacle.ofsX[Obstacle.TYPE_ROCK] = OFS_X_ROCK; // rock
        Obstacle.ofsY[Obstacle.TYPE_ROCK] = OFS_Y_ROCK; // rock
        
        Obstacle.ofsX[Obstacle.TYPE_BUSH] = OFS_X_BUSH; // bush
        Obstacle.ofsY[Obstacle.TYPE_BUSH] = OFS_Y_BUSH; // bush
        
        Obstacle.ofsX[Obstacle.TYPE_MAN] = OFS_X_MAN; // man
        Obstacle.ofsY[Obstacle.TYPE_MAN] = OFS_Y_MAN; // man
        
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            obstacles[i] = new Obstacle();
            final Obstacle o = obstacles[i];
            o.x = -10000;
            o.y = -10000;
            
            
            if (i<11) {
                o.type = Obstacle.TYPE_ROCK; // rock
            } else if (i<22) {
                o.type = Obstacle.TYPE_BUSH; // bush
            } else if (i<MAX_OBSTACLES) {
                o.type = Obstacle.TYPE_MAN; // man
            }
            
            
            // Visual size comes from a bitmap of the type, so DrawSurface must have loaded its
            // frames before this runs; the physical box set beside it is the one used for hits.
            switch(o.type) {
            case Obstacle.TYPE_ROCK: 
                o.wVisual = DrawSurface.arrRockFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrRockFrames[0].getHeight(); 
                o.w = W_ROCK_PHYSICAL; 
                o.h = H_ROCK_PHYSICAL;
                break;
            case Obstacle.TYPE_BUSH: 
                o.wVisual = DrawSurface.arrBushFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrBushFrames[0].getHeight(); 
                o.w = W_BUSH_PHYSICAL; 
                o.h = H_BUSH_PHYSICAL;
                break;
            case Obstacle.TYPE_MAN: 
                o.wVisual = DrawSurface.arrManWalkFrames[2].getWidth(); //choose the red man
                o.hVisual = DrawSurface.arrManWalkFrames[2].getHeight();
                o.w = W_MAN_PHYSICAL; 
                o.h = H_MAN_PHYSICAL;
                break;
                
            default: break;
            }
            
            // anim0 is the reaction played when the runner hits the obstacle; men also get anim1,
            // a looping walk, and start walking left at 37 px/s.
            switch(o.type) {
            case Obstacle.TYPE_ROCK: 
                o.anim0.init(8); 
                for (int j=0; j<8; ++j) {
                    o.anim0.frameSequence[j] = j;
                }
                // Rock reaction: eight frames at 100 ms, 800 ms, not looped.
                o.anim0.frameTimes[0] = 100;
                o.anim0.frameTimes[1] = 100;
                o.anim0.frameTimes[2] = 100;
                o.anim0.frameTimes[3] = 100;
                o.anim0.frameTimes[4] = 100;
                o.anim0.frameTimes[5] = 100;
                o.anim0.frameTimes[6] = 100;
                o.anim0.frameTimes[7] = 100;
                o.anim0.bLoop = false; 
                o.anim0.idxCrt = 0;
                break;
                
            case Obstacle.TYPE_BUSH: 
                o.anim0.init(5); 
                // Bush plays frames 0, 1, 2, 1, 0 over 500 ms, a shake that ends on the resting
                // frame.
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 1;
                o.anim0.frameSequence[4] = 0;
                o.anim0.frameTimes[0] = 100;
                o.anim0.frameTimes[1] = 100;
                o.anim0.frameTimes[2] = 100;
                o.anim0.frameTimes[3] = 100;
                o.anim0.frameTimes[4] = 100;
                o.anim0.bLoop = false; 
                o.anim0.idxCrt = 0;
                break;
                
            case Obstacle.TYPE_MAN:
                o.anim0.init(6); //tripping
                
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 3;
                o.anim0.frameSequence[4] = 4;
                o.anim0.frameSequence[5] = 5;
                
                o.anim0.frameTimes[0] = 100;
                o.anim0.frameTimes[1] = 100;
                o.anim0.frameTimes[2] = 100;
                o.anim0.frameTimes[3] = 100;
                o.anim0.frameTimes[4] = 100;
                o.anim0.frameTimes[5] = 100;
                o.anim0.bLoop = false; 
                
                o.anim1.init(8); //walking
                
                o.anim1.frameSequence[0] = 0;
                o.anim1.frameSequence[1] = 1;
                o.anim1.frameSequence[2] = 2;
                o.anim1.frameSequence[3] = 3;
                o.anim1.frameSequence[4] = 4;
                o.anim1.frameSequence[5] = 5;
                o.anim1.frameSequence[6] = 6;
                o.anim1.frameSequence[7] = 7;
                
                o.anim1.frameTimes[0] = 100;
                o.anim1.frameTimes[1] = 100;
                o.anim1.frameTimes[2] = 100;
                o.anim1.frameTimes[3] = 100;
                o.anim1.frameTimes[4] = 100;
                o.anim1.frameTimes[5] = 100;
                o.anim1.frameTimes[6] = 100;
                o.anim1.frameTimes[7] = 100;
                o.anim1.bLoop = true; 
                
                o.vx = -37;
                
                break;
            default: break;
            }
        }
    }
    /**
     * Builds the level 2 pool: slots 0-4 are TYPE_CIOT, 5-9 rocks, 10-14 men, 15-19 women, 20-25
     * TYPE_BUSH_LEAVES and 26-31 palms. The static offset tables are rebuilt for these six types.
     */
    public void setupObstaclesL2() {
        obstacles = new Obstacle[MAX_OBSTACLES];
        
        Obstacle.ofsYVisual = new int[Obstacle.N_TYPES];
        Obstacle.ofsYVisual[Obstacle.TYPE_MAN] = 0; // man
        Obstacle.ofsYVisual[Obstacle.TYPE_WOMAN] = 0; // lady
        Obstacle.ofsYVisual[Obstacle.TYPE_ROCK] = 0; // rock
        Obstacle.ofsYVisual[Obstacle.TYPE_CIOT] = 0; // ciot
        Obstacle.ofsYVisual[Obstacle.TYPE_PALM] = 0; // palm
        Obstacle.ofsYVisual[Obstacle.TYPE_BUSH_LEAVES] = 0; // bush

        Obstacle.ofsX = new int[Obstacle.N_TYPES];
        Obstacle.ofsY = new int[Obstacle.N_TYPES];
        
        Obstacle.ofsX[Obstacle.TYPE_MAN] = 6; // man
        Obstacle.ofsY[Obstacle.TYPE_MAN] = 3; // man
        
        Obstacle.ofsX[Obstacle.TYPE_WOMAN] = 22; // lady
        Obstacle.ofsY[Obstacle.TYPE_WOMAN] = 3; // lady
        
        Obstacle.ofsX[Obstacle.TYPE_ROCK] = 0; // rock
        Obstacle.ofsY[Obstacle.TYPE_ROCK] = 7; // rock
        
        Obstacle.ofsX[Obstacle.TYPE_CIOT] = 11; // ciot
        Obstacle.ofsY[Obstacle.TYPE_CIOT] = 15; //ciot 
        
        Obstacle.ofsX[Obstacle.TYPE_BUSH_LEAVES] = 8; // bush
        Obstacle.ofsY[Obstacle.TYPE_BUSH_LEAVES] = 7; // bush
        
        Obstacle.ofsX[Obstacle.TYPE_PALM] = 16; // palm
        Obstacle.ofsY[Obstacle.TYPE_PALM] = 4; // palm
        
        
        
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            obstacles[i] = new Obstacle();
            final Obstacle o = obstacles[i];
            o.x = -10000;
            o.y = -10000;
            
            
            if (i<5) {
                o.type = Obstacle.TYPE_CIOT; // ciot
            } else if (i<10) {
                o.type = Obstacle.TYPE_ROCK; // rock
            } else if (i<15) {
                o.type = Obstacle.TYPE_MAN; // man
            } else if (i<20) {
                o.type = Obstacle.TYPE_WOMAN; // lady
            } else if (i<26) {
                o.type = Obstacle.TYPE_BUSH_LEAVES; // bush
            } else if (i<MAX_OBSTACLES) {
                o.type = Obstacle.TYPE_PALM; // palm
            }
            
            // Physical boxes for this level are literal values rather than the class constants.
            switch(o.type) {
            case Obstacle.TYPE_ROCK: 
                o.wVisual = DrawSurface.arrRockFrames[0].getWidth();
                o.hVisual = DrawSurface.arrRockFrames[0].getHeight();
                o.w = 25; 
                o.h = 15;
                break;
            case Obstacle.TYPE_BUSH_LEAVES: 
                o.wVisual = DrawSurface.arrBushLeavesFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrBushLeavesFrames[0].getHeight();
                o.w = 80; 
                o.h = 50;
                break;
            case Obstacle.TYPE_PALM: 
                o.wVisual = DrawSurface.arrPalmFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrPalmFrames[0].getHeight();
                o.w = 60; 
                o.h = 105;
                break;
            case Obstacle.TYPE_CIOT: 
                o.wVisual = DrawSurface.arrCiotFrames[0].getWidth();
                o.hVisual = DrawSurface.arrCiotFrames[0].getHeight();
                o.w = 25; 
                o.h = 20;
                break;
            case Obstacle.TYPE_MAN: 
                o.wVisual = DrawSurface.arrManWalkFrames[0].getWidth();
                o.hVisual = DrawSurface.arrManWalkFrames[0].getHeight();
                o.w = 23; 
                o.h = 45;
                break;
            case Obstacle.TYPE_WOMAN: 
                o.wVisual = DrawSurface.arrWomanWalkFrames[0].getWidth();
                o.hVisual = DrawSurface.arrWomanWalkFrames[0].getHeight();
                o.w = 36; 
                o.h = 40;
                break;
            default: break;
            }
            
            switch(o.type) {
            case Obstacle.TYPE_ROCK: 
                o.anim0.init(8); 
                for (int j=0; j<8; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 30;
                }
                break;
            case Obstacle.TYPE_BUSH_LEAVES: 
                o.anim0.init(13); // plays forward, then back
                for (int j=0; j<7; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 30;
                }
                // The second loop maps j = 7 to 12 onto 13 - j, i.e. frames 6 down to 1, so frame
                // 6 shows twice (60 ms) at the turn and the 13 entries take 390 ms.
                for (int j=7; j<13; ++j) {
                    o.anim0.frameSequence[j] = (13-j);
                    o.anim0.frameTimes[j] = 30;
                }
                break;
            case Obstacle.TYPE_PALM: 
                o.anim0.init(15); 
                for (int j=0; j<15; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 30;
                }
                break;
            case Obstacle.TYPE_CIOT: 
                o.anim0.init(11); 
                for (int j=0; j<11; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 30;
                }
                break;
                
            // Walkers: anim0 is an 8-frame, 800 ms non-looping trip, anim1 the looping walk, 8
            // frames for men and 6 for women.
            case Obstacle.TYPE_MAN:
                o.anim0.init(8); //tripping
                for (int j=0; j<8; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 100;
                }
                o.anim0.bLoop = false; 
                
                o.anim1.init(8); //walking
                for (int j=0; j<8; ++j) {
                    o.anim1.frameSequence[j] = j;
                    o.anim1.frameTimes[j] = 100;
                }
                o.anim1.bLoop = true; 
                o.vx = -37;
                break;
                
            case Obstacle.TYPE_WOMAN:
                o.anim0.init(8); //tripping
                for (int j=0; j<8; ++j) {
                    o.anim0.frameSequence[j] = j;
                    o.anim0.frameTimes[j] = 100;
                }
                o.anim0.bLoop = false; 
                
                o.anim1.init(6); //walking
                for (int j=0; j<6; ++j) {
                    o.anim1.frameSequence[j] = j;
                    o.anim1.frameTimes[j] = 100;
                }
                o.anim1.bLoop = true; 
                
                o.vx = -37;
                break;
            default: break;
            }
            // Set for every slot after the type switch, whatever its type.
            o.anim0.bResetOnFinish = false;
        }
    }
    
    
    /**
     * Builds the level 1 pool: slots 0-5 TYPE_ROLL_CACTUS, 6-10 TYPE_BUSH_CACTUS, 11-15
     * TYPE_COW_HEAD, 16-22 TYPE_SPRING_CACTUS, 23-27 TYPE_ROLL2_CACTUS and 28-31
     * TYPE_BUSH2_CACTUS. Because getFreeObstacleIndex matches by type, only these six types can be
     * placed in this level.
     */
    public void setupObstaclesL1() {
        obstacles = new Obstacle[MAX_OBSTACLES];
        
        Obstacle.ofsYVisual = new int[Obstacle.N_TYPES];
        Obstacle.ofsYVisual[Obstacle.TYPE_ROLL_CACTUS] = OFS_Y_VISUAL_ROCK; // roll cactus
        Obstacle.ofsYVisual[Obstacle.TYPE_BUSH_CACTUS] = OFS_Y_VISUAL_BUSH; // bush
        Obstacle.ofsYVisual[Obstacle.TYPE_MAN] = 0; // man
        Obstacle.ofsYVisual[Obstacle.TYPE_COW_HEAD] = 0;
        Obstacle.ofsYVisual[Obstacle.TYPE_SPRING_CACTUS] = 0;
        Obstacle.ofsYVisual[Obstacle.TYPE_ROLL2_CACTUS] = 0;
        Obstacle.ofsYVisual[Obstacle.TYPE_BUSH2_CACTUS] = 0;

        Obstacle.ofsX = new int[Obstacle.N_TYPES];
        Obstacle.ofsY = new int[Obstacle.N_TYPES];
        
        Obstacle.ofsX[Obstacle.TYPE_ROLL_CACTUS] = OFS_X_ROCK; // roll cactus
        Obstacle.ofsY[Obstacle.TYPE_ROLL_CACTUS] = OFS_Y_ROCK; // roll cactus
        
        Obstacle.ofsX[Obstacle.TYPE_ROLL2_CACTUS] = OFS_X_ROCK; // roll2 cactus
        Obstacle.ofsY[Obstacle.TYPE_ROLL2_CACTUS] = 2; // roll2 cactus
        
        Obstacle.ofsX[Obstacle.TYPE_BUSH_CACTUS] = OFS_X_BUSH; // bush
        Obstacle.ofsY[Obstacle.TYPE_BUSH_CACTUS] = OFS_Y_BUSH; // bush
        
        Obstacle.ofsX[Obstacle.TYPE_MAN] = OFS_X_MAN; // man
        Obstacle.ofsY[Obstacle.TYPE_MAN] = OFS_Y_MAN; // man
        
        Obstacle.ofsX[Obstacle.TYPE_COW_HEAD] = 0;
        Obstacle.ofsY[Obstacle.TYPE_COW_HEAD] = 25;
        
        Obstacle.ofsX[Obstacle.TYPE_SPRING_CACTUS] = 0;
        Obstacle.ofsY[Obstacle.TYPE_SPRING_CACTUS] = 0;
        
        Obstacle.ofsX[Obstacle.TYPE_BUSH2_CACTUS] = 0;
        Obstacle.ofsY[Obstacle.TYPE_BUSH2_CACTUS] = 5;
        
        
        
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            obstacles[i] = new Obstacle();
            final Obstacle o = obstacles[i];
            o.x = -10000;
            o.y = -10000;
            
            
            if (i<6) {
                o.type = Obstacle.TYPE_ROLL_CACTUS; // roll cactus
            } else if (i<11) {
                o.type = Obstacle.TYPE_BUSH_CACTUS; // bush
            } else if (i<16) {
                o.type = Obstacle.TYPE_COW_HEAD; // cowhead
            } else if (i<23) {
                o.type = Obstacle.TYPE_SPRING_CACTUS; // spring
            } else if (i<28) {
                o.type = Obstacle.TYPE_ROLL2_CACTUS; // roll
            } else if (i<MAX_OBSTACLES) {
                o.type = Obstacle.TYPE_BUSH2_CACTUS; // bush2
            }
            
            switch(o.type) {
            case Obstacle.TYPE_ROLL_CACTUS: 
                o.wVisual = DrawSurface.arrRollCactusFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrRollCactusFrames[0].getHeight();
                o.w = W_ROLL_CACTUS_PHYSICAL; 
                o.h = H_ROLL_CACTUS_PHYSICAL;
                break;
            case Obstacle.TYPE_BUSH_CACTUS: 
                o.wVisual = DrawSurface.arrBushCactusFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrBushCactusFrames[0].getHeight(); 
                o.w = W_BUSH_CACTUS_PHYSICAL; 
                o.h = H_BUSH_CACTUS_PHYSICAL;
                break;
            case Obstacle.TYPE_COW_HEAD: 
                o.wVisual = DrawSurface.arrCowHeadFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrCowHeadFrames[0].getHeight(); 
                o.w = W_COW_HEAD_PHYSICAL; 
                o.h = H_COW_HEAD_PHYSICAL;
                break;
            case Obstacle.TYPE_ROLL2_CACTUS: 
                o.wVisual = DrawSurface.arrRoll2CactusFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrRoll2CactusFrames[0].getHeight(); 
                o.w = W_ROLL2_CACTUS_PHYSICAL; 
                o.h = H_ROLL2_CACTUS_PHYSICAL;
                break;
            case Obstacle.TYPE_SPRING_CACTUS: 
                o.wVisual = DrawSurface.arrSpringCactusFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrSpringCactusFrames[0].getHeight(); 
                o.w = W_SPRING_CACTUS_PHYSICAL; 
                o.h = H_SPRING_CACTUS_PHYSICAL;
                break;
            case Obstacle.TYPE_BUSH2_CACTUS: 
                o.wVisual = DrawSurface.arrBush2CactusFrames[0].getWidth(); 
                o.hVisual = DrawSurface.arrBush2CactusFrames[0].getHeight(); 
                o.w = W_BUSH2_CACTUS_PHYSICAL; 
                o.h = H_BUSH2_CACTUS_PHYSICAL;
                break;
                
            default: break;
            }
            
            switch(o.type) {
            // Roll cactus reaction: frames 0 to 8 then back to 7, with frame 8 held 60 ms, 330 ms
            // in all.
            case Obstacle.TYPE_ROLL_CACTUS: 
                o.anim0.init(10); 
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 3;
                o.anim0.frameSequence[4] = 4;
                o.anim0.frameSequence[5] = 5;
                o.anim0.frameSequence[6] = 6;
                o.anim0.frameSequence[7] = 7;
                o.anim0.frameSequence[8] = 8;
                o.anim0.frameSequence[9] = 7;
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                o.anim0.frameTimes[6] = 30;
                o.anim0.frameTimes[7] = 30;
                o.anim0.frameTimes[8] = 60;
                o.anim0.frameTimes[9] = 30;
                o.anim0.bLoop = false; 
                o.anim0.idxCrt = 0;
                break;
            case Obstacle.TYPE_BUSH_CACTUS: 
                o.anim0.init(12); 
                for (int j=0; j<12; ++j) {
                    o.anim0.frameSequence[j] = j;
                }
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                o.anim0.frameTimes[6] = 30;
                o.anim0.frameTimes[7] = 30;
                o.anim0.frameTimes[8] = 30;
                o.anim0.frameTimes[9] = 30;
                o.anim0.frameTimes[10] = 30;
                o.anim0.frameTimes[11] = 30;
                o.anim0.bLoop = false; 
                o.anim0.idxCrt = 0;
                break;
            // Cow head rises to frame 6, holds it 80 ms, then drops back through 5 and 3 to 0; the
            // whole reaction takes 370 ms.
            case Obstacle.TYPE_COW_HEAD: 
                o.anim0.init(10); 
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 3;
                o.anim0.frameSequence[4] = 4;
                o.anim0.frameSequence[5] = 5;
                o.anim0.frameSequence[6] = 6;
                o.anim0.frameSequence[7] = 5;
                o.anim0.frameSequence[8] = 3;
                o.anim0.frameSequence[9] = 0;
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                o.anim0.frameTimes[6] = 80;
                o.anim0.frameTimes[7] = 50;
                o.anim0.frameTimes[8] = 30;
                o.anim0.frameTimes[9] = 30;
                break;
            // Spring peaks on frame 4 and settles on 3; six 30 ms entries, 180 ms.
            case Obstacle.TYPE_SPRING_CACTUS: 
                o.anim0.init(6); 
                
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 3;
                o.anim0.frameSequence[4] = 4;
                o.anim0.frameSequence[5] = 3;
                
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                break;
            case Obstacle.TYPE_ROLL2_CACTUS: 
                o.anim0.init(9); 
                for (int j=0; j<9; ++j) {
                    o.anim0.frameSequence[j] = j;
                }
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                o.anim0.frameTimes[6] = 30;
                o.anim0.frameTimes[7] = 30;
                o.anim0.frameTimes[8] = 30;
                break;
            // Plays 0, 1, 2, 3, 2 and ends on 0; 180 ms.
            case Obstacle.TYPE_BUSH2_CACTUS: 
                o.anim0.init(6); 
                o.anim0.frameSequence[0] = 0;
                o.anim0.frameSequence[1] = 1;
                o.anim0.frameSequence[2] = 2;
                o.anim0.frameSequence[3] = 3;
                o.anim0.frameSequence[4] = 2;
                o.anim0.frameSequence[5] = 0;
                o.anim0.frameTimes[0] = 30;
                o.anim0.frameTimes[1] = 30;
                o.anim0.frameTimes[2] = 30;
                o.anim0.frameTimes[3] = 30;
                o.anim0.frameTimes[4] = 30;
                o.anim0.frameTimes[5] = 30;
                break;
                
            default: break;
            }
            // Set for every slot after the type switch, whatever its type.
            o.anim0.bResetOnFinish = false;
            
        }
    }
    
    
    /**
     * Legacy level has one head, one tail and six middles from segment images 0, 1 and 2-7. The
     * head has no collision points, so divideIntoStacks yields only two outline entries and the
     * wall is the platform's plain left edge.
     */
    public void setupSegmentsLegacyLevel() 
    {
        nHeadSegments = 1;
        nTailSegments = 1;
        nMidSegments= 6;
        nMonoSegments= 0;
        arrHeadSegments = new Segment[nHeadSegments];
        arrTailSegments = new Segment[nTailSegments];
        arrMidSegments = new Segment[nMidSegments];
        
        arrHeadSegments = new Segment[nHeadSegments];
        arrTailSegments = new Segment[nTailSegments];
        arrMidSegments = new Segment[nMidSegments];
        for (int i=0; i<nHeadSegments; ++i) {
            arrHeadSegments[i] = new Segment();
        }
        for (int i=0; i<nTailSegments; ++i) {
            arrTailSegments[i] = new Segment();
        }
        for (int i=0; i<nMidSegments; ++i) {
            arrMidSegments[i] = new Segment();
        }
        
        arrHeadSegments[0].assign(DrawSurface.arrImgSegments[0]);
        
        arrTailSegments[0].assign(DrawSurface.arrImgSegments[1]);
        
        arrMidSegments[0].assign(DrawSurface.arrImgSegments[2]);
        arrMidSegments[1].assign(DrawSurface.arrImgSegments[3]);
        arrMidSegments[2].assign(DrawSurface.arrImgSegments[4]);
        arrMidSegments[3].assign(DrawSurface.arrImgSegments[5]);
        arrMidSegments[4].assign(DrawSurface.arrImgSegments[6]);
        arrMidSegments[5].assign(DrawSurface.arrImgSegments[7]);

        minSegmentW = arrHeadSegments[0].w + arrTailSegments[0].w;
        
        arrHeadSegments[0].nCollisionPoints = 0;
    }
    
    /**
     * Level 2: heads use images 0, 7 and 8, tails 1, 9 and 10, middles 2 to 6. With nMonoSegments
     * at 0 the mono loop does not run and arrMonoSegments is left as it was.
     */
    public void setupSegmentsL2() 
    {
        nHeadSegments = 3;
        nTailSegments = 3;
        nMidSegments= 5;
        nMonoSegments= 0;
        arrHeadSegments = new Segment[nHeadSegments];
        arrTailSegments = new Segment[nTailSegments];
        arrMidSegments = new Segment[nMidSegments];
        
        for (int i=0; i<nHeadSegments; ++i) {
            arrHeadSegments[i] = new Segment();
        }
        for (int i=0; i<nTailSegments; ++i) {
            arrTailSegments[i] = new Segment();
        }
        for (int i=0; i<nMidSegments; ++i) {
            arrMidSegments[i] = new Segment();
        }
        for (int i=0; i<nMonoSegments; ++i) {
            arrMonoSegments[i] = new Segment();
        }
        
        
        arrHeadSegments[0].assign(DrawSurface.arrImgSegments[0]);
        arrHeadSegments[1].assign(DrawSurface.arrImgSegments[7]);
        arrHeadSegments[2].assign(DrawSurface.arrImgSegments[8]);
        
        arrTailSegments[0].assign(DrawSurface.arrImgSegments[1]);
        arrTailSegments[1].assign(DrawSurface.arrImgSegments[9]);
        arrTailSegments[2].assign(DrawSurface.arrImgSegments[10]);
        
        arrMidSegments[0].assign(DrawSurface.arrImgSegments[2]);
        arrMidSegments[1].assign(DrawSurface.arrImgSegments[3]);
        arrMidSegments[2].assign(DrawSurface.arrImgSegments[4]);
        arrMidSegments[3].assign(DrawSurface.arrImgSegments[5]);
        arrMidSegments[4].assign(DrawSurface.arrImgSegments[6]);

        minSegmentW = arrHeadSegments[0].w + arrTailSegments[0].w;
        
        // Collision points are offsets from the platform's top-left corner that divideIntoStacks
        // turns into the wall outline; for head 0 placed at (500, 200) the outline becomes (500,
        // 200), (524, 233), (541, 440) and then the far corner.
        arrHeadSegments[0].nCollisionPoints = 2;
        arrHeadSegments[0].collisionX = new float[arrHeadSegments[0].nCollisionPoints];
        arrHeadSegments[0].collisionY = new float[arrHeadSegments[0].nCollisionPoints];
        arrHeadSegments[0].collisionX[0] = 24;
        arrHeadSegments[0].collisionY[0] = 33;
        arrHeadSegments[0].collisionX[1] = 41;
        arrHeadSegments[0].collisionY[1] = 240;

        arrHeadSegments[2].nCollisionPoints = 1;
        arrHeadSegments[2].collisionX = new float[arrHeadSegments[2].nCollisionPoints];
        arrHeadSegments[2].collisionY = new float[arrHeadSegments[2].nCollisionPoints];
        arrHeadSegments[2].collisionX[0] = 16;
        arrHeadSegments[2].collisionY[0] = 36;
        
    }
    
    /**
     * Level 1 swaps the head and tail roles of level 2: images 0, 7 and 8 become tails and 1, 9
     * and 10 heads; image 11 is the only mono segment.
     */
    public void setupSegmentsL1() 
    {
        nHeadSegments = 3;
        nTailSegments = 3;
        nMidSegments= 5;
        nMonoSegments= 1;
        arrHeadSegments = new Segment[nHeadSegments];
        arrTailSegments = new Segment[nTailSegments];
        arrMidSegments = new Segment[nMidSegments];
        arrMonoSegments = new Segment[nMonoSegments];
        
        for (int i=0; i<nHeadSegments; ++i) {
            arrHeadSegments[i] = new Segment();
        }
        for (int i=0; i<nTailSegments; ++i) {
            arrTailSegments[i] = new Segment();
        }
        for (int i=0; i<nMidSegments; ++i) {
            arrMidSegments[i] = new Segment();
        }
        for (int i=0; i<nMonoSegments; ++i) {
            arrMonoSegments[i] = new Segment();
        }
        
        arrTailSegments[0].assign(DrawSurface.arrImgSegments[0]);
        arrTailSegments[1].assign(DrawSurface.arrImgSegments[7]);
        arrTailSegments[2].assign(DrawSurface.arrImgSegments[8]);
        
        arrHeadSegments[0].assign(DrawSurface.arrImgSegments[1]);
        arrHeadSegments[1].assign(DrawSurface.arrImgSegments[9]);
        arrHeadSegments[2].assign(DrawSurface.arrImgSegments[10]);
        
        arrMidSegments[0].assign(DrawSurface.arrImgSegments[2]);
        arrMidSegments[1].assign(DrawSurface.arrImgSegments[3]);
        arrMidSegments[2].assign(DrawSurface.arrImgSegments[4]);
        arrMidSegments[3].assign(DrawSurface.arrImgSegments[5]);
        arrMidSegments[4].assign(DrawSurface.arrImgSegments[6]);

        arrMonoSegments[0].assign(DrawSurface.arrImgSegments[11]);

        
        minSegmentW = arrHeadSegments[0].w + arrTailSegments[0].w;
        
        
        // Each head gets its own stepped outline. The points move right as they go down, e.g. head
        // 0 steps from (37, 32) to (102, 229), so a runner dropping beside the face meets a wall
        // further right the deeper it is.
        arrHeadSegments[0].nCollisionPoints = 4;
        arrHeadSegments[0].collisionX = new float[arrHeadSegments[0].nCollisionPoints];
        arrHeadSegments[0].collisionY = new float[arrHeadSegments[0].nCollisionPoints];
        arrHeadSegments[0].collisionX[0] = 37;
        arrHeadSegments[0].collisionY[0] = 32;
        arrHeadSegments[0].collisionX[1] = 52;
        arrHeadSegments[0].collisionY[1] = 79;
        arrHeadSegments[0].collisionX[2] = 79;
        arrHeadSegments[0].collisionY[2] = 120;
        arrHeadSegments[0].collisionX[3] = 102;
        arrHeadSegments[0].collisionY[3] = 229;
        
        arrHeadSegments[1].nCollisionPoints = 2;
        arrHeadSegments[1].collisionX = new float[arrHeadSegments[1].nCollisionPoints];
        arrHeadSegments[1].collisionY = new float[arrHeadSegments[1].nCollisionPoints];
        arrHeadSegments[1].collisionX[0] = 20;
        arrHeadSegments[1].collisionY[0] = 73;
        arrHeadSegments[1].collisionX[1] = 27;
        arrHeadSegments[1].collisionY[1] = 158;
        
        arrHeadSegments[2].nCollisionPoints = 4;
        arrHeadSegments[2].collisionX = new float[arrHeadSegments[2].nCollisionPoints];
        arrHeadSegments[2].collisionY = new float[arrHeadSegments[2].nCollisionPoints];
        arrHeadSegments[2].collisionX[0] = 19;
        arrHeadSegments[2].collisionY[0] = 24;
        arrHeadSegments[2].collisionX[1] = 27;
        arrHeadSegments[2].collisionY[1] = 66;
        arrHeadSegments[2].collisionX[2] = 37;
        arrHeadSegments[2].collisionY[2] = 117;
        arrHeadSegments[2].collisionX[3] = 54;
        arrHeadSegments[2].collisionY[3] = 270;
        
    }
    
    /**
     * Rewinds the crumble animations of all 128 platforms and the runner's death variants, jump,
     * descent, land, spin and trip variants; skate, start and the three decorative loops keep
     * their state.
     */
    public void resetAnims() {
        
        int i;
        for (i=0; i<MAX_PLATFORMS; ++i) {
            platforms[i].resetAnims();
        }
        for (i=0; i<nAnimsDeath; ++i) {
            arrAnimDeath[i].reset();
        }
        animJump.reset();
        animDescent.reset();
        animLand.reset();
        animSpin.reset();
        for (i=0; i<nAnimsTripRock; ++i) {
            arrAnimTripRock[i].reset();
        }
        for (i=0; i<nAnimsTripBush; ++i) {
            arrAnimTripBush[i].reset();
        }
        
    }
    
    /**
     * Creates every runner and decoration animation once; levels reuse them. Durations follow from
     * frame count times frame time, e.g. the balloon's 8 frames at 130 ms loop every 1040 ms,
     * applause every 400 ms and the banner every 420 ms.
     */
    public void setupAnims()
    {
        final int nAnimFrames = 8;
        final float animFrameTime = 130.0f;
        animLoveBalloon = new CustomAnim();
        animLoveBalloon.init(nAnimFrames);
        for (int i=0; i<nAnimFrames; ++i) {
            animLoveBalloon.frameSequence[i] = i;
            animLoveBalloon.frameTimes[i] = animFrameTime;
        }
        animLoveBalloon.bLoop = true;
        animLoveBalloon.start(0);
        
        final int nAnimFramesApplause = 2;
        final float animFrameTimeApplause = 200.0f;
        animApplause = new CustomAnim();
        animApplause.init(nAnimFramesApplause);
        for (int i=0; i<nAnimFramesApplause; ++i) {
            animApplause.frameSequence[i] = i;
            animApplause.frameTimes[i] = animFrameTimeApplause;
        }
        animApplause.bLoop = true;
        animApplause.start(0);
        
        
        final int nAnimFramesBanner = 3;
        final float animFrameTimeBanner = 140.0f;
        animBanner = new CustomAnim();
        animBanner.init(nAnimFramesBanner);
        for (int i=0; i<nAnimFramesBanner; ++i) {
            animBanner.frameSequence[i] = i;
            animBanner.frameTimes[i] = animFrameTimeBanner;
        }
        animBanner.bLoop = true;
        animBanner.start(0);
        
        
        
        // Two idle variants: the first holds frame 0 for 1200 ms then plays 1 to 3, the second
        // holds 500 ms then plays 4 to 6, so a pass lasts 1290 or 590 ms before processSkateAnim
        // picks the next.
        nAnimsSkate = 2;
        arrAnimSkate = new CustomAnim[nAnimsSkate];
        
        
        arrAnimSkate[0] = new CustomAnim();
        arrAnimSkate[0].init(4);
        arrAnimSkate[0].frameSequence[0] = 0;
        arrAnimSkate[0].frameSequence[1] = 1;
        arrAnimSkate[0].frameSequence[2] = 2;
        arrAnimSkate[0].frameSequence[3] = 3;
        arrAnimSkate[0].frameTimes[0] = 1200;
        arrAnimSkate[0].frameTimes[1] = 30;
        arrAnimSkate[0].frameTimes[2] = 30;
        arrAnimSkate[0].frameTimes[3] = 30;
        arrAnimSkate[0].start(0);
 
        arrAnimSkate[1] = new CustomAnim();
        arrAnimSkate[1].init(4);
        arrAnimSkate[1].frameSequence[0] = 0;
        arrAnimSkate[1].frameSequence[1] = 4;
        arrAnimSkate[1].frameSequence[2] = 5;
        arrAnimSkate[1].frameSequence[3] = 6;
        arrAnimSkate[1].frameTimes[0] = 500;
        arrAnimSkate[1].frameTimes[1] = 30;
        arrAnimSkate[1].frameTimes[2] = 30;
        arrAnimSkate[1].frameTimes[3] = 30;
        arrAnimSkate[1].start(0);
        
        // animSkate must always be the element at crtAnimSkate.
        crtAnimSkate = 0;
        animSkate = arrAnimSkate[crtAnimSkate];
        
        
        // Jump lasts 250 ms, five 30 ms frames and a 100 ms last frame, with bResetOnFinish off;
        // processAnimation starts animDescent on the frame it ends.
        animJump = new CustomAnim();
        animJump.init(6);
        animJump.frameSequence[0] = 0;
        animJump.frameSequence[1] = 1;
        animJump.frameSequence[2] = 2;
        animJump.frameSequence[3] = 3;
        animJump.frameSequence[4] = 4;
        animJump.frameSequence[5] = 5;
        animJump.frameTimes[0] = 30;
        animJump.frameTimes[1] = 30;
        animJump.frameTimes[2] = 30;
        animJump.frameTimes[3] = 30;
        animJump.frameTimes[4] = 30;
        animJump.frameTimes[5] = 100;
        animJump.bResetOnFinish = false;
        
        
        // Descent plays the jump frames in reverse, 5 down to 0, over 180 ms.
        animDescent = new CustomAnim();
        animDescent.init(6);
        animDescent.frameSequence[0] = 5;
        animDescent.frameSequence[1] = 4;
        animDescent.frameSequence[2] = 3;
        animDescent.frameSequence[3] = 2;
        animDescent.frameSequence[4] = 1;
        animDescent.frameSequence[5] = 0;
        
        animDescent.frameTimes[0] = 30;
        animDescent.frameTimes[1] = 30;
        animDescent.frameTimes[2] = 30;
        animDescent.frameTimes[3] = 30;
        animDescent.frameTimes[4] = 30;
        animDescent.frameTimes[5] = 30;
        animDescent.bResetOnFinish = false;
        
        // Landing shows frame 1 then 0, 100 ms each.
        final float animFrameTime0 = 100.0f;
        animLand = new CustomAnim();
        animLand.init(2);
        animLand.frameSequence[0] = 1;
        animLand.frameSequence[1] = 0;
        animLand.frameTimes[0] = animFrameTime0;
        animLand.frameTimes[1] = animFrameTime0;
        animLand.bResetOnFinish = false;
        
        // Two trip-over-rock variants with the same 8-frame, 240 ms sequence; step picks one at
        // random on each rock-like hit.
        nAnimsTripRock = 2;
        arrAnimTripRock = new CustomAnim[nAnimsTripRock];
        
        arrAnimTripRock[0] = new CustomAnim();
        arrAnimTripRock[0].init(8);
        arrAnimTripRock[0].frameSequence[0] = 0;
        arrAnimTripRock[0].frameSequence[1] = 1;
        arrAnimTripRock[0].frameSequence[2] = 2;
        arrAnimTripRock[0].frameSequence[3] = 3;
        arrAnimTripRock[0].frameSequence[4] = 4;
        arrAnimTripRock[0].frameSequence[5] = 5;
        arrAnimTripRock[0].frameSequence[6] = 6;
        arrAnimTripRock[0].frameSequence[7] = 7;
        arrAnimTripRock[0].frameTimes[0] = 30;
        arrAnimTripRock[0].frameTimes[1] = 30;
        arrAnimTripRock[0].frameTimes[2] = 30;
        arrAnimTripRock[0].frameTimes[3] = 30;
        arrAnimTripRock[0].frameTimes[4] = 30;
        arrAnimTripRock[0].frameTimes[5] = 30;
        arrAnimTripRock[0].frameTimes[6] = 30;
        arrAnimTripRock[0].frameTimes[7] = 30;
        
        arrAnimTripRock[1] = new CustomAnim();
        arrAnimTripRock[1].init(8);
        arrAnimTripRock[1].frameSequence[0] = 0;
        arrAnimTripRock[1].frameSequence[1] = 1;
        arrAnimTripRock[1].frameSequence[2] = 2;
        arrAnimTripRock[1].frameSequence[3] = 3;
        arrAnimTripRock[1].frameSequence[4] = 4;
        arrAnimTripRock[1].frameSequence[5] = 5;
        arrAnimTripRock[1].frameSequence[6] = 6;
        arrAnimTripRock[1].frameSequence[7] = 7;
        arrAnimTripRock[1].frameTimes[0] = 30;
        arrAnimTripRock[1].frameTimes[1] = 30;
        arrAnimTripRock[1].frameTimes[2] = 30;
        arrAnimTripRock[1].frameTimes[3] = 30;
        arrAnimTripRock[1].frameTimes[4] = 30;
        arrAnimTripRock[1].frameTimes[5] = 30;
        arrAnimTripRock[1].frameTimes[6] = 30;
        arrAnimTripRock[1].frameTimes[7] = 30;
        
        crtAnimTripRock = 0;
        animTripRock = arrAnimTripRock[crtAnimTripRock];
        
        // Three bush variants: the first two go 0 to 4 and back to 0 in 270 ms, the third runs
        // frames 0 to 9 in 300 ms.
        nAnimsTripBush = 3;
        arrAnimTripBush = new CustomAnim[nAnimsTripBush];
        
        arrAnimTripBush[0] = new CustomAnim();
        arrAnimTripBush[0].init(9);
        arrAnimTripBush[0].frameSequence[0] = 0;
        arrAnimTripBush[0].frameSequence[1] = 1;
        arrAnimTripBush[0].frameSequence[2] = 2;
        arrAnimTripBush[0].frameSequence[3] = 3;
        arrAnimTripBush[0].frameSequence[4] = 4;
        arrAnimTripBush[0].frameSequence[5] = 3;
        arrAnimTripBush[0].frameSequence[6] = 2;
        arrAnimTripBush[0].frameSequence[7] = 1;
        arrAnimTripBush[0].frameSequence[8] = 0;
        
        arrAnimTripBush[0].frameTimes[0] = 30.0f;
        arrAnimTripBush[0].frameTimes[1] = 30.0f;
        arrAnimTripBush[0].frameTimes[2] = 30.0f;
        arrAnimTripBush[0].frameTimes[3] = 30.0f;
        arrAnimTripBush[0].frameTimes[4] = 30.0f;
        arrAnimTripBush[0].frameTimes[5] = 30.0f;
        arrAnimTripBush[0].frameTimes[6] = 30.0f;
        arrAnimTripBush[0].frameTimes[7] = 30.0f;
        arrAnimTripBush[0].frameTimes[8] = 30.0f;
        
        arrAnimTripBush[1] = new CustomAnim();
        arrAnimTripBush[1].init(9);
        arrAnimTripBush[1].frameSequence[0] = 0;
        arrAnimTripBush[1].frameSequence[1] = 1;
        arrAnimTripBush[1].frameSequence[2] = 2;
        arrAnimTripBush[1].frameSequence[3] = 3;
        arrAnimTripBush[1].frameSequence[4] = 4;
        arrAnimTripBush[1].frameSequence[5] = 3;
        arrAnimTripBush[1].frameSequence[6] = 2;
        arrAnimTripBush[1].frameSequence[7] = 1;
        arrAnimTripBush[1].frameSequence[8] = 0;
        
        arrAnimTripBush[1].frameTimes[0] = 30.0f;
        arrAnimTripBush[1].frameTimes[1] = 30.0f;
        arrAnimTripBush[1].frameTimes[2] = 30.0f;
        arrAnimTripBush[1].frameTimes[3] = 30.0f;
        arrAnimTripBush[1].frameTimes[4] = 30.0f;
        arrAnimTripBush[1].frameTimes[5] = 30.0f;
        arrAnimTripBush[1].frameTimes[6] = 30.0f;
        arrAnimTripBush[1].frameTimes[7] = 30.0f;
        arrAnimTripBush[1].frameTimes[8] = 30.0f;
        
        arrAnimTripBush[2] = new CustomAnim();
        arrAnimTripBush[2].init(10);
        arrAnimTripBush[2].frameSequence[0] = 0;
        arrAnimTripBush[2].frameSequence[1] = 1;
        arrAnimTripBush[2].frameSequence[2] = 2;
        arrAnimTripBush[2].frameSequence[3] = 3;
        arrAnimTripBush[2].frameSequence[4] = 4;
        arrAnimTripBush[2].frameSequence[5] = 5;
        arrAnimTripBush[2].frameSequence[6] = 6;
        arrAnimTripBush[2].frameSequence[7] = 7;
        arrAnimTripBush[2].frameSequence[8] = 8;
        arrAnimTripBush[2].frameSequence[9] = 9;
        
        arrAnimTripBush[2].frameTimes[0] = 30.0f;
        arrAnimTripBush[2].frameTimes[1] = 30.0f;
        arrAnimTripBush[2].frameTimes[2] = 30.0f;
        arrAnimTripBush[2].frameTimes[3] = 30.0f;
        arrAnimTripBush[2].frameTimes[4] = 30.0f;
        arrAnimTripBush[2].frameTimes[5] = 30.0f;
        arrAnimTripBush[2].frameTimes[6] = 30.0f;
        arrAnimTripBush[2].frameTimes[7] = 30.0f;
        arrAnimTripBush[2].frameTimes[8] = 30.0f;
        arrAnimTripBush[2].frameTimes[9] = 30.0f;
        
        crtAnimTripBush = 0;
        animTripBush = arrAnimTripBush[crtAnimTripBush];
        
        // Spin is played when the runner hits a walker: five frames, 500 ms.
        animSpin = new CustomAnim();
        animSpin.init(5);
        animSpin.frameSequence[0] = 0;
        animSpin.frameSequence[1] = 1;
        animSpin.frameSequence[2] = 2;
        animSpin.frameSequence[3] = 3;
        animSpin.frameSequence[4] = 4;
        animSpin.frameTimes[0] = 100.0f;
        animSpin.frameTimes[1] = 100.0f;
        animSpin.frameTimes[2] = 100.0f;
        animSpin.frameTimes[3] = 100.0f;
        animSpin.frameTimes[4] = 100.0f;
        
        // Death variants of 300 and 240 ms, both with bResetOnFinish off; animDeath starts on the
        // first and startDeathAnim re-chooses.
        nAnimsDeath = 2;
        arrAnimDeath = new CustomAnim[nAnimsDeath];
        
        arrAnimDeath[0] = new CustomAnim();
        arrAnimDeath[0].init(10);
        
        arrAnimDeath[0].frameSequence[0] = 0;
        arrAnimDeath[0].frameSequence[1] = 1;
        arrAnimDeath[0].frameSequence[2] = 2;
        arrAnimDeath[0].frameSequence[3] = 3;
        arrAnimDeath[0].frameSequence[4] = 4;
        arrAnimDeath[0].frameSequence[5] = 5;
        arrAnimDeath[0].frameSequence[6] = 6;
        arrAnimDeath[0].frameSequence[7] = 7;
        arrAnimDeath[0].frameSequence[8] = 8;
        arrAnimDeath[0].frameSequence[9] = 9;
        
        arrAnimDeath[0].frameTimes[0] = 30.0f;
        arrAnimDeath[0].frameTimes[1] = 30.0f;
        arrAnimDeath[0].frameTimes[2] = 30.0f;
        arrAnimDeath[0].frameTimes[3] = 30.0f;
        arrAnimDeath[0].frameTimes[4] = 30.0f;
        arrAnimDeath[0].frameTimes[5] = 30.0f;
        arrAnimDeath[0].frameTimes[6] = 30.0f;
        arrAnimDeath[0].frameTimes[7] = 30.0f;
        arrAnimDeath[0].frameTimes[8] = 30.0f;
        arrAnimDeath[0].frameTimes[9] = 30.0f;
        
        arrAnimDeath[0].bResetOnFinish = false;

        
        arrAnimDeath[1] = new CustomAnim();
        arrAnimDeath[1].init(8);
        
        arrAnimDeath[1].frameSequence[0] = 0;
        arrAnimDeath[1].frameSequence[1] = 1;
        arrAnimDeath[1].frameSequence[2] = 2;
        arrAnimDeath[1].frameSequence[3] = 3;
        arrAnimDeath[1].frameSequence[4] = 4;
        arrAnimDeath[1].frameSequence[5] = 5;
        arrAnimDeath[1].frameSequence[6] = 6;
        arrAnimDeath[1].frameSequence[7] = 7;
        
        arrAnimDeath[1].frameTimes[0] = 30.0f;
        arrAnimDeath[1].frameTimes[1] = 30.0f;
        arrAnimDeath[1].frameTimes[2] = 30.0f;
        arrAnimDeath[1].frameTimes[3] = 30.0f;
        arrAnimDeath[1].frameTimes[4] = 30.0f;
        arrAnimDeath[1].frameTimes[5] = 30.0f;
        arrAnimDeath[1].frameTimes[6] = 30.0f;
        arrAnimDeath[1].frameTimes[7] = 30.0f;
        
        arrAnimDeath[1].bResetOnFinish = false;
        
        
        animDeath = arrAnimDeath[0];
        
        // Start sequence of 13 frames lasting 730 ms, with holds of 100 ms and 300 ms at frames 9
        // and 10.
        animStart = new CustomAnim();
        animStart.init(13);
        animStart.frameSequence[0] = 0;
        animStart.frameSequence[1] = 1;
        animStart.frameSequence[2] = 2;
        animStart.frameSequence[3] = 3;
        animStart.frameSequence[4] = 4;
        animStart.frameSequence[5] = 5;
        animStart.frameSequence[6] = 6;
        animStart.frameSequence[7] = 7;
        animStart.frameSequence[8] = 8;
        animStart.frameSequence[9] = 9;
        animStart.frameSequence[10] = 10;
        animStart.frameSequence[11] = 11;
        animStart.frameSequence[12] = 12;
        
        
        animStart.frameTimes[0] = 30;
        animStart.frameTimes[1] = 30;
        animStart.frameTimes[2] = 30;
        animStart.frameTimes[3] = 30;
        animStart.frameTimes[4] = 30;
        animStart.frameTimes[5] = 30;
        animStart.frameTimes[6] = 30;
        animStart.frameTimes[7] = 30;
        animStart.frameTimes[8] = 30;
        animStart.frameTimes[9] = 100.0f;
        animStart.frameTimes[10] = 300.0f;
        animStart.frameTimes[11] = 30.0f;
        animStart.frameTimes[12] = 30.0f;
    }
    
    /**
     * Resets a run. Obstacles are parked first because generateFirstPlatforms takes hidden pool
     * slots for new ones. It leaves the world paused, alive and not crouching with score 0.
     */
    public void setupRun(float timer) { // preparation of the first scene
        
        
        resetObstacles();
        resetAnims();
        runner.readySteady();
        
        generateFirstPlatforms(timer);
        
        DrawSurface.initMountainInstances(); 
        processPan(0, 0);
        bDead = false;
        bPaused = true;
        score = 0;
        bLow = false;
    }
    
    /**
     * Picks one of the death variants uniformly and starts it at timer.
     */
    public void startDeathAnim(float timer) {
        crtAnimDeath = randomizer.nextInt(nAnimsDeath);
        animDeath = arrAnimDeath[crtAnimDeath];
        animDeath.start(timer);
    }
    
    /**
     * Advances one 5 ms physics step with semi-implicit Euler: velocities change first and the new
     * velocities move the runner, so with ay = 1000 and vy = 0 one step gives vy = 5 and moves y
     * by 0.025. Every step of a frame gets the same timer value.
     */
    public void step(float timer) 
    {
        float dt = PHYSICS_INTERVAL / 1000.0f;
        // Visible obstacles move by their vx only while the runner has not failed; at vx = -37
        // each step shifts one 0.185 px left.
        if (runner.state != Runner.ST_FAILED) { // not dead
            for (int i=0; i<MAX_OBSTACLES; ++i) {
                if (obstacles[i].bVisible) {
                    obstacles[i].x += dt * obstacles[i].vx;
                    obstacles[i].xVisual = obstacles[i].x - Obstacle.ofsX[obstacles[i].type];
                }
            }
        }
        runner.vx = runner.vx + dt * runner.ax;
        runner.vy = runner.vy + dt * runner.ay;
        
        // Only the upper speed bound is applied here; the lower bound depends on the state below.
        if (runner.vx > Runner.vxMax) runner.vx = Runner.vxMax;
        
        
        runner.x = runner.x + dt * runner.vx; 
        runner.y = runner.y + dt * runner.vy; 
        
        // On a platform the speed never drops below vx0, so a slowdown that goes below it is
        // undone on the next step.
        if (runner.state == Runner.ST_RUN) { // moving on a platform
            if (runner.vx < Runner.vx0) {
                runner.vx = Runner.vx0;
            } 
            // Passing the right edge switches to free fall with gravity and no forward
            // acceleration; leaving a platform needs no jump.
            if (runner.x > platforms[runner.crtPlatform].x + platforms[runner.crtPlatform].w) {
                runner.state = Runner.ST_FREE; // falling off the edge
                runner.ay = Runner.ayG;
                runner.ax = 0;
            }
            // Within half a runner width of the right edge the platform's crumble starts, but only
            // while that animation is rewound and idle, so it is not restarted on every step.
            if (runner.x > platforms[runner.crtPlatform].x + platforms[runner.crtPlatform].w - Runner.w/2) {
                if (platforms[runner.crtPlatform].animCrumble[platforms[runner.crtPlatform].crumbleIdx].idxCrt <= 0 && 
                        !platforms[runner.crtPlatform].animCrumble[platforms[runner.crtPlatform].crumbleIdx].bRunning) {
                    platforms[runner.crtPlatform].animCrumble[platforms[runner.crtPlatform].crumbleIdx].start(timer);
                    SoundManager.playSound(sndCrumble, false);
                }
            }
        } else if (runner.state == Runner.ST_FREE) { // in the air
            // After a wall hit the runner may stand still but not move backwards; otherwise free
            // flight keeps at least vx0.
            if (bDead) {
                if (runner.vx < 0) {
                    runner.vx = 0;
                }
            } else if (runner.vx < Runner.vx0) {
                runner.vx = Runner.vx0;
            }
            // Tests every live platform, oldest first; the do-while stops after lastPlatform,
            // wrapping past index 127.
            int i = platformIndexOffset;
            do { // collisions
                
                if ((runner.x < platforms[i].x + platforms[i].w) && (runner.x + runner.w> platforms[i].x) && (runner.y > platforms[i].y) && (runner.prevy > platforms[i].y) && (runner.y < platforms[i].y + platforms[i].h)) { // below the platform top: check the wall columns
                    // arrColX and arrColY form a staircase: entry k is a vertical wall at
                    // arrColX[k] covering depths from arrColY[k] to arrColY[k+1]. A runner box
                    // straddling that x inside that band is put 1 px to its left with all motion
                    // zeroed.
                    for (int k=0; k<platforms[i].nCols; ++k) {
                        if ((runner.x < platforms[i].arrColX[k]) && (runner.x + runner.w > platforms[i].arrColX[k]) && (platforms[i].arrColY[k] < runner.y) && (runner.y - runner.h < platforms[i].arrColY[k+1])) {
                            runner.vx = 0;
                            runner.ax = 0;
                            runner.x = platforms[i].arrColX[k] - runner.w - 1;
                            runner.vy = 0;
                            // Marks the death; process calls die once 1000 ms have passed since
                            // timeDeath.
                            timeDeath = timer;
                            bDead = true;
                            
                            startDeathAnim(timer);
                            crtDeathLineIdx = randomizer.nextInt(nDeathLines);
                            SoundManager.playSound(sndHit2, false);
                            // Only TYPE_MAN obstacles have their walk animation stopped.
                            for (int j=0; j<MAX_OBSTACLES; ++j) {
                                if (obstacles[j].type == Obstacle.TYPE_MAN) {
                                    obstacles[j].anim1.bRunning = false; // stop the guy from running
                                }
                            }
                            // Leaves only the column loop; the landing test below still runs for
                            // this platform.
                            break;
                        }
                    }
                }
                
                
                if ((runner.x + runner.w > platforms[i].x) && (runner.x < platforms[i].x + platforms[i].w) && (runner.y >= platforms[i].y) && (runner.prevy <= platforms[i].y)) { // landing on the platform
                    
                    // Landing snaps the runner onto the top, starts forward acceleration axRun and
                    // records the platform as crtPlatform, which the edge and crumble checks then
                    // use.
                    runner.state = Runner.ST_RUN; // moving
                    runner.ay = 0;
                    runner.vy = 0;
                    runner.y = platforms[i].y;
                    runner.crtPlatform = i;
                    runner.ax = Runner.axRun;
                    timeLand = timer;
                    
                    // Each landing flips the crouch state and restarts its random timer.
                    getLow(timer);
                    
                    animLand.start(timer);
                    
                    // The crumble sound also plays when the runner lands less than half its width
                    // past the platform's left edge, right at the lip.
                    if (platforms[i].x - runner.x > -runner.w/2) {
                        SoundManager.playSound(sndCrumble, false);
                    }
                    SoundManager.playSound(sndLand, false);
                    
                    shakeCam(timer);
                    // At most one platform takes a landing per step.
                    break;
                }
                
                ++i;
                i %= MAX_PLATFORMS;
            } while (i != (lastPlatform+1)%MAX_PLATFORMS);
        }
        
        // Obstacle hits are tested in every runner state, against boxes spanning x to x + w and y
        // to y + h on both sides; touching edges count as a hit.
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            
            final Obstacle o = obstacles[i];
            if (o.bActive && o.bVisible) {
                boolean bIntersect = true;
                if (runner.y + runner.h < o.y) {
                    bIntersect = false;
                }
                if (runner.y > o.y + o.h) {
                    bIntersect = false;
                }
                if (runner.x + runner.w < o.x) {
                    bIntersect = false;
                }
                if (runner.x > o.x + o.w) {
                    bIntersect = false;
                }
                if (bIntersect) {
                    runner.vx = slowdown * runner.vx;
                    // Deactivating keeps the obstacle visible but makes this hit count once.
                    o.bActive = false;
                    o.anim0.start(timer);
                    
                    switch (o.type) {
                    // Rock-like types play a random trip-over-rock variant and bush-like ones a
                    // random bush variant; walkers turn around to vx = +37 and the runner spins.
                    case Obstacle.TYPE_ROLL_CACTUS: case Obstacle.TYPE_COW_HEAD: case Obstacle.TYPE_ROLL2_CACTUS: case Obstacle.TYPE_CIOT: case Obstacle.TYPE_ROCK: 
                        SoundManager.playSound(sndTrip, false);
                        crtAnimTripRock = randomizer.nextInt(nAnimsTripRock);
                        animTripRock = arrAnimTripRock[crtAnimTripRock];
                        animTripRock.start(timer);
                        break;
                    case Obstacle.TYPE_BUSH_CACTUS:  case Obstacle.TYPE_SPRING_CACTUS: case Obstacle.TYPE_BUSH2_CACTUS: case Obstacle.TYPE_BUSH_LEAVES: case Obstacle.TYPE_PALM: case Obstacle.TYPE_BUSH:
                        crtAnimTripBush = randomizer.nextInt(nAnimsTripBush);
                        animTripBush = arrAnimTripBush[crtAnimTripBush];
                        animTripBush.start(timer);
                        SoundManager.playSound(sndBush, false);
                        break;
                    case Obstacle.TYPE_MAN: 
                        o.vx = 37;
                        animSpin.start(timer);
                        SoundManager.playSound(sndHit, false);
                        SoundManager.playSound(sndProtest, false);
                        break;
                    case Obstacle.TYPE_WOMAN: 
                        o.vx = 37;
                        animSpin.start(timer);
                        SoundManager.playSound(sndLadyCrash, false);
                        break;
                    default: break;
                    }
                    
                }
            }
        }
        
        
        // Saved after all tests, so the next step's landing check compares against where this step
        // ended.
        runner.prevx = runner.x;
        runner.prevy = runner.y;
        runner.vyPrev = runner.vy;
    }
    
    /**
     * Ends the run: ST_FAILED stops obstacle motion in step and stops panning, generation,
     * difficulty, score and the die check in process, then the activity shows its ad.
     */
    public void die() {
        runner.state = Runner.ST_FAILED; // dead
        SoundManager.playSound(sndCrumble, false);
        theGame.showAd();
    }
    
    /**
     * Only a runner on a platform can jump. The upward speed equals the current forward speed,
     * e.g. vx = 300 gives vy = -300, and aySustain applies until unSustain replaces it with ayG;
     * process calls that after sustainTime.
     */
    public void jump(float timer) {
        if (runner.state == Runner.ST_RUN) {
            runner.vy = -runner.vx;
            runner.ay = Runner.aySustain;
            runner.ax = 0;
            runner.state = Runner.ST_FREE;
            timeJump = timer;
            animJump.start(timer);
        }
    }
    
    /**
     * Switches to full gravity unless the runner is on a platform, where ay has to stay 0.
     */
    public void unSustain() {
        if (runner.state != Runner.ST_RUN) {
            runner.ay = Runner.ayG;
        }
    }
    

    
    /**
     * Horizontal pan keeps the runner 40 px from the left: runner.x = 1000 gives panX = -960.
     * Vertically the runner's screen y, runner.y + panY, may drift up to panTolerance from the
     * middle before the camera follows, and that tolerance grows with the square of speed.
     */
    public void processPan(float dt, float timer) {
        panX = -runner.x + SCREEN_WIDTH/8; 
        panTolerance = 0.5f * runner.vx * runner.vx / 7000.f;
        // If the runner sits more than the tolerance below the middle, panY is set so it sits
        // exactly at the tolerance; the next test handles the case above the middle.
        if (runner.y + panY - SCREEN_HEIGHT/2 > panTolerance) {
            panY = -runner.y + panTolerance + SCREEN_HEIGHT/2;
        }
        if (runner.y + panY - SCREEN_HEIGHT/2 < -panTolerance) {
            panY = -runner.y - panTolerance + SCREEN_HEIGHT/2;
        }
        
        // Large start value, so with no platform in view the final clamp has no effect.
        panYLimit = 65535;
        
        int i = platformIndexOffset;
        do { // lowest visible platform bottom limits the vertical pan
            if ((platforms[i].y + platforms[i].hVisual < panYLimit) && (platforms[i].x + platforms[i].w > -panX) && (platforms[i].x < -panX + SCREEN_WIDTH)) {
                panYLimit = platforms[i].y + platforms[i].hVisual;
            }
            ++i;
            i %= MAX_PLATFORMS;
        } while (i != (lastPlatform+1)%MAX_PLATFORMS);
        
        // The minimum y + hVisual over platforms overlapping the visible x range is, with y
        // downward, the highest visible bottom edge. The clamp keeps the screen bottom, world y
        // 480 - panY, from going below it: bottoms at 700 and 900 give panYLimit 220, so panY
        // stays at least -220.
        panYLimit -= SCREEN_HEIGHT;
        
        if (panY < -panYLimit) {
            panY = -panYLimit;
        }
        
    }
    
    /**
     * Records a camera shake of amplitude 4, frequency 25 and damping 0.8; process applies the
     * damping once per frame.
     */
    public void shakeCam(float timer) {
        timeShakeCam = timer;
        panAmplitudeY = 4.f;
        panFrequencyY = 25.f;
        panDampY = 0.8f;
    }
    
    /**
     * Advances the ring end, wrapping 127 to 0.
     */
    public void increaseLastPlatform() {
        lastPlatform = (lastPlatform + 1) % MAX_PLATFORMS;
    }
    
    /**
     * Rebuilds the ring from index 0 with two platforms. The first starts at x = -100, y = 0 with
     * a random head, four middles and a tail; the second lies 50 px to its right and 120 px lower
     * with one middle.
     */
    public void generateFirstPlatforms(float timer) 
    {
        platformIndexOffset = 0;
        lastPlatform = 0;
        int idx;
        Platform p = platforms[lastPlatform];
        p.resetAnims();
        p.x = -100;
        p.y = 0;
        int count = 0;
        p.w = 0;
        idx = randomizer.nextInt(nHeadSegments);
        p.arrSegments[count] = idx; // random choice
        p.h = 1000;
        p.hVisual = arrHeadSegments[idx].h;
        
        p.arrSegX[count] = p.x + p.w;
        p.w += arrHeadSegments[idx].w;
        // Called right after the head is added, when p.w is only the head width, so the outline's
        // last x is the head's right edge.
        divideIntoStacks(p, idx, false);
        ++count;
        
        // nextInt(nMidSegments - 1) + 1 gives 1 to 4 with five middles and 1 to 5 in the legacy
        // level, so middle 0 never appears on the starting platforms.
        idx = randomizer.nextInt(nMidSegments-1) + 1;
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrMidSegments[idx].w;
        ++count;
        
        idx = randomizer.nextInt(nMidSegments-1) + 1;
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrMidSegments[idx].w;
        ++count;
        idx = randomizer.nextInt(nMidSegments-1) + 1;
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrMidSegments[idx].w;
        ++count;
        idx = randomizer.nextInt(nMidSegments-1) + 1;
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrMidSegments[idx].w;
        ++count;
        
        idx = randomizer.nextInt(nTailSegments);
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrTailSegments[idx].w;
        ++count;
        
        // Six segments were written: head, four middles, tail.
        p.nSegments = count;
        
        setPlatformCrumbleIdx(p);
        
        // The runner starts 0.1 px above the top so the first downward move crosses it and the
        // landing test, prevy <= top <= y, fires.
        runner.x = Runner.xReadySteady;
        runner.y = platforms[lastPlatform].y - 0.1f;
        
        runner.crtPlatform = lastPlatform;
        runner.prevx = runner.x;
        runner.prevy = runner.y;
        
        // The first platform always gets an obstacle and tries for a second; generateObstacles
        // keeps obstacles at or beyond 15 runner widths in world x, so the start area stays clear.
        generateObstacles(p, timer, 100, true, false, false);
        increaseLastPlatform();
        
        
        p = platforms[lastPlatform];
        // lastPlatform is 1 here, so index lastPlatform - 1 is the first platform.
        p.x = platforms[lastPlatform-1].x + platforms[lastPlatform-1].w + 50;
        p.y = 120;
        count = 0;
        p.w = 0;
        idx = randomizer.nextInt(nHeadSegments);
        p.arrSegments[count] = idx; // random choice
        p.h = 1000;
        p.hVisual = arrHeadSegments[idx].h;
        
        p.arrSegX[count] = p.x + p.w;
        p.w += arrHeadSegments[idx].w;
        divideIntoStacks(p, idx, false);
        ++count;
        
        idx = randomizer.nextInt(nMidSegments-1) + 1;
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrMidSegments[idx].w;
        ++count;
        
        idx = randomizer.nextInt(nTailSegments);
        p.arrSegments[count] = idx; // random choice
        p.arrSegX[count] = p.x + p.w;
        p.w += arrTailSegments[idx].w;
        ++count;
        
        p.nSegments = count;
        setPlatformCrumbleIdx(p);
        
        // Only a 20% chance of an obstacle on the second platform, and no second try.
        generateObstacles(p, timer, 20, false, false, false);
    }
    
    /**
     * Places the next platform after the newest one. The gap is 1.5 runner widths plus 0, 13, 26
     * or 39% of vx: w = 30 and vx = 400 with a roll of 2 gives 45 + 104 = 149 px. The raw rise is
     * -60 to 225 in steps of 15, positive meaning higher since y points down.
     */
    public void generateNewPlatforms(float timer) {
        final Platform pp = platforms[lastPlatform];
        
        if (runner.vx > Runner.vxMax * 2.f /3.f) {
        }
        
        
        int spaceToNext = (int)(1.5 * runner.w + runner.vx * 0.13 * randomizer.nextInt(4));
        int levelDifference = randomizer.nextInt(20) * 15; 
        levelDifference -= 60;
        // highest reachable level difference for this gap
        float limitCrt = spaceToNext - runner.w - Runner.aySustain * (spaceToNext - runner.w)*(spaceToNext - runner.w) / (2.0f * runner.vx*runner.vx) - 0.5f * runner.h;
        // limitCrt is the height of the jump arc after horizontal distance d = gap - runner.w,
        // starting at vy = -vx under aySustain, less half the runner height; a larger rise is
        // lowered to it. With d = 100, vx = 400 and aySustain = 800 the limit is 100 - 25 - h/2 =
        // 75 - h/2.
        if (levelDifference > limitCrt) {
            levelDifference = (int)limitCrt;
        }
        
        final int x = (int) (pp.x + pp.w + spaceToNext);
        final int y = (int) (pp.y -levelDifference);
        
        // The ring end must move first, because generatePlatform writes into
        // platforms[lastPlatform].
        increaseLastPlatform();
        generatePlatform(x, y, timer);
        
    }
    
    /**
     * Builds a platform's wall outline in arrColX and arrColY from its head or mono segment: entry
     * 0 is the top-left corner, then each collision point offset by (p.x, p.y), then (p.x + p.w,
     * p.y + p.h). With n points nCols is n + 2, e.g. 6 for level 1 head 0.
     */
    public void divideIntoStacks(Platform p, int segIdx, boolean bMonoSegment) 
    {

        if (bMonoSegment) {
            p.nCols = arrMonoSegments[segIdx].nCollisionPoints + 2;
            p.arrColX[0] = p.x;
            p.arrColY[0] = p.y;
            for (int i=0; i<arrMonoSegments[segIdx].nCollisionPoints; ++i) {
                p.arrColX[i+1] = p.x + arrMonoSegments[segIdx].collisionX[i];
                p.arrColY[i+1] = p.y + arrMonoSegments[segIdx].collisionY[i];
            }
            p.arrColX[p.nCols-1] = p.x + p.w;
            p.arrColY[p.nCols-1] = p.y + p.h;
            return;
        }
        p.nCols = arrHeadSegments[segIdx].nCollisionPoints + 2;
        p.arrColX[0] = p.x;
        p.arrColY[0] = p.y;
        for (int i=0; i<arrHeadSegments[segIdx].nCollisionPoints; ++i) {
            p.arrColX[i+1] = p.x + arrHeadSegments[segIdx].collisionX[i];
            p.arrColY[i+1] = p.y + arrHeadSegments[segIdx].collisionY[i];
        }
        p.arrColX[p.nCols-1] = p.x + p.w;
        p.arrColY[p.nCols-1] = p.y + p.h;
    }
    
    /**
     * Fills platforms[lastPlatform] at (x, y) with a random layout. Each difficulty probability is
     * scaled to percent and compared with nextInt(100): a value of 2 gives 40% for the rolls
     * scaled by 20. Later rolls override earlier ones: short cancels very short, very long cancels
     * both, and extra obstacles are rolled only when not short.
     */
    public void generatePlatform(int x, int y, float timer)
    {
        
        
        int idx;
        Platform p = platforms[lastPlatform];
        p.resetAnims();
        p.x = x;
        p.y = y;
        int count = 0;
        p.w = 0;
        
        boolean bVeryShort = false;
        boolean bShort = false;
        boolean bShortWithObstacle = false;
        boolean bVeryLong = false;
        boolean bMoreObstacles = false;
        
        int rndVal = randomizer.nextInt(100);
        if (rndVal < difficulty.pVeryShortPlatform * 20) {
            bVeryShort = true;
            if (lastVeryShort >= 2) {
                bVeryShort = false;
                lastVeryShort = 0;
            } else {
                ++lastVeryShort;
            }
        }
        if (randomizer.nextInt(100) < difficulty.pShortPlatform * 20) {
            bShort = true;
            bVeryShort = false;
        }
        if (randomizer.nextInt(100) < difficulty.pObstacleOnShortPlatforms * 20) {
            bShortWithObstacle = true;
        }
        // Scaled by 30 instead of 20, so the long roll is 1.5 times as likely as the others for
        // the same difficulty value.
        if (randomizer.nextInt(100) < difficulty.pLongPlatform * 30) {
            bVeryLong = true;
            bShort = false;
            bVeryShort = false;
        }
        if (!bShort) {
            if (randomizer.nextInt(100) < difficulty.pMultipleObstacles * 20) {
                bMoreObstacles = true;
            }
        }
        if (randomizer.nextInt(100) < 12) {
        }
        
        // A height of 100000 puts the bottom bound of the wall test and the last outline point far
        // below the top.
        p.h = 100000;
        
        
        final boolean bMonosegment = false;
        
        if (bMonosegment) {
            idx = randomizer.nextInt(nMonoSegments);
            p.arrSegments[count] = idx; // random choice
            p.hVisual = arrMonoSegments[idx].h;
            
            p.arrSegX[count] = p.x + p.w;
            p.w += arrMonoSegments[idx].w;
            divideIntoStacks(p, idx, true);
            ++count;
        } else {
            // Layouts: very short is head and tail; short is head, two copies of middle 0 and
            // tail; normal is head, two random middles and tail; very long adds two more random
            // middles. Unlike generateFirstPlatforms, middles here may use index 0.
            idx = randomizer.nextInt(nHeadSegments);
            p.arrSegments[count] = idx; // random choice
            p.hVisual = arrHeadSegments[idx].h;
            
            p.arrSegX[count] = p.x + p.w;
            p.w += arrHeadSegments[idx].w;
            divideIntoStacks(p, idx, false);
            ++count;
            
            if (!bVeryShort) { 
                
                if (bShort) {
                    idx = 0;
                } else {
                    idx = randomizer.nextInt(nMidSegments);
                }
                p.arrSegments[count] = idx; // random choice
                p.arrSegX[count] = p.x + p.w;
                p.w += arrMidSegments[idx].w;
                ++count;
                
                
                if (!bShort) {
                    idx = randomizer.nextInt(nMidSegments);
                    p.arrSegments[count] = idx; // random choice
                    p.arrSegX[count] = p.x + p.w;
                    p.w += arrMidSegments[idx].w;
                    ++count;
                    if (bVeryLong) {
                        idx = randomizer.nextInt(nMidSegments);
                        p.arrSegments[count] = idx; // random choice
                        p.arrSegX[count] = p.x + p.w;
                        p.w += arrMidSegments[idx].w;
                        ++count;
                        idx = randomizer.nextInt(nMidSegments);
                        p.arrSegments[count] = idx; // random choice
                        p.arrSegX[count] = p.x + p.w;
                        p.w += arrMidSegments[idx].w;
                        ++count;
                    }
                } else {
                    p.arrSegments[count] = 0;
                    p.arrSegX[count] = p.x + p.w;
                    p.w += arrMidSegments[0].w;
                    ++count;
                }
            
            }
            
    
            idx = randomizer.nextInt(nTailSegments);
            p.arrSegments[count] = idx; // random choice
            p.arrSegX[count] = p.x + p.w;
            p.w += arrTailSegments[idx].w;
            ++count;
        }
        p.nSegments = count;

        // Must run after nSegments is final, because it reads the last segment's index.
        setPlatformCrumbleIdx(p);

        
        // A short platform that won the obstacle roll gets exactly one obstacle for certain;
        // otherwise any platform but a very short one gets a 15% chance, with a second attempt
        // when bMoreObstacles is set.
        if (bShortWithObstacle && bShort) {
            bMoreObstacles = false;
            generateObstacles(p, timer, 100, bMoreObstacles, false, false);
        } else {
            if (!bVeryShort && !bMonosegment) {
                generateObstacles(p, timer, 15, bMoreObstacles, false, false);
            }
        }
        
    }
    
    
    /**
     * Chooses the crumble variant from the last segment's index, which is the tail on
     * multi-segment platforms: tail 0 plays variant 0, tails 1 and 2 variant 1. One-segment
     * platforms map 0 to 2 and 1 to 3. Any other index leaves crumbleIdx as it was on this reused
     * platform object.
     */
    public void setPlatformCrumbleIdx(Platform p) {
        
        if (p.nSegments == 1) {
            switch (p.arrSegments[p.nSegments-1]) {
            case 0: p.crumbleIdx = 2; break;
            case 1: p.crumbleIdx = 3; break;
            default: break;
            }
        } else {
            switch (p.arrSegments[p.nSegments-1]) {
            case 0: p.crumbleIdx = 0; break;
            case 1: p.crumbleIdx = 1; break;
            case 2: p.crumbleIdx = 1; break;
            default: break;
            }
        }
    }
    
    /**
     * Draws an obstacle type for the current level and repeats the draw while it is not accepted.
     * When bTwo is set, the first of a planned pair, a walker draw is moved: the legacy level
     * turns it into a rock, other levels add 2 to 4 and fall back to TYPE_ROCK at N_TYPES or
     * beyond.
     */
    public byte generateObstacleType(Platform p, boolean bTwo, boolean bSecond) {
        byte obstacleType;
        boolean bOK;
        
        if (crtLevelIdx == 0) {
            
        }
        
        do { 
            if (crtLevelIdx == 2) {
                // Legacy maps 0, 1 and 2 to rock, bush and man with equal chance.
                obstacleType = (byte) randomizer.nextInt(3);
                if (obstacleType == 0) {
                    obstacleType = Obstacle.TYPE_ROCK;
                } else if (obstacleType == 1) {
                    obstacleType = Obstacle.TYPE_BUSH;
                } else {
                    obstacleType = Obstacle.TYPE_MAN;
                }
                
                if ((obstacleType == Obstacle.TYPE_MAN)
                        && bTwo)
                {
                    obstacleType = Obstacle.TYPE_ROCK;
                }
            } else if (crtLevelIdx == 0) {
                // Level 0 draws raw values 0 to 5 and level 1 values 6 to 11; a value with no slot
                // of that type in the current pool makes getFreeObstacleIndex return -1 and
                // nothing is placed.
                obstacleType = (byte) randomizer.nextInt(6);
            } else {
                obstacleType = (byte) (6 + randomizer.nextInt(6));
                if ((obstacleType == Obstacle.TYPE_MAN || obstacleType == Obstacle.TYPE_WOMAN)
                        && bTwo)
                {
                    // A drawn value v becomes v + 2, v + 3 or v + 4.
                    obstacleType = (byte) (2+ obstacleType + randomizer.nextInt(3));
                    if (obstacleType >= Obstacle.N_TYPES) {
                        obstacleType = Obstacle.TYPE_ROCK;
                    }
                }
            }
            
            
            // Only a second placement can be rejected: a type already active on platform p is
            // drawn again.
            bOK = true;
            
            if (bSecond) {
                for (int i=0; i<MAX_OBSTACLES; ++i) {
                    if (obstacles[i].p == p) {
                        if (obstacles[i].bActive) {
                            if (obstacles[i].type == obstacleType) {
                                bOK = false;
                            }
                        }
                    }
                }
            }
        } while (!bOK);
        
        return obstacleType;
    }
    
    /**
     * Places at most one obstacle on p with probability howProbable percent, then, when bTwo is
     * set, calls itself once with bSecond to try another further right. Positions are offsets from
     * p.x: walkers start at p.w - 60 - Runner.w with a range of Runner.w, static types anywhere in
     * p.w - 60 - 3 * o.w.
     */
    public void generateObstacles(Platform p, float timer, int howProbable, boolean bTwo, boolean bCloseToEdge, boolean bSecond) {
        float obstacleStart = 0;
        final int rndval = randomizer.nextInt(100);
        if (rndval < howProbable) {
            
            byte obstacleType = generateObstacleType(p, bTwo, bSecond);
            
            if (obstacleType == Obstacle.TYPE_MAN || obstacleType == Obstacle.TYPE_WOMAN) {
                // walkers start near the right end of the platform
                obstacleStart = p.w - rightSpaceObstacle - Runner.w;
            }
            
            // A slot of the drawn type must be free; when none is, nothing is placed, though the
            // bTwo retry below still runs.
            int idx = getFreeObstacleIndex(obstacleType);
            
            if (idx >= 0) {
                int limitX = (int)(p.w - obstacleStart - rightSpaceObstacle);
                if (limitX <= 0) {
                } else {
                    
                    final Obstacle o = obstacles[idx];

                    if (o.type != Obstacle.TYPE_MAN && o.type != Obstacle.TYPE_WOMAN) {
                        limitX -= 3*o.w;
                    }
                    float beginning = p.x;
                    
                    // The first of a pair is confined to the left two fifths, less another 60 +
                    // Runner.w; the second starts three fifths in and covers the remaining two
                    // fifths. For p.w = 600 and o.w = 25, limitX is 465 and the second lands at
                    // offsets 279 to 464.
                    if (bTwo) {
                        limitX = (int) (limitX * 2 / 5 - (rightSpaceObstacle + Runner.w));
                    }
                    
                    if (bSecond) {
                        beginning +=  limitX * 3 / 5;
                        limitX = limitX * 2 / 5;
                    }
                    
                    if (limitX > 0) {
                        // Offset is uniform in 0 to limitX - 1.
                        final int ox = randomizer.nextInt(limitX);
                        o.xVisual = beginning + obstacleStart + ox;
                        o.yVisual = p.y + Obstacle.ofsYVisual[o.type];
                        o.anim0.idxCrt = 0;
                        o.anim0.bRunning = false;
                        if (o.type == Obstacle.TYPE_MAN || o.type == Obstacle.TYPE_WOMAN) {
                            o.anim1.start(timer);
                            o.vx = - 37;
                            // Walkers get a random shirt colour index of 0 or 1.
                            o.shirtColor = (byte) randomizer.nextInt(2);
                        }
                        
                        // The floor is an absolute world x, not relative to the platform, so
                        // nothing is placed within 15 runner widths of the origin at the start of
                        // a run.
                        int limitXLow = (int) (0.0f + Runner.w*15);
                        if (o.xVisual <= limitXLow) {
                            o.xVisual = limitXLow;    
                        }
                        
                        
                        // The collision box is derived from the visual position with the level's
                        // static offsets, after the clamp.
                        o.x = o.xVisual + Obstacle.ofsX[o.type];
                        o.y = o.yVisual + Obstacle.ofsY[o.type];
                        
                        o.bVisible = true;
                        o.bActive = true;
                        // Links the obstacle to its platform so generateObstacleType can find
                        // obstacles already on it.
                        o.p = p;

                    }
                }
                
            }
        }
        // Runs even when the first placement failed, rolling the probability again.
        if (bTwo) {
            generateObstacles(p, timer, howProbable, false, false, true);
        }
    }
    
    /**
     * Returns the first hidden slot whose fixed type equals tp, or -1 when every slot of that type
     * is visible.
     */
    public int getFreeObstacleIndex(int tp) {
        for (int idx=0; idx<MAX_OBSTACLES; ++idx) {
            if (!obstacles[idx].bVisible) {
                if (obstacles[idx].type == tp) {
                    return idx;
                }
            }
        }
        return -1;
    }
    
    /**
     * Adds at most one platform and retires at most one per frame. A new platform is made once the
     * camera's left edge, -panX, passes the newest platform's x minus 3.5 screen widths: with x =
     * 5000 and a 320 px screen that happens at 3880.
     */
    public void processGeneration(float timer) {
        Platform pp = platforms[lastPlatform];
        
        

        if (panX < -(pp.x - 3.5 * SCREEN_WIDTH)) {
            generateNewPlatforms(timer);
        }

        pp = platforms[platformIndexOffset];


        // The oldest platform leaves the window once its right edge plus minSegmentW is left of
        // the camera; its object stays in the ring for reuse.
        if (pp.x + pp.w + minSegmentW < -panX) {
            platformIndexOffset += 1;
            platformIndexOffset %= MAX_PLATFORMS;
        }
    }
    
    public float timeGetLow;
    /**
     * Flips the crouch flag and schedules the next automatic flip 200 to 699 ms later.
     */
    public void getLow(float timer) {
        bLow = !bLow;
        timeGetLow = timer;
        downTime = 200 + randomizer.nextInt(500);
    }
    
    /**
     * When the current skate variant reports completion, a variant is drawn anew, possibly the
     * same one, the finished one is rewound and the chosen one started.
     */
    public void processSkateAnim(float timer, float dt) {
        final boolean bReady = animSkate.process(timer, dt);
        if (bReady) {
            crtAnimSkate = randomizer.nextInt(nAnimsSkate);
            animSkate.reset();
            animSkate = arrAnimSkate[crtAnimSkate];
            animSkate.start(timer);
        }
    }

    /**
     * Advances all runner, obstacle and platform animations by dt and reacts to their completion.
     */
    public void processAnimation(float dt, float timer) 
    {
        int jumpEndCount = 0;
        
        // The descent animation starts when the jump animation, running before this frame,
        // reports done in it.
        if (animJump.bRunning) {
            ++jumpEndCount;
        }
        
        if (animJump.process(timer, dt)) {
            ++jumpEndCount;
        }
        if (jumpEndCount >= 2) {
            animDescent.start(timer);
        }
        animDescent.process(timer, dt);
        animLand.process(timer, dt);
        animTripBush.process(timer, dt);
        animTripRock.process(timer, dt);
        animSpin.process(timer, dt);
        animDeath.process(timer, dt);
        animStart.process(timer, dt);
        processSkateAnim(timer, dt);
        
        
        // Crouch flips on its own whenever downTime has passed since the last flip.
        if (timer - timeGetLow > downTime) {
            getLow(timer);
        }

        // Only visible obstacles animate; walkers also advance their walk cycle.
        for (int i=0; i<MAX_OBSTACLES; ++i) {
            if (obstacles[i].bVisible) {
                obstacles[i].anim0.process(timer, dt);
                if (obstacles[i].type == Obstacle.TYPE_MAN || obstacles[i].type == Obstacle.TYPE_WOMAN) {
                    obstacles[i].anim1.process(timer, dt);
                }
            }
        }
        
        // Crumble animations advance for every live platform, including ones whose crumble has not
        // started.
        int i = platformIndexOffset;
        do {
            platforms[i].animCrumble[platforms[i].crumbleIdx].process(timer, dt);

            ++i;
            i %= MAX_PLATFORMS;
        } while (i != (lastPlatform+1)%MAX_PLATFORMS);
    }
    
    public void processScore() 
    {
        // Derived from position each call, so the score only drops if runner.x does.
        score = (int)(runner.x * distScoreFac);
    }
    
    /**
     * Per-frame entry point with dt in ms. dt is clamped to 200 and split into whole 5 ms steps
     * with a minimum of one: 33 ms gives 6 steps with 3 ms dropped, 2 ms still gives 1, and a 500
     * ms stall gives 40.
     */
    public void process(float dt, float timer) 
    {
        if (!bPaused) {
            if (dt > 200) {
                dt = 200;
            }
            int nSteps = (int)(dt / PHYSICS_INTERVAL);
            if (nSteps == 0) {
                nSteps = 1; 
            }
            for (int i=0; i<nSteps; ++i) {
                step(timer);
            }
            // After die, the world stops panning, generating and scoring, but animations keep
            // playing.
            if (runner.state != Runner.ST_FAILED) {
                
                processPan(dt, timer);
                processGeneration(timer);
                difficulty.process(runner.x);
                processScore();
                
                if (bDead) {
                    if (timer - timeDeath > 1000) {
                        die();
                    }
                }
                
            }
            
            // Shake damping is applied per call, so how fast the shake fades follows the frame
            // rate.
            panAmplitudeY *= panDampY;
            processAnimation(dt, timer);
            processTilt();
            
            // Checked every frame, also when no jump is active; on a platform unSustain changes
            // nothing.
            if (timer - timeJump > sustainTime) {
                unSustain();
            }
        }
        // These three loops keep running while paused.
        animLoveBalloon.process(timer, dt);
        animApplause.process(timer, dt);
        animBanner.process(timer, dt);
    }
    
    public void processTilt() {
        
    }
    
    /**
     * Stores the tilt clamped to the range -3 to 3.
     */
    public void tiltY(float y) {
        yTilt = y;
        if (yTilt < -TILT_LIMIT) {
            yTilt = -TILT_LIMIT;
        }
        if (yTilt > TILT_LIMIT) {
            yTilt = TILT_LIMIT;
        }
    }
    
}
