/*
 * Asks for a player name, optionally prefilled from a "defaultName" extra, and returns it to the
 * caller under "PlayerName" with RESULT_OK. The back key is consumed on both press and release, so
 * the screen closes only through the button once a non-empty name has been typed.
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
import android.widget.EditText;

public class EnterNamePage extends Activity 
{
    public String szName = "";
    public Intent resultIntent;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.enter_name);
                
        Bundle extras = getIntent().getExtras();
        // Without extras, the field keeps the text its layout gives it.
        if(extras !=null)
        {
        	EditText edit = (EditText) findViewById(R.id.EditText_EnterName);

        	edit.setText(extras.getString("defaultName"));
        }
        
        Button button = (Button) findViewById(R.id.Button_EnterName);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	EditText edit = (EditText) findViewById(R.id.EditText_EnterName);
            	
            	szName = edit.getText().toString();
            	
            	// A name longer than 16 characters is cut to its first 16.
            	if (szName.length() > 16)
            		szName = szName.substring(0, 16);
            	
            	// An empty field does nothing: no result is set and the activity stays open.
            	if (szName.length() >= 1)
            	{
            		resultIntent = new Intent();
                	resultIntent.putExtra("PlayerName", szName);
                	
                	setResult(RESULT_OK, resultIntent);
                	finish();
            	}
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPause()
    {
          super.onPause();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
      // back key is swallowed so a name has to be entered
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
          // Returning true marks the key as handled, so the default back handling never finishes
          // the activity.
          return true;
      }
      else
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) 
    {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
          return true;
      }
      else
        return super.onKeyUp(keyCode, msg);
    }
}
