package app.imagepipeline;

import coil.request.ImageRequest;
import coil.size.Size;

import kotlin.coroutines.Continuation;

/**
 * Intercepts an image request.
 */
public interface ImageInterceptor {

  /**
   * Taking a Continuation and returning Object means Kotlin callers see this as a suspend
   * function.
   */
  Object intercept(Chain chain, Continuation continuation);

  /** Gives access to the intercepted request and its size. */
  public interface Chain {

    Size getSize();

    ImageRequest getRequest();
  }
}
