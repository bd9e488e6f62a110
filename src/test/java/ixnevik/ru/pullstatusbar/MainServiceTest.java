/*
 * Runs MainService under Robolectric and checks the overlay strips it keeps and the status bar
 * calls that swipes cause. The stored "swipepad" preference picks the strip at creation, and later
 * "swipepad_<side>" extras replace it. strips reads the views held by the shadow window manager.
 * recordStatusBar installs a proxy status bar service and swipe feeds synthetic touches to a
 * strip, so a gesture can be traced to a recorded call.
 */
package ixnevik.ru.pullstatusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.android.internal.statusbar.IStatusBarService;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Names of the methods the proxy status bar service received, in order.
     */
    private final List<String> statusBarCalls = new ArrayList<>();

    private List<View> strips() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View strip(int gravity) {
        // Exactly one strip must exist, and its layout gravity tells which side it is on.
        assertEquals(1, strips().size());
        assertEquals(gravity, ((WindowManager.LayoutParams) strips().get(0).getLayoutParams()).gravity);
        return strips().get(0);
    }

    private ServiceController<MainService> startWithSide(String side) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("swipepad", side).commit();
        // create alone runs onCreate, which is where the stored side is read and the strip is
        // added.
        return Robolectric.buildService(MainService.class).create();
    }

    private void send(MainService service, String extra) {
        service.onStartCommand(new Intent(app, MainService.class).putExtra("extra", extra), 0, 1);
    }

    /** Registers a status bar service that records each call, or throws when told to fail. */
    private void recordStatusBar(boolean fail) {
        // Registered under "statusbar" so that the service StatusBarController looks up forwards
        // to this proxy, as the recorded name expandNotificationsPanel shows.
        ShadowServiceManager.addBinderService("statusbar", IStatusBarService.class, (IStatusBarService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IStatusBarService.class}, (proxy, method, args) -> {
                    if (fail)
                        throw new IllegalStateException("refused");
                    statusBarCalls.add(method.getName());
                    return null;
                }));
    }

    /** A 100 ms swipe from (5, 500) by dx, dy. */
    private void swipe(View strip, float dx, float dy) {
        // Six events 20 ms apart, from 0 to 100 ms, moving evenly: with dx 200 the x positions are
        // 5, 45, 85, 125, 165 and 205.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, action, 5 + dx * i / 5, 500 + dy * i / 5, 0));
        }
    }

    @Test
    public void padFollowsSideExtras() {
        ServiceController<MainService> controller = startWithSide("bottom");
        MainService service = controller.get();
        View bottom = strip(Gravity.BOTTOM);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, bottom.getLayoutParams().width);

        // A null intent, an intent with no extra, a null extra and "swipepad_none" all leave the
        // current strip in place.
        service.onStartCommand(null, 0, 1);
        service.onStartCommand(new Intent(app, MainService.class), 0, 2);
        send(service, null);
        send(service, "swipepad_none");
        assertSame(bottom, strip(Gravity.BOTTOM));

        send(service, "swipepad_right");
        // A new side builds a new view in place of the old one, so there is still only one strip.
        assertNotSame(bottom, strip(Gravity.RIGHT));
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, strips().get(0).getLayoutParams().height);

        controller.destroy();
        // Destroying the service removes its strip.
        assertEquals(0, strips().size());

        startWithSide("none");
        // A stored "none" adds no strip at creation.
        assertEquals(0, strips().size());
    }

    @Test
    public void swipeExpandsNotificationPanel() {
        recordStatusBar(false);
        MainService service = startWithSide("left").get();
        swipe(strip(Gravity.LEFT), 200, 10);
        assertEquals(List.of("expandNotificationsPanel"), statusBarCalls);
        // A 50 px horizontal swipe is expected not to count.
        swipe(strip(Gravity.LEFT), 50, 0);
        assertEquals(1, statusBarCalls.size());

        // the vertical axis, on a bottom pad
        send(service, "swipepad_bottom");
        // On a bottom pad, a 200 px upward swipe counts.
        swipe(strip(Gravity.BOTTOM), 0, -200);
        assertEquals(2, statusBarCalls.size());
    }

    @Test
    public void failedExpandIsLoggedNotThrown() {
        recordStatusBar(true);
        startWithSide("left");
        swipe(strip(Gravity.LEFT), 200, 0);
        // The proxy's exception reaches the log under the controller's tag instead of failing the
        // test.
        assertNotNull(ShadowLog.getLogsForTag("StatusBarController").get(0).throwable);
    }
}
