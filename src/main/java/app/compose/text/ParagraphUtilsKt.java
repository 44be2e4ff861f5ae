/*
 * Static text helpers: createParagraph builds a CollectionWatcher from its arguments, isRtl
 * inspects a style's paragraph style, and resolveTextDirection turns a direction value into an int
 * from 0 to 3.
 */
package app.compose.text;

import P0.A_2;
import P0.P_2;
import P0.y_2;

import java.util.List;
import java.util.Locale;

public abstract class ParagraphUtilsKt {
  public static final P0.s_2 createParagraph(String text, P_2 style, List spanStyles, List placeholders, c1.e_2 density, U0.k_2.b_2 fontFamilyResolver) {
    return new CollectionWatcher(text, style, spanStyles, placeholders, fontFamilyResolver, density);
  }

  public static final boolean isRtl(P_2 $this$isRtl) {
    return hasRtlSpan($this$isRtl);
  }

  private static final boolean hasRtlSpan(P_2 style) {
    A_2 paragraphStyle = style.y();
    y_2 platformStyle;
    // A null paragraph style or a null platform style leaves wrapped null.
    P0.g_2 wrapped = (paragraphStyle == null || (platformStyle = paragraphStyle.a()) == null) ? null : P0.g_2.d(platformStyle.b());
    int expected = P0.g_2.b.c();
    // True unless the wrapped value equals P0.g_2.b.c(), so a style without one counts as true.
    return !(wrapped != null ? P0.g_2.g(wrapped.j(), expected) : false);
  }

  public static final int resolveTextDirection(int textDirection, W0.h_2 localeList) {
    a1.l_2.a_2 directions = a1.l_2.b;
    // The four explicit directions map, in check order, to 2, 3, 0 and 1.
    if (a1.l_2.j(textDirection, directions.b())) {
      return 2;
    }
    if (a1.l_2.j(textDirection, directions.c())) {
      return 3;
    }
    if (a1.l_2.j(textDirection, directions.d())) {
      return 0;
    }
    if (a1.l_2.j(textDirection, directions.e())) {
      return 1;
    }
    // Only directions.a() and directions.f() reach the locale check; any other value throws.
    if (!a1.l_2.j(textDirection, directions.a()) && !a1.l_2.j(textDirection, directions.f())) {
      throw new IllegalStateException("Invalid TextDirection.".toString());
    }
    Locale baseLocale;
    // Uses the list's first locale, or the JVM default when the list or that entry's locale is
    // null.
    if (localeList == null || (baseLocale = localeList.f(0).a()) == null) {
      baseLocale = Locale.getDefault();
    }
    int directionDeterminationResult = androidx.core.text.q_2.a(baseLocale);
    // A result of 1 gives 3; any other result gives 2.
    return directionDeterminationResult == 1 ? 3 : 2;
  }
}
