/*
 * Options screen with one sound checkbox. It reads the starting state from the "soundOn" extra and
 * keeps the activity result, always RESULT_OK carrying the current "soundOn", in step with the
 * box.
 */
package com.ixvevia.SkaterIsBack;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class OptionsPage extends Activity 
{
    public Intent resultIntent;
    public boolean soundOn = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.options);

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            soundOn = extras.getBoolean("soundOn");
        }

        // Setting the result at once means that leaving before any change, for example with back,
        // still returns the value that was received.
        UpdateActivityResult();
        
        CheckBox chk= (CheckBox) findViewById(R.id.CheckBox_Sound);
        CheckBox.OnCheckedChangeListener cl= new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean isChecked) 
            {
                if (box.isChecked())
                    soundOn = true;
                else
                    soundOn = false;
                
                UpdateActivityResult();
            }
        };
        // The listener is attached before setChecked, so if the incoming state differs from the
        // box's layout state, the callback runs and rewrites the same result.
        chk.setOnCheckedChangeListener(cl);
        
        chk.setChecked(soundOn);
        
    }
    
    public void UpdateActivityResult()
    {
        resultIntent = null;

        resultIntent = new Intent();
        resultIntent.putExtra("soundOn", soundOn);

        setResult(RESULT_OK, resultIntent);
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
    protected void onDestroy() 
    {
      super.onDestroy();
    }
}
