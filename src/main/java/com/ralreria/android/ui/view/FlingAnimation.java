package com.ralreria.android.ui.view;

import com.ralreria.android.listener.FlingAnimationListener;

/**
 * An animation that makes a view "fling", decaying exponentially until a threshold speed is reached.
 */
public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	/**
	 * The default decay of 0.95 applies to each update call, not to each unit of time.
	 */
	private float factor = 0.95f;
	private float threshold = 10.0f;
	
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long deltaTime) {
		float deltaX = velocityX * (deltaTime / 1000f);
		float deltaY = velocityY * (deltaTime / 1000f);
		velocityX *= factor;
		velocityY *= factor;
		// The return value is used as the continue flag, and onComplete fires when it is false.
		boolean finished = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			if (!finished) {
				listener.onComplete();
			}
		}
		return finished;
	}

	/**
	 * Set the initial X velocity, in pixels per second.
	 * @param velocityX
	 */
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}
	
	/**
	 * Set the initial Y velocity, in pixels per second.
	 * @param velocityY
	 */
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}
	
	/**
	 * Set the factor by which velocity will be decayed on each update.
	 * @param factor
	 */
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}
