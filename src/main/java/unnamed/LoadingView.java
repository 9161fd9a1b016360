/*
 * Loading indicator laid out as a row: a small spinner followed by a centered "Loading..." label.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class LoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView label;

    public LoadingView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        label = new TextView(context, null, android.R.attr.textAppearanceMedium);
        label.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        label.setText("Loading...");
        label.setGravity(Gravity.CENTER);
        
        // Sizes are raw pixels, so the spinner is 28 by 28 pixels with a 5 pixel margin on each
        // side whatever the screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(28, 28);
        params.setMargins(5, 5, 5, 5);
        addView(progressBar, params);
        // The label wraps its width but fills the row height, and its center gravity keeps the
        // text vertically in line with the spinner.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        params.rightMargin = 5;
        addView(label, params);
    }
}
