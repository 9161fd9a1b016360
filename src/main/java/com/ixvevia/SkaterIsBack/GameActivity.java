/*
 * Runs the game's start and its per-frame bookkeeping. A background thread loads the images and
 * builds the World behind a progress screen, and the UI thread then swaps in the DrawSurface and a
 * two-level menu of MenuCat buttons. The int state tells the drawing which screen is live, and
 * changes to it, to the menu and to the run are made while holding the surface holder's lock.
 * Pages are opened with startActivityForResult and their answers handled in onActivityResult.
 * Scores are kept in SharedPreferences under numbered keys and sent to an HTTP scores server by
 * fetchScores.
 */
package com.ixvevia.SkaterIsBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.qualeza.common.ProgressScreen;
import com.qualeza.common.SoundManager;

/**
 * The game's start: shows a loading screen while DrawSurface loads the images, then the menu of
 * floating MenuCat buttons. It owns the World and the state that DrawSurface draws (0 menu, 1
 * game, 2 fetching scores, 3 loading), and starts the pages.
 */
public class GameActivity extends Activity
{
    /**
     * Menu button ids; a level button's id is ID_LEVEL plus the level index, so 10, 11 and 12
     * stand for levels 0, 1 and 2.
     */
    static final int ID_PLAY = 1, ID_OPTIONS = 2, ID_SCORES = 3, ID_LEVEL = 10; // ID_LEVEL + level index
    /**
     * Request codes that tell onActivityResult which page answered.
     */
    static final int REQ_ENTER_NAME = 1, REQ_PAUSED = 2, REQ_OPTIONS = 3;
    static final String PREFS = "SkaterIsBack";
    /** The online scores server; runs and tests point it at this machine. */
    static final String SCORES_URL_PROPERTY = "skater.scores.url";
    static final String SCORES_URL_DEFAULT = "http://scores.example/skater/";

    public static Random randomizer = new Random();
    /**
     * When this is still true after DrawSurface.loadImages, no World is built and onImagesLoaded
     * shows the memory dialog instead of the game.
     */
    public static boolean bNotEnoughMemory = false;

    public World world;
    /**
     * Starts at 3, loading, until showMenu sets it to 0.
     */
    public int state = 3;
    /**
     * Milliseconds summed from each frame's dt, passed to the World for each run.
     */
    public float timer = 0;
    public int dt = 0;
    public int pX, pY;
    /**
     * One local table per level, filled by loadScores in onCreate.
     */
    public Highscore[] scores = new Highscore[3];
    /**
     * While this is true, BACK and MENU during a run do not pause it; it is cleared once the
     * player's name has been entered.
     */
    public boolean bLaunchingPage = false;
    /**
     * The menu whose buttons are on screen; menuDown, menuUp and BACK all act on it.
     */
    public MenuCat mnCurrMenuCat;

    DrawSurface surface;
    MenuCat mnRoot;
    AdView mAd;
    ProgressScreen progress;
    long lastFrameNanos = 0;
    /**
     * Index of the level whose images and data are loaded, or -1 when none is.
     */
    int loadedLevel = -1;
    /**
     * True while a page opened through launchPage is up, so onPause leaves that run alone.
     */
    boolean bPageOpen = false;
    /**
     * Set by onPause when the player leaves during a run; onResume then opens the pause page.
     */
    boolean bPauseOnResume = false;
    String lastName = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The longer side becomes the width whatever orientation is reported, so 480 by 800 pixels
        // gives width 800 and height 480.
        DrawSurface.SCREEN_WIDTH = (short)Math.max(dm.widthPixels, dm.heightPixels);
        DrawSurface.SCREEN_HEIGHT = (short)Math.min(dm.widthPixels, dm.heightPixels);

        // Read before the loading thread starts, so the tables exist before any score is added.
        loadScores();

        progress = new ProgressScreen(this);
        progress.setProgressParams(R.color.colorHilightText, R.color.colorScoresBackground,
                R.dimen.loadingLogoDY, R.dimen.loadingSiteDY, R.drawable.logo, R.drawable.loading);
        setContentView(progress);

        // Loading runs off the UI thread so that the progress screen can draw in the meantime.
        new Thread() {
            public void run() {
                // DrawSurface and World must exist before the first draw; the draw thread only
                // starts once the surface is shown, after the images are loaded.
                DrawSurface.loadImages(GameActivity.this);
                progress.setProgress(50);
                if (!bNotEnoughMemory)
                {
                    world = new World();
                    world.SCREEN_WIDTH = DrawSurface.SCREEN_WIDTH;
                    world.SCREEN_HEIGHT = DrawSurface.SCREEN_HEIGHT;
                    world.theGame = GameActivity.this;
                    world.initialize(GameActivity.this, randomizer);
                    // World.initialize turns sound on; the kept option applies after it.
                    SoundManager.setEnabledSounds(getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("soundOn", true));
                }
                progress.setProgress(100);
                // onImagesLoaded changes the content view, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        onImagesLoaded();
                    }
                });
            }
        }.start();
    }

    void onImagesLoaded()
    {
        if (bNotEnoughMemory)
        {
            // The dialog is not cancelable, so the only way out is OK, which finishes the
            // activity.
            new AlertDialog.Builder(this).setMessage("Not enough memory to load the game.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
            return;
        }
        setContentView(R.layout.main);
        mAd = (AdView)findViewById(R.id.ad);
        // The surface goes in at index 0 of the layout, ahead of the views already in it.
        surface = new DrawSurface(this);
        ((ViewGroup)findViewById(R.id.LinearLayout01)).addView(surface, 0);

        mnRoot = new MenuCat();
        mnRoot.SetSubCategoriesNo(3);
        mnRoot.AddSubCategory(0, newButton(ID_PLAY, "Play", DrawSurface.imgMenuBigButton));
        mnRoot.AddSubCategory(1, newButton(ID_OPTIONS, "Options", DrawSurface.imgMenuLittleButton));
        mnRoot.AddSubCategory(2, newButton(ID_SCORES, "Scores", DrawSurface.imgMenuLittleButton));
        // Only Play gets sub-buttons; menuUp opens the sub-buttons of a button that has arrSubcats
        // and acts on the id of one that does not.
        MenuCat play = mnRoot.arrSubcats[0];
        play.SetSubCategoriesNo(3);
        play.AddSubCategory(0, newButton(ID_LEVEL, "Level 1", DrawSurface.imgMenuBigButton));
        play.AddSubCategory(1, newButton(ID_LEVEL + 1, "Level 2", DrawSurface.imgMenuBigButton));
        play.AddSubCategory(2, newButton(ID_LEVEL + 2, "Legacy", DrawSurface.imgMenuBigButton));

        // The root buttons fly in from the bottom centre of the screen.
        showMenu(mnRoot, DrawSurface.SCREEN_WIDTH / 2, DrawSurface.SCREEN_HEIGHT);
    }

    MenuCat newButton(int id, String title, android.graphics.Bitmap img)
    {
        MenuCat cat = new MenuCat();
        cat.id = id;
        cat.szTitle = title;
        cat.SetImage(img);
        return cat;
    }

    /** Lays the buttons of cat out below the logo; they fly in from (srcX, srcY). */
    void showMenu(MenuCat cat, int srcX, int srcY)
    {
        // The buttons' area starts below the logo plus half a big button plus 8 pixels, and ends
        // the same distance above the bottom. With a logo 100 high, big buttons 80 high and a
        // screen 480 high, top is 148 and the height is 284.
        int top = DrawSurface.menuLogoHeight + DrawSurface.menuBBHeight / 2 + 8;
        cat.SetDisplayArea(DrawSurface.SCREEN_WIDTH / 2, top, 0,
                DrawSurface.SCREEN_HEIGHT - DrawSurface.menuBBHeight / 2 - 8 - top);
        for (int i = 0; i < cat.arrSubcats.length; i++)
            cat.arrSubcats[i].SetCurrPosition(srcX, srcY);
        mnCurrMenuCat = cat;
        state = 0;
    }

    public void menuDown(int x, int y)
    {
        // Each button decides for itself whether the press falls on it.
        for (int i = 0; i < mnCurrMenuCat.arrSubcats.length; i++)
            mnCurrMenuCat.arrSubcats[i].PointerDown(x, y);
    }

    public void menuUp(int x, int y)
    {
        MenuCat hit = null;
        // Every button must see the release, since PointerUp clears the pressed frame.
        for (int i = 0; i < mnCurrMenuCat.arrSubcats.length; i++)
            if (mnCurrMenuCat.arrSubcats[i].PointerUp(x, y))
                hit = mnCurrMenuCat.arrSubcats[i];
        if (hit == null)
            return;
        // Held under the holder lock, like the other state changes, so that the menu and the state
        // change together.
        synchronized (surface.getHolder())
        {
            // A button with sub-buttons opens them as a new menu flying out from where the button
            // stands now. A leaf acts on its id, and ids from ID_LEVEL on start that level, so id
            // 11 starts level 1.
            if (hit.arrSubcats != null)
                showMenu(hit, hit.currX, hit.currY);
            else if (hit.id == ID_OPTIONS)
            {
                Intent intent = new Intent(this, OptionsPage.class);
                intent.putExtra("soundOn", SoundManager.isEnabledSounds());
                launchPage(intent, REQ_OPTIONS);
            }
            else if (hit.id == ID_SCORES)
                fetchScores();
            else if (hit.id >= ID_LEVEL)
                startLevel(hit.id - ID_LEVEL);
        }
    }

    /** Loads the level's images off the UI thread while "LOADING" shows, then starts a run. */
    void startLevel(final int idx)
    {
        // State 3 is set at once, so the loading screen shows while the thread works.
        state = 3;
        new Thread() {
            public void run() {
                // Picking the level that is already loaded skips loading and only starts a new
                // run.
                if (loadedLevel != idx)
                {
                    // The previous level's images and data are cleared before the next level is
                    // loaded.
                    if (loadedLevel >= 0)
                    {
                        surface.clearLevelImages();
                        world.clearLevelData();
                    }
                    if (idx == 0)
                    {
                        DrawSurface.loadLevel1Images(GameActivity.this);
                        world.initializeLevel1();
                    }
                    else if (idx == 1)
                    {
                        DrawSurface.loadLevel2Images(GameActivity.this);
                        world.initializeLevel2();
                    }
                    else
                    {
                        // Any index other than 0 and 1 loads the legacy level.
                        DrawSurface.loadLegacyLevelImages(GameActivity.this);
                        world.initializeLegacyLevel();
                    }
                    loadedLevel = idx;
                }
                // The run is set up and state 1 is set under the holder lock, so both change
                // together for any code that holds that lock.
                synchronized (surface.getHolder())
                {
                    world.setupRun(timer);
                    state = 1;
                }
            }
        }.start();
    }

    public void updateGameState()
    {
        long now = System.nanoTime();
        // dt is the time since the last frame in milliseconds, and 0 on the first frame after
        // lastFrameNanos is reset; frames 16,700,000 ns apart give 16.
        dt = lastFrameNanos == 0 ? 0 : (int)((now - lastFrameNanos) / 1000000);
        lastFrameNanos = now;
        timer += dt;
        // The clock runs in every state, but only a run advances the World.
        if (state == 1)
            world.process(dt, timer);
    }

    public void showAd()
    {
        // The ad view is changed on the UI thread, whatever thread calls showAd.
        runOnUiThread(new Runnable() {
            public void run() {
                mAd.setVisibility(View.VISIBLE);
                mAd.loadAd(new AdRequest());
            }
        });
    }

    public void hideAd()
    {
        mAd.setVisibility(View.GONE);
    }

    public void launchEnterNamePage()
    {
        Intent intent = new Intent(this, EnterNamePage.class);
        intent.putExtra("defaultName", lastName);
        launchPage(intent, REQ_ENTER_NAME);
    }

    void launchPage(Intent intent, int requestCode)
    {
        // Set before starting the page, because the onPause that follows must see it and not arm a
        // second pause.
        bPageOpen = true;
        startActivityForResult(intent, requestCode);
    }

    void pauseRun()
    {
        world.bPaused = true;
        launchPage(new Intent(this, GamePausedPage.class), REQ_PAUSED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any page that answers counts as closed, whatever its result.
        bPageOpen = false;
        synchronized (surface.getHolder())
        {
            if (requestCode == REQ_ENTER_NAME && resultCode == RESULT_OK)
            {
                lastName = data.getStringExtra("PlayerName");
                // The score of the run just ended goes into the table of the level played, marked
                // unsubmitted, with the time and this device's model.
                scores[world.crtLevelIdx].AddNewScore(lastName, world.score, (byte)0,
                        System.currentTimeMillis(), Build.MODEL);
                saveScores();
                bLaunchingPage = false;
                // A new run starts right after the name is entered.
                world.setupRun(timer);
            }
            else if (requestCode == REQ_PAUSED)
            {
                // Cancelling the pause page ends the run and goes back to the root menu.
                if (resultCode == RESULT_CANCELED)
                {
                    hideAd();
                    showMenu(mnRoot, DrawSurface.SCREEN_WIDTH / 2, DrawSurface.SCREEN_HEIGHT);
                }
                else if (data != null && data.getBooleanExtra("restart", false))
                    world.setupRun(timer);
            }
            else if (requestCode == REQ_OPTIONS && data != null)
            {
                // Sound defaults to on when the page leaves the extra out, and the choice is kept
                // under soundOn for the next start.
                boolean soundOn = data.getBooleanExtra("soundOn", true);
                SoundManager.setEnabledSounds(soundOn);
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("soundOn", soundOn).commit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Until the surface exists, and for any key other than BACK and MENU, the default handling
        // applies.
        if (surface == null || (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU))
            return super.onKeyDown(keyCode, event);
        synchronized (surface.getHolder())
        {
            // BACK or MENU during a run opens the pause page; BACK in the menu goes up to the
            // parent menu, or leaves the game from the root.
            if (state == 1 && !bLaunchingPage)
                pauseRun();
            else if (state == 0 && keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (mnCurrMenuCat.parentCat != null)
                    showMenu(mnCurrMenuCat.parentCat, DrawSurface.SCREEN_WIDTH / 2, DrawSurface.SCREEN_HEIGHT);
                else
                    finish();
            }
        }
        // Once the surface exists, BACK and MENU are always consumed, including while loading or
        // fetching scores.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (surface == null)
            return;
        // The draw thread is stopped here; onResume starts drawing again through resumeSurface.
        surface.getThread().killMe();
        SoundManager.pauseSounds();
        // Leaving the app during a run pauses it; the pause page shows on return.
        if (state == 1 && !bPageOpen)
        {
            world.bPaused = true;
            bPauseOnResume = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (surface == null)
            return;
        // Zero makes the first frame after a pause count as dt 0, so the time spent away is not
        // added to the run.
        lastFrameNanos = 0;
        surface.resumeSurface(this);
        SoundManager.resumeSounds();
        if (bPauseOnResume)
        {
            bPauseOnResume = false;
            pauseRun();
        }
    }

    @Override
    protected void onDestroy()
    {
        // surface is set only in onImagesLoaded after a successful load, so before that, nothing
        // but the sounds is released here.
        if (surface != null)
        {
            surface.getThread().killMe();
            surface.destroy();
            world.destroy();
        }
        SoundManager.release();
        super.onDestroy();
    }

    // ---- scores: the local tables (5 per level) are kept in the preferences ----

    void loadScores()
    {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        lastName = prefs.getString("lastName", "");
        // Three levels, each a table of 5. The count under ranksno<i> says how many rank<i>_<j>
        // entries to read, and it is 0 when nothing was saved.
        for (int i = 0; i < 3; i++)
        {
            scores[i] = new Highscore();
            scores[i].Init(5);
            for (int j = 0; j < prefs.getInt("ranksno" + i, 0); j++)
            {
                String key = "rank" + i + "_" + j;
                scores[i].AddNewScore(prefs.getString(key + "name", ""), prefs.getInt(key + "score", 0),
                        (byte)prefs.getInt(key + "submitted", 0), prefs.getLong(key + "time", 0),
                        prefs.getString(key + "phone", ""));
            }
        }
    }

    void saveScores()
    {
        SharedPreferences.Editor ed = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
        ed.putString("lastName", lastName);
        for (int i = 0; i < 3; i++)
        {
            // Entries past the new count may stay in the preferences, but loadScores reads only as
            // many as the count says.
            ed.putInt("ranksno" + i, scores[i].scoresNo);
            for (int j = 0; j < scores[i].scoresNo; j++)
            {
                String key = "rank" + i + "_" + j;
                ed.putString(key + "name", scores[i].getName(j));
                ed.putInt(key + "score", scores[i].getScore(j));
                ed.putInt(key + "submitted", scores[i].getSubmitted(j));
                ed.putLong(key + "time", scores[i].getTimeStamp(j));
                ed.putString(key + "phone", scores[i].getPhoneModel(j));
            }
        }
        ed.commit();
    }

    /**
     * State 2 while this phone's unsent scores go to the scores server and each level's top 100
     * comes back; then ScoresPage opens with both tables. Without the server the online tables
     * stay empty and "onlineAvailable" is "0".
     */
    void fetchScores()
    {
        // State 2 is set at once, while the thread talks to the server.
        state = 2;
        new Thread() {
            public void run() {
                final Intent intent = new Intent(GameActivity.this, ScoresPage.class);
                String available = "1";
                try
                {
                    String base = System.getProperty(SCORES_URL_PROPERTY, SCORES_URL_DEFAULT);
                    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
                    // A random device id is made on first use and kept, so the server sees the
                    // same id on later fetches.
                    String device = prefs.getString("device", null);
                    if (device == null)
                    {
                        device = UUID.randomUUID().toString();
                        prefs.edit().putString("device", device).commit();
                    }
                    for (int i = 0; i < 3; i++)
                        for (int j = 0; j < scores[i].scoresNo; j++)
                            if (scores[i].getSubmitted(j) == 0)
                            {
                                request(base + "submit?level=" + i + "&device=" + device
                                        + "&name=" + URLEncoder.encode(scores[i].getName(j), "UTF-8")
                                        + "&score=" + scores[i].getScore(j)
                                        + "&phone=" + URLEncoder.encode(scores[i].getPhoneModel(j), "UTF-8"));
                                // Each score is marked and saved right after its request succeeds,
                                // so a later failure does not make it be sent again next time.
                                scores[i].players[j].submitted = 1;
                                saveScores();
                            }
                    for (int i = 0; i < 3; i++)
                    {
                        // One row per line: here<TAB>score<TAB>name<TAB>phone, best first.
                        List<String> rows = request(base + "top?level=" + i + "&device=" + device);
                        intent.putExtra("ranksnoHSO" + i, rows.size());
                        for (int j = 0; j < rows.size(); j++)
                        {
                            // Split into at most 4 fields, so any tabs in the phone field stay in
                            // it: "1\t250\tAce\tmodel" gives here 1, score 250, name Ace and phone
                            // model.
                            String[] f = rows.get(j).split("\t", 4);
                            String key = "rankHSO" + i + "_" + j;
                            intent.putExtra(key + "here", Byte.parseByte(f[0]));
                            intent.putExtra(key + "score", Integer.parseInt(f[1]));
                            intent.putExtra(key + "name", f[2]);
                            intent.putExtra(key + "phone", f[3]);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, whether network, status or parse, marks the online tables
                    // unavailable and sets each level's online count to 0.
                    available = "0";
                    for (int i = 0; i < 3; i++)
                        intent.putExtra("ranksnoHSO" + i, 0);
                }
                // The local tables always go to ScoresPage, whether or not the server answered.
                for (int i = 0; i < 3; i++)
                {
                    intent.putExtra("ranksno" + i, scores[i].scoresNo);
                    for (int j = 0; j < scores[i].scoresNo; j++)
                    {
                        String key = "rank" + i + "_" + j;
                        intent.putExtra(key + "name", scores[i].getName(j));
                        intent.putExtra(key + "score", scores[i].getScore(j));
                        intent.putExtra(key + "phone", scores[i].getPhoneModel(j));
                    }
                }
                intent.putExtra("onlineAvailable", available);
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (surface.getHolder())
                        {
                            // Back to the menu before ScoresPage starts, under the same lock the
                            // menu code takes.
                            state = 0;
                        }
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }

    static List<String> request(String url) throws Exception
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        // Connecting and reading each give up after 5 seconds.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try
        {
            // Any status other than 200 fails the request, with the code in the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new Exception("scores server answered " + conn.getResponseCode());
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            List<String> lines = new ArrayList<String>();
            // Empty lines are dropped, so an empty answer gives an empty list and a count of 0.
            for (String line; (line = in.readLine()) != null; )
                if (line.length() > 0)
                    lines.add(line);
            return lines;
        }
        finally
        {
            // The connection is closed on success and on failure alike.
            conn.disconnect();
        }
    }
}
