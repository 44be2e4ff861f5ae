/*
 * Coordinator behavior for a scrolling view that keeps the parent class's app bar handling. It
 * also sets the view's bottom padding to the height of the document bar's bottom action bar, so
 * the content ends above that bar.
 */
package com.allator.probuild.app.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.allator.probuild.R;

public class BottomBarPaddingBehavior extends AppBarLayout.ScrollingViewBehavior {

   public BottomBarPaddingBehavior() {}

   public BottomBarPaddingBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public boolean layoutDependsOn(
      CoordinatorLayout parent,
      View child,
      View dependency) {
      return dependency.getId() == R.id.document_bar_fragment
             || super.layoutDependsOn(parent, child, dependency);
   }

   @Override
   public boolean onDependentViewChanged(
      CoordinatorLayout parent,
      View child,
      View dependency) {
      // Padding falls back to 0 when the bar is not VISIBLE or has no action bar, so a hidden bar
      // with a 56 px action bar still gives 0.
      if (dependency.getId() == R.id.document_bar_fragment) {
         View actionBar = dependency.findViewById(R.id.bottom_sheet_action_bar);
         int bottomPadding = 0;

         if (dependency.getVisibility() == View.VISIBLE) {
            if (actionBar != null) {
               bottomPadding = actionBar.getHeight();
            }
         }

         child.setPadding(child.getPaddingLeft(), child.getPaddingTop(),
            child.getPaddingRight(), bottomPadding);
      }
      return super.onDependentViewChanged(parent, child, dependency);
   }
}
