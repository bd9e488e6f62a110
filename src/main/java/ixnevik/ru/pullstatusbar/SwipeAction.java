/*
 * Single-method callback that MainService passes to each SwipePad through MainServiceAction.
 */
package ixnevik.ru.pullstatusbar;

public interface SwipeAction {
    void performAction();
}
