/*
 * Checks the game screen's pieces by drawing them into bitmaps and sampling pixels: the loading
 * screen's bar, the tiled board, a mirrored tile and the stake entry box. The board and stake
 * tests start the app through a driver, then look up views with the recursive find helper, which
 * walks the window's view tree. stakeBox opens the demo game and taps the stake box so that later
 * key events go to it. All drawing uses ARGB_8888 bitmaps, which start fully transparent, so a
 * pixel of 0 means nothing was drawn there.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qualeza.common.FormEditBox;
import com.qualeza.common.ProgressScreen;
import com.qualeza.common.TileParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The host's game screen: its loading screen (ProgressScreen), board (TiledLayer) and stake box (FormEditBox). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

	/**
	 * Opaque ARGB colours of the tile sheet's four tiles, indexed by frame; the board repeats them
	 * along each diagonal as (column + row) % 4.
	 */
	static final int[] TILE_COLOURS = { 0xFFE03030, 0xFF30C040, 0xFF3050E0, 0xFFF0D020 };

	@Test
	public void loadingScreenFillsItsBarAsTheBoardLoads() {
		ActivityController<GameScreen> c = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("DEMO", true));
		// The main looper is paused so create() runs without the queued loading work, leaving the
		// loading screen as the content's first child to be checked.
		shadowOf(Looper.getMainLooper()).pause();
		c.create();
		View loading = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(loading instanceof ProgressScreen);
		c.start().resume().visible();
		// Running the queued work now lets the board load, which fills the bar to 100.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bmp = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		// Measured and laid out at an exact 320 x 200, so the bar's place can be worked out:
		// centred, 160 wide, it spans x from 80 to 240.
		loading.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		loading.layout(0, 0, 320, 200);
		loading.draw(new Canvas(bmp));
		// the bar (160 x 12, the loading band's size) lies centred, from 200 - 18 to 200 - 6: full at 100
		assertEquals(0xFF30C040, bmp.getPixel(80 + 155, 200 - 12));
		assertEquals(0xFF30C040, bmp.getPixel(80 + 4, 200 - 12));
	}

	@Test
	public void gameDrawsItsTiledBoard() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Play demo");
		d.waitText("Game: playing demo");
		d.pass(200);
		d.screenshot("game_board");
		// The board is taken from the top activity's view tree; a missing board would make find
		// return null and the reads below fail.
		GameBoard board = (GameBoard) find(d.top().getWindow().getDecorView(), GameBoard.class);
		assertEquals(GameBoard.MARGIN, board.layer.getX());
		assertEquals(GameBoard.MARGIN, board.layer.getY());
		Bitmap bmp = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bmp));
		// Each tile is sampled 8 pixels in from its top-left corner; for example row 1, column 2
		// gives index 3, the fourth colour.
		for (int row = 0; row < GameBoard.ROWS; row++)
			for (int column = 0; column < GameBoard.COLUMNS; column++)
				assertEquals(TILE_COLOURS[(column + row) % 4], bmp.getPixel(GameBoard.MARGIN + column * GameBoard.TILE + 8,
						GameBoard.MARGIN + row * GameBoard.TILE + 8));
		// Just outside the margin nothing is drawn, so the pixel stays at the bitmap's transparent
		// 0.
		assertEquals(0, bmp.getPixel(GameBoard.MARGIN - 1, GameBoard.MARGIN - 1));
	}

	@Test
	public void mirroredTileStaysInItsBox() {
		Bitmap sheet = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.tiles);
		// The tile width is GameBoard.TILE, so frame 1 is the sheet's second tile.
		TileParser sprite = new TileParser(sheet, GameBoard.TILE);      // a strip: tiles as high as the sheet
		sprite.setFrame(1);
		sprite.setPosition(GameBoard.MARGIN, GameBoard.MARGIN);
		// Mirroring must flip the tile in place: its centre, 8 pixels in, must still show frame
		// 1's colour inside the box at MARGIN.
		sprite.setTransform(TileParser.TRANS_MIRROR);
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		sprite.paint(new Canvas(bmp));
		assertEquals(TILE_COLOURS[1], bmp.getPixel(GameBoard.MARGIN + 8, GameBoard.MARGIN + 8));
	}

	@Test
	public void stakeBoxKeepsTwoDecimals() throws Exception {
		CasinoDriver d = new CasinoDriver();
		FormEditBox stake = stakeBox(d);
		// The keys type 12.345; the box keeps two decimals, so the last 5 is dropped and the text
		// reads 12.34.
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD, KeyEvent.KEYCODE_3,
				KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5 })
			d.key(key);
		d.pass(200);
		d.screenshot("game_stake");
		assertEquals("12.34", stake.getText());
	}

	@Test
	public void stakeBoxLetsGoOfShiftWhenItIsReleased() throws Exception {
		CasinoDriver d = new CasinoDriver();
		FormEditBox stake = stakeBox(d);
		d.key(KeyEvent.KEYCODE_SHIFT_LEFT);
		// Shift, held by the box's key listener from its key down, is let go at its key up
		assertEquals(0, MetaKeyKeyListener.getMetaState(stake.getEditable(), KeyEvent.META_SHIFT_ON));
	}

	@Test
	public void stakeBoxTextComesBackFromParcelledState() throws Exception {
		CasinoDriver d = new CasinoDriver();
		FormEditBox stake = stakeBox(d);
		// Window state saving stores only views that have an id, so without this line nothing
		// would be saved for the box.
		stake.setId(View.generateViewId()); // as a host that keeps its views' state gives the box an id
		stake.setText("12.5");
		Bundle saved = d.top().getWindow().saveHierarchyState();
		// as Android keeps it while the app's process is gone: written to a parcel and read back
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		// The read must start from the parcel's beginning, after the write has moved the position
		// to the end.
		parcel.setDataPosition(0);
		// The test's class loader is passed so the box's saved state class can be found when the
		// bundle is read.
		Bundle restored = parcel.readBundle(GameScreenTest.class.getClassLoader());
		parcel.recycle();
		// The text is cleared first, so a pass proves the value came back from the restored state
		// and not from the live box.
		stake.setText("");
		d.top().getWindow().restoreHierarchyState(restored);
		assertEquals("12.5", stake.getText());
	}

	/** Starts the demo game and touches its stake box, which takes the keys from then on. */
	private static FormEditBox stakeBox(CasinoDriver d) throws Exception {
		d.start();
		d.tap("Play demo");
		d.waitText("Game: playing demo");
		FormEditBox stake = (FormEditBox) find(d.top().getWindow().getDecorView(), FormEditBox.class);
		int[] xy = new int[2];
		stake.getLocationInWindow(xy);
		// The tap lands 10 pixels inside the box's left edge at half its height, in window
		// coordinates from getLocationInWindow.
		d.tapAt(xy[0] + 10, xy[1] + stake.getHeight() / 2);
		return stake;
	}

	/**
	 * Depth-first, in tree order: returns the first view that is an instance of cls, or null when
	 * no view in the subtree is one.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}
}
