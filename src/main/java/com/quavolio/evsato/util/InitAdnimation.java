/*
 * A frame animation that calls a listener once, when the last frame is first selected. Every frame
 * change passes through selectDrawable. The flag is never reset here, so a looping or restarted
 * animation notifies only the first time.
 */
package com.quavolio.evsato.util;

import android.graphics.drawable.AnimationDrawable;

//Anroid animation-list 종료 Listener
public class InitAdnimation extends AnimationDrawable {
	private IAnimationFinishListener animationFinishListener;
	private boolean finishNofified = false;

	public IAnimationFinishListener getAnimationFinishListener() {
		return animationFinishListener;
	}

	public void setAnimationFinishListener(
			IAnimationFinishListener animationFinishListener) {
		this.animationFinishListener = animationFinishListener;
	}

	@Override
	public boolean selectDrawable(int idx) {
		boolean retVal = super.selectDrawable(idx);

		// Index 0 is excluded, so a single-frame list, whose last index is also 0, never notifies.
		if (idx != 0) {
			if (idx == getNumberOfFrames() - 1) {
				// The flag is set even when no listener is attached, so a listener added after the
				// last frame is never called.
				if (!finishNofified) {
					finishNofified = true;
					if (animationFinishListener != null) {
						animationFinishListener.onAnimationFinished();
					}
				}
			}
		}

		return retVal;
	}

	public interface IAnimationFinishListener {
		void onAnimationFinished();
	}
}
