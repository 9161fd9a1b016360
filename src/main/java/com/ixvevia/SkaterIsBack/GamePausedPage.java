/*
 * Pause screen that loads a banner ad and offers three buttons. Each button finishes with an
 * Intent whose boolean "restart" extra tells the caller what to do: resume gives RESULT_OK with
 * false, menu gives RESULT_CANCELED with false, and restart gives RESULT_OK with true. Of the ad
 * callbacks, only onReceiveAd acts; it shows the ad view once an ad arrives.
 */
package com.ixvevia.SkaterIsBack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class GamePausedPage  extends Activity implements AdListener 
{
    private AdView mAd; // Look up the AdView as a resource and load a request.
    public Intent resultIntent;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.game_paused);
                
        // Look up the adView
        mAd = (AdView)findViewById(R.id.ad);
        // The activity is its own ad listener, so the callbacks below receive the outcome of the
        // load.
        mAd.setAdListener(this);

        // Initiate a generic request to load it with an ad
     	AdRequest adRequest = new AdRequest();
     	adRequest.addKeyword("android game");
    	mAd.loadAd(adRequest);
        
        Button button = (Button) findViewById(R.id.Button_GamePaused_Resume);

        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	resultIntent = new Intent();
            	resultIntent.putExtra("restart", false);

            	setResult(RESULT_OK, resultIntent);
            	finish();
            }
        });
        
        button = (Button) findViewById(R.id.Button_GamePaused_Menu);

        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	resultIntent = new Intent();
            	resultIntent.putExtra("restart", false);

            	// Menu differs from resume only in its result code, since both carry "restart" as
            	// false.
            	setResult(RESULT_CANCELED, resultIntent);
            	finish();
            }
        });
        
        button = (Button) findViewById(R.id.Button_GamePaused_Restart);

        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	resultIntent = new Intent();
            	resultIntent.putExtra("restart", true);

            	setResult(RESULT_OK, resultIntent);
            	finish();
            }
        });

        // Sets a default result before any button is pressed. If the activity ends another way,
        // such as through the back key, the caller gets RESULT_OK with an Intent that has no
        // "restart" extra.
        resultIntent = null;
    	resultIntent = new Intent();
    	setResult(RESULT_OK, resultIntent);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back is not intercepted, so it closes the activity with the default result set in
        // onCreate.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) 
    {
    	return super.onKeyUp(keyCode, msg);
    }

	@Override
	public void onDismissScreen(Ad ad) 
	{
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) 
	{
	}

	@Override
	public void onLeaveApplication(Ad ad) 
	{
	}

	@Override
	public void onPresentScreen(Ad ad) 
	{
	}

	@Override
	public void onReceiveAd(Ad ad) 
	{
		mAd.setVisibility(View.VISIBLE);
	}
}
