/*
 * Shows the high-score tables for three levels, either as local scores or as online scores.
 * onCreate creates empty Highscore lists, hooks both radio groups to one listener, shows a
 * progress dialog and posts a delayed START_LOAD message. The handler fills the lists from the
 * launching intent's extras and builds all six tables through UpdateTable. It then shows local
 * level 0, dismisses the dialog and shows a toast. ActivateTable puts the chosen table into the
 * scroll view. It depends on UpdateTable having filled both table arrays first, because their
 * entries start out null.
 */
package com.ixvevia.SkaterIsBack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class ScoresPage extends Activity {
	public static final int START_LOAD = 0;
	/**
	 * Delay in milliseconds between showing the progress dialog and running the load in
	 * loadHandler.
	 */
	public static final long LOADDELAY = 100;

	/**
	 * Indexed by level 0 to 2. onCreate gives each local list 5 slots and each online list 100
	 * slots.
	 */
	Highscore scores[];
	Highscore scoresOnline[];
	ProgressDialog pd;

	/**
	 * The entries stay null until UpdateTable runs for that slot. ActivateTable reads all six
	 * entries, so it can only run after the load message has built them.
	 */
	TableLayout table[] = null;
	TableLayout tableOnline[] = null;
	public boolean onlineAvailable = true;
	/**
	 * onlineChecked and checkedLevIdx hold the current selection of the two radio groups. The
	 * listener combines them into one ActivateTable call.
	 */
	public boolean onlineChecked = false;
	public int checkedLevIdx = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // remove the app
		// title

		setContentView(R.layout.scores);

		this.scores = new Highscore[3];
		this.scores[0] = new Highscore();
		this.scores[0].Init(5);
		this.scores[1] = new Highscore();
		this.scores[1].Init(5);
		this.scores[2] = new Highscore();
		this.scores[2].Init(5);

		this.scoresOnline = new Highscore[3];
		this.scoresOnline[0] = new Highscore();
		this.scoresOnline[0].Init(100);
		this.scoresOnline[1] = new Highscore();
		this.scoresOnline[1].Init(100);
		this.scoresOnline[2] = new Highscore();
		this.scoresOnline[2].Init(100);

		table = new TableLayout[3];
		tableOnline = new TableLayout[3];

		final View v = findViewById(R.id.linlayoutBase);

		// The one listener serves both groups and tells them apart by group id. The level group
		// sets checkedLevIdx and the background, and the other group sets onlineChecked. Either
		// way it then shows the matching table. For example, choosing RadioButton02 while online
		// is selected calls ActivateTable(true, 1).
		RadioGroup.OnCheckedChangeListener onCheckedChange = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int checkedBut = group.getCheckedRadioButtonId();

				if (group.getId() == R.id.RadioGroup01) {
					if (checkedBut == R.id.RadioButton01) {
						ScoresPage.this.checkedLevIdx = 0;
						v.setBackgroundResource(R.drawable.l1_background1);
					} else if (checkedBut == R.id.RadioButton02) {
						ScoresPage.this.checkedLevIdx = 1;
						v.setBackgroundResource(R.drawable.l2_background1);
					} else if (checkedBut == R.id.RadioButton03) {
						ScoresPage.this.checkedLevIdx = 2;
						v.setBackgroundResource(R.drawable.l3_tile_background_01);
					}
				} else {
					if (checkedBut == R.id.Scores_RadioButtonLocal) {
						ScoresPage.this.onlineChecked = false;
					} else {
						ScoresPage.this.onlineChecked = true;
					}
				}

				ActivateTable(ScoresPage.this.onlineChecked,
						ScoresPage.this.checkedLevIdx);
			}
		};

		RadioGroup radioGr = (RadioGroup) findViewById(R.id.Scores_RadioGroup);
		radioGr.setOnCheckedChangeListener(onCheckedChange);

		RadioGroup rgLevel = (RadioGroup) findViewById(R.id.RadioGroup01);
		rgLevel.setOnCheckedChangeListener(onCheckedChange);

		// The dialog is indeterminate and stays up until the START_LOAD handler dismisses it.
		pd = ProgressDialog.show(this, "", "Loading, please wait ...", true);

		Message msg = new Message();
		msg.what = START_LOAD;
		loadHandler.sendMessageDelayed(msg, LOADDELAY);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		/* not doing anything for now */
		Log.i("esquive", "ScoresPage: onConfigurationChanged()");
	}

	/**
	 * The Handler is created while the activity is constructed, so it is bound to that thread's
	 * looper and handleMessage can touch views.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOAD:
				// For level i, the extras hold "ranksno"+i as a count and keys "rank"+i+"_"+j plus
				// "name", "score" or "phone" for each entry. Online entries use the "ranksnoHSO"
				// and "rankHSO" prefixes and add a "here" byte. A missing count reads as 0, so
				// that level stays empty.
				Bundle b = getIntent().getExtras();

				byte here;
				int scoresNo;

				if (b != null) {
					for (int i = 0; i < 3; i++) {
						scoresNo = b.getInt("ranksno" + i);

						for (int j = 0; j < scoresNo; j++) {
							// Local entries pass 0 where online entries pass their "here" byte.
							scores[i].AddNewScore(
									b.getString("rank" + i + "_" + j + "name"),
									b.getInt("rank" + i + "_" + j + "score"),
									(byte) 0, 0, b.getString("rank" + i + "_"
											+ j + "phone"));
						}

						scoresNo = b.getInt("ranksnoHSO" + i);
						for (int j = 0; j < scoresNo; j++) {
							here = b.getByte("rankHSO" + i + "_" + j + "here");
							scoresOnline[i].AddNewScore(b.getString("rankHSO"
									+ i + "_" + j + "name"), b.getInt("rankHSO"
									+ i + "_" + j + "score"), here, 0,
									b.getString("rankHSO" + i + "_" + j
											+ "phone"));
						}
					}

					// Only the exact string "1" marks online scores as available. Any other value
					// clears the flag.
					if (b.getString("onlineAvailable").equals("1")) {
						ScoresPage.this.onlineAvailable = true;
					} else {
						ScoresPage.this.onlineAvailable = false;
					}
				}

				// All six tables are built before any is activated, because ActivateTable hides
				// every one of them.
				UpdateTable(false, 0);
				UpdateTable(true, 0);
				UpdateTable(false, 1);
				UpdateTable(true, 1);
				UpdateTable(false, 2);
				UpdateTable(true, 2);
				// Checking the radio buttons below can fire the listener. It shows the same table
				// again, since the fields still select local and level 0.
				ActivateTable(false, 0);

				((RadioButton) findViewById(R.id.Scores_RadioButtonLocal))
						.setChecked(true);
				((RadioButton) findViewById(R.id.RadioButton01))
						.setChecked(true);

				pd.dismiss();
				// The toast reports either the failed sync or how entries made on this phone are
				// marked.
				if (!ScoresPage.this.onlineAvailable) {
					Toast.makeText(
							ScoresPage.this,
							"   Could not synchronize online scores. Try later   ",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ScoresPage.this,
							"   Scores made on this phone are in red   ",
							Toast.LENGTH_LONG).show();
				}

				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * A ScrollView can hold only one direct child, so it is emptied first. All six tables are
	 * hidden and only the chosen one is shown and added. The view is then scrolled back to the
	 * top.
	 */
	public void ActivateTable(boolean online, int levIdx) {
		ScrollView scroll_view = (ScrollView) findViewById(R.id.ScrollView01);

		scroll_view.removeAllViews();

		table[0].setVisibility(View.GONE);
		table[1].setVisibility(View.GONE);
		table[2].setVisibility(View.GONE);

		tableOnline[0].setVisibility(View.GONE);
		tableOnline[1].setVisibility(View.GONE);
		tableOnline[2].setVisibility(View.GONE);

		if (!online) {
			table[levIdx].setVisibility(View.VISIBLE);
			scroll_view.addView(table[levIdx]);
		} else {
			tableOnline[levIdx].setVisibility(View.VISIBLE);
			scroll_view.addView(tableOnline[levIdx]);
		}

		scroll_view.scrollTo(0, 0);
		scroll_view.invalidate();
	}

	/**
	 * Each call replaces the table in that slot with a new TableLayout. It adds one row for each
	 * slot up to currScores.maxScoresNo.
	 */
	public void UpdateTable(boolean online, int index) {
		Highscore currScores = scores[index];
		TableLayout tbl;
		if (!online) {
			currScores = this.scores[index];
			table[index] = new TableLayout(this);
			tbl = table[index];
		} else {
			currScores = this.scoresOnline[index];
			tableOnline[index] = new TableLayout(this);
			tbl = tableOnline[index];
		}

		int scoreCount = currScores.maxScoresNo;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Column 3 holds the player name, after the begin separator, the rank and the name
		// separator. The name therefore takes up any spare width.
		tbl.setColumnStretchable(3, true);
		tbl.setLayoutParams(params);

		tbl.removeAllViews();

		for (int i = 0; i < scoreCount; i++) {
			TableRow row = new TableRow(this);
			TextView playerrank = new TextView(this);

			// Left-to-right evaluation adds the numbers first, so i = 0 gives "1.".
			playerrank.setText(i + 1 + ".");
			playerrank.setTextSize(20);
			// Local rows always get the highlight colour. Online rows get it only when
			// getSubmitted(i) is 1, and otherwise use the menu text colour.
			if (!online || (currScores.getSubmitted(i) == 1)) {
				playerrank.setTextColor(getApplication().getResources().getColor(
						R.color.colorHilightText));
			} else {
				playerrank.setTextColor(getApplication().getResources().getColor(
						R.color.colorMenuText));
			}

			TextView playername = new TextView(this);
			String nameText = currScores.getName(i);
			// The phone model is appended only for online rows. For example, name "Ann" with model
			// "X1" shows as "Ann(X1)".
			if (currScores.getPhoneModel(i).length() > 0 && online) {
				nameText += "(" + currScores.getPhoneModel(i) + ")";
			}
			playername.setText(nameText);
			playername.setTextSize(20);
			if (!online || (currScores.getSubmitted(i) == 1)) {
				playername.setTextColor(getApplication().getResources().getColor(
						R.color.colorHilightText));
			} else {
				playername.setTextColor(getApplication().getResources().getColor(
						R.color.colorMenuText));
			}

			TextView playerpoints = new TextView(this);
			playerpoints.setText(currScores.getScore(i) + "");
			playerpoints.setTextSize(20);
			if (!online || (currScores.getSubmitted(i) == 1)) {
				playerpoints.setTextColor(getApplication().getResources().getColor(
						R.color.colorHilightText));
			} else {
				playerpoints.setTextColor(getApplication().getResources().getColor(
						R.color.colorMenuText));
			}

			TextView end_separator = new TextView(this);
			end_separator.setText("");
			end_separator.setWidth(15);

			TextView begin_separator = new TextView(this);
			begin_separator.setText("");
			begin_separator.setWidth(15);

			TextView name_separator = new TextView(this);
			name_separator.setText("");
			name_separator.setWidth(10);

			row.addView(begin_separator);
			row.addView(playerrank);
			row.addView(name_separator);
			row.addView(playername);
			row.addView(playerpoints);
			row.addView(end_separator);

			tbl.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	protected void onPause() {
		Log.i("Scores page", "onPause");
		super.onPause();
	}

	protected void onDestroy() {
		this.table[0] = null;
		this.table[1] = null;
		this.table[2] = null;

		this.tableOnline[0] = null;
		this.tableOnline[1] = null;
		this.tableOnline[2] = null;

		System.gc();

		Log.i("Scores page", "onDestroy");
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
	}
}
