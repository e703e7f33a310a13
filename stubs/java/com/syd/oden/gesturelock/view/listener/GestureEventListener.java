// Stand-in for the gesture-lock library's check callback, used while a password is saved.
package com.syd.oden.gesturelock.view.listener;

public interface GestureEventListener {
    void onGestureEvent(boolean matched);
}
