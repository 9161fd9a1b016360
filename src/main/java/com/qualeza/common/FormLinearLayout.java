/*
 * Lays out form views in a row or column and collects their results by passing one shared map to
 * each direct child that implements FormItem.
 */
package com.qualeza.common;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;

class FormLinearLayout extends LinearLayout implements FormItem {

	public FormLinearLayout(Context context) {
		super(context);
	}
	
	@Override
	public void setResultKey(String key) { }
	
	@Override
	public void setResult(HashMap<String, String> resultMap) {
		int childCount = getChildCount();
		
		for(int i = 0 ; i < childCount ; i++){
			// Children that are not FormItem are skipped, while a nested FormLinearLayout repeats
			// this walk over its own children.
			if(getChildAt(i) instanceof FormItem) {
				FormItem item = (FormItem)getChildAt(i);
				item.setResult(resultMap);
			}
		}
	}
}
