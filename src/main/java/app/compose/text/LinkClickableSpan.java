/*
 * A ClickableSpan bound to one link; a click passes the link to the listener the link returns, and
 * does nothing when that listener is null.
 */
package app.compose.text;

import android.text.style.ClickableSpan;
import android.view.View;

final class LinkClickableSpan extends ClickableSpan {
  private final P0.h_2 link;

  public LinkClickableSpan(P0.h_2 link) {
    this.link = link;
  }

  @Override
  public void onClick(View view) {
    P0.i_2 listener = this.link.a();
    if (listener != null) {
      listener.a(this.link);
    }
  }
}
