/*
 * Composable body that draws one icon from the primary icon set, with a null content description
 * and the plain Modifier. The untyped invoke unboxes the change flags and delegates to the typed
 * one, which either skips or draws.
 */
package app.invite.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

import iconsets.IconSets;
import icons.IconVectors;
import widgets.IconWidgets;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class InviteScreenLambda implements Function2 {
   public static final InviteScreenLambda INSTANCE = new InviteScreenLambda();

   InviteScreenLambda() {
   }

   public final void invoke(Composer composer, int changed) {
      // When the low two bits of changed equal 2 and the composer reports it may skip, the whole
      // group is skipped and nothing is drawn.
      if ((changed & 3) == 2 && composer.getSkipping()) {
         composer.skipToGroupEnd();
      } else {
         // Tracing is started and ended only while a trace is in progress, so both calls stay
         // paired.
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(761961475, changed, -1, "com.allator.probuild.app.users.ui.components.ComposableSingletons$UserInviteScreenKt.lambda-1.<anonymous> (UserInviteScreen.kt:92)");
         }

         Modifier.Companion modifier = Modifier.Companion;
         IconWidgets.icon(IconVectors.vectorOf(IconSets.PrimarySet.INSTANCE), (String)null, modifier, 0L, composer, 432, 8);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }

      }
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      // changed arrives boxed and is read through Number; Unit is returned because the typed
      // invoke has no result.
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return Unit.INSTANCE;
   }
}
