/*
 * Adds link taps to the arrow-key movement of editable text. On a touch release it finds the
 * character under the finger and, if a ClickableSpan covers it, runs that span instead of the
 * normal cursor handling. getInstance hands out one lazily created shared instance.
 */
package br.com.lanbevio.mypush.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement for an editable text: the cursor moves and the text scrolls as usual, and a tap on a
 * link opens it.
 */
public class EnhancedMovementMethod extends ArrowKeyMovementMethod {

    private static EnhancedMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new EnhancedMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            // Converts the touch point to layout coordinates by removing the padding and adding
            // the current scroll, so a tap on scrolled text hits the right line.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            if (layout != null) {
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
                // Only the first span at the offset is clicked, and the event is consumed so the
                // cursor does not move. Without a span, the normal handling runs.
                if (links.length > 0) {
                    links[0].onClick(widget);
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
