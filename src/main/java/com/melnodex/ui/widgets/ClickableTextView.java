/*
 * Makes ClickableSpans in a TextView clickable without the view swallowing other touches.
 * SpanLinkMovementMethod, installed as the movement method, hit-tests each down and up against the
 * text layout and flags a hit on the ClickableTextView. The view clears that flag before each
 * event. While consumeLinkClick is true, it reports an event handled only when a span was hit, so
 * touches elsewhere fall through to parent views.
 */
package com.melnodex.ui.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableTextView extends TextView {
    /**
     * When false, onTouchEvent returns TextView's own result instead.
     */
    boolean consumeLinkClick = true;
    boolean spanClicked;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        spanClicked = false;
        boolean result = super.onTouchEvent(event);
        return consumeLinkClick ? spanClicked : result;
    }

    public static class SpanLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created lazily and shared by every widget that uses it.
         */
        static SpanLinkMovementMethod instance;

        public static SpanLinkMovementMethod getInstance() {
                if (instance == null)
                    instance = new SpanLinkMovementMethod();
                return instance;
        }


        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();
            boolean result;
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch to layout coordinates: a tap at x=100 with 16 px total left
                // padding and no scroll lands at x=84.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0) {
                    // Down highlights the span's text range; up fires the first span's onClick.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    if (widget instanceof ClickableTextView){
                        ((ClickableTextView)widget).spanClicked = true;
                    }
                    result = true;
                } else {
                    // Off any span: clear the highlight and let Touch handle scrolling, but report
                    // the event unhandled.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    result = false;
                }
            } else {
                // Moves, cancels and other actions go to Touch only.
                result =  Touch.onTouchEvent(widget, buffer, event);
            }
            return result;
        }
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }
}
