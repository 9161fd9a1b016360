package com.ixvevia.SkaterIsBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the game's jobs rest on: the score table, the pages' results, the menu hit tests. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void highscoreKeepsBestFirstTiesBehindAndEvictsTheLast() {
        Highscore hs = new Highscore();
        hs.Init(3);
        hs.AddNewScore("a", 50, (byte) 0, 1, "p");
        hs.AddNewScore("b", 80, (byte) 0, 2, "p");
        hs.AddNewScore("c", 50, (byte) 1, 3, "p");
        assertEquals("b", hs.getName(0));
        assertEquals("a", hs.getName(1)); // an equal score stays behind the older one
        assertEquals("c", hs.getName(2));
        assertTrue(hs.isHighscore(51));
        assertFalse(hs.isHighscore(50));
        hs.AddNewScore("d", 60, (byte) 0, 4, "p");
        assertEquals(3, hs.scoresNo);
        assertEquals("d", hs.getName(1));
        assertEquals("a", hs.getName(2)); // c, the last, is gone
        assertEquals(-1, hs.getScore(3));
    }

    @Test
    public void pausedPageResultsTellResumeRestartMenuAndBack() {
        int[] ids = {R.id.Button_GamePaused_Resume, R.id.Button_GamePaused_Restart, R.id.Button_GamePaused_Menu};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        boolean[] restart = {false, true, false};
        for (int i = 0; i < 3; i++) {
            GamePausedPage page = Robolectric.buildActivity(GamePausedPage.class).setup().get();
            page.findViewById(ids[i]).performClick();
            assertTrue(page.isFinishing());
            assertEquals(codes[i], shadowOf(page).getResultCode());
            assertEquals(restart[i], shadowOf(page).getResultIntent().getBooleanExtra("restart", !restart[i]));
        }
        GamePausedPage page = Robolectric.buildActivity(GamePausedPage.class).setup().get();
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getResultIntent().getExtras());
    }

    @Test
    public void enterNamePageRefusesEmptyCutsTo16AndSwallowsBack() {
        Intent in = new Intent().putExtra("defaultName", "");
        EnterNamePage page = Robolectric.buildActivity(EnterNamePage.class, in).setup().get();
        page.findViewById(R.id.Button_EnterName).performClick();
        assertFalse(page.isFinishing());
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((EditText) page.findViewById(R.id.EditText_EnterName)).setText("abcdefghijklmnopqrs");
        page.findViewById(R.id.Button_EnterName).performClick();
        assertTrue(page.isFinishing());
        assertEquals("abcdefghijklmnop", shadowOf(page).getResultIntent().getStringExtra("PlayerName"));
    }

    @Test
    public void optionsPageReturnsTheSoundSettingAsShown() {
        Intent in = new Intent().putExtra("soundOn", true);
        OptionsPage page = Robolectric.buildActivity(OptionsPage.class, in).setup().get();
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("soundOn", false));
        page.findViewById(R.id.CheckBox_Sound).performClick();
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("soundOn", true));
    }

    @Test
    public void menuButtonHitsOnlyInsideItsTouchBoxAndOnlyWhenPressedThere() {
        MenuCat b = new MenuCat();
        b.SetImage(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)); // two 100x40 frames
        b.SetPosition(100, 100);
        assertFalse(b.PointerDown(141, 100)); // touch box is 80x32
        assertTrue(b.PointerDown(139, 115));
        assertEquals(1, b.currFrame);
        assertFalse("released outside", b.PointerUp(100, 120));
        assertEquals(0, b.currFrame);
        assertFalse("not pressed first", b.PointerUp(100, 100));
        b.PointerDown(100, 100);
        assertTrue(b.PointerUp(100, 100));
    }
}
