/*
 * Checks, one unit at a time, the rules the game-level tests rely on. These are Highscore ordering
 * and eviction, the results of the paused, name and options pages, MenuCat's press-and-release hit
 * test, and TextFont's drawing. Pages are built straight from Robolectric without a Harness, and
 * their results are read from the activity shadow. Drawing checks render into an ARGB bitmap and
 * test rectangles for non-transparent pixels with inked.
 */
package com.ixvevia.SkaterIsBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.view.KeyEvent;
import android.widget.EditText;
import com.qualeza.common.TextFont;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the game's jobs rest on: the score table, the pages' results, the menu hit tests. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Test
    public void highscoreKeepsBestFirstTiesBehindAndEvictsTheLast() {
        Highscore hs = new Highscore();
        // Room for three scores: b (80) goes first; c (50, added last) lands behind a (50).
        hs.Init(3);
        hs.AddNewScore("a", 50, (byte) 0, 1, "p");
        hs.AddNewScore("b", 80, (byte) 0, 2, "p");
        hs.AddNewScore("c", 50, (byte) 1, 3, "p");
        assertEquals("b", hs.getName(0));
        assertEquals("a", hs.getName(1)); // an equal score stays behind the older one
        assertEquals("c", hs.getName(2));
        // With the table full and 50 last, 51 qualifies but a tie with the last does not.
        assertTrue(hs.isHighscore(51));
        assertFalse(hs.isHighscore(50));
        // d (60) takes slot 1 and pushes c out; the count stays 3, and getScore past the end gives
        // -1.
        hs.AddNewScore("d", 60, (byte) 0, 4, "p");
        assertEquals(3, hs.scoresNo);
        assertEquals("d", hs.getName(1));
        assertEquals("a", hs.getName(2)); // c, the last, is gone
        assertEquals(-1, hs.getScore(3));
    }

    @Test
    public void pausedPageResultsTellResumeRestartMenuAndBack() {
        // Resume, Restart and Menu give OK, OK and CANCELED; only Restart sets restart true.
        int[] ids = {R.id.Button_GamePaused_Resume, R.id.Button_GamePaused_Restart, R.id.Button_GamePaused_Menu};
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_OK, Activity.RESULT_CANCELED};
        boolean[] restart = {false, true, false};
        for (int i = 0; i < 3; i++) {
            GamePausedPage page = Robolectric.buildActivity(GamePausedPage.class).setup().get();
            page.findViewById(ids[i]).performClick();
            assertTrue(page.isFinishing());
            assertEquals(codes[i], shadowOf(page).getResultCode());
            // The default passed is the opposite of the expected value, so a missing extra fails
            // the check.
            assertEquals(restart[i], shadowOf(page).getResultIntent().getBooleanExtra("restart", !restart[i]));
        }
        GamePausedPage page = Robolectric.buildActivity(GamePausedPage.class).setup().get();
        // BACK finishes with RESULT_OK and an intent that has no extras, so the game reads no
        // restart.
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getResultIntent().getExtras());
    }

    @Test
    public void enterNamePageRefusesEmptyCutsTo16AndSwallowsBack() {
        // An empty name leaves the page open, and BACK is consumed, so the page cannot be left
        // without a name.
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
        // The result is set at creation to the value shown, so leaving unchanged returns it; a
        // click flips it.
        Intent in = new Intent().putExtra("soundOn", true);
        OptionsPage page = Robolectric.buildActivity(OptionsPage.class, in).setup().get();
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("soundOn", false));
        page.findViewById(R.id.CheckBox_Sound).performClick();
        assertFalse(shadowOf(page).getResultIntent().getBooleanExtra("soundOn", true));
    }

    @Test
    public void menuButtonHitsOnlyInsideItsTouchBoxAndOnlyWhenPressedThere() {
        MenuCat b = new MenuCat();
        // At position 100,100, x 141 misses the 80x32 touch box while (139, 115) hits it; a hit
        // shows frame 1.
        b.SetImage(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)); // two 100x40 frames
        b.SetPosition(100, 100);
        assertFalse(b.PointerDown(141, 100)); // touch box is 80x32
        assertTrue(b.PointerDown(139, 115));
        assertEquals(1, b.currFrame);
        // A release outside returns false and shows frame 0 again; a release with no press before
        // it is not a hit either.
        assertFalse("released outside", b.PointerUp(100, 120));
        assertEquals(0, b.currFrame);
        assertFalse("not pressed first", b.PointerUp(100, 100));
        b.PointerDown(100, 100);
        assertTrue(b.PointerUp(100, 100));
    }

    /** The game's bitmap font (raw/game, glyphs 21 px high): every glyph, line and stripe is drawn where anchored. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textFontDrawsEveryGlyphLineAndStripeWhereAnchored() {
        // w is the width of "HH"; drawn left-anchored at 0, the second glyph must ink the right
        // half of that width.
        TextFont font = new TextFont(RuntimeEnvironment.getApplication(), R.raw.game);
        Bitmap bmp = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        int w = font.getStringWidth("HH");

        font.drawStringWithSymbols(c, "HH", 0, 0, Paint.Align.LEFT);
        assertTrue("second glyph drawn", inked(bmp, w / 2, 0, w, 21));

        bmp.eraseColor(0);
        // Right-anchored at 300, the ink lies within 300 - w to 300 and nothing lies right of 300.
        font.drawColorString(c, "HH", 300, 0, Paint.Align.RIGHT, 255, 0, 0);
        assertTrue("right-anchored text ends at x", inked(bmp, 300 - w, 0, 300, 21));
        assertFalse("nothing right of x", inked(bmp, 300, 0, 480, 21));

        bmp.eraseColor(0);
        // Stripe colours change between rows 43 and 44, so at x 90 one row is red and the next
        // blue.
        font.drawStringClippedWrapped(c, new Picture(), "HH", 0, 40, 100, 9, 0, 255, 0, 0, 0, 0, 255);
        assertEquals("second stripe", Color.RED, bmp.getPixel(90, 43));
        assertEquals(Color.BLUE, bmp.getPixel(90, 44));

        // Sixteen lines of 21 px starting at y 32: the last fills 32 + 21*15 = 347 up to 368,
        // inside the 400 px bitmap.
        StringBuilder sixteen = new StringBuilder("1");
        for (int i = 2; i <= 16; i++)
            sixteen.append('\n').append(i);
        bmp.eraseColor(0);
        font.drawCenteredStringWordWrapped(c, sixteen.toString(), 0, 0, 480, 400, (byte) 0);
        assertTrue("16th line drawn", inked(bmp, 0, 32 + 21 * 15, 480, 32 + 21 * 16));

        bmp.eraseColor(0);
        // Text after a typographic apostrophe must still be drawn, starting past the width of
        // "Don".
        font.drawStringWordWrapped(c, "Don\u2019t stop", 0, 0, 480);
        assertTrue("text after a typographic apostrophe drawn", inked(bmp, font.getStringWidth("Don"), 0, 480, 21));
        bmp.eraseColor(0);
        // Drawn downward at 21 px per glyph, the second H must ink rows 42 to 63, which shows the
        // apostrophe does not end the string.
        font.drawVerticalString(c, "H\u2019H", 100, 0, 0);
        assertTrue("glyph below it drawn", inked(bmp, 0, 42, 480, 63));
    }

    /**
     * Scans the half-open rectangle row by row and returns at the first pixel with non-zero alpha;
     * callers erase the bitmap to 0 first.
     */
    static boolean inked(Bitmap bmp, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (Color.alpha(bmp.getPixel(x, y)) != 0)
                    return true;
        return false;
    }
}
