/*
 * Only events passed to onTouchEvent reach the wrapped GestureDetector, which calls back onFling.
 * Distance decides whether a fling becomes a swipe; velocity is not used.
 */
package com.pelmetra.YLIVwZEbBnptdNB.iatYosemit;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/** Turns a horizontal fling into onSwipe(SWIPE_LEFT) (right to left) or onSwipe(SWIPE_RIGHT) (left to right). */
public class iatSimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;
	private static final int SWIPE_MIN_DISTANCE = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public interface SimpleGestureListener
	{
		void onSwipe(int direction);
	}

	public iatSimpleGestureFilter(Activity context, SimpleGestureListener sgl)
	{
		detector = new GestureDetector(context, this);
		listener = sgl;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return(detector.onTouchEvent(event));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Without a first event there is no start point to measure from.
		if(e1 == null)
			return(false);
		float dx = e2.getX() - e1.getX();
		// A swipe needs at least 100 px across and more horizontal than vertical travel; going
		// from x 400 to 50 gives dx -350, a left swipe.
		if(Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY()))
			return(false);
		listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
		return(true);
	}
}
