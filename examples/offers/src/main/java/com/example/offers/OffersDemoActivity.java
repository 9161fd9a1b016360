/*
 * Registers with PPYOffers under API_KEY when created, then builds a plain vertical layout of four
 * buttons over one text view. Each click is routed by view identity to a PPYOffers call for
 * USER_ID. The activity is its own delegate, so credit answers and failed queries come back to
 * onUserCreditResponse or onQueryFailed and replace the text view's content.
 */
package com.example.offers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.offer.PPYOfferQuery;
import com.jalvedex.offer.PPYOffers;

/**
 * A host app of the offer wall: starts it with the app's api key, shows it to the app's user and
 * asks for that user's credit.
 */
public class OffersDemoActivity extends Activity implements View.OnClickListener,
		PPYOfferQuery.UserCreditDelegate {
	/**
	 * Package-private so the tests can use them: Host starts its OfferWallServer with API_KEY, and
	 * the tests compare against USER_ID.
	 */
	static final String API_KEY = "demo-key";
	static final String USER_ID = "u1";

	private Button showButton;
	private Button creditButton;
	private Button failingButton;
	private Button cancelButton;
	private TextView answerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first in onCreate, so the library is set up before any button exists to be clicked.
		PPYOffers.initWithConfig(this, new PPYOffers.Config() {
			public String getApiKey() {
				return API_KEY;
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The order of these calls fixes the child order; answerText, added after the four
		// buttons, becomes child index 4, which the tests read.
		showButton = addButton(layout, "Show offers");
		creditButton = addButton(layout, "Query credit");
		failingButton = addButton(layout, "Failing query");
		cancelButton = addButton(layout, "Cancel queries");
		answerText = new TextView(this);
		answerText.setPadding(10, 10, 10, 10);
		answerText.setText("User " + USER_ID);
		layout.addView(answerText);
		setContentView(layout);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	public void onClick(View view) {
		if (view == showButton) {
			PPYOffers.show(this, USER_ID);
		} else if (view == creditButton) {
			answerText.setText("Asking for the credit...");
			PPYOffers.queryUserCredit(USER_ID, this);
		} else if (view == failingButton) {
			answerText.setText("Asking for no_such_api...");
			// Asks for an api name the server does not answer, with this activity as delegate, so
			// the reply arrives through onQueryFailed.
			PPYOffers.query(new PPYOfferQuery("no_such_api").setQueryDelegate(this));
		} else if (view == cancelButton) {
			PPYOffers.cancelQueries();
			answerText.setText("Queries cancelled");
		}
	}

	public void onUserCreditResponse(PPYOfferQuery query, String title, int value) {
		answerText.setText("Credit of " + title + ": " + value);
	}

	public void onQueryFailed(PPYOfferQuery query) {
		answerText.setText("Query " + query.getAPI() + " failed");
	}
}
