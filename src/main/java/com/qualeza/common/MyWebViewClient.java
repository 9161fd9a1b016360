/*
 * Keeps link navigation inside the WebView and ties MenuActivity.imageLoad's frame animation to
 * page loading: the animation runs from page start and is stopped and hidden at page finish.
 */
package com.qualeza.common;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	  
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL makes the WebView handle each link itself rather
        // than passing it on.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    	if(MenuActivity.imageLoad != null)
    	{
	    	// The indicator's background must be an AnimationDrawable, or this cast fails.
	    	AnimationDrawable frameAnimation =
	    	        (AnimationDrawable) MenuActivity.imageLoad.getBackground();
	    	        frameAnimation.stop();
	    	    MenuActivity.imageLoad.setVisibility(View.INVISIBLE);
    	}
    }
    
    @Override
    public void onPageStarted(WebView view, String url,Bitmap favicon) {
    	
    	if(MenuActivity.imageLoad != null)
    	{
	    	AnimationDrawable frameAnimation =
    	        (AnimationDrawable) MenuActivity.imageLoad.getBackground();
    	        frameAnimation.start();
    	   	MenuActivity.imageLoad.setVisibility(View.VISIBLE);
    	}
    }
}
