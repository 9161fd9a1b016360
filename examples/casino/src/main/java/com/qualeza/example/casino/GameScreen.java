package com.qualeza.example.casino;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The host's game: a plain screen that tells how it was started (DEMO / CHIPS extras).
 */
public class GameScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		String mode = getIntent().getBooleanExtra("DEMO", false) ? "demo"
				: getIntent().getBooleanExtra("CHIPS", false) ? "for chips" : "for money";
		text.setText("Game: playing " + mode);
		setContentView(text);
	}
}
