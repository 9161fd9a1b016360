/*
 * Shows one paged list of offers: applications, offers, or the user's own offer status, chosen by
 * the "type" extra. loadNextPage requests the next page through OfferManager while a centered
 * loading view is visible. onTaskFinished parses the reply into OfferItem objects and appends them
 * to pagingState, which the adapter reads to draw rows plus a trailing "More..." row while pages
 * remain. Load results and accepted offers are recorded in PPYOffers.callbacks, keyed by list
 * type; onResume resets and reloads the list when its flag is true. Tapping an entry opens
 * OfferDetailActivity with that item.
 */
package com.jalvedex.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdSection;
import unnamed.ApiUtils;
import unnamed.CachedImageView;
import unnamed.DialogHelper;
import unnamed.LoadingView;
import unnamed.ManagedTask;
import unnamed.OfferItem;
import unnamed.OfferManager;
import unnamed.TaskQueue;

public class OfferListActivity extends Activity implements
		AdapterView.OnItemClickListener, ManagedTask.TaskCallback {
	/**
	 * Row count and content come straight from the enclosing activity's pagingState, so
	 * notifyDataSetChanged must follow any change to it.
	 */
	final class OfferListAdapter extends BaseAdapter {
		
		private OfferListActivity activity;
		private LayoutInflater inflater ;
		
		public OfferListAdapter(Context context) {
			activity = OfferListActivity.this;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			// Before any page has loaded (negative offset) the list is empty. After that, one
			// extra "More..." row is added while more pages remain. For example, page 0 of 3 gives
			// offset 0 < 2, so items+1 rows; page 2 of 3 gives 2 < 2 false, so items only.
			return activity.pagingState.offset >= 0 ?
					(activity.pagingState.offset < activity.pagingState.limit - 1 ?
					(activity.pagingState.items.size() + 1) : (activity.pagingState.items.size())) : 0;
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position, not the OfferItem; callers read pagingState.items directly.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Entry rows are LinearLayouts carrying a ViewHolder tag, and the "More..." row is a
			// bare TextView. Each branch reuses convertView only when it has its own shape and
			// builds a new view otherwise.
			if (position < activity.pagingState.items.size()) {
				ViewHolder holder = convertView != null	&& convertView instanceof LinearLayout ?
						(ViewHolder) convertView.getTag() : null;
				if (holder == null) {
					LinearLayout entryView = new LinearLayout(activity);
					entryView.setOrientation(LinearLayout.HORIZONTAL);
					convertView = entryView;
					holder = new ViewHolder();
					holder.icon = new CachedImageView(activity);
					// The fixed 48x60 size is in pixels and keeps entries aligned whether or not
					// an icon is shown.
					holder.icon.setLayoutParams(new LinearLayout.LayoutParams(48, 60));
					entryView.addView(holder.icon);
					
					LinearLayout textBox = new LinearLayout(activity);
					LinearLayout.LayoutParams textBoxLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					textBoxLayout.leftMargin = 10;
					textBox.setLayoutParams(textBoxLayout);
					textBox.setOrientation(LinearLayout.VERTICAL);
					entryView.addView(textBox);

					holder.title = new TextView(activity);
					holder.title.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
					holder.title.setGravity(Gravity.CENTER_VERTICAL);
					holder.title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					holder.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					textBox.addView(holder.title);
					
					holder.subtitle = new TextView(activity);
					holder.subtitle.setTextAppearance(activity, android.R.style.TextAppearance_Small);
					holder.subtitle.setGravity(Gravity.CENTER_VERTICAL);
					holder.subtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					holder.subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					textBox.addView(holder.subtitle);
					
					holder.trailingText = new TextView(activity);
					holder.trailingText.setTextAppearance(activity, android.R.style.TextAppearance_Small);
					holder.trailingText.setGravity(Gravity.CENTER_VERTICAL);
					holder.trailingText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					holder.trailingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					entryView.addView(holder.trailingText);
					
					convertView.setTag(holder);
				}
				OfferItem item = (OfferItem) activity.pagingState.items.get(position);
				
				holder.title.setText(item.title);
				holder.subtitle.setText(item.brief);
				if (activity.type == TYPE_MY_OFFER) {
					// In the status list, status 1 reads "Completed" and any other value,
					// including -1, reads "Ongoing".
					holder.trailingText.setText(item.status == 1 ? "Completed" : "Ongoing");
				} else {
					// For other types this column shows the bonus.
					holder.trailingText.setText("" + item.bonus);
				}

				holder.icon.setImageUrl(item.iconUrl);
				// The image URL is set even when null; the icon is then hidden so the text moves
				// to the left edge.
				if (item.iconUrl != null) {
					holder.icon.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.GONE);
				}
			} else {
				TextView textView = convertView != null && !(convertView instanceof ViewGroup) ?
						(TextView) convertView : null;
				if (textView == null) {
					textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
					textView.setGravity(Gravity.CENTER);
				}
				textView.setText("More...");
				convertView = textView;
			}
			return convertView;
		}
	}


	/**
	 * Holds the four views of an entry row so a recycled row is refilled without being rebuilt.
	 */
	final class ViewHolder {
		CachedImageView icon;
		TextView title;
		TextView subtitle;
		TextView trailingText;
	}

	/**
	 * These values serve as the "type" extra, the "type" request parameter, and the keys into
	 * PPYOffers.callbacks and PPYOffers.icons.
	 */
	static final int TYPE_APPLICATION = 0;
	static final int TYPE_OFFER = 1;
	static final int TYPE_MY_OFFER = 2;

	/**
	 * Static, so it is shared with OfferDetailActivity and with every open list. Each onCreate
	 * overwrites it; the tabs in OfferMainActivity all pass the same id.
	 */
	static String userId;

	private View contentView;
	private LoadingView loadingView;
	private OfferListAdapter adapter;
	private ListView listView;
	private TextView titleText;
	private TextView rightHeaderText;
	private RelativeLayout rootLayout;

	/**
	 * offset holds the last loaded page index and limit holds the server's total page count. items
	 * accumulates offers across pages until onResume replaces the whole object.
	 */
	AdSection pagingState = new AdSection();
	int type;

	/**
	 * Clears the reload flag first, so a resume during the request does not start a second load. A
	 * request is sent only when nothing is loaded yet or the last page has not been reached. The
	 * status list uses the "status" call without a type; the others use "list" with the type.
	 */
	private void loadNextPage() {
		PPYOffers.callbacks.put(type, false);
		if (pagingState.offset < 0
				|| pagingState.offset < pagingState.limit - 1) {
			loadingView.setVisibility(View.VISIBLE);

			HashMap<String, Object> map = new HashMap<String, Object>();
			if (type != TYPE_MY_OFFER) {
				map.put("type", type);
				map.put("page", pagingState.offset + 1);
				map.put("user_id", userId);
				OfferManager.getInstance().submitJson(this,
						ApiUtils.buildAccessUrl("list", map));
			} else {
				map.put("page", pagingState.offset + 1);
				map.put("user_id", userId);
				OfferManager.getInstance().submitJson(this,
						ApiUtils.buildAccessUrl("status", map));
			}
		}
	}

	@Override
	public final void onTaskFinished(ManagedTask task, Object data) {
		// Error titles exist only for the three known types; for any other type, errorTitle stays
		// null.
		JSONObject resp = (JSONObject) data;
		String errorTitle = null;
		if (this.type == TYPE_APPLICATION) {
			errorTitle = "Failed to load applications!";
		} else if (this.type == TYPE_OFFER) {
			errorTitle = "Failed to load offers!";
		} else if (this.type == TYPE_MY_OFFER) {
			errorTitle = "Failed to refresh status!";
		}
		if (ApiUtils.checkResponseOrShowError(this, resp, errorTitle)) {
			// Fields missing from the reply become -1. A missing total_page keeps later loads
			// going only while offset is negative.
			pagingState.type = ApiUtils.getJsonIntOrMinusOne(resp,
					"type");
			pagingState.offset = ApiUtils.getJsonIntOrMinusOne(resp,
					"page");

			pagingState.limit = ApiUtils.getJsonIntOrMinusOne(resp,
					"total_page");
			pagingState.currency = ApiUtils.getJsonString(resp,
					"currency", "");
			JSONArray jsonOffers = ApiUtils.getJsonArray(resp, "offers");
			int itemsOffset = this.pagingState.items.size();

			if (jsonOffers != null) {
				for (int i = 0, limit = jsonOffers.length(); i < limit; i++) {
					JSONObject json = ApiUtils.getJsonObjectAt(jsonOffers, i);

					OfferItem offer = new OfferItem();
					// An offer without its own "type" takes the page's type. Every offer gets the
					// page's currency as its label.
					offer.type = ApiUtils.getJsonInt(json, "type",
							this.pagingState.type);
					offer.bonus = ApiUtils.getJsonString(json, "bonus", "");
					offer.offerKey = ApiUtils.getJsonString(json, "offer_key");
					offer.brief = ApiUtils.getJsonString(json, "brief");
					offer.description = ApiUtils.getJsonString(json,
							"description");
					offer.title = ApiUtils.getJsonString(json, "name");
					offer.iconUrl = ApiUtils.getJsonString(json, "icon");
					offer.status = ApiUtils.getJsonIntOrMinusOne(json, "status");
					offer.label = this.pagingState.currency;

					this.pagingState.items.add(offer);
				}
			}

			adapter.notifyDataSetChanged();

			// After the first page, the list jumps just past the old end. For example, with 20
			// items before and 10 added, the selection is 20 + min(2, 10) = 22; with 1 added it is
			// 21.
			if (itemsOffset != 0) {
				listView.setSelection(itemsOffset
						+ Math.min(2,
								this.pagingState.items.size() - itemsOffset));
			}
			this.rightHeaderText.setText(this.pagingState.currency);

			PPYOffers.callbacks.put(this.type, false);
		} else {
			// A failed load sets the flag, so the list is reset and reloaded on the next onResume.
			PPYOffers.callbacks.put(this.type, true);
		}
		// The content is shown even after a failure, so the first load never leaves the screen
		// blank behind a spinner.
		loadingView.setVisibility(View.INVISIBLE);
		contentView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "type" gives -1, which leaves both header texts empty and sends -1 as the list
		// type.
		type = getIntent().getIntExtra("type", -1);
		userId = getIntent().getStringExtra("uesr_id");
		if (userId == null) {
			userId = "";
		}
		
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout topBar = new LinearLayout(this);
		topBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setBackgroundResource(android.R.drawable.dark_header);
		contentLayout.addView(topBar);

		titleText = new TextView(this);
		LinearLayout.LayoutParams titleLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		titleText.setLayoutParams(titleLayout);
		titleLayout.leftMargin = 10;
		titleText.setTextColor(Color.WHITE);
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		topBar.addView(titleText);

		rightHeaderText = new TextView(this);
		LinearLayout.LayoutParams rightHeaderLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightHeaderLayout.rightMargin = 10;
		rightHeaderText.setLayoutParams(rightHeaderLayout);
		rightHeaderText.setTextColor(Color.WHITE);
		rightHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
		topBar.addView(rightHeaderText);

		switch (type) {
		case TYPE_APPLICATION:
			titleText.setText("Application");
			rightHeaderText.setText("");
			break;
		case TYPE_OFFER:
			titleText.setText("Offer");
			rightHeaderText.setText("");
			break;
		case TYPE_MY_OFFER:
			titleText.setText("Your offer");
			rightHeaderText.setText("Status");
			break;
		}

		listView = new ListView(this);
		adapter = new OfferListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		contentLayout.addView(listView);

		contentView = contentLayout;
		this.loadingView = new LoadingView(this);

		RelativeLayout.LayoutParams loadingLayout = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		loadingLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(loadingLayout);

		contentView.setLayoutParams(new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		// Hidden until the first reply arrives; the loading view is added last so it draws over
		// the content.
		contentView.setVisibility(View.INVISIBLE);
		rootLayout.addView(contentView);
		rootLayout.addView(loadingView);
		
		loadNextPage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared id when this list goes away.
		userId = "";
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			// Positions at or past the item count are the "More..." row, which loads the next page
			// instead, unless a page is still loading.
			if (position < pagingState.items.size()) {
				Intent intent = new Intent(this, OfferDetailActivity.class);
				// OfferItem must be Serializable for this cast; if it is not, the exception is
				// caught and logged below.
				intent.putExtra("offer", (Serializable)pagingState.items.get(position));
				intent.putExtra("parent", type);
				this.startActivity(intent);
			} else if (loadingView.getVisibility() != View.VISIBLE) {
				loadNextPage();
			}
		} catch (Exception e) {
			TaskQueue.logError("internal error of processing clicking, %s", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an entry identical to Boolean.TRUE triggers a reload; the autoboxed true values put
		// elsewhere are that same object. A fresh AdSection drops all pages before the first page
		// is requested again.
		if(PPYOffers.callbacks.get(type) == Boolean.TRUE){
			pagingState = new AdSection();
			adapter.notifyDataSetChanged();
			loadNextPage();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dialogs tracked by DialogHelper are closed whenever this list stops.
		DialogHelper.dismissAll();
	}
}
