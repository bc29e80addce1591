/*
 * Turns fling gestures on a view into four direction callbacks. onTouch hands the view's touch
 * events to a GestureDetector. Its listener classifies each fling by its dominant axis and calls
 * onSwipeRight, onSwipeLeft, onSwipeTop or onSwipeBottom, which do nothing until a subclass
 * overrides them.
 */
package dotis.ir.IGT.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeController implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeController(Context context) {
        super();
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onSwipeTop() {}

    public void onSwipeBottom() {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result becomes the touch result, and because onDown returns true the view
        // keeps receiving the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling counts only if it moves more than 100 pixels along its main axis and moves
         * faster than 100 pixels per second on that axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent event) {
            // Claiming the down event lets the detector keep tracking the gesture, so onFling can
            // fire.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // For example, dx = 150, dy = -40 and velocityX = 300 give a right swipe. When
                // |dx| equals |dy|, the vertical branch is taken.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a positive diffY is a downward swipe.
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                        result = true;
                    }
                }
            } catch (Exception exception) {
                // Any exception is logged, and the fling is reported as unhandled.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
