/*
 * Detects an on-screen navigation bar and keeps a content view sized to the visible window area.
 * initActivity attaches an instance to the view through a global-layout listener. On each layout
 * pass the instance measures from the view's top on screen to the bottom of the visible frame, and
 * writes that height into the view's layout params when it has changed.
 */
package com.dorridex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 虚拟导航栏适配：让界面内容保持在导航栏上方。
 */
public class NavigationBarUtil {
    private View observedView;
    private int usableHeight;

    //是否有虚拟导航栏
    public static boolean hasNavigationBar(Context context) {
        try {
            Resources res = context.getResources();
            // The platform's own boolean resource decides when it exists; a lookup by name that
            // finds nothing returns 0, which falls through to the key check.
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                return res.getBoolean(id);
            }
        } catch (Exception e) {
        }
        // 没有菜单键和返回键的实体按键，则认为有虚拟导航栏
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    //布局变化时把内容高度调整为可见区域高度
    public static void initActivity(View content) {
        if (content != null) {
            // The caller keeps no reference; the listener registered in the constructor holds the
            // instance for as long as the view tree keeps the listener.
            new NavigationBarUtil(content);
        }
    }

    private NavigationBarUtil(View content) {
        observedView = content;
        observedView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resetViewHeight();
                    }
                });
    }

    private void resetViewHeight() {
        int heightNow = computeUsableHeight();
        ViewGroup.LayoutParams params = observedView.getLayoutParams();
        // Only a positive height that differs from the last one is written; this stops the
        // requestLayout it triggers from looping, because the next pass measures the same height
        // and does nothing.
        if (heightNow > 0 && heightNow != usableHeight && params != null) {
            params.height = heightNow;
            observedView.requestLayout();
            usableHeight = heightNow;
        }
    }

    //可见区域底部到内容顶部的高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        observedView.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        observedView.getLocationOnScreen(location);
        // For example, a visible frame bottom of 1800 px and a view top of 72 px on screen give
        // 1728 px.
        return r.bottom - location[1];
    }
}
