/*
 * Stand-in for the AdWhirl ad service, which is not rebuilt here: a plain bar that marks where an
 * ad would show. Only the members that the app calls.
 */
package com.adwhirl;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdWhirlLayout extends RelativeLayout {

	// the ad network whose ad shows; the stand-in has none
	public Object activeRation;

	public AdWhirlLayout(Activity context, String key) {
		super(context);
		TextView bar = new TextView(context);
		bar.setText("Ad");
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.BLACK);
		bar.setBackgroundColor(Color.rgb(255, 204, 0));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void rotateThreadedNow() {
	}
}
