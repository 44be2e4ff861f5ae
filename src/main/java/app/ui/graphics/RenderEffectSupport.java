/*
 * Singleton whose support check reports true on every call, without any runtime test.
 */
package app.ui.graphics;

public final class RenderEffectSupport {
  public static final RenderEffectSupport INSTANCE = new RenderEffectSupport();
  private RenderEffectSupport() {};

  public final boolean isRenderEffectSupported() {
    return true;
  }
}
