/*
 * Defines the callback pads use to report direction presses and releases.
 */
package com.zenletia.fakegpslocation.ui.joystick

class JoystickController {
    interface JoystickListener {
        fun onButtonPress(key: Int, value: Float, distance: Float)
        fun onButtonUnPress(key: Int, value: Float, distance: Float)
    }
}
