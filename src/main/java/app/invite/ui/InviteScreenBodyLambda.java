/*
 * Captures ten values at construction and, each time it is invoked with a composer and change
 * flags, passes all of them unchanged to UserProfilePreviewScreen. This makes the call a
 * two-argument function that can be handed around and re-run. Its fields are final, so every
 * invocation of one instance renders with the same state, callbacks and count.
 */
package app.invite.ui;

import app.invite.presenter.ActiveTimesheetBinder;
import app.user.viewdata.UserViewModel;

import androidx.compose.runtime.Composer;

import widgets.ScreenState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class InviteScreenBodyLambda implements Function2 {
   public final ScreenState state;
   public final UserViewModel viewModel;
   public final ActiveTimesheetBinder items;
   public final Function0 onSelect;
   public final Function1 onRemove;
   public final Function2 onChange;
   public final Function1 onBack;
   public final Function1 content;
   public final Function0 onAdd;
   public final int count;

   public InviteScreenBodyLambda(ScreenState state, UserViewModel viewModel, ActiveTimesheetBinder items, Function0 onSelect, Function1 onRemove, Function2 onChange, Function1 onBack, Function1 content, Function0 onAdd, int count) {
      this.state = state;
      this.viewModel = viewModel;
      this.items = items;
      this.onSelect = onSelect;
      this.onRemove = onRemove;
      this.onChange = onChange;
      this.onBack = onBack;
      this.content = content;
      this.onAdd = onAdd;
      this.count = count;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // The order of the arguments must match UserProfilePreviewScreen. The composer is cast to
      // Composer and changed to Integer, so other types throw ClassCastException. The screen's
      // result is returned as is.
      return UserProfilePreviewScreenKt.UserProfilePreviewScreen(this.state, this.viewModel, this.items, this.onSelect, this.onRemove, this.onChange, this.onBack, this.content, this.onAdd, this.count, (Composer)composer, (Integer)changed);
   }
}
