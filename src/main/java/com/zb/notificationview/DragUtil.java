/*
 * Lets a view added directly through WindowManager be dragged by touch. On a press, the listener
 * records the window offset and the raw finger position. On each move, it sets the offset to the
 * start plus the finger delta and applies it with updateViewLayout. The view's layout params must
 * be WindowManager.LayoutParams, because they are cast.
 */
package com.zb.notificationview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class DragUtil {
    private static final String TAG = "DragUtil";
    
    public static void drag(View v) {
        drag(v, 0);
    }

    /**
     * delay is in milliseconds after the press; moves that arrive sooner are ignored, and 0 allows
     * dragging at once.
     */
    public static void drag(View v, long delay) {
        v.setOnTouchListener(new TouchListener(delay));
    }

    private static class TouchListener implements View.OnTouchListener {
        private float initialTouchX;
        private float initialTouchY;
        private float downX;
        private float downY;
        private long downTime;

        private long delay;

        private WindowManager mWindowManager;
        private WindowManager.LayoutParams mWindowLayoutParams;

        private TouchListener() {
        }

        private TouchListener(long delay) {
            this.delay = delay;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Fetched once on the first touch and kept. The params object is the one the view
            // holds, so it is changed in place.
            if (mWindowLayoutParams == null) {
                mWindowLayoutParams = (WindowManager.LayoutParams) v.getLayoutParams();
                mWindowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialTouchX = mWindowLayoutParams.x;
                    initialTouchY = mWindowLayoutParams.y;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    long interval = System.currentTimeMillis() - downTime;
                    if (interval >= delay) {
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Both axes must have changed: a move that is exactly vertical or exactly
                        // horizontal (dx or dy equal to 0) leaves the window where it is.
                        if (dx != 0 && dy != 0) {
                            // With the window at x=0 and a press at rawX 100, a move to rawX 130
                            // gives x = 0 + 30 = 30.
                            mWindowLayoutParams.x = (int) (initialTouchX + dx);
                            mWindowLayoutParams.y = (int) (initialTouchY + dy);
                            mWindowManager.updateViewLayout(v, mWindowLayoutParams);
                        }
                    }
                    break;
            }
            // Not consuming the event lets the view's own touch handling run after this listener.
            return false;
        }
    }
}
