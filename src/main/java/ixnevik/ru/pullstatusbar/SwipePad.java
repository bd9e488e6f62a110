/*
 * Puts a thin bare View along the left, right or bottom screen edge as an overlay window, and runs
 * the action whenever onSwipe is called. The constructor does all the setup and gives this pad to
 * a SwipeTouchListener on the view and a SwipeGestureListener in the detector. stop removes the
 * window again.
 */
package ixnevik.ru.pullstatusbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A thin overlay strip on one screen edge; a swipe on it runs the given action.
 */
public class SwipePad {
    final GestureDetector gestureDetector;
    private final SwipeAction action;
    private final WindowManager windowManager;
    private View view;

    public SwipePad(Context context, SwipeAction action, int x, int y, String side) {
        this.action = action;
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 16 dp in pixels, truncated: at density 2.625 this is 42.
        int thickness = (int) (16 * context.getResources().getDisplayMetrics().density);
        // Both axes start full-screen and the side narrows one, so a left or right strip spans the
        // full height and a bottom strip the full width.
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        int gravity;
        switch (side) {
            case "left": {
                width = thickness;
                gravity = Gravity.LEFT;
            } break;
            case "right": {
                width = thickness;
                gravity = Gravity.RIGHT;
            } break;
            case "bottom": {
                height = thickness;
                gravity = Gravity.BOTTOM;
            } break;
            default:
                // Any other side, such as "none", switches the pad off.
                return;
        }
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlay windows, so
        // TYPE_PHONE is used only on older versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        view = new View(context);
        view.setOnTouchListener(new SwipeTouchListener(this));
        windowManager.addView(view, params);
    }

    void onSwipe() {
        action.performAction();
    }

    public void stop() {
        // A second call, or a call on a pad that was switched off, does nothing because view is
        // null.
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }
}
