/*
 * Routes touches on a SwipePad's view into that pad's gestureDetector, where
 * SwipeGestureListener-style fling recognition can run.
 */
package ixnevik.ru.pullstatusbar;

import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {
    final SwipePad owner;

    SwipeTouchListener(SwipePad owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feed the gesture detector without consuming the event
        owner.gestureDetector.onTouchEvent(event);
        return false;
    }
}
