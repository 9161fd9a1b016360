package com.qualeza.common;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView of the web form (FORM_TYPE 26).
 */
public class MyWebView extends WebView {

	/**
	 * There is only a Context constructor, so the view is created in code and not inflated from a
	 * layout.
	 */
	public MyWebView(Context context) {
		super(context);
	}
}
