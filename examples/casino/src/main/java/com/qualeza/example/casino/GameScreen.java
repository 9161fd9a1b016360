package com.qualeza.example.casino;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeza.common.FormEditBox;
import com.qualeza.common.ProgressScreen;
import com.qualeza.common.TextFont;

/**
 * The host's game: a plain screen that tells how it was started (DEMO / CHIPS extras). A loading
 * screen shows while the board (a tiled layer) is built; then the text, the board and a stake box.
 */
public class GameScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// DEMO wins over CHIPS; with neither extra, the game is for money.
		String mode = getIntent().getBooleanExtra("DEMO", false) ? "demo"
				: getIntent().getBooleanExtra("CHIPS", false) ? "for chips" : "for money";
		text.setText("Game: playing " + mode);
		final ProgressScreen progress = new ProgressScreen(this);
		progress.setProgressParams(R.color.loading_fill, R.color.loading_background, R.dimen.loading_logo_dy,
				R.dimen.loading_site_dy, R.drawable.tiles, R.drawable.loading);
		setContentView(progress);
		// Posted so that onCreate returns with the loading screen set. The board is built in a
		// later message on the UI thread.
		new Handler().post(new Runnable() {
			public void run() {
				GameBoard board = new GameBoard(GameScreen.this);
				progress.setProgress(100);
				FormEditBox.setTextFont(new TextFont(GameScreen.this, R.raw.stake_font));
				LinearLayout game = new LinearLayout(GameScreen.this);
				game.setOrientation(LinearLayout.VERTICAL);
				game.addView(text);
				game.addView(board);
				game.addView(new FormEditBox(GameScreen.this, 0, FormEditBox.TYPE_NUMERIC, 8));
				setContentView(game);
			}
		});
	}
}
