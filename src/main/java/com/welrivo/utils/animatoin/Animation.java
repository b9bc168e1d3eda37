package com.welrivo.utils.animatoin;

import com.welrivo.UI.widget.imageview.zoom.GestureImageView;

/**
 * Objects implementing this interface can be activated by the {@link Animator}.
 */
public interface Animation {
	/**
	 * Animates one frame of the animation.
	 * 
	 * @param view
	 *            The {@link GestureImageView} that is currently animated.
	 * @param deltaTime
	 *            The time in milliseconds since the last update.
	 * @return true if the animation is to be continued, false if it should be
	 *         terminated.
	 */
	public boolean update(GestureImageView view, long deltaTime);
}
