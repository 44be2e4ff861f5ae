/*
 * Caches Android spans in three WeakHashMaps keyed by annotation, so repeated lookups with an
 * equal key return the same span while the key stays reachable. Each getter builds and stores a
 * span on a miss.
 */
package app.compose.text;

import P0.T_2;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

import java.util.WeakHashMap;

public final class UrlSpanCache {
  /**
   * The keys are weak, so an entry drops out once its key is garbage collected; lookups use
   * equals, so equal annotations share one span.
   */
  private final WeakHashMap urlSpans = new WeakHashMap();
  private final WeakHashMap linkSpans = new WeakHashMap();
  private final WeakHashMap clickableSpans = new WeakHashMap();

  public final ClickableSpan getClickableSpan(P0.d_2.c_2 link) {
    WeakHashMap weakHashMap = this.clickableSpans;
    Object obj = weakHashMap.get(link);
    if (obj == null) {
      // Casts link.e() to P0.h_2 and wraps it, so the click is forwarded to that link's listener.
      ClickableSpan clickableSpan = new LinkClickableSpan((P0.h_2) link.e());
      weakHashMap.put(link, clickableSpan);
      obj = clickableSpan;
    }
    return (ClickableSpan) obj;
  }

  public final URLSpan getLinkSpan(P0.d_2.c_2 link) {
    WeakHashMap weakHashMap = this.linkSpans;
    Object obj = weakHashMap.get(link);
    if (obj == null) {
      // Casts link.e() to P0.h_2.b_2 and uses its c() as the span's URL.
      URLSpan span = new URLSpan(((P0.h_2.b_2) link.e()).c());
      weakHashMap.put(link, span);
      obj = span;
    }
    return (URLSpan) obj;
  }

  public final URLSpan getUrlSpan(T_2 urlAnnotation) {
    WeakHashMap weakHashMap = this.urlSpans;
    Object obj = weakHashMap.get(urlAnnotation);
    if (obj == null) {
      URLSpan span = new URLSpan(urlAnnotation.a());
      weakHashMap.put(urlAnnotation, span);
      obj = span;
    }
    return (URLSpan) obj;
  }
}
