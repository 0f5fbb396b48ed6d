/*
 * Turns drag angles from a joystick widget into BasePad's eight direction codes and forwards each
 * one to the pad listener. A release sends the stop code instead. Press and release also swap the
 * stick button's background between its pressed and idle drawables. The angle table treats 90° as
 * up and -90° as down, with sectors 45° wide.
 */
package com.zenletia.fakegpslocation.ui.joystick

import android.content.Context
import android.view.View
import android.widget.Button
import com.zenletia.fakegpslocation.R
import com.zenletia.fakegpslocation.bugstick.Joystick
import com.zenletia.fakegpslocation.bugstick.JoystickListener

class AnalogPad(context: Context, joystickListener: JoystickController.JoystickListener, container: View) :
    BasePad(context, joystickListener) {

    /**
     * Both views are looked up once from container at construction, so the container must hold
     * both ids.
     */
    private val joystick: Joystick = container.findViewById(R.id.joystick)
    private val btnStick: Button = container.findViewById(R.id.btn_stick)

    init {
        joystick.setJoystickListener(JoystickAnalogTouch())
    }

    private inner class JoystickAnalogTouch : JoystickListener {
        var lastButtonKey = 0
        override fun onDown() {
            btnStick.setBackgroundResource(R.drawable.stick_unpress)
        }

        override fun onDrag(degrees: Float, offset: Float) {

            // 0 means no direction matched
            var button = 0
            // Each sector spans 45° around its axis. For example, 30° falls in (22.5, 67.5) and
            // gives TOP_RIGHT, while -100° gives BOTTOM. Boundaries resolve by test order: exactly
            // 22.5° or -22.5° gives RIGHT, and exactly -157.5° gives LEFT.
            if (degrees >= 67.5f && degrees <= 112.5f) {
                button = BUTTON_TOP
            } else if (degrees > 22.5f && degrees < 67.5f) {
                //arriba derecha
                button = BUTTON_TOP_RIGHT
            } else if (degrees > 112.5f && degrees <= 157.5f) {
                //arriba izquierda
                button = BUTTON_TOP_LEFT
            } else if (degrees >= -112.5f && degrees <= -67.5f) {
                //abajo
                button = BUTTON_BOTTOM
            } else if (degrees < -22.5f && degrees > -67.5f) {
                //abajo derecha
                button = BUTTON_BOTTOM_RIGHT
            } else if (degrees < -112.5f && degrees > -157.5f) {
                //abajo izquierda
                button = BUTTON_BOTTOM_LEFT
            } else if (Math.abs(degrees) >= 0 && Math.abs(degrees) <= 22.5) {
                //derecha
                button = BUTTON_RIGHT
            } else if (Math.abs(degrees) >= 157.5f && Math.abs(degrees) <= 180) {
                //izquierda
                button = BUTTON_LEFT
            } else {
                // Reached only for angles outside -180..180 or NaN; the code then stays 0.
                println("NONE: $degrees, $offset")
            }

            // Every drag event is forwarded, even when the direction is unchanged, together with
            // the raw angle and offset.
            padListener.onButtonPress(writeFormat(button), degrees, offset)
            lastButtonKey = button
        }

        override fun onUp() {
            lastButtonKey = 0
            btnStick.setBackgroundResource(R.drawable.stick)
            // Release reports BUTTON_STOP through onButtonUnPress with zero angle and distance.
            padListener.onButtonUnPress(writeFormat(BUTTON_STOP), 0f, 0f)
        }
    }
}
