/*
 * Checks that the sound and vibrate switches are kept across a fresh start of the menu, and how
 * the static SoundManager handles two music tracks and muting. The music test hooks Robolectric's
 * media player shadow to give every source a duration and to collect each player as it is created,
 * so the players SoundManager makes can be looked at.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.qualeza.common.SoundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

	@Test
	public void soundAndVibrateAreKept() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Options");
		d.tap("Sound: on");
		d.waitText("Sound: off");
		d.tap("Vibrate: on");
		d.waitText("Vibrate: off");

		// A second driver starts the menu anew; seeing both switches still off shows they were
		// stored and not only held on screen.
		CasinoDriver again = new CasinoDriver();        // the menu started anew reads them back
		again.start();
		again.tap("Options");
		again.waitText("Sound: off");
		again.waitText("Vibrate: off");
	}

	@Test
	public void musicTracksSwitchAndPlayOnAfterMute() {
		// Every source is given 60000 ms of length and no preparation delay; the shadow player
		// needs some media info to play a source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a host's sounds: two music tracks, then one pool sound
		SoundManager.loadSounds(RuntimeEnvironment.getApplication(), new int[] { R.raw.click, R.raw.click, R.raw.click }, 2);
		SoundManager.playSound(0, true);
		SoundManager.playSound(1, true);
		// The last two players created are taken to be the two music tracks from this test's
		// loadSounds.
		MediaPlayer first = players.get(players.size() - 2), second = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());    // the track left is released
		// Muting and then unmuting must leave the current track, the second one, playing.
		SoundManager.mute(true);
		SoundManager.mute(false);
		assertTrue(second.isPlaying());
		// SoundManager's state is static, so it is released to keep players out of later tests.
		SoundManager.release();
	}
}
