/*
 * Hosts three tabs, each running OfferListActivity with a different list type and the same user
 * id, read from the "uesr_id" extra and passed on under that key. Tab icons come from
 * PPYOffers.icons, keyed by list type. When this activity is destroyed, it disposes the shared
 * OfferManager and clears the reload flags used by the lists.
 */
package com.jalvedex.offer;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TabHost;

import unnamed.DialogHelper;
import unnamed.OfferManager;
import unnamed.TaskQueue;

public class OfferMainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("uesr_id");
		setTitle("Papaya Offers");
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator("Applications",
						(Drawable) PPYOffers.icons
								.get(OfferListActivity.TYPE_APPLICATION))
				.setContent(
						new Intent(this, OfferListActivity.class).putExtra(
								"type", OfferListActivity.TYPE_APPLICATION)
								.putExtra("uesr_id", userId)));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator("Offers",
						(Drawable) PPYOffers.icons
								.get(OfferListActivity.TYPE_OFFER))
				.setContent(
						new Intent(this, OfferListActivity.class).putExtra(
								"type", OfferListActivity.TYPE_OFFER)
								.putExtra("uesr_id", userId)));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator("Status",
						(Drawable) PPYOffers.icons
								.get(OfferListActivity.TYPE_MY_OFFER))
				.setContent(
						new Intent(this, OfferListActivity.class).putExtra(
								"type", OfferListActivity.TYPE_MY_OFFER)
								.putExtra("uesr_id", userId)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures are only logged, so destruction completes even if disposing OfferManager
		// throws; the reload flags are then left as they were.
		try {
			OfferManager.getInstance().dispose();
			PPYOffers.callbacks.clear();
		} catch (Exception e) {
			TaskQueue.logError("Failed to destroy main activity, %s", e);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DialogHelper.dismissAll();
	}
}
