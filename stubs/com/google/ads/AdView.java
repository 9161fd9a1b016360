// Stand-in for the ad SDK's com.google.ads.AdView (an ad service, not rebuilt): inflatable from
// XML, it shows a plain placeholder box with "Ad" and the request's keywords, and tells its
// listener that an ad arrived. It fetches nothing. See README, "Stand-ins".
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener listener;
    private String text = "Ad";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing and always reports success, unlike the SDK, which can call
     * onFailedToReceiveAd.
     */
    public void loadAd(AdRequest request) {
        text = "Ad" + (request.getKeywords().isEmpty() ? "" : ": " + String.join(", ", request.getKeywords()));
        post(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onReceiveAd(AdView.this);
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(32, 32, 96));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() / 2f);
        canvas.drawText(text, 8, getHeight() * 2 / 3f, paint);
    }
}
