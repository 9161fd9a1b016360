package com.ixvevia.SkaterIsBack;

import android.view.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import skaterscores.ScoresServer;

/**
 * The start command (README): starts GameActivity under Robolectric, with the scores server
 * stand-in, saves the first screen (00_start: the loading screen), and plays the script named by -Dscript (default scripts/game.txt). One action a line:
 * tap|press|release X Y, key BACK|MENU, type TEXT, wait MS, screenshot NAME; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplay.class, qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        ScoresServer scores = new ScoresServer(0);
        if (System.getProperty(GameActivity.SCORES_URL_PROPERTY) == null)
            System.setProperty(GameActivity.SCORES_URL_PROPERTY, scores.url());
        Harness h = new Harness().start(GameActivity.class);
        h.save(h.startScreen, "00_start");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/game.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            h.say("> " + line);
            // The limit of 2 keeps spaces in the argument, so "type" gets the whole rest of the
            // line.
            String[] a = line.split("\\s+", 2);
            String arg = a.length > 1 ? a[1] : "";
            // Only tap, press and release read xy; a line with no Y coordinate throws here.
            String[] xy = arg.split("\\s+");
            switch (a[0]) {
                case "tap": h.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "press": h.press(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                case "release": h.release(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])); break;
                // Any key name other than MENU is sent as BACK.
                case "key": h.key(arg.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
                case "type": h.type(arg); break;
                case "wait": h.waitMs(Long.parseLong(arg)); break;
                case "screenshot": h.screenshot(arg); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            // Once the activity has finished, the rest of the script is not played.
            if (h.current() == null) {
                h.say("app finished");
                break;
            }
        }
        scores.stop();
    }
}
