/*
 * Binds the joystick layout to typed references for its two RelativeLayout containers and its
 * close, move, settings and three speed image views. inflate builds the tree and defers to bind.
 * bind looks up each required child by id and builds a holder whose fields are final, with getRoot
 * returning the top FrameLayout. A missing child throws an exception that names its id.
 */
package com.zenletia.fakegpslocation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenletia.fakegpslocation.R;

public final class JoystickBinding implements ViewBinding {
  /**
   * bind casts the view it is given to this type, so the layout's top element must be a
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout collapseView;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final ImageView vClose;

  @NonNull
  public final ImageView vFast;

  @NonNull
  public final ImageView vMedium;

  @NonNull
  public final ImageView vMove;

  @NonNull
  public final ImageView vSettings;

  @NonNull
  public final ImageView vSlow;

  /**
   * The constructor is reachable only through bind, after every reference has been checked for
   * null.
   */
  private JoystickBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout collapseView,
      @NonNull RelativeLayout rootContainer, @NonNull ImageView vClose, @NonNull ImageView vFast,
      @NonNull ImageView vMedium, @NonNull ImageView vMove, @NonNull ImageView vSettings,
      @NonNull ImageView vSlow) {
    this.rootView = rootView;
    this.collapseView = collapseView;
    this.rootContainer = rootContainer;
    this.vClose = vClose;
    this.vFast = vFast;
    this.vMedium = vMedium;
    this.vMove = vMove;
    this.vSettings = vSettings;
    this.vSlow = vSlow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JoystickBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JoystickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies only layout parameters here. Attachment happens in the next
    // step, so the returned root is always the layout's own top view.
    View root = inflater.inflate(R.layout.joystick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JoystickBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break leaves the id of the first missing view. For
    // example, if collapse_view is found but root_container is not, the exception names
    // root_container, and the remaining ids are not checked.
    missingId: {
      id = R.id.collapse_view;
      RelativeLayout collapseView = ViewBindings.findChildViewById(rootView, id);
      if (collapseView == null) {
        break missingId;
      }

      id = R.id.root_container;
      RelativeLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.vClose;
      ImageView vClose = ViewBindings.findChildViewById(rootView, id);
      if (vClose == null) {
        break missingId;
      }

      id = R.id.vFast;
      ImageView vFast = ViewBindings.findChildViewById(rootView, id);
      if (vFast == null) {
        break missingId;
      }

      id = R.id.vMedium;
      ImageView vMedium = ViewBindings.findChildViewById(rootView, id);
      if (vMedium == null) {
        break missingId;
      }

      id = R.id.vMove;
      ImageView vMove = ViewBindings.findChildViewById(rootView, id);
      if (vMove == null) {
        break missingId;
      }

      id = R.id.vSettings;
      ImageView vSettings = ViewBindings.findChildViewById(rootView, id);
      if (vSettings == null) {
        break missingId;
      }

      id = R.id.vSlow;
      ImageView vSlow = ViewBindings.findChildViewById(rootView, id);
      if (vSlow == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all children are found, so a wrong root type shows
      // up as ClassCastException and not as a missing id.
      return new JoystickBinding((FrameLayout) rootView, collapseView, rootContainer, vClose, vFast,
          vMedium, vMove, vSettings, vSlow);
    }
    // getResourceName converts the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
