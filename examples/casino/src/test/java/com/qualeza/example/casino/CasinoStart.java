package com.qualeza.example.casino;

import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the example host with the gateway stand-in and plays a script of user actions, one a
 * line (file: -Dcasino.script, default src/test/resources/casino-start.txt):
 * account USER PASS (opens an account on the gateway), tap TEXT, tapat X Y, type TAG TEXT,
 * select TAG ITEM, popup (touches the popup box), scroll, key BACK|MENU, wait MS, see TEXT
 * (waits for it on screen), screenshot NAME (target/screenshots/NAME.png). # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CasinoStart {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void run() throws Exception {
		List<String> script = Files.readAllLines(Paths.get(System.getProperty("casino.script", "src/test/resources/casino-start.txt")),
				StandardCharsets.UTF_8);
		CasinoDriver d = new CasinoDriver();
		d.start();
		for (String line : script) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("casino> " + line);
			// The first word is the step and the rest its argument. Split once more, the second
			// word may hold spaces: "type CardHolder Kate Smith" types "Kate Smith".
			String[] w = line.split(" ", 2);
			String arg = w.length > 1 ? w[1] : "";
			String[] two = arg.split(" ", 2);
			switch (w[0]) {
				// account and select need two words; with only one, two[1] throws
				// ArrayIndexOutOfBoundsException.
				case "account": gateway.register(two[0], two[1]); break;
				case "tap": d.tap(arg); break;
				case "tapat": d.tapAt(Integer.parseInt(two[0]), Integer.parseInt(two[1])); break;
				// With no text, the field is cleared.
				case "type": d.type(two[0], two.length > 1 ? two[1] : ""); break;
				case "select": d.select(two[0], two[1]); break;
				case "popup": d.tapPopup(); break;
				case "scroll": d.scrollDown(); break;
				// Any key other than MENU is sent as BACK.
				case "key": d.key(arg.equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
				case "wait": d.pass(Long.parseLong(arg)); break;
				case "see": d.waitText(arg); break;
				case "screenshot": d.screenshot(arg); break;
				default: throw new IllegalArgumentException("unknown step: " + line);
			}
			// The popup after each step is logged, to follow a script run.
			String popup = d.popup();
			if (popup != null)
				System.out.println("casino: popup \"" + popup.replace('\n', ' ') + "\"");
		}
		System.out.println("casino: screen " + Arrays.toString(d.texts().toArray()));
	}
}
