package com.zenletia.fakegpslocation.bugstick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A pad whose only child is the stick: the stick follows the finger inside the pad and goes back
 * to the centre on release.
 */
public class Joystick extends FrameLayout {
    /**
     * May stay null; every callback checks it first.
     */
    private JoystickListener listener;

    public Joystick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setJoystickListener(JoystickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The stick is a button; its touches move the stick instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View stick = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onDown();
                // fall through: the stick goes to the finger at once
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // The stick's centre may travel half the shorter side less half the stick, at
                // least 1 so the divisions below never divide by zero. Example: a 200x160 pad with
                // a 60-wide stick gives (160 - 60) / 2 = 50.
                float radius = Math.max(1f, (Math.min(getWidth(), getHeight()) - (stick == null ? 0 : stick.getWidth())) / 2f);
                float distance = (float) Math.hypot(dx, dy);
                float offset = Math.min(1f, distance / radius);
                // Past the radius the stick is held on the circle: 100 px right with radius 50
                // gives scale 0.5, a 50 px shift.
                float scale = distance > radius ? radius / distance : 1f;
                if (stick != null) {
                    stick.setTranslationX(dx * scale);
                    stick.setTranslationY(dy * scale);
                }
                // dy is negated because screen y grows downward, so up gives 90 degrees.
                if (listener != null) listener.onDrag((float) Math.toDegrees(Math.atan2(-dy, dx)), offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stick != null) {
                    stick.setTranslationX(0);
                    stick.setTranslationY(0);
                }
                if (listener != null) listener.onUp();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
