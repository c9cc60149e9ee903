/*
 * Acts as its own gesture listener: the constructor builds a GestureDetector that calls onFling on
 * this object. The activity must pass every touch event to onTouchEvent, or nothing is detected.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds an activity's touch events to a GestureDetector and reports each horizontal fling at
 * least the minimum distance long: 3 when it goes left, 4 when it goes right.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	private GestureDetector detector;
	private SimpleGestureListener listener;
	/**
	 * Zero until setSwipeMinDistance is called, and at zero every fling is reported, even one with
	 * no horizontal travel.
	 */
	private int swipeMinDistance;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.detector = new GestureDetector(context, this);
		this.listener = listener;
	}

	public void setSwipeMinDistance(int distance) {
		swipeMinDistance = distance;
	}

	public void onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only x is measured. With a minimum of 50, a fling from 200 to 150 gives -50, which
		// passes and is reported as 3, while 200 to 160 gives -40 and is ignored.
		float distance = e2.getX() - e1.getX();
		if (Math.abs(distance) < swipeMinDistance) {
			return false;
		}
		listener.onSwipe(distance < 0 ? 3 : 4);
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);
	}
}
