/*
 * Turns each touch-down and touch-up pair into one swipe report. The down point is stored, and on
 * release the move counts as horizontal past 100 pixels across, otherwise as vertical past 100
 * pixels. It returns true only when it reports a swipe.
 */
package app.swipe;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * The listener gets the swipe direction: 1 left, 2 right, 3 down, 4 up.
 */
public class SwipeListener implements View.OnTouchListener {

  public SwipeCallback listener;

  public SwipeListener(Activity activity, SwipeCallback listener) {
    super();
    this.listener = listener;
  }

    public interface SwipeCallback {
        void onSwipe(int direction);
    }

    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public float upX;

    public float upY;

    public float downX;

    public float downY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // Every action other than ACTION_DOWN and ACTION_UP returns false.
      switch (event.getAction()) {
        default:
          return false;
        // Falling through makes the up point equal the down point, so both deltas are 0 and the
        // method returns false.
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          // falls through
        case MotionEvent.ACTION_UP:
      }
      upX = event.getX();
      upY = event.getY();
      float deltaX = downX - upX;
      float deltaY = downY - upY;
      // For example, down at (300, 500) and up at (120, 530) gives a deltaX of 180, reported as
      // LEFT. Because it returns first, the deltaY of -30 is never checked.
      if (Math.abs(deltaX) > 100.0F) {
        if (deltaX < 0.0F) {
          if (listener != null)
            listener.onSwipe(RIGHT);
          return true;
        }
        if (deltaX > 0.0F) {
          if (listener != null)
            listener.onSwipe(LEFT);
          return true;
        }
      }
      if (Math.abs(deltaY) > 100.0F) {
        if (deltaY < 0.0F) {
          if (listener != null)
            listener.onSwipe(3);
          return true;
        }
        if (deltaY > 0.0F) {
          if (listener != null)
            listener.onSwipe(4);
          return true;
        }
      }
      return false;
    }
}
