/*
 * Turns four directional image buttons into pad events: each touch updates that button's pressed
 * state and image, then the combined held state goes to the listener from BasePad as one code with
 * strength 1, or a stop code with strength 0. Holding two adjacent buttons gives a diagonal code,
 * and a button pressed while its opposite is held sends nothing. The button fields are looked up
 * from container during field initialisation, which runs after the BasePad constructor returns, so
 * container must already be set there.
 */
package com.zenletia.fakegpslocation.ui.joystick;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenletia.fakegpslocation.R;

// Button codes: 1 top, 2 top-left, 3 top-right, 4 bottom, 5 bottom-left,
// 6 bottom-right, 7 left, 8 right, 9 released.
public class DigitalPad extends BasePad {

    private ImageView btnTop = container.findViewById(R.id.iv_digital_top);
    private ImageView btnLeft = container.findViewById(R.id.iv_digital_left);
    private ImageView btnRight = container.findViewById(R.id.iv_digital_right);
    private ImageView btnBottom = container.findViewById(R.id.iv_digital_bottom);

    public DigitalPad(Context context, JoystickController.JoystickListener padListener, View container) {
        super(context, padListener, container);
        // Each button gets its own handler bound to its image view and button code.
        btnTop.setOnTouchListener(new JoystickDigitalTouch(btnTop, BUTTON_TOP));
        btnLeft.setOnTouchListener(new JoystickDigitalTouch(btnLeft, BUTTON_LEFT));
        btnRight.setOnTouchListener(new JoystickDigitalTouch(btnRight, BUTTON_RIGHT));
        btnBottom.setOnTouchListener(new JoystickDigitalTouch(btnBottom, BUTTON_BOTTOM));
    }

    /**
     * Touch handler for one button, keeping its image view and code so it can update that view and
     * read the other buttons' states.
     */
    private class JoystickDigitalTouch implements View.OnTouchListener {

        private int buttonType;
        private ImageView imageView;

        JoystickDigitalTouch(ImageView imageView, int buttonType) {
            this.imageView = imageView;
            this.buttonType = buttonType;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressed state is set before sending, so updatePressed already sees this button as
            // held.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.setPressed(true);
                sendPressed();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageView.setPressed(false);
                // Restores the normal image on release or a cancelled touch, then re-sends the
                // combined state of the buttons still held.
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.digital_button));
                updatePressed();
            }
            // Returning true claims the gesture, so the later UP or CANCEL reaches this handler.
            return true;
        }

        private void sendPressed() {

            // A button is ignored while its opposite button is held
            boolean send = false;

            if (buttonType == BUTTON_TOP && !btnBottom.isPressed())
                send = true;
            if (buttonType == BUTTON_BOTTOM && !btnTop.isPressed())
                send = true;
            if (buttonType == BUTTON_RIGHT && !btnLeft.isPressed())
                send = true;
            if (buttonType == BUTTON_LEFT && !btnRight.isPressed())
                send = true;

            // When blocked, the pressed flag stays set but no image change or event follows; a
            // later release still runs updatePressed.
            if (send) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.digital_button_pressed));
                updatePressed();
            }
        }

        /**
         * A blocked button still counts as held here, so if top is held, bottom is pressed and
         * blocked, and top is then released, this sends BUTTON_BOTTOM.
         */
        private void updatePressed() {
            // Diagonals are checked first, so two adjacent buttons, for example top and right,
            // send BUTTON_TOP_RIGHT and not BUTTON_TOP.
            if (btnTop.isPressed() && btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_TOP_RIGHT), 1f, 1f);
            } else if (btnTop.isPressed() && btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_TOP_LEFT), 1f, 1f);
            } else if (btnBottom.isPressed() && btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_BOTTOM_LEFT), 1f, 1f);
            } else if (btnBottom.isPressed() && btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_BOTTOM_RIGHT), 1f, 1f);
            } else if (btnTop.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_TOP), 1f, 1f);
            } else if (btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_LEFT), 1f, 1f);
            } else if (btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_RIGHT), 1f, 1f);
            } else if (btnBottom.isPressed()) {
                padListener.onButtonPress(writeFormat(BUTTON_BOTTOM), 1f, 1f);
            } else if (imageView.isPressed()) {
                padListener.onButtonPress(writeFormat(buttonType), 1f, 1f);
            } else {
                // With no button held, BUTTON_STOP is sent with zero strength to signal release.
                padListener.onButtonPress(writeFormat(BUTTON_STOP), 0f, 0f);
            }
        }
    }

}
