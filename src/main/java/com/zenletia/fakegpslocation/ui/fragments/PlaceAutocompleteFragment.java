/*
 * Adds nothing to BaseFragment; it declares no members and inherits all behavior unchanged.
 */
package com.zenletia.fakegpslocation.ui.fragments;

public class PlaceAutocompleteFragment extends BaseFragment {

}
