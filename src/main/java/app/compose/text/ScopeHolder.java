/*
 * Exposes one static L_2 value, built by f0_2.c() at class load and shared by every caller.
 */
package app.compose.text;

import hb.L_2;
import hb.f0_2;

public abstract class ScopeHolder {
  private static final L_2 scope = f0_2.c();

  public static final L_2 getScope() {
    return scope;
  }
}
