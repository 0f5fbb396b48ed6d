package com.zenletia.fakegpslocation.ui.joystick;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenletia.fakegpslocation.R;

// Button codes: 1 top, 2 top-left, 3 top-right, 4 bottom, 5 bottom-left,
// 6 bottom-right, 7 left, 8 right, 9 released.
public class DigitalPad extends BasePad {

    /**
     * Field initializers run after the BasePad constructor, so container must already be set
     * there.
     */
    private ImageView btnTop = (ImageView) container.findViewById(R.id.iv_digital_top);
    private ImageView btnLeft = (ImageView) container.findViewById(R.id.iv_digital_left);
    private ImageView btnRight = (ImageView) container.findViewById(R.id.iv_digital_right);
    private ImageView btnBottom = (ImageView) container.findViewById(R.id.iv_digital_bottom);

    public DigitalPad(Context context, JoystickController.JoystickListener padListener, View container) {
        super(context, padListener, container);
        btnTop.setOnTouchListener(new JoystickDigitalTouch(btnTop, 1));
        btnLeft.setOnTouchListener(new JoystickDigitalTouch(btnLeft, 7));
        btnRight.setOnTouchListener(new JoystickDigitalTouch(btnRight, 8));
        btnBottom.setOnTouchListener(new JoystickDigitalTouch(btnBottom, 4));
    }

    private class JoystickDigitalTouch implements View.OnTouchListener {

        private int buttonType;
        private ImageView imageView;

        JoystickDigitalTouch(ImageView imageView, int buttonType) {
            this.imageView = imageView;
            this.buttonType = buttonType;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.setPressed(true);
                // Uses the pressed flag set just before, so updatePressed sees this button as
                // held.
                sendPressed();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                imageView.setPressed(false);
                // Restores the normal image on release or a cancelled touch, then re-sends the
                // combined state of the buttons still held.
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.digital_button));
                updatePressed();
            }
            // Consuming every event keeps the view receiving ACTION_UP for this touch.
            return true;
        }

        private void sendPressed() {

            // A button is ignored while its opposite button is held
            boolean send = false;

            // Pressing a button while its opposite is held sends nothing and keeps the normal
            // image, yet it stays flagged as pressed.
            if (buttonType == 1 && !btnBottom.isPressed())
                send = true;
            if (buttonType == 4 && !btnTop.isPressed())
                send = true;
            if (buttonType == 8 && !btnLeft.isPressed())
                send = true;
            if (buttonType == 7 && !btnRight.isPressed())
                send = true;

            if (send) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.digital_button_pressed));
                updatePressed();
            }
        }

        private void updatePressed() {
            // Diagonals are checked first, so two adjacent buttons, for example top and right,
            // send 3 and not 1.
            if (btnTop.isPressed() && btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(3), 1f, 1f);
            } else if (btnTop.isPressed() && btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(2), 1f, 1f);
            } else if (btnBottom.isPressed() && btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(5), 1f, 1f);
            } else if (btnBottom.isPressed() && btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(6), 1f, 1f);
            } else if (btnTop.isPressed()) {
                padListener.onButtonPress(writeFormat(1), 1f, 1f);
            } else if (btnLeft.isPressed()) {
                padListener.onButtonPress(writeFormat(7), 1f, 1f);
            } else if (btnRight.isPressed()) {
                padListener.onButtonPress(writeFormat(8), 1f, 1f);
            } else if (btnBottom.isPressed()) {
                padListener.onButtonPress(writeFormat(4), 1f, 1f);
            } else if (imageView.isPressed()) {
                padListener.onButtonPress(writeFormat(buttonType), 1f, 1f);
            } else {
                // With no button held, code 9 is sent with zero strength to signal release.
                padListener.onButtonPress(writeFormat(9), 0f, 0f);
            }
        }
    }

}
