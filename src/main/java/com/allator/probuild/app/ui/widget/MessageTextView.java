/*
 * Text view that makes ClickableSpans tappable on its own. It turns the touch point into a
 * character offset and, on release, calls onClick on the first span found at that offset.
 */
package com.allator.probuild.app.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class MessageTextView extends AppCompatTextView {
    public MessageTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final CharSequence text = getText();
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            final int action = event.getAction();
            // ACTION_DOWN over a span is consumed as well, so that the matching ACTION_UP is
            // delivered to this view.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The touch point is converted to layout coordinates by removing padding and
                // adding the scroll offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at the offset returns the spans that cover that character.
                final ClickableSpan[] clickableSpans = spanned.getSpans(off, off, ClickableSpan.class);
                if (clickableSpans.length > 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        clickableSpans[0].onClick(this);
                    }
                    return true;
                }
            }
        }
        // Touches that miss every span, and text with no spans, fall through to normal handling.
        return super.onTouchEvent(event);
    }
}
