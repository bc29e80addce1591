package dotis.ir.IGT.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes web links in a TextView clickable. The auto-link mask and the movement method stay on the
 * view, so text set later is linked too.
 */
public class LinkUtils {

    public interface OnClickListener {
        void onClicked();

        void onLinkClicked(String link);
    }

    public static void autoLink(TextView textView, OnClickListener listener) {
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(new LinkClickMovementMethod(listener));
    }

    /**
     * Sends a tap on a URL span to onLinkClicked and any other tap to onClicked.
     */
    private static class LinkClickMovementMethod extends LinkMovementMethod {

        private final OnClickListener listener;

        LinkClickMovementMethod(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            URLSpan[] links = new URLSpan[0];
            if (widget.getLayout() != null) {
                int line = widget.getLayout().getLineForVertical(y);
                int offset = widget.getLayout().getOffsetForHorizontal(line, x);
                links = buffer.getSpans(offset, offset, URLSpan.class);
            }
            if (links.length > 0) {
                if (listener != null) {
                    listener.onLinkClicked(links[0].getURL());
                }
            } else if (listener != null) {
                listener.onClicked();
            }
            return true;
        }
    }
}
