/*
 * Shows one offer passed in the intent and lets the user accept it. The layout is built in code,
 * and the action button sends an "accept" request through OfferManager under a progress dialog
 * with id 0. The reply comes back to onTaskFinished, which dismisses that dialog and, on success,
 * flags the parent list and the "my offer" list in PPYOffers.callbacks so they reload when
 * resumed. It then hides the button and opens the returned URL with an ACTION_VIEW intent.
 * OfferListActivity.userId, a static field, supplies the user id for the request.
 */
package com.jalvedex.offer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiUtils;
import unnamed.CachedImageView;
import unnamed.DialogHelper;
import unnamed.ManagedTask;
import unnamed.OfferItem;
import unnamed.OfferManager;

public class OfferDetailActivity extends Activity implements View.OnClickListener, ManagedTask.TaskCallback {
	private OfferItem offer;
	private int parentType;
	private Button actionButton;

	
	/**
	 * Reached after the request started in onClick completes. The dialog is dismissed before the
	 * response is checked, so it also closes when checkResponseOrShowError reports a failure and
	 * returns false.
	 */
	@Override
	public final void onTaskFinished(ManagedTask task, Object data) {
		JSONObject resp = (JSONObject) data;
		dismissDialog(0);
		if (ApiUtils.checkResponseOrShowError(this, resp, 
				offer.type == OfferListActivity.TYPE_APPLICATION ? 
				"Failed to open the application!" : "Failed to open the offer!")) {

			// Setting these flags to true makes OfferListActivity.onResume throw away its pages
			// and reload, both for the list that opened this screen and for the status list, since
			// accepting changes this offer's state.
			PPYOffers.callbacks.put(parentType, true);
			PPYOffers.callbacks.put(OfferListActivity.TYPE_MY_OFFER, true);
			// Hidden so the same offer cannot be accepted twice from this screen, even if opening
			// the URL below fails.
			actionButton.setVisibility(View.GONE);
			final String url = ApiUtils.getJsonString(resp, "url");
			// Any exception while building or starting the intent lands in the catch below,
			// including when no activity can handle the URL.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				// Application offers open in Android Market, so a failure to start the intent most
				// likely means the Market is missing.
				if (offer.type == OfferListActivity.TYPE_APPLICATION) {
					DialogHelper.showErrorDialog(this, 
							android.R.drawable.ic_dialog_alert, "Failed to open the application!", 
							"Please verify that your device has Android Market.");
				} else {
					DialogHelper.showErrorDialog(this, 
							android.R.drawable.ic_dialog_alert, "Failed to open the offer!", null);
				}
			}
		}
	}
	
	/**
	 * Only the action button uses this listener, so every click starts an accept request. The
	 * progress dialog comes from onCreateDialog, and the result arrives in onTaskFinished because
	 * this activity is the task callback. A null user id is sent as an empty string.
	 */
	public void onClick(View view) {
		showDialog(0);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("offer_key", offer.offerKey);
		params.put("user_id", OfferListActivity.userId == null ? "" : OfferListActivity.userId);
		OfferManager.getInstance().submitJson(this, ApiUtils.buildAccessUrl("accept", params));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "offer" extra is required: almost every later step reads offer, so an intent without
		// it fails here. Without a "parent" extra, the application list is the one flagged for
		// reload after accepting.
		offer = (OfferItem) getIntent().getSerializableExtra("offer");
		parentType = getIntent().getIntExtra("parent", OfferListActivity.TYPE_APPLICATION);
		Context context = this;

		LinearLayout root = new LinearLayout(context);
		root.setPadding(0, 10, 0, 0);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout headerView = new LinearLayout(context);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(headerView);
		
		CachedImageView icon = new CachedImageView(context);
		icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// These minimums are in pixels, so the header keeps a 60x60 area before the icon image has
		// loaded.
		icon.setMinimumHeight(60);
		icon.setMinimumWidth(60);
		icon.setImageUrl(offer.iconUrl);
		headerView.addView(icon);

		TextView titleView = new TextView(context);

		// A weight of 1 lets the title take all the width left between the icon and the bonus
		// text.
		titleView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(10, 0, 0, 0);

		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		titleView.setText(offer.title);
		headerView.addView(titleView);

		TextView bounsView = new TextView(context);
		bounsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bounsView.setTextColor(Color.WHITE);
		bounsView.setTypeface(Typeface.DEFAULT_BOLD);
		bounsView.setPadding(0, 0, 6, 0);
		// The offer's label holds the currency name.
		bounsView.setText(offer.bonus + "\n" + offer.label);
		headerView.addView(bounsView);

		actionButton = new Button(context);
		LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		btnLayout.leftMargin = 10;
		btnLayout.topMargin = 10;
		btnLayout.rightMargin = 10;
		btnLayout.bottomMargin = 10;
		actionButton.setLayoutParams(btnLayout);
		// Status -1, which the list stores when the JSON has no status, and status 0 both show the
		// button. Status 1 hides it. Any other value keeps the new button's default visibility but
		// leaves it without text.
		if (offer.status == -1 || offer.status == 0) {
			if (offer.type == OfferListActivity.TYPE_APPLICATION) {
				actionButton.setText("Open in Android Market");
			} else {
				actionButton.setText("Open in Browser");
			}
			actionButton.setVisibility(View.VISIBLE);
		} else if (offer.status == 1) {
			actionButton.setVisibility(View.GONE);
		}
		actionButton.setOnClickListener(this);
		root.addView(actionButton);

		TextView descTitle = new TextView(context);
		LinearLayout.LayoutParams descTitleLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descTitleLayout.bottomMargin = 4;
		descTitle.setLayoutParams(descTitleLayout);
		descTitle.setTypeface(Typeface.DEFAULT_BOLD);
		descTitle.setText("Description:");
		root.addView(descTitle);

		ScrollView descScroll = new ScrollView(context);

		// As the last child, the scroll view fills the remaining height, so a long description
		// scrolls while the header and button stay in place.
		descScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView descView = new TextView(context);
		descView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		descView.setText(offer.description);
		descScroll.addView(descView);

		root.addView(descScroll);
		setContentView(root);

		// show toast
		if (offer.type == OfferListActivity.TYPE_APPLICATION) {
			Toast.makeText(this, 
					"Please remember to LAUNCH the app to get your " + offer.label,
					Toast.LENGTH_LONG).show();
		} else if (offer.type == OfferListActivity.TYPE_OFFER) {
			Toast.makeText(this, 
					"Please finish the offer to get your " + offer.label,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The only dialog id used is 0, so every request gets this progress dialog, worded by offer
	 * type.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(offer.type == OfferListActivity.TYPE_APPLICATION ? 
				"Opening the application..." : "Opening the offer...");
		return dialog;
	}

	/**
	 * Dialogs tracked by DialogHelper are closed whenever this screen stops.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		DialogHelper.dismissAll();
	}
}
