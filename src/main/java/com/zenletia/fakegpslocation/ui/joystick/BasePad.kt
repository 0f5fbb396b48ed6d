package com.zenletia.fakegpslocation.ui.joystick

import android.content.Context
import android.view.View

/**
 * Fields, so Java subclasses read them directly; container is the pad's view, when one is given.
 */
open class BasePad @JvmOverloads constructor(
    @JvmField var context: Context,
    @JvmField protected var padListener: JoystickController.JoystickListener,
    @JvmField protected var container: View? = null
) {
    /**
     * Returns the code unchanged, so listeners receive the raw constants below.
     */
    protected fun writeFormat(type: Int): Int {
        return type
    }

    /**
     * Codes run from 1 to 9. AnalogPad uses 0 for no matched direction.
     */
    companion object {
        const val BUTTON_TOP = 1
        const val BUTTON_TOP_LEFT = 2
        const val BUTTON_TOP_RIGHT = 3
        const val BUTTON_BOTTOM = 4
        const val BUTTON_BOTTOM_LEFT = 5
        const val BUTTON_BOTTOM_RIGHT = 6
        const val BUTTON_LEFT = 7
        const val BUTTON_RIGHT = 8
        const val BUTTON_STOP = 9
    }

}
