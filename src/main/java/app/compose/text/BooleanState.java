/*
 * Wraps a fixed boolean as a Compose State; getValue always returns that same value, boxed.
 */
package app.compose.text;

import androidx.compose.runtime.State;

final class BooleanState implements State {
  private final boolean value;

  public BooleanState(boolean value) {
    this.value = value;
  }

  @Override
  public Boolean getValue() {
    return Boolean.valueOf(this.value);
  }
}
