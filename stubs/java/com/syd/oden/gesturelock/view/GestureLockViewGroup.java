// Stand-in for the gesture-lock library's view: a 3 x 3 grid of points drawn in the view's size.
// A touch path records the points it passes, as digits 1-9 (row by row from the top left), into
// mChooseString. On release it either checks the path against the saved password (GestureEventListener)
// or, with no password saved, runs the two-step setting (GesturePasswordSettingListener).
// The password is kept in memory only; the app stores it itself.
package com.syd.oden.gesturelock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.syd.oden.gesturelock.view.listener.GestureEventListener;
import com.syd.oden.gesturelock.view.listener.GesturePasswordSettingListener;

import java.util.ArrayList;
import java.util.List;

public class GestureLockViewGroup extends RelativeLayout {
    private static final int COUNT = 3;

    private static final int COLOR_NORMAL = Color.rgb(0x9e, 0x9e, 0x9e);
    private static final int COLOR_ON = Color.rgb(0x21, 0x96, 0xf3);
    private static final int COLOR_ERROR = Color.rgb(0xf4, 0x43, 0x36);

    /** Digits of the points chosen by the current or last path. */
    public String mChooseString = "";

    private String password;
    private String firstInput;
    private GesturePasswordSettingListener settingListener;
    private GestureEventListener eventListener;

    // Drawn state: chosen point indexes (0-8), finger position, and whether to show the error colour.
    private final List<Integer> chosen = new ArrayList<>();
    private boolean touching;
    private float fingerX;
    private float fingerY;
    private boolean error;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Sets the password to check paths against; null or empty means none is saved. */
    public void savePassword(String password) {
        this.password = password == null || password.isEmpty() ? null : password;
        firstInput = null;
    }

    /** Forgets the saved password and any first input of a setting run. */
    public void removePassword() {
        password = null;
        firstInput = null;
    }

    public void setGesturePasswordSettingListener(GesturePasswordSettingListener listener) {
        settingListener = listener;
    }

    public void setGestureEventListener(GestureEventListener listener) {
        eventListener = listener;
    }

    /** Clears the drawn path and mChooseString. */
    public void resetView() {
        chosen.clear();
        mChooseString = "";
        touching = false;
        error = false;
        invalidate();
    }

    // Grid geometry: a square of side min(width, height) inside the padding, centred.
    private float cellSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(w, h)) / (float) COUNT;
    }

    private float centerX(int index) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float cell = cellSize();
        return getPaddingLeft() + (w - cell * COUNT) / 2f + cell * (index % COUNT + 0.5f);
    }

    private float centerY(int index) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = cellSize();
        return getPaddingTop() + (h - cell * COUNT) / 2f + cell * (index / COUNT + 0.5f);
    }

    private float radius() {
        return cellSize() / 3f;
    }

    /** Adds the point under (x, y), if any and not chosen yet. */
    private void hitTest(float x, float y) {
        float r = radius();
        if (r <= 0) {
            return;
        }
        for (int i = 0; i < COUNT * COUNT; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r && !chosen.contains(i)) {
                chosen.add(i);
                mChooseString = mChooseString + (i + 1);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                resetView();
                touching = true;
                fingerX = event.getX();
                fingerY = event.getY();
                hitTest(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    fingerX = event.getX();
                    fingerY = event.getY();
                    hitTest(fingerX, fingerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touching) {
                    fingerX = event.getX();
                    fingerY = event.getY();
                    hitTest(fingerX, fingerY);
                    touching = false;
                    invalidate();
                    finishPath();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetView();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Reports a finished path; the colour is set before each callback, which may reset the view. */
    private void finishPath() {
        if (chosen.isEmpty()) {
            return;
        }
        String path = mChooseString;
        if (password != null) {
            boolean matched = path.equals(password);
            error = !matched;
            invalidate();
            if (eventListener != null) {
                eventListener.onGestureEvent(matched);
            }
        } else if (settingListener != null) {
            if (firstInput == null) {
                // A rejected first input (e.g. too short) is dropped; the next path is a first input again.
                boolean keep = settingListener.onFirstInputComplete(path.length());
                if (keep) {
                    firstInput = path;
                }
                if (!chosen.isEmpty()) {
                    error = !keep;
                    invalidate();
                }
            } else if (path.equals(firstInput)) {
                error = false;
                firstInput = null;
                settingListener.onSuccess();
            } else {
                // The first input stays, so the next path is another try at repeating it.
                error = true;
                invalidate();
                settingListener.onFail();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        if (r <= 0) {
            return;
        }
        int activeColor = error ? COLOR_ERROR : COLOR_ON;

        // Lines between chosen points, then on to the finger while touching.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6f);
        paint.setColor(activeColor);
        for (int i = 1; i < chosen.size(); i++) {
            int a = chosen.get(i - 1);
            int b = chosen.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (touching && !chosen.isEmpty()) {
            int last = chosen.get(chosen.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }

        // Points: a ring and a centre dot, in the active colour when chosen.
        for (int i = 0; i < COUNT * COUNT; i++) {
            paint.setColor(chosen.contains(i) ? activeColor : COLOR_NORMAL);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 12f);
            canvas.drawCircle(centerX(i), centerY(i), r, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX(i), centerY(i), r / 3f, paint);
        }
    }
}
