/*
 * Listens on a view for both attach-state and global-layout callbacks from the moment it is built,
 * through one of the two static factories. On the first layout pass it removes both listeners and
 * posts the action, optionally delayed, but only if the view is still attached. A detach before
 * that removes the listeners, so the action is dropped.
 */
package com.allator.probuild.app.util;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a task once the view has been laid out, unless the view is detached first.
 */
public class DeferredLayoutRunner implements View.OnAttachStateChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

	private final Runnable action;
	private final long delayMs;
	private final View view;

	private DeferredLayoutRunner(View view, Runnable action, long delayMs) {
		this.view = view;

		view.addOnAttachStateChangeListener(this);
		view.getViewTreeObserver()
				.addOnGlobalLayoutListener(this);

		this.action = action;
		this.delayMs = delayMs;

	}

	@Override
	public void onViewAttachedToWindow(View v) {
		//NA
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		removeListeners();
	}

	private void removeListeners() {
		view.removeOnAttachStateChangeListener(this);
		view.getViewTreeObserver()
				.removeOnGlobalLayoutListener(this);
	}

	public static DeferredLayoutRunner attach(View view, Runnable action) {
		return new DeferredLayoutRunner(view, action, 0);
	}

	public static DeferredLayoutRunner attachWithDelay(View view, Runnable action, long delayMs) {
		return new DeferredLayoutRunner(view, action, delayMs);
	}

	@Override
	public void onGlobalLayout() {
		// Global layout fires on every pass; removing the listeners first makes the action run at
		// most once.
		removeListeners();
		if (this.view.isAttachedToWindow()) {
			// A delay of zero or less posts without any delay.
			if (this.delayMs > 0) {
				this.view.postDelayed(this.action, this.delayMs);
			}
			else {
				this.view.post(this.action);
			}
		}
	}
}
