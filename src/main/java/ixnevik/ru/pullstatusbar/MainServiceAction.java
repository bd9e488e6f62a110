/*
 * Adapts the service to SwipeAction so that each swipe calls StatusBarController.expand with the
 * service.
 */
package ixnevik.ru.pullstatusbar;

public class MainServiceAction implements SwipeAction {
    final MainService service;

    public MainServiceAction(MainService service) {
        this.service = service;
    }

    @Override
    public void performAction() {
        StatusBarController.expand(service);
    }
}
