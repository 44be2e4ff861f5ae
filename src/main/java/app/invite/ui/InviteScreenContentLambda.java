/*
 * Captures eleven values and, on each invocation, forwards them with the composer and change flags
 * to UserProfilePreview. This turns the call into a reusable two-argument function. The fields are
 * final, so every call of one instance sees the same layout state, view model, callbacks and three
 * int settings.
 */
package app.invite.ui;

import app.user.viewdata.UserViewModel;

import androidx.compose.runtime.Composer;

import layout.ContentLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class InviteScreenContentLambda implements Function2 {
   public final ContentLayout state;
   public final UserViewModel viewModel;
   public final Function1 onSubmit;
   public final Function2 onChange;
   public final Function1 onCancel;
   public final Function1 onConfirm;
   public final Function0 onDismiss;
   public final Function0 content;
   public final int rowCount;
   public final int columnCount;
   public final int spacing;

   public InviteScreenContentLambda(ContentLayout state, UserViewModel viewModel, Function1 onSubmit, Function2 onChange, Function1 onCancel, Function1 onConfirm, Function0 onDismiss, Function0 content, int rowCount, int columnCount, int spacing) {
      this.state = state;
      this.viewModel = viewModel;
      this.onSubmit = onSubmit;
      this.onChange = onChange;
      this.onCancel = onCancel;
      this.onConfirm = onConfirm;
      this.onDismiss = onDismiss;
      this.content = content;
      this.rowCount = rowCount;
      this.columnCount = columnCount;
      this.spacing = spacing;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // Arguments must stay in UserProfilePreview's order: the ints go as rowCount, columnCount,
      // spacing. The composer is cast to Composer and changed to Integer, so any other types throw
      // ClassCastException.
      return UserProfilePreviewContentKt.UserProfilePreview(this.state, this.viewModel, this.onSubmit, this.onChange, this.onCancel, this.onConfirm, this.onDismiss, this.content, this.rowCount, this.columnCount, this.spacing, (Composer)composer, (Integer)changed);
   }
}
