/*
 * Shows, hides and fades views, animates layout changes, and moves focus and the soft keyboard.
 * Each fade first cancels any running animation on the view and clears its listener, so an earlier
 * fade-out cannot set GONE on a view that a later fade-in is showing. hideKeyboardThenRun passes
 * its action to DeferredLayoutRunner, so the action runs after the layout pass that follows hiding
 * the keyboard.
 */
package com.allator.probuild.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public abstract class ViewUtils {

	/**
	 * All five transition types are enabled, each with a 300 ms duration.
	 */
	public static void enableLayoutTransitions (ViewGroup viewGroup) {
		LayoutTransition layoutTransition = new LayoutTransition();
		layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
		layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
		layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
		layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
		layoutTransition.setDuration(300L);
		viewGroup.setLayoutTransition(layoutTransition);
	}

	public static void crossFade(View showView, View hideView) {
		fadeIn(showView);
		fadeOut(hideView);
	}

	public static void fadeOut(final View view) {
		if (view != null) {
			// The listener is cleared before cancel, because cancelling would otherwise fire an
			// earlier fade's end callback.
			view.animate()
					.setListener(null)
					.cancel();
			// A view that is already GONE is not animated.
			if (view.getVisibility() != View.GONE) {
				//fade out
				view.animate()
						.alpha(0.0f)
						.setDuration(300L)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// GONE is set only after the fade ends, and alpha stays at 0.
								// fadeIn resets the alpha when it shows the view again.
								view.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	public static void hideKeyboardFromActivity(Activity activity) {
		if (activity != null) {
			final View focusView = activity.getCurrentFocus();
			hideKeyboard(focusView);
		}
	}

	public static void hideKeyboard(View view) {
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			}
		}
	}
	/**
	 * Auto-complete views force the keyboard open with toggleSoftInput; other views make an
	 * implicit showSoftInput request.
	 */
	private static void requestFocusAndShowKeyboard(View view, boolean isAutoComplete) {
		view.requestFocus();
		final InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (isAutoComplete) {
				imm.toggleSoftInput(
						InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			else {
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	public static void disableFocus(final ViewGroup viewGroup) {
		if (viewGroup != null) {
			viewGroup.setFocusable(false);
		}
	}

	public static void hideKeyboardThenRun(View view, Runnable action) {
		if (view != null) {
			hideKeyboard(view);
			// Asks for a layout pass so the runner's global-layout callback fires and the action
			// is posted.
			view.requestLayout();
			DeferredLayoutRunner.attach(view, action);
		}
	}


    public static void hideViews(View... views) {
        if (views != null) {
            for (View view : views) {
                view.setVisibility(View.GONE);
                // ImageViews also drop their bitmap when hidden.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(null);
                }
            }
        }
    }

    public static void showViews(View... views) {
        if (views != null) {
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void fadeIn(final View view) {
        if (view != null) {
            view.animate()
                    .setListener(null)
                    .cancel();
            // A hidden view is made visible at alpha 0 so it fades in from transparent. A view
            // that is visible but partly faded continues from its current alpha.
            if (view.getVisibility() != View.VISIBLE) {
                //fade in
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0.0f);
            }
            if (view.getAlpha() < 1.0f) {
                view.animate()
                        .alpha(1.0f)
                        .setDuration(300L);
            }
        }
    }

    /**
     * This still asks for the keyboard, through the implicit showSoftInput path.
     */
    public static void postRequestFocus(final View view) {
        postRequestFocusAndKeyboard(view, false);
    }

    public static void postRequestFocusAndKeyboard(final View view, final boolean isAutoCompleteView) {
        if (view != null) {
            // Posting defers the focus and keyboard request until the view's message queue reaches
            // it, not during the current call.
            view.post(() -> requestFocusAndShowKeyboard(view, isAutoCompleteView));
        }

    }
}
