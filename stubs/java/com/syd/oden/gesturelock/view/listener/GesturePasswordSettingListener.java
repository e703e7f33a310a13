// Stand-in for the gesture-lock library's setting callbacks, used while no password is saved.
package com.syd.oden.gesturelock.view.listener;

public interface GesturePasswordSettingListener {
    /** First pattern drawn, with its number of points; return true to keep it and ask for the repeat. */
    boolean onFirstInputComplete(int len);

    /** The repeat matched the first pattern; it is still in mChooseString. */
    void onSuccess();

    /** The repeat differed from the first pattern. */
    void onFail();
}
