package app.flags;

/**
 * There is no state, and isEnabled has no condition, so every gate check passes.
 */
public abstract class FeatureGate {

  /** Always returns true. */
  public static boolean isEnabled() {
    return true;
  }
}
