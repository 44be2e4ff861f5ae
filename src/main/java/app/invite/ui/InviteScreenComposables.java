/*
 * Holds one shared composable lambda that wraps InviteScreenLambda and exposes it through
 * getContentLambda.
 */
package app.invite.ui;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class InviteScreenComposables {
   public static final InviteScreenComposables INSTANCE = new InviteScreenComposables();
   public static Function2 contentLambda;

   public final Function2 getContentLambda() {
      return contentLambda;
   }

   static {
      // Built once when the class loads, with tracking off and the same key that
      // InviteScreenLambda passes to traceEventStart.
      contentLambda = ComposableLambdaKt.composableLambdaInstance(761961475, false, InviteScreenLambda.INSTANCE);
   }
}
