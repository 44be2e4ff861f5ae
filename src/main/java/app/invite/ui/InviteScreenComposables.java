package app.invite.ui;

import composition.ComposableLambdas;

import kotlin.jvm.functions.Function2;

public final class InviteScreenComposables {
   public static final InviteScreenComposables INSTANCE = new InviteScreenComposables();
   public static Function2 contentLambda;

   public final Function2 getContentLambda() {
      return contentLambda;
   }

   static {
      contentLambda = ComposableLambdas.create(761961475, false, InviteScreenLambda.INSTANCE);
   }
}
