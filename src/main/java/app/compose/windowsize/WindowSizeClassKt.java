/*
 * A composable helper that computes a WindowSize for an Activity. It reads the current density
 * from the composition and uses that density's O method to convert a size obtained for the
 * activity through z2.l_2 and X1_2. The packed long result then goes to
 * WindowSize.Companion.fromSize$default.
 */
package app.compose.windowsize;

import android.app.Activity;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.o0_2;

import c1.e_2;

import r0.X1_2;

import z2.l_2;

public abstract class WindowSizeClassKt {
  public static final WindowSize calculateWindowSizeClass(Activity activity, Composer $composer, int $changed) {
    // Tracing runs only while a trace is in progress; it is paired with the traceEventEnd check
    // below.
    if (ComposerKt.isTraceInProgress()) {
      ComposerKt.traceEventStart(866044206, $changed, -1, "androidx.compose.material3.windowsizeclass.calculateWindowSizeClass (AndroidWindowSizeClass.android.kt:36)");
    }
    // Value unused; read so the composition tracks this local.
    $composer.consume(AndroidCompositionLocals_androidKt.f());
    e_2 density = (e_2) $composer.consume(o0_2.e());
    long size = density.O(X1_2.e(l_2.a_5.a().b(activity).a()).o());
    // A mask of 6 (binary 110), with null arguments, makes the second and third parameters take
    // their default values.
    WindowSize windowSizeClass = WindowSize.Companion.fromSize$default(WindowSize.Companion, size, null, null, 6, null);
    if (ComposerKt.isTraceInProgress()) {
      ComposerKt.traceEventEnd();
    }
    return windowSizeClass;
  }
}
