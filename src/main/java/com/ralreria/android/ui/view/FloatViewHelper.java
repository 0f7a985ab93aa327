/*
 * Builds and runs the bubble animations for a guide screen, then hands off to MainActivity. A
 * single shared helper keeps the Activity from the latest getInstance call, and every animating
 * method reads it for screen size, layout height or navigation. Each method checks
 * getAndroidOSVersion and builds the same effect either with the framework android.animation
 * classes (level 11 and up) or with the nineoldandroids classes. The closing sequence is start
 * moving bubbles into the centre, then progressAnima shrinking a second view after a delay, then
 * paowuxian flying that view off and opening MainActivity. The static isMove flag is raised
 * whenever an animation set starts and lowered only by inCome or paowuxian.
 */
package com.ralreria.android.ui.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.liqu.market.util.ApkUtil;
import android.liqucn.util.PreferenceManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.ralreria.android.ui.activity.GuideActivityNew;
import com.ralreria.android.ui.activity.MainActivity;

/**
 * Singleton that keeps its state in static fields, so all instance methods act on whichever
 * Activity was passed to getInstance most recently.
 */
@SuppressLint("NewApi")
public class FloatViewHelper {
	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static FloatViewHelper helper = null;
	/**
	 * Replaced on every getInstance call; start and paowuxian cast it to GuideActivityNew, so it
	 * must be that type before either runs.
	 */
	private static Activity activity;
	/**
	 * Set true when exit, inCome or start launches a set. Cleared only when inCome's last view
	 * finishes or when paowuxian ends or skips its animation, so after exit or start alone it
	 * stays true.
	 */
	public static boolean isMove = false;

	private FloatViewHelper() {

	}

	/**
	 * Stores the given Activity even when the instance already exists, so a later call with
	 * another Activity redirects every method of the shared instance.
	 */
	public static FloatViewHelper getInstance(Activity context) {
		activity = context;
		if (helper == null) {
			helper = new FloatViewHelper();
		}
		return helper;
	}


	/**
	 * 悬浮气泡移动(高版本)
	 */
	public ObjectAnimator bubbleFloatHigh(View view, int duration, int l, int rc) {
		// f is uniform in [0, 10), so each call draws a new swing amplitude.
		float f = (float) (Math.random() * 10);
		// m = sqrt(f) / 2 * l lies in [0, about 1.58 * l). For example f = 4 and l = 10 give m = 2
		// / 2 * 10 = 10.
		float m = (float) (Math.sqrt(f) / 2 * l);

		// Thirteen keyframes at fractions n/12. The first and last are both 0, so every property
		// returns to rest and a repeat starts without a jump.
		Keyframe kfX0 = Keyframe.ofFloat(0, 0);
		// l is an int, so -l / 2 and l / 2 use integer division. l = 5 gives -2 and 2, not -2.5
		// and 2.5.
		Keyframe kfX1 = Keyframe.ofFloat(1.0f / 12, -l / 2);
		Keyframe kfX2 = Keyframe.ofFloat(2.0f / 12, -m);
		Keyframe kfX3 = Keyframe.ofFloat(3.0f / 12, -l);
		Keyframe kfX4 = Keyframe.ofFloat(4.0f / 12, -m);
		Keyframe kfX5 = Keyframe.ofFloat(5.0f / 12, -l / 2);
		Keyframe kfX6 = Keyframe.ofFloat(6.0f / 12, 0);
		Keyframe kfX7 = Keyframe.ofFloat(7.0f / 12, l / 2);
		Keyframe kfX8 = Keyframe.ofFloat(8.0f / 12, m);
		Keyframe kfX9 = Keyframe.ofFloat(9.0f / 12, l);
		Keyframe kfX10 = Keyframe.ofFloat(10.0f / 12, m);
		Keyframe kfX11 = Keyframe.ofFloat(11.0f / 12, l / 2);
		Keyframe kfX12 = Keyframe.ofFloat(12.0f / 12, 0);

		// translationX swings left to -l at 3/12, back through 0 at 6/12, right to l at 9/12, and
		// home. With l = 10 and m = 10 the values are 0, -5, -10, -10, -10, -5, 0, 5, 10, 10, 10,
		// 5, 0.
		PropertyValuesHolder itemTransitionX = PropertyValuesHolder.ofKeyframe(
				"translationX", kfX0, kfX1, kfX2, kfX3, kfX4, kfX5, kfX6, kfX7,
				kfX8, kfX9, kfX10, kfX11, kfX12);

		// translationY goes down to 2 * l at the halfway mark and back up, with m bending the
		// path. With l = 10 and m = 10 it reads 0, 0, 5, 10, 15, 20, 20, 20, 15, 10, 5, 0, 0.
		Keyframe kfY0 = Keyframe.ofFloat(0, 0);
		Keyframe kfY1 = Keyframe.ofFloat(1.0f / 12, l - m);
		Keyframe kfY2 = Keyframe.ofFloat(2.0f / 12, l / 2);
		Keyframe kfY3 = Keyframe.ofFloat(3.0f / 12, l);
		// l * 3 / 2 is also integer arithmetic: l = 5 gives 7.
		Keyframe kfY4 = Keyframe.ofFloat(4.0f / 12, l * 3 / 2);
		Keyframe kfY5 = Keyframe.ofFloat(5.0f / 12, l + m);
		Keyframe kfY6 = Keyframe.ofFloat(6.0f / 12, l * 2);
		Keyframe kfY7 = Keyframe.ofFloat(7.0f / 12, l + m);
		Keyframe kfY8 = Keyframe.ofFloat(8.0f / 12, l * 3 / 2);
		Keyframe kfY9 = Keyframe.ofFloat(9.0f / 12, l);
		Keyframe kfY10 = Keyframe.ofFloat(10.0f / 12, l / 2);
		Keyframe kfY11 = Keyframe.ofFloat(11.0f / 12, l - m);
		Keyframe kfY12 = Keyframe.ofFloat(12.0f / 12, 0);

		PropertyValuesHolder PvhY0 = PropertyValuesHolder.ofKeyframe(
				"translationY", kfY0, kfY1, kfY2, kfY3, kfY4, kfY5, kfY6, kfY7,
				kfY8, kfY9, kfY10, kfY11, kfY12);

		// rotationX uses the translationX shape with the sign flipped, so the view tilts the
		// opposite way to its sideways drift. The values are degrees.
		Keyframe kf0 = Keyframe.ofFloat(0, 0);
		Keyframe kf1 = Keyframe.ofFloat(1.0f / 12, l / 2);
		Keyframe kf2 = Keyframe.ofFloat(2.0f / 12, m);
		Keyframe kf3 = Keyframe.ofFloat(3.0f / 12, l);
		Keyframe kf4 = Keyframe.ofFloat(4.0f / 12, m);
		Keyframe kf5 = Keyframe.ofFloat(5.0f / 12, l / 2);
		Keyframe kf6 = Keyframe.ofFloat(6.0f / 12, 0);
		Keyframe kf7 = Keyframe.ofFloat(7.0f / 12, -l / 2);
		Keyframe kf8 = Keyframe.ofFloat(8.0f / 12, -m);
		Keyframe kf9 = Keyframe.ofFloat(9.0f / 12, -l);
		Keyframe kf10 = Keyframe.ofFloat(10.0f / 12, -m);
		Keyframe kf11 = Keyframe.ofFloat(11.0f / 12, -l / 2);
		Keyframe kf12 = Keyframe.ofFloat(12.0f / 12, 0);

		PropertyValuesHolder PvhX0 = PropertyValuesHolder.ofKeyframe(
				"rotationX", kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7, kf8, kf9,
				kf10, kf11, kf12);

		// rotationY repeats the rotationX keyframes exactly, so both rotations peak together.
		Keyframe kf0y = Keyframe.ofFloat(0, 0);
		Keyframe kf1y = Keyframe.ofFloat(1.0f / 12, l / 2);
		Keyframe kf2y = Keyframe.ofFloat(2.0f / 12, m);
		Keyframe kf3y = Keyframe.ofFloat(3.0f / 12, l);
		Keyframe kf4y = Keyframe.ofFloat(4.0f / 12, m);
		Keyframe kf5y = Keyframe.ofFloat(5.0f / 12, l / 2);
		Keyframe kf6y = Keyframe.ofFloat(6.0f / 12, 0);
		Keyframe kf7y = Keyframe.ofFloat(7.0f / 12, -l / 2);
		Keyframe kf8y = Keyframe.ofFloat(8.0f / 12, -m);
		Keyframe kf9y = Keyframe.ofFloat(9.0f / 12, -l);
		Keyframe kf10y = Keyframe.ofFloat(10.0f / 12, -m);
		Keyframe kf11y = Keyframe.ofFloat(11.0f / 12, -l / 2);
		Keyframe kf12y = Keyframe.ofFloat(12.0f / 12, 0);

		PropertyValuesHolder PvhY1 = PropertyValuesHolder.ofKeyframe(
				"rotationY", kf0y, kf1y, kf2y, kf3y, kf4y, kf5y, kf6y, kf7y,
				kf8y, kf9y, kf10y, kf11y, kf12y);

		// Combines all four holders on one animator, so they share the duration and the timeline.
		// The animator is returned unstarted, and the caller must start it.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
				itemTransitionX, PvhY0, PvhX0, PvhY1).setDuration(duration);
		// rc is passed straight to setRepeatCount, so 0 plays once and a negative value such as
		// ValueAnimator.INFINITE repeats without end.
		animator.setRepeatCount(rc);
		// A linear interpolator keeps the keyframe spacing even, so each twelfth of the cycle
		// lasts duration / 12.
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}

	/**
	 * 悬浮气泡移动(低版本)
	 */
	public com.nineoldandroids.animation.ObjectAnimator bubbleFloatLow(
			View view, int duration, int l, int rc) {
		// Draws its own random f, so this variant and the framework one never share an amplitude,
		// even for the same l.
		float f = (float) (Math.random() * 10);
		float m = (float) (Math.sqrt(f) / 2 * l);

		com.nineoldandroids.animation.Keyframe kfX0 = com.nineoldandroids.animation.Keyframe
				.ofFloat(0, 0);
		com.nineoldandroids.animation.Keyframe kfX1 = com.nineoldandroids.animation.Keyframe
				.ofFloat(1.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kfX2 = com.nineoldandroids.animation.Keyframe
				.ofFloat(2.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kfX3 = com.nineoldandroids.animation.Keyframe
				.ofFloat(3.0f / 12, -l);
		com.nineoldandroids.animation.Keyframe kfX4 = com.nineoldandroids.animation.Keyframe
				.ofFloat(4.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kfX5 = com.nineoldandroids.animation.Keyframe
				.ofFloat(5.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kfX6 = com.nineoldandroids.animation.Keyframe
				.ofFloat(6.0f / 12, 0);
		com.nineoldandroids.animation.Keyframe kfX7 = com.nineoldandroids.animation.Keyframe
				.ofFloat(7.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kfX8 = com.nineoldandroids.animation.Keyframe
				.ofFloat(8.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kfX9 = com.nineoldandroids.animation.Keyframe
				.ofFloat(9.0f / 12, l);
		com.nineoldandroids.animation.Keyframe kfX10 = com.nineoldandroids.animation.Keyframe
				.ofFloat(10.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kfX11 = com.nineoldandroids.animation.Keyframe
				.ofFloat(11.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kfX12 = com.nineoldandroids.animation.Keyframe
				.ofFloat(12.0f / 12, 0);

		// Same keyframe values and property names as bubbleFloatHigh, built with the
		// nineoldandroids classes for API levels below 11.
		com.nineoldandroids.animation.PropertyValuesHolder itemTransitionX = com.nineoldandroids.animation.PropertyValuesHolder
				.ofKeyframe("translationX", kfX0, kfX1, kfX2, kfX3, kfX4, kfX5,
						kfX6, kfX7, kfX8, kfX9, kfX10, kfX11, kfX12);

		com.nineoldandroids.animation.Keyframe kfY0 = com.nineoldandroids.animation.Keyframe
				.ofFloat(0, 0);
		com.nineoldandroids.animation.Keyframe kfY1 = com.nineoldandroids.animation.Keyframe
				.ofFloat(1.0f / 12, l - m);
		com.nineoldandroids.animation.Keyframe kfY2 = com.nineoldandroids.animation.Keyframe
				.ofFloat(2.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kfY3 = com.nineoldandroids.animation.Keyframe
				.ofFloat(3.0f / 12, l);
		com.nineoldandroids.animation.Keyframe kfY4 = com.nineoldandroids.animation.Keyframe
				.ofFloat(4.0f / 12, l * 3 / 2);
		com.nineoldandroids.animation.Keyframe kfY5 = com.nineoldandroids.animation.Keyframe
				.ofFloat(5.0f / 12, l + m);
		com.nineoldandroids.animation.Keyframe kfY6 = com.nineoldandroids.animation.Keyframe
				.ofFloat(6.0f / 12, l * 2);
		com.nineoldandroids.animation.Keyframe kfY7 = com.nineoldandroids.animation.Keyframe
				.ofFloat(7.0f / 12, l + m);
		com.nineoldandroids.animation.Keyframe kfY8 = com.nineoldandroids.animation.Keyframe
				.ofFloat(8.0f / 12, l * 3 / 2);
		com.nineoldandroids.animation.Keyframe kfY9 = com.nineoldandroids.animation.Keyframe
				.ofFloat(9.0f / 12, l);
		com.nineoldandroids.animation.Keyframe kfY10 = com.nineoldandroids.animation.Keyframe
				.ofFloat(10.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kfY11 = com.nineoldandroids.animation.Keyframe
				.ofFloat(11.0f / 12, l - m);
		com.nineoldandroids.animation.Keyframe kfY12 = com.nineoldandroids.animation.Keyframe
				.ofFloat(12.0f / 12, 0);

		com.nineoldandroids.animation.PropertyValuesHolder PvhY0 = com.nineoldandroids.animation.PropertyValuesHolder
				.ofKeyframe("translationY", kfY0, kfY1, kfY2, kfY3, kfY4, kfY5,
						kfY6, kfY7, kfY8, kfY9, kfY10, kfY11, kfY12);

		com.nineoldandroids.animation.Keyframe kf0 = com.nineoldandroids.animation.Keyframe
				.ofFloat(0, 0);
		com.nineoldandroids.animation.Keyframe kf1 = com.nineoldandroids.animation.Keyframe
				.ofFloat(1.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kf2 = com.nineoldandroids.animation.Keyframe
				.ofFloat(2.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kf3 = com.nineoldandroids.animation.Keyframe
				.ofFloat(3.0f / 12, l);
		com.nineoldandroids.animation.Keyframe kf4 = com.nineoldandroids.animation.Keyframe
				.ofFloat(4.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kf5 = com.nineoldandroids.animation.Keyframe
				.ofFloat(5.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kf6 = com.nineoldandroids.animation.Keyframe
				.ofFloat(6.0f / 12, 0);
		com.nineoldandroids.animation.Keyframe kf7 = com.nineoldandroids.animation.Keyframe
				.ofFloat(7.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kf8 = com.nineoldandroids.animation.Keyframe
				.ofFloat(8.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kf9 = com.nineoldandroids.animation.Keyframe
				.ofFloat(9.0f / 12, -l);
		com.nineoldandroids.animation.Keyframe kf10 = com.nineoldandroids.animation.Keyframe
				.ofFloat(10.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kf11 = com.nineoldandroids.animation.Keyframe
				.ofFloat(11.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kf12 = com.nineoldandroids.animation.Keyframe
				.ofFloat(12.0f / 12, 0);

		com.nineoldandroids.animation.PropertyValuesHolder PvhX0 = com.nineoldandroids.animation.PropertyValuesHolder
				.ofKeyframe("rotationX", kf0, kf1, kf2, kf3, kf4, kf5, kf6,
						kf7, kf8, kf9, kf10, kf11, kf12);

		com.nineoldandroids.animation.Keyframe kf0y = com.nineoldandroids.animation.Keyframe
				.ofFloat(0, 0);
		com.nineoldandroids.animation.Keyframe kf1y = com.nineoldandroids.animation.Keyframe
				.ofFloat(1.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kf2y = com.nineoldandroids.animation.Keyframe
				.ofFloat(2.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kf3y = com.nineoldandroids.animation.Keyframe
				.ofFloat(3.0f / 12, l);
		com.nineoldandroids.animation.Keyframe kf4y = com.nineoldandroids.animation.Keyframe
				.ofFloat(4.0f / 12, m);
		com.nineoldandroids.animation.Keyframe kf5y = com.nineoldandroids.animation.Keyframe
				.ofFloat(5.0f / 12, l / 2);
		com.nineoldandroids.animation.Keyframe kf6y = com.nineoldandroids.animation.Keyframe
				.ofFloat(6.0f / 12, 0);
		com.nineoldandroids.animation.Keyframe kf7y = com.nineoldandroids.animation.Keyframe
				.ofFloat(7.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kf8y = com.nineoldandroids.animation.Keyframe
				.ofFloat(8.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kf9y = com.nineoldandroids.animation.Keyframe
				.ofFloat(9.0f / 12, -l);
		com.nineoldandroids.animation.Keyframe kf10y = com.nineoldandroids.animation.Keyframe
				.ofFloat(10.0f / 12, -m);
		com.nineoldandroids.animation.Keyframe kf11y = com.nineoldandroids.animation.Keyframe
				.ofFloat(11.0f / 12, -l / 2);
		com.nineoldandroids.animation.Keyframe kf12y = com.nineoldandroids.animation.Keyframe
				.ofFloat(12.0f / 12, 0);

		com.nineoldandroids.animation.PropertyValuesHolder PvhY1 = com.nineoldandroids.animation.PropertyValuesHolder
				.ofKeyframe("rotationY", kf0y, kf1y, kf2y, kf3y, kf4y, kf5y,
						kf6y, kf7y, kf8y, kf9y, kf10y, kf11y, kf12y);

		// Returned unstarted, like the framework version, with duration and repeat count applied
		// the same way.
		com.nineoldandroids.animation.ObjectAnimator animator = com.nineoldandroids.animation.ObjectAnimator
				.ofPropertyValuesHolder(view, itemTransitionX, PvhY0, PvhX0,
						PvhY1).setDuration(duration);
		animator.setRepeatCount(rc);
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}

	/**
	 * 悬浮气泡退出
	 */
	public void exit(final View[] view) {
		// Every view gets the same 500 ms for its slide and its fade.
		final int duration = 500;
		// Distance in pixels along each axis that a view travels while fading out.
		int moveLength = 500 ;
		
		// Display width and height in pixels. Their halves are the lines used to pick each view's
		// quadrant.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		int heigth =activity.getWindowManager().getDefaultDisplay().getHeight(); 
		
		for (int i = 0; i < view.length; i++) {
			view[i].setVisibility(View.VISIBLE);
			final int j=i;
			
			float x=0,y=0;
			
			int[] location = new int[2];
			// Screen coordinates of the view's top-left corner, shifted below to its centre.
			view[i].getLocationOnScreen(location);
			// Integer halves here as well. A 101-pixel-wide view adds 50.
			location[0] = (location[0] + view[i].getWidth() / 2);
			location[1] = (location[1] + view[i].getHeight() / 2);
			
			// Upper-right of screen centre: leave up and to the right. A centre exactly on a
			// midline matches this first branch before the later ones, because each branch tests
			// with >= or <=.
			if(location[0]>=width/2&&location[1]<=heigth/2){//第1象限
				x=moveLength;
				y=-moveLength;
				// Within 100 px of the vertical midline only the vertical move is kept. Otherwise,
				// within 100 px of the horizontal midline only the horizontal one is kept. On a
				// 1080 x 1920 screen, centre (600, 400) gives 600 - 540 = 60, so x = 0 and y =
				// -500.
				if(location[0]-width/2<=100){
					x=0;
					y=-moveLength;					
				}else if(heigth/2-location[1]<=100){
					x=moveLength;
					y=0;	
				}					
			}else if(location[0]>=width/2&&location[1]>=heigth/2){//第4象限
				x=moveLength;
				y=moveLength;
				if(location[0]-width/2<=100){
					x=0;
					y=moveLength;					
				}else if(location[1]-heigth/2<=100){
					x=moveLength;
					y=0;	
				}					
			}else if(location[0]<=width/2&&location[1]<=heigth/2){//第2象限
				x=-moveLength;
				y=-moveLength;
				if(width/2-location[0]<=100){
					x=0;
					y=-moveLength;					
				}else if(heigth/2-location[1]<=100){
					x=-moveLength;
					y=0;	
				}				
			}else if(location[0]<=width/2&&location[1]>=heigth/2){//第3象限
				x=-moveLength;
				y=moveLength;
				// Near the vertical midline this case writes the literal 500, which moveLength
				// does not control.
				if(width/2-location[0]<=100){
					x=0;
					y=500;					
				}else if(location[1]-heigth/2<=100){
					x=-moveLength;
					y=0;	
				}				
			}
			
			// The animation library is chosen per view inside the loop, but the answer is the same
			// for every view.
			if (getAndroidOSVersion() >= 11) {
				
				ObjectAnimator translationX = ObjectAnimator.ofFloat(view[i],
						"translationX", 0, x);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);
				ObjectAnimator alpha = ObjectAnimator.ofFloat(view[i],
						"alpha", 1, 0);
				alpha.setDuration(duration);
				alpha.setRepeatCount(0);
				ObjectAnimator translationY = ObjectAnimator.ofFloat(view[i],
						"translationY", 0, y);
				translationY
						.setDuration(duration);
				translationY
						.setRepeatCount(0);
				// Slide on both axes and fade from 1 to 0 together, each starting from translation
				// 0.
				AnimatorSet set = new AnimatorSet();
				set.playTogether(translationX,alpha,translationY);
				set.start();
				// exit raises isMove but never clears it.
				isMove=true;
				set.addListener(new AnimatorListener() {

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Hides the view once the fade ends. Its translation stays at the exit
						// offset, so later animations start from a shifted position.
						view[j].setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}

					@Override
					public void onAnimationStart(Animator arg0) {

					}
				});
				
			} else {
				
				com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "translationX", 0, x);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "alpha", 1, 0);
				alpha.setDuration(duration);
				alpha.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "translationY", 0, y);
				translationY
						.setDuration(duration);
				translationY
						.setRepeatCount(0);
				com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
				set.playTogether(translationX,alpha,translationY);
				set.start();
				isMove=true;
				set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(
							com.nineoldandroids.animation.Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(
							com.nineoldandroids.animation.Animator arg0) {
					}

					@Override
					public void onAnimationEnd(
							com.nineoldandroids.animation.Animator arg0) {
						view[j].setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationCancel(
							com.nineoldandroids.animation.Animator arg0) {
					}
				});
				

			}
		}
	}
	
	
	/**
	 * 悬浮气泡初始化
	 */
	public void inCome(final View[] view) {
		// Each view gets 700 ms to fly in from the centre.
		final int duration = 700;
		
		int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		int heigth =activity.getWindowManager().getDefaultDisplay().getHeight(); 
		
		for (int i = 0; i < view.length; i++) {
			view[i].setVisibility(View.VISIBLE);
			// Disabled until its own animation ends, so clicks during the fly-in are not handled.
			view[i].setEnabled(false);
			
			final int j=i;
			
			int[] location = new int[2];
			view[i].getLocationOnScreen(location);
			location[0] = (location[0] + view[i].getWidth() / 2);
			location[1] = (location[1] + view[i].getHeight() / 2);
			
			// Offset from the view's centre to the screen centre. Starting translation there makes
			// the view appear to grow out of the middle. For a centre at (200, 300) on a 1080 x
			// 1920 screen, x = 340 and y = 660.
			float x= width/2 - location[0] ;
			float y=(heigth/2- location[1] );
			
			// Both branches animate translation from the centre offset to 0, alpha from 0 to 1 and
			// scale from 0.1 to 1, all over the same duration.
			if (getAndroidOSVersion() >= 11) {
				
				ObjectAnimator translationX = ObjectAnimator.ofFloat(view[i],
						"translationX", x, 0);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);
				ObjectAnimator translationY = ObjectAnimator
						.ofFloat(view[i], "translationY",y,0);
				translationY.setDuration(duration);
				translationY.setRepeatCount(0);
				ObjectAnimator alpha = ObjectAnimator.ofFloat(view[i],
						"alpha", 0, 1);
				alpha.setDuration(duration);
				alpha.setRepeatCount(0);
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(view[i],
						"scaleX", 0.1f, 1);
				scaleX.setDuration(duration);
				scaleX.setRepeatCount(0);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(view[i],
						"scaleY", 0.1f, 1);
				scaleY.setDuration(duration);
				scaleY.setRepeatCount(0);		
			
				
				// All five animators play together, so the view arrives at full size and full
				// opacity at the same moment.
				AnimatorSet set = new AnimatorSet();
				set.playTogether(translationX,alpha,translationY,scaleX,scaleY);
				set.start();
				isMove=true;
				set.addListener(new android.animation.Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					// Re-enables this view. isMove is cleared only when the set for the last array
					// index ends, whatever state the other sets are in.
					@Override
					public void onAnimationEnd(Animator arg0) {
						view[j].setEnabled(true);
						// With an empty array the loop never runs, so isMove is neither raised nor
						// cleared.
						if(j==view.length-1){
							isMove=false;
						}
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				
			} else {
				
				com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "translationX",  x, 0);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "translationY", y, 0);
				translationY
						.setDuration(duration);
				translationY
						.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "alpha", 0, 1);
				alpha.setDuration(duration);
				alpha.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "scaleX", 0.1f, 1);
				scaleX.setDuration(duration);
				scaleX.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[i], "scaleY", 0.1f, 1);
				scaleY.setDuration(duration);
				scaleY.setRepeatCount(0);		
							
				
				com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
				set.playTogether(translationX,alpha,translationY,scaleX,scaleY);
				set.start();
				isMove=true;
				set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(
							com.nineoldandroids.animation.Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(
							com.nineoldandroids.animation.Animator arg0) {
					}

					@Override
					public void onAnimationEnd(
							com.nineoldandroids.animation.Animator arg0) {
						
						view[j].setEnabled(true);
						if(j==view.length-1){
							isMove=false;
						}
					}

					@Override
					public void onAnimationCancel(
							com.nineoldandroids.animation.Animator arg0) {
					}
				});
				
			}
		}

	}
	
	/**
	 * 进度条
	 */
	public void progressAnima(final View view) {
		
		// progressAnima scales over 500 ms, after a fixed 1000 ms wait.
		final int duration =500 ;
		
		if (getAndroidOSVersion() >= 11) {
			
			// The view shrinks from 1.2 to 0.3 over 500 ms.
			ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view,
					"scaleX", 1.2f, 0.3f);
			scaleXAnimator.setDuration(duration);
			scaleXAnimator.setRepeatCount(0);	
			ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view,
					"scaleY", 1.2f, 0.3f);
			scaleYAnimator
					.setDuration(duration);
			scaleYAnimator
					.setRepeatCount(0);		
			
			// The set is built now but started later from the posted Runnable, so the listener
			// added below is in place before it runs.
			final AnimatorSet set1 = new AnimatorSet();
			set1.playTogether(scaleXAnimator,scaleYAnimator);
											
			// The 1000 ms delay is measured from this call. Since start calls this right after
			// launching its 800 ms moves, the shrink begins after those moves have had time to
			// finish, without waiting on their callbacks.
			view.postDelayed(new Runnable() {
				public void run() {
				
				     set1.start();		
				     
				}
			}, 1000);			
			

			
			
			set1.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animator arg0) {	
				}
				
				@Override
				public void onAnimationEnd(Animator arg0) {
					// Once the shrink completes, the same view is handed to paowuxian for the
					// final flight and the switch to MainActivity.
					paowuxian(view);
				}
				
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		
	
							
		} else {				
			
			// Same 1.2 to 0.3 scale on both axes, built with nineoldandroids.
			com.nineoldandroids.animation.ObjectAnimator scaleXAnimator = com.nineoldandroids.animation.ObjectAnimator
					.ofFloat(view,"scaleX", 1.2f,0.3f);
			scaleXAnimator.setDuration(duration);
			scaleXAnimator.setRepeatCount(0);			
			com.nineoldandroids.animation.ObjectAnimator scaleYAnimator = com.nineoldandroids.animation.ObjectAnimator
					.ofFloat(view,"scaleY", 1.2f, 0.3f);
			scaleYAnimator.setDuration(duration);
			scaleYAnimator.setRepeatCount(0);						
			
			final com.nineoldandroids.animation.AnimatorSet set1 = new com.nineoldandroids.animation.AnimatorSet();
			set1.playTogether(scaleXAnimator,scaleYAnimator);
						
			view.postDelayed(new Runnable() {
				public void run() {
				
				     set1.start();
								
				}
			}, 1000);
			
			set1.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
				}
				
				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
								
				}
				
				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
				
					paowuxian(view);
					
				}
				
				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
				}
			});
			

			
		}
		
		
		
		
	}
	
	/**
	 * 通过动画效果控制气泡移动
	 */
	public void start(final View[] view,final View view2) {
		
		// Every bubble gets 800 ms to move to the centre and shrink.
		final int duration = 800;
		
		int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		int heigth =activity.getWindowManager().getDefaultDisplay().getHeight(); 
		// Height of the guide layout. Its difference from the display height, halved, is added to
		// y below. Throws ClassCastException if the stored activity is not a GuideActivityNew.
		int heigthLayout=((GuideActivityNew)activity).getLayout().getHeight();//布局高度
		if (getAndroidOSVersion() >= 11) {
			
			for (int i = 0; i < view.length; i++) {
				
				final int j=i;
				
				view[j].setVisibility(View.VISIBLE);
		
				int[] location = new int[2];			
				// Uses window coordinates, unlike exit and inCome, which use screen coordinates.
				// This is why the layout correction below is needed.
				view[j].getLocationInWindow(location);
				location[0] = (location[0] + view[j].getWidth() / 2);
				location[1] = (location[1] + view[j].getHeight() / 2);
				
				float x= width / 2 - location[0];
				// Translation that brings the view's centre to the screen centre, corrected by
				// half of (display height minus layout height). With 1080 x 1920, layout 1800 and
				// centre (300, 500), x = 240 and y = 960 - 500 + 60 = 520.
				float y=(heigth/ 2 - location[1]+(heigth-heigthLayout)/2);
				
				ObjectAnimator translationX = ObjectAnimator.ofFloat(view[j],
						"translationX", 0, x);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);				
				ObjectAnimator translationY = ObjectAnimator.ofFloat(view[j],
						"translationY", 0, y);
				translationY
						.setDuration(duration);
				translationY
						.setRepeatCount(0);		
				ObjectAnimator scaleX = ObjectAnimator.ofFloat(view[j],
						"scaleX", 1f, 0.1f);
				scaleX.setDuration(duration);
				scaleX.setRepeatCount(0);				
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(view[j],
						"scaleY", 1f, 0.1f);
				scaleY.setDuration(duration);
				scaleY.setRepeatCount(0);

				
				AnimatorSet set = new AnimatorSet();
				// Moves and shrinks from scale 1 to 0.1 together, with no fade. The view is hidden
				// only when the set ends.
				set.playTogether(translationX,translationY,scaleX,scaleY);
				set.start();
				isMove=true;
				set.addListener(new AnimatorListener() {					
					
					@Override
					public void onAnimationStart(Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {						
						// Hides the shrunken bubble at the centre. Its translation and 0.1 scale
						// stay applied afterwards.
						view[j].setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
				
				
			}
			
			// Called right after every bubble set has been launched, not from their end callbacks.
			// Timing relies on the 1000 ms delay inside progressAnima.
			progressAnima(view2);		
					
		}else {
			
			
			for (int i = 0; i < view.length; i++) {
				
				final int j = i;
				
				view[j].setVisibility(View.VISIBLE);
		
				int[] location = new int[2];			
				view[j].getLocationInWindow(location);
				location[0] = (location[0] + view[j].getWidth() / 2);
				location[1] = (location[1] + view[j].getHeight() / 2);
				
				float x= width / 2 - location[0];
				float y=(heigth/ 2 - location[1]+(heigth-heigthLayout)/2);	
				
				
				com.nineoldandroids.animation.ObjectAnimator translationX = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[j],"translationX", 0, x);
				translationX.setDuration(duration);
				translationX.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator translationY = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[j],"translationY", 0, y);
				translationY.setDuration(duration);
				translationY.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[j],"scaleX", 1f, 0.1f);
				scaleX.setDuration(duration);
				scaleX.setRepeatCount(0);
				com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator
						.ofFloat(view[j], "scaleY", 1f, 0.1f);
				scaleY.setDuration(duration);
				scaleY.setRepeatCount(0);
						
				
				
				com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
				set.playTogether(translationX,translationY,scaleX,scaleY);
				set.start();
				isMove=true;
				set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
					}
					
					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
					}
					
					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {						
						view[j].setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
					}
				});
				

								
			}	
			
			// Same hand-off for the nineoldandroids branch.
			progressAnima(view2);
		}
	}
	
	/**
	 * 抛物线，气泡移动方式
	 */
	public void paowuxian(final View view){
		
		// paowuxian's flight lasts 2000 ms, and its fraction is shaped by the decelerate
		// interpolator set below.
		final int duration = 2000;		
	
		int width = activity.getWindowManager().getDefaultDisplay().getWidth(); 
		int heigth =activity.getWindowManager().getDefaultDisplay().getHeight(); 
		// Same layout-height correction as in start, and the same requirement that the activity be
		// a GuideActivityNew.
		int heigthLayout=((GuideActivityNew)activity).getLayout().getHeight();//布局高度
		if (getAndroidOSVersion() >= 11) {

			// A ValueAnimator with a custom evaluator drives a point rather than a single number,
			// and the update listener moves the view to that point each frame.
			ValueAnimator valueAnimator =new ValueAnimator() ;
			valueAnimator.setDuration(duration);
			// A single object value is set, and the evaluator below never reads its start or end
			// arguments. The path comes only from the fraction.
			valueAnimator.setObjectValues(new PointF(0, 0));
			// Decelerate makes the fraction rise quickly at first and slowly near the end, so the
			// view starts fast and eases out.
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {

				@Override
				public PointF evaluate(float fraction, PointF startValue,
						PointF endValue) {
					PointF point = new PointF();
					// x = width / 2 + 500 * fraction squared, and y falls linearly by 900 *
					// fraction from the corrected centre. With width 1080, height 1920 and layout
					// 1800: fraction 0 gives (540, 900), 0.5 gives (665, 450), and 1 gives (1040,
					// 0).
					point.x = width / 2 + fraction*5 * 20*(fraction*5);
					// 抛物线
					point.y = heigth/ 2 -(heigth-heigthLayout)/2 - fraction * 9 * 100;
					return point;
				}
			});
			
			valueAnimator.start();			
					
			
			valueAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(final ValueAnimator animation) {
							// The evaluator builds a new point each frame, so clamping it here
							// changes nothing else.
							PointF point = (PointF) animation.getAnimatedValue();
							
							// Keeps the point's x at or inside the right screen edge.
							if(point.x>=width){
								point.x =width;
							}
							
							// Keeps the point's y from going above the top of the screen. On tall
							// layouts y can go below 0 before the fraction reaches 1, and then
							// stays at 0.
							if(point.y<=0){
								point.y =0;
							}
							
							// setX and setY place the view's top-left corner, so half the view's
							// size is subtracted to centre it on the point.
							view.setX(point.x  - view.getWidth()/2);
							view.setY(point.y  - view.getHeight()/2);
													
						}
					});

			// The listener finishes the activity at start and again at the end, after MainActivity
			// is launched.
			valueAnimator.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {	
					
					activity.finish();	
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Clears the shared flag before leaving, so a later guide run starts with
					// isMove false.
					isMove=false;
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
					// Saves the value returned by ApkUtil.getVersionCode under the key "guide" in
					// the app's preferences.
					PreferenceManager.getInstance(activity).putSharedInt("guide", ApkUtil.getVersionCode(activity));
					activity.finish();	
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});


		}else{					
			
			// Below level 11 the flight is skipped. The flag is cleared and MainActivity is opened
			// at once, with the same preference write.
			isMove=false;
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
			PreferenceManager.getInstance(activity).putSharedInt("guide", ApkUtil.getVersionCode(activity));
			activity.finish();					
	}
	}
	
	/**
	 * Returns the platform API level as an int. Every method compares it with 11 to choose between
	 * the framework animation classes and nineoldandroids.
	 */
	public static int getAndroidOSVersion() {
		int osVersion;
		try {
			// Build.VERSION.SDK is the API level as a String, so it must be parsed.
			osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			// A non-numeric value gives 0, which sends every caller to the nineoldandroids
			// branches.
			osVersion = 0;
		}

		return osVersion;
	}
}
