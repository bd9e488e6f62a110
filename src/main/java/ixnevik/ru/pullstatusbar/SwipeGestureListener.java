/*
 * Turns flings on the owning SwipePad into calls to its onSwipe. A fling counts on its dominant
 * axis only if it travels more than 100 and its velocity on that axis exceeds 100; direction does
 * not matter. For example, dx 150, dy 40 and vx 300 fire, but dx 80 does not.
 */
package ixnevik.ru.pullstatusbar;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipePad owner;

    SwipeGestureListener(SwipePad owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector reports a fling only if onDown returns true.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                if (diffX > 0) {
                    owner.onSwipe();
                } else {
                    owner.onSwipe();
                }
                // Only a horizontal swipe returns true; a vertical one still calls onSwipe but
                // falls through to false.
                return true;
            }
        } else {
            if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                if (diffY > 0) {
                    owner.onSwipe();
                } else {
                    owner.onSwipe();
                }
            }
        }
        return false;
    }
}
