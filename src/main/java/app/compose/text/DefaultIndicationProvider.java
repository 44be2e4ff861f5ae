/*
 * A singleton IndicationProvider that forwards every getIndicationState call to a private static
 * DefaultIndicationState delegate, created once at class load.
 */
package app.compose.text;

import androidx.compose.runtime.State;

public final class DefaultIndicationProvider implements IndicationProvider {
  public static final int defaultSize = 8;
  public static final DefaultIndicationProvider INSTANCE = new DefaultIndicationProvider();
  private static IndicationProvider delegate = new DefaultIndicationState();

  private DefaultIndicationProvider() {
  }

  @Override
  public State getIndicationState() {
    return delegate.getIndicationState();
  }
}
