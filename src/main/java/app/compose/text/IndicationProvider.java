/*
 * A single-method contract for objects that hand out a Compose State on request.
 */
package app.compose.text;

import androidx.compose.runtime.State;

public interface IndicationProvider {
  State getIndicationState();
}
