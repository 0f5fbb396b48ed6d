/*
 * Holds behavior shared by fragment screens, which subclass it. It loads an interstitial ad
 * whenever its view is created and loads another after each dismissal. It fetches walking
 * directions on a worker thread and hands the result to onDirectionsResult on the UI thread;
 * subclasses override that method. It also shows dialogs that lead the user to mock location or
 * developer settings. The progressDialog field is shared by getDirections, onDirectionsResult and
 * showProgress, and developerOptionsLauncher exists only after onCreateView has run.
 */
package com.zenletia.fakegpslocation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenletia.fakegpslocation.R;
import com.zenletia.fakegpslocation.instrumentation.GeolocationHelper;
import com.zenletia.fakegpslocation.instrumentation.PreferencesUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.DirectionsApi;
import com.google.maps.errors.ApiException;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;

import java.io.IOException;

import org.joda.time.DateTime;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected Context context;
    protected View rootView;
    protected ProgressDialog progressDialog;
    /**
     * Null until a load succeeds, and reset at the start of every load, so showInterstitial skips
     * while an ad is loading.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Assigned only in onCreateView; the developer-options button in showMockLocationHelp launches
     * through it, and its result is ignored.
     */
    private ActivityResultLauncher<Intent> developerOptionsLauncher;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on each view creation, so recreating the view starts a fresh ad load.
        loadInterstitialAd();
        // Result launchers must be registered before the fragment is started, which this point in
        // the lifecycle satisfies.
        developerOptionsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> { });
        // Returns no view, so a subclass that calls super here must inflate and return its own
        // layout.
        return null;
    }

    private void loadInterstitialAd(){
        mInterstitialAd = null;
        InterstitialAd.load(requireContext(), "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Log.d(TAG, "onAdLoaded()");
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                Log.d(TAG, "onAdDismissedFullScreenContent(0");
                                // Chaining a new load to each dismissal keeps an ad ready for the
                                // next showInterstitial call.
                                loadInterstitialAd();
                            }
                        });
                    }
                });
    }

    protected void getDirections(LatLng origin, LatLng dest){
        // One timestamp is passed as both arrival and departure time of the request.
        final DateTime now = new DateTime();
        // The progress dialog opened here is closed by onDirectionsResult on success or by the
        // catch branch on failure.
        showProgress(true);
        //Make the direction api work async
        new Thread(() -> {
            final DirectionsResult result;
            try {
                // Coordinates go as "lat,lng" text, for example (40.5, -3.7) becomes "40.5,-3.7";
                // await blocks this worker thread until the response arrives.
                result = DirectionsApi.newRequest(GeolocationHelper.getGeoContext(context))
                        .mode(TravelMode.WALKING).origin(origin.latitude + "," + origin.longitude)
                        .destination(dest.latitude + "," + dest.longitude).arrivalTime(now)
                        .departureTime(now).await();
                // The fragment may have been detached during the request; this avoids using a null
                // activity.
                if (getActivity() == null || !isAdded())
                    return;
                // The result is handed to the UI thread because onDirectionsResult and the dialog
                // touch views.
                getActivity().runOnUiThread(() -> onDirectionsResult(result));
            } catch (ApiException | InterruptedException | IOException e) {
                e.printStackTrace();
                if (getActivity() == null || !isAdded())
                    return;
                getActivity().runOnUiThread(() -> {
                    showProgress(false);
                    Toast.makeText(context, R.string.not_route_available, Toast.LENGTH_LONG).show();
                });
            }
        }).start();

    }

    /**
     * Subclass overrides should call super or hide the progress dialog themselves, or it stays on
     * screen.
     */
    protected void onDirectionsResult(DirectionsResult result){
        showProgress(false);
    }

    /**
     * With true, a new dialog is built on every call; with false, it dismisses only a showing
     * dialog, so a call with nothing shown does nothing.
     */
    protected void showProgress(boolean show){
        if(show) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }else{
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    protected void showMockLocationHelp(){
        new AlertDialog.Builder(context)
                .setTitle(R.string.mock_location_is_required)
                .setNegativeButton(R.string.cancel, null)
                .setView(R.layout.dialog_mock_location)
                .setPositiveButton(R.string.developer_options, (dialog, which) -> {
                    final Intent dev_options = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    // With no activity for the developer settings action, launching would fail, so
                    // the steps to enable developer options are shown instead.
                    if(dev_options.resolveActivity(context.getPackageManager()) == null){
                        showEnableDeveloperOptionsHelp();
                        return;
                    }
                    developerOptionsLauncher.launch(dev_options);
                })
                .show();
    }

    protected void showEnableDeveloperOptionsHelp(){
        new AlertDialog.Builder(context)
                .setTitle(R.string.developer_options_is_required)
                .setMessage(R.string.developer_options_steps)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    protected void showInterstitial(){
        // Shows only when an ad is loaded, the user is not pro, and the preference allows
        // interstitials.
        if(mInterstitialAd != null && !PreferencesUtils.isPro(context) && PreferencesUtils.isShowInterstitialAd(context)) {
            Log.d(TAG, "ShowInterstitialAd by max selected");
            mInterstitialAd.show(requireActivity());
        }
    }
}
