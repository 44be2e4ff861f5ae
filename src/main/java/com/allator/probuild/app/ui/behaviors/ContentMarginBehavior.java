/*
 * Coordinator behavior that lifts a child above a snackbar by setting the child's bottom margin to
 * the snackbar's visible height.
 */
package com.allator.probuild.app.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class ContentMarginBehavior extends CoordinatorLayout.Behavior {

   public ContentMarginBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
      return (dependency instanceof Snackbar.SnackbarLayout);
   }

   @Override
   public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
      ViewGroup.LayoutParams lp = child.getLayoutParams();

      // For example, a 100 px snackbar at translationY 0 gives a margin of 100, at 40 gives 60,
      // and at 100 or more gives 0. Children without margin params are left alone.
      if (lp instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;

         // keep the content above the visible part of the snackbar
         margin.bottomMargin = -(int) Math.min(0,
            dependency.getTranslationY() - dependency.getHeight());

         child.requestLayout();
      }

      // Returning true tells the coordinator that the child's layout changed.
      return true;
   }
}
