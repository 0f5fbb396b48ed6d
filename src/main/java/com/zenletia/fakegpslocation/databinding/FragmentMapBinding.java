/*
 * Binds the fragment_map layout to typed view references, so callers can reach the map container,
 * the action button, the message text, the speed images and the route, joystick and stop rows
 * without looking them up by id. Both inflate overloads build the view tree and pass it to bind.
 * bind resolves every required child and builds the holder, whose fields are final. Callers then
 * place getRoot in their hierarchy and wire behaviour through the public fields. If a required id
 * is missing, binding stops with an exception that names the first missing id.
 */
package com.zenletia.fakegpslocation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenletia.fakegpslocation.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentMapBinding implements ViewBinding {
  /**
   * This is the top of the inflated tree. bind casts the view it receives to FrameLayout, so the
   * layout's top element must be a FrameLayout or binding fails.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton fabAction;

  @NonNull
  public final ImageView ivSelectLocation;

  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final LinearLayout vCustomRoute;

  @NonNull
  public final ImageView vFast;

  @NonNull
  public final LinearLayout vGenerateRoute;

  @NonNull
  public final LinearLayout vJoystick;

  @NonNull
  public final ImageView vMedium;

  @NonNull
  public final ImageView vSlow;

  @NonNull
  public final LinearLayout vStop;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * no child reference is null.
   */
  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull FloatingActionButton fabAction,
      @NonNull ImageView ivSelectLocation, @NonNull FragmentContainerView map,
      @NonNull TextView tvMessage, @NonNull LinearLayout vCustomRoute, @NonNull ImageView vFast,
      @NonNull LinearLayout vGenerateRoute, @NonNull LinearLayout vJoystick,
      @NonNull ImageView vMedium, @NonNull ImageView vSlow, @NonNull LinearLayout vStop) {
    this.rootView = rootView;
    this.fabAction = fabAction;
    this.ivSelectLocation = ivSelectLocation;
    this.map = map;
    this.tvMessage = tvMessage;
    this.vCustomRoute = vCustomRoute;
    this.vFast = vFast;
    this.vGenerateRoute = vGenerateRoute;
    this.vJoystick = vJoystick;
    this.vMedium = vMedium;
    this.vSlow = vSlow;
    this.vStop = vStop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while the parent is still used to
    // build the root's layout parameters. Attaching separately keeps the returned root the
    // layout's own top view and not the parent. Attaching with a null parent would throw here.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id holds the
    // first view that was not found. Lookups run in field order. For example, if both tvMessage
    // and vStop are absent, the error names tvMessage.
    missingId: {
      id = R.id.fabAction;
      FloatingActionButton fabAction = ViewBindings.findChildViewById(rootView, id);
      if (fabAction == null) {
        break missingId;
      }

      id = R.id.ivSelectLocation;
      ImageView ivSelectLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectLocation == null) {
        break missingId;
      }

      id = R.id.map;
      FragmentContainerView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.vCustomRoute;
      LinearLayout vCustomRoute = ViewBindings.findChildViewById(rootView, id);
      if (vCustomRoute == null) {
        break missingId;
      }

      id = R.id.vFast;
      ImageView vFast = ViewBindings.findChildViewById(rootView, id);
      if (vFast == null) {
        break missingId;
      }

      id = R.id.vGenerateRoute;
      LinearLayout vGenerateRoute = ViewBindings.findChildViewById(rootView, id);
      if (vGenerateRoute == null) {
        break missingId;
      }

      id = R.id.vJoystick;
      LinearLayout vJoystick = ViewBindings.findChildViewById(rootView, id);
      if (vJoystick == null) {
        break missingId;
      }

      id = R.id.vMedium;
      ImageView vMedium = ViewBindings.findChildViewById(rootView, id);
      if (vMedium == null) {
        break missingId;
      }

      id = R.id.vSlow;
      ImageView vSlow = ViewBindings.findChildViewById(rootView, id);
      if (vSlow == null) {
        break missingId;
      }

      id = R.id.vStop;
      LinearLayout vStop = ViewBindings.findChildViewById(rootView, id);
      if (vStop == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a FrameLayout, even
      // when every child was found.
      return new FragmentMapBinding((FrameLayout) rootView, fabAction, ivSelectLocation, map,
          tvMessage, vCustomRoute, vFast, vGenerateRoute, vJoystick, vMedium, vSlow, vStop);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
