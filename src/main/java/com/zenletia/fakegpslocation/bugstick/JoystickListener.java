package com.zenletia.fakegpslocation.bugstick;

/**
 * Joystick calls onDown, onDrag on each move, then onUp on release or cancel.
 */
public interface JoystickListener {
    void onDown();

    /**
     * degrees from the centre, 0 = right and 90 = up (-180..180); offset from 0 (centre) to 1 (edge).
     */
    void onDrag(float degrees, float offset);

    void onUp();
}
