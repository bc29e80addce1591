/*
 * A ViewAnimator whose two children come from view_send_comment_button; the child index is the
 * state, and setCurrentState(STATE_DONE) schedules a return to STATE_SEND on the view's own
 * message queue. A click anywhere on the view goes to the listener.
 */
package dotis.ir.IGT.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import dotis.ir.IGT.R;

/**
 * Send button of the comments screen. It shows "send", or "done" for a short while after a
 * comment was posted.
 */
public class SendCommentButton extends ViewAnimator implements View.OnClickListener {
    /**
     * These values are used directly as child indexes, so the layout's first child must be the
     * send view and the second the done view.
     */
    public static final int STATE_SEND = 0;
    public static final int STATE_DONE = 1;

    private static final long RESET_STATE_DELAY_MILLIS = 2000;

    private OnSendClickListener onSendClickListener;

    /**
     * One fixed instance, so removeCallbacks can find and drop the pending post.
     */
    private final Runnable revertStateRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentState(STATE_SEND);
        }
    };

    public SendCommentButton(Context context) {
        super(context);
        init();
    }

    public SendCommentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_send_comment_button, this, true);
        setInAnimation(getContext(), android.R.anim.fade_in);
        setOutAnimation(getContext(), android.R.anim.fade_out);
        setOnClickListener(this);
    }

    /**
     * STATE_SEND or STATE_DONE. The done state goes back to send after a short delay.
     */
    public void setCurrentState(int state) {
        // Cancelling first means a second STATE_DONE restarts the 2000 ms wait, instead of an
        // earlier post reverting too soon.
        removeCallbacks(revertStateRunnable);
        // Any value other than STATE_DONE shows the send child.
        setDisplayedChild(state == STATE_DONE ? STATE_DONE : STATE_SEND);
        if (state == STATE_DONE) {
            postDelayed(revertStateRunnable, RESET_STATE_DELAY_MILLIS);
        }
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending revert so it does not run on a detached view.
        removeCallbacks(revertStateRunnable);
        super.onDetachedFromWindow();
    }

    public interface OnSendClickListener {
        void onSendClickListener(View v);
    }
}
