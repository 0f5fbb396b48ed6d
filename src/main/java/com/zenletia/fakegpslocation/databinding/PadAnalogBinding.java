/*
 * Binds the pad_analog layout, exposing the root LinearLayout as analogPad together with a button
 * and a Joystick view found by id. inflate builds the tree and defers to bind, which resolves both
 * children or throws an exception that names the first missing id.
 */
package com.zenletia.fakegpslocation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenletia.fakegpslocation.R;
import com.zenletia.fakegpslocation.bugstick.Joystick;

public final class PadAnalogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout analogPad;

  @NonNull
  public final Button btnStick;

  @NonNull
  public final Joystick joystick;

  private PadAnalogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout analogPad,
      @NonNull Button btnStick, @NonNull Joystick joystick) {
    this.rootView = rootView;
    this.analogPad = analogPad;
    this.btnStick = btnStick;
    this.joystick = joystick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PadAnalogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadAnalogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pad_analog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PadAnalogBinding bind(@NonNull View rootView) {
    // The root itself serves as analogPad, so that field and getRoot return the same object. This
    // cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException even when both children exist.
    LinearLayout analogPad = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.btn_stick;
      Button btnStick = ViewBindings.findChildViewById(rootView, id);
      if (btnStick == null) {
        break missingId;
      }

      id = R.id.joystick;
      // The result is assigned to a Joystick variable, so a view with this id of another class
      // throws ClassCastException here rather than being reported as missing.
      Joystick joystick = ViewBindings.findChildViewById(rootView, id);
      if (joystick == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as analogPad.
      return new PadAnalogBinding((LinearLayout) rootView, analogPad, btnStick, joystick);
    }
    // id still holds whichever lookup broke out, for example joystick when btn_stick was found but
    // joystick was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
