/*
 * Drives the game end to end under Robolectric through a Harness, as a user would. Each test
 * starts GameActivity, waits for the menu, and taps menu buttons at their current positions. It
 * then checks the activity's state codes, the world and runner fields, and the pages the game
 * opens. startGame, tapButton, playLevel and crash build on one another in that order. The game
 * moves on its own draw thread, so progress is awaited in real time with waitMs or waitFor.
 * tearDown resets what outlives a test: the low-memory flag, the scores URL property and the draw
 * thread.
 */
package com.ixvevia.SkaterIsBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.qualeza.common.ProgressScreen;
import com.qualeza.common.SoundManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import skaterscores.ScoresServer;

/** The game's jobs, played through GameActivity as a user would (Harness, ShadowDisplay). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplay.class, qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty activity stack.
     */
    Harness h = new Harness();
    /**
     * Kept in a field so tearDown can reach the surface of the game a test started.
     */
    GameActivity game;

    @After
    public void tearDown() {
        // A static flag; left set, it would make the next game started in the same process fail
        // its load.
        GameActivity.bNotEnoughMemory = false;
        // Removes the scores address set by the scores tests, so later starts do not use a stopped
        // server.
        System.clearProperty(GameActivity.SCORES_URL_PROPERTY);
        // Stops the surface's draw thread, which is still running when a test returns with the
        // game up.
        if (game != null && game.surface != null)
            game.surface.getThread().killMe();
    }

    /**
     * State 0 with a menu category set means the menu is up; 20 s covers the first load of the
     * images.
     */
    GameActivity startGame() {
        h.start(GameActivity.class);
        game = (GameActivity) h.current();
        assertTrue("menu shown", h.waitFor(() -> game.state == 0 && game.mnCurrMenuCat != null, 20000));
        // After the wait, currX and currY hold the buttons' resting places, so later taps land on
        // them.
        h.waitMs(900); // the buttons fly in
        return game;
    }

    /**
     * Taps submenu button i of the current menu at its currX/currY, then lets 50 ms pass so the
     * touch is handled.
     */
    void tapButton(int i) {
        MenuCat b = game.mnCurrMenuCat.arrSubcats[i];
        h.tap(b.currX, b.currY);
        h.waitMs(50);
    }

    /** Play -> level idx, then dismiss the intro and start the run. */
    void playLevel(int idx) {
        // Button 0 of the root menu opens the level buttons; the 900 ms lets them fly in before
        // one is tapped.
        tapButton(0);
        h.waitMs(900);
        tapButton(idx);
        // State 1 is a level being played; loading a level's images may take seconds, hence the 20
        // s limit.
        assertTrue("level loaded", h.waitFor(() -> game.state == 1, 20000));
        assertEquals(idx, game.world.crtLevelIdx);
        // With the intro flag cleared by hand, the following tap starts the run instead of closing
        // the intro.
        game.world.showingIntro = false;
        h.tap(240, 160);
    }

    void crash() {
        // Nothing steers the runner, so the wait relies on the level ending the run by itself
        // within 40 s.
        assertTrue("runner crashed", h.waitFor(() -> game.world.runner.state == 2, 40000));
    }

    @Test
    public void startShowsMenuAndALevelButtonStartsARun() {
        startGame();
        // The root menu holds three buttons, used here as play (0), options (1) and scores (2).
        assertEquals(3, game.mnCurrMenuCat.arrSubcats.length);
        // A pixel near the top of the 480x320 screen must be non-zero, which shows a surface frame
        // was composed into the screen.
        assertTrue("a frame was drawn", h.screen().getPixel(240, 10) != 0);
        playLevel(0);
        assertFalse(game.world.bPaused);
        // Copied before the wait because the lambda needs an unchanging value; the runner must
        // gain more than 50 in x within 5 s.
        float x0 = game.world.runner.x;
        assertTrue("runner moves", h.waitFor(() -> game.world.runner.x > x0 + 50, 5000));
    }

    @Test
    public void loadingScreenComesFirstAndAFailedLoadIsTold() {
        // Set before the start, so the load fails and the game must show a dialog mentioning
        // memory and enter state 3.
        GameActivity.bNotEnoughMemory = true;
        h.start(GameActivity.class);
        game = (GameActivity) h.current();
        // Read right after start, before any idle, so it is the first content the user sees.
        View content = ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof ProgressScreen);
        assertTrue(h.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("memory"));
        assertEquals(3, game.state);
    }

    @Test
    public void eachLevelLoadsItsImagesAndFreesThePrevious() {
        startGame();
        playLevel(0);
        // Level 1's first segment bitmap is kept; once levels 2 and 3 have loaded, it must be
        // recycled.
        android.graphics.Bitmap level1Segment = DrawSurface.arrImgSegments[0];
        for (int idx = 1; idx <= 2; idx++) {
            // BACK during a run opens GamePausedPage, and its Menu button brings the game back to
            // state 0.
            h.key(KeyEvent.KEYCODE_BACK);
            ((GamePausedPage) h.current()).findViewById(R.id.Button_GamePaused_Menu).performClick();
            h.waitMs(900); // the buttons fly in
            assertEquals(0, game.state);
            playLevel(idx);
        }
        assertTrue("level 1 images freed", level1Segment.isRecycled());
        float x0 = game.world.runner.x;
        assertTrue("legacy runner moves", h.waitFor(() -> game.world.runner.x > x0 + 50, 5000));
    }

    @Test
    public void drawThreadWaitsWhileItsSurfaceIsGoneAndOutlivesFailedDraws() {
        startGame();
        // The holder lets the test remove and restore the surface as the display would.
        ShadowDisplay.Holder display = ((ShadowDisplay) Shadow.extract(game.surface)).holder();
        DrawThread thread = game.surface.getThread();
        // Without a surface the thread must block rather than spin; it is sampled 20 times, 5 ms
        // apart, so a loop that only waits now and then fails.
        display.destroyed();
        h.waitMs(200);
        for (int i = 0; i < 20; i++, h.waitMs(5))
            assertEquals("waits without a surface", Thread.State.WAITING, thread.getState());
        display.created();
        // A new Bitmap object from frame() means a new frame was posted, so reference inequality
        // tells that drawing resumed.
        Bitmap shown = display.frame();
        assertTrue("draws again", h.waitFor(() -> display.frame() != shown, 3000));

        // frames that fail, the retry too, do not stop the display
        Bitmap backdrop = DrawSurface.imgMainMenuBackground;
        // The recycled copy makes every frame drawn during the next 200 ms fail, retries included.
        DrawSurface.imgMainMenuBackground = backdrop.copy(backdrop.getConfig(), false);
        DrawSurface.imgMainMenuBackground.recycle();
        h.waitMs(200);
        // Once the real bitmap is back, the thread must post new frames and still be alive.
        DrawSurface.imgMainMenuBackground = backdrop;
        Bitmap failed = display.frame();
        assertTrue("draws after failed frames", h.waitFor(() -> display.frame() != failed, 3000));
        assertTrue(thread.isAlive());
    }

    @Test
    public void jumpSustainAndDescent() {
        startGame();
        playLevel(0);
        h.waitMs(300);
        // Holding the press keeps the jump (state 1) at ay 1080; the release raises ay to 3500.
        h.press(240, 160);
        assertEquals(1, game.world.runner.state);
        assertEquals(1080f, game.world.runner.ay, 0);
        h.release(240, 160);
        assertEquals(3500f, game.world.runner.ay, 0);
        assertTrue("descent plays after the jump animation", h.waitFor(() -> game.world.animDescent.bRunning, 5000));
    }

    @Test
    public void crashShowsAdThenHighScoreNameIsKeptAndRunRestarts() {
        startGame();
        playLevel(0);
        crash();
        // After the crash the ad view must become visible within 3 s.
        assertTrue("ad shown", h.waitFor(() -> game.findViewById(R.id.ad).getVisibility() == View.VISIBLE, 3000));
        int score = game.world.score;
        // The tap after the crash opens EnterNamePage; no name has been kept yet, so its default
        // is empty.
        h.tap(240, 160);
        EnterNamePage page = (EnterNamePage) h.current();
        assertEquals("", page.getIntent().getStringExtra("defaultName"));
        h.type("Steve");
        // The name returned by the page must become row 0 of scores[0], with the score reached
        // before the crash.
        page.findViewById(R.id.Button_EnterName).performClick();
        h.waitMs(50);
        assertTrue(h.current() == game);
        assertEquals("Steve", game.scores[0].getName(0));
        assertEquals(score, game.scores[0].getScore(0));
        assertFalse(game.bLaunchingPage);
        // A new run waits at x below 1, paused until the next tap, and that tap hides the ad.
        assertTrue("new run", game.world.runner.x < 1 && game.world.bPaused);
        h.tap(240, 160);
        assertEquals(View.GONE, game.findViewById(R.id.ad).getVisibility());

        // kept between starts, and offered as the next default name
        game.finish();
        h.waitMs(50);
        GameActivity again = startGame();
        assertEquals("Steve", again.scores[0].getName(0));
        assertEquals("Steve", again.lastName);
    }

    @Test
    public void pauseResumeRestartAndMenu() {
        startGame();
        playLevel(0);
        h.waitMs(500);
        // BACK pauses the world and puts GamePausedPage in front.
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(h.current() instanceof GamePausedPage);
        assertTrue(game.world.bPaused);
        h.current().findViewById(R.id.Button_GamePaused_Resume).performClick();
        h.waitMs(50);
        assertTrue(h.current() == game);
        float x = game.world.runner.x;
        // After Resume the runner keeps its old position (x above 1) while the world still reports
        // paused.
        assertTrue("resumed where it was", x > 1 && game.world.bPaused);

        // MENU opens the same page; its Restart puts the runner back below x 1.
        h.key(KeyEvent.KEYCODE_MENU);
        h.current().findViewById(R.id.Button_GamePaused_Restart).performClick();
        h.waitMs(50);
        assertTrue("restarted", game.world.runner.x < 1);

        // The first BACK opens the page; the second, on the page, returns RESULT_OK with no
        // extras, which the game takes as resume and stays in state 1.
        h.key(KeyEvent.KEYCODE_BACK);
        h.key(KeyEvent.KEYCODE_BACK); // BACK on the page resumes
        assertTrue(h.current() == game);
        assertEquals(1, game.state);

        h.key(KeyEvent.KEYCODE_BACK);
        // Menu returns RESULT_CANCELED, and the game goes back to state 0 at the root menu.
        h.current().findViewById(R.id.Button_GamePaused_Menu).performClick();
        h.waitMs(50);
        assertEquals(0, game.state);
        assertTrue(game.mnCurrMenuCat == game.mnRoot);
    }

    @Test
    public void leavingTheAppDuringARunPausesIt() {
        startGame();
        playLevel(0);
        h.waitMs(300);
        // The activity is paused, stopped and resumed in place; the game must come back paused,
        // with the paused page in front.
        h.home(); // the user leaves the app and comes back
        assertTrue(game.world.bPaused);
        assertTrue(h.current() instanceof GamePausedPage);
    }

    @Test
    public void optionsTurnSoundOffAndItIsKept() {
        startGame();
        // Button 1 opens OptionsPage, which the game starts with soundOn true.
        tapButton(1);
        OptionsPage page = (OptionsPage) h.current();
        assertTrue(page.getIntent().getBooleanExtra("soundOn", false));
        ((CheckBox) page.findViewById(R.id.CheckBox_Sound)).setChecked(false);
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(h.current() == game);
        assertFalse(SoundManager.isEnabledSounds());
        game.finish();
        h.waitMs(50);
        startGame(); // World.initialize turns sound on; the kept option wins
        assertFalse(SoundManager.isEnabledSounds());
    }

    @Test
    public void scoresAreSentFetchedAndShownWithOwnRowsHighlighted() throws Exception {
        // A local scores server; its url goes into the property the game reads for its scores
        // address.
        ScoresServer server = new ScoresServer(0);
        System.setProperty(GameActivity.SCORES_URL_PROPERTY, server.url());
        try {
            startGame();
            // A local score for "Ann" from device "phone1" in table 1, which opening the scores
            // must send and then see in the fetched table.
            game.scores[1].AddNewScore("Ann", 70, (byte) 0, 1, "phone1");
            tapButton(2);
            // State 2 holds while the scores are being sent and fetched, before ScoresPage opens.
            assertEquals(2, game.state);
            assertTrue(h.waitFor(() -> h.current() instanceof ScoresPage, 10000));
            Intent shown = h.current().getIntent();
            // Online data came: table HSO1 has one rank, "Ann", flagged 1 as from this phone, and
            // the local entry is now marked submitted.
            assertEquals("1", shown.getStringExtra("onlineAvailable"));
            assertEquals(1, shown.getIntExtra("ranksnoHSO1", -1));
            assertEquals("Ann", shown.getStringExtra("rankHSO1_0name"));
            assertEquals(1, shown.getByteExtra("rankHSO1_0here", (byte) 0));
            assertEquals(1, game.scores[1].getSubmitted(0));
            h.waitMs(300);
            ((ScoresPage) h.current()).ActivateTable(true, 1);
            TextView name = (TextView) ((android.widget.TableRow) ((ScoresPage) h.current()).tableOnline[1].getChildAt(0)).getChildAt(3);
            assertEquals("Ann(phone1)", name.getText().toString());
            assertEquals(h.current().getResources().getColor(R.color.colorHilightText), name.getCurrentTextColor());

            // sent once: the next visit sends nothing again
            h.key(KeyEvent.KEYCODE_BACK);
            // A second visit must still find a single rank, because the score is already marked
            // submitted.
            tapButton(2);
            assertTrue(h.waitFor(() -> h.current() instanceof ScoresPage, 10000));
            assertEquals(1, h.current().getIntent().getIntExtra("ranksnoHSO1", -1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableScoresServerOpensLocalTablesOnly() throws Exception {
        // A server started and stopped at once leaves an address nothing answers; the page must
        // open with online "0" and no ranks.
        ScoresServer server = new ScoresServer(0);
        server.stop();
        System.setProperty(GameActivity.SCORES_URL_PROPERTY, server.url());
        startGame();
        tapButton(2);
        assertTrue(h.waitFor(() -> h.current() instanceof ScoresPage, 10000));
        Intent shown = h.current().getIntent();
        assertEquals("0", shown.getStringExtra("onlineAvailable"));
        assertEquals(0, shown.getIntExtra("ranksnoHSO0", -1));
        h.waitMs(300);
        assertFalse(((ScoresPage) h.current()).onlineAvailable);
    }

    @Test
    public void backLeavesSubmenuThenTheGame() {
        startGame();
        // BACK in the level submenu goes back to the root; BACK at the root finishes the game, and
        // its draw thread must end within 3 s.
        tapButton(0);
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.mnCurrMenuCat == game.mnRoot);
        DrawThread thread = game.surface.getThread();
        h.key(KeyEvent.KEYCODE_BACK);
        assertTrue(game.isFinishing());
        assertTrue(h.waitFor(() -> !thread.isAlive(), 3000));
    }
}
