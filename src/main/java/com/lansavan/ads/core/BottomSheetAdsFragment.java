/*
 * Hosts an ad container in a bottom sheet dialog that opens fully expanded and cannot be dragged.
 * It forwards its lifecycle events to AdManagerBase's static hooks, passing the host activity. The
 * container is found in the inflated layout once the dialog exists and is held through a weak
 * reference. It loads on every resume and is destroyed with the view. The back key and a tap on
 * the information text finish the whole host activity, not just the sheet.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class BottomSheetAdsFragment extends BottomSheetDialogFragment {
    WeakReference<AdContainer> adContainerView;

    /**
     * Returns a fragment already registered under this tag, cast to the dialog type, or else a new
     * one. The new instance is given no placement id and is not shown here.
     */
    public static BottomSheetDialogFragment newInstance(FragmentManager manager, String placementId){
        Fragment fragment = manager.findFragmentByTag(placementId);
        if(fragment != null)    return (BottomSheetDialogFragment)fragment;
        return new BottomSheetAdsFragment();
    }

    /**
     * Null before onViewCreated finds the container, after onDestroyView clears it, or when the
     * view was created without a dialog.
     */
    public AdContainer getAdContainer(){
        return (adContainerView != null && adContainerView.get() != null)?
                adContainerView.get(): null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        // AdManager.initialize is skipped without an activity, but AdManagerBase.onCreate still
        // runs and may receive null.
        if(activity != null)
            AdManager.initialize(activity);
        AdManagerBase.onCreate(activity);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet's frame is looked up when the dialog is shown, because the Material bottom
        // sheet container is part of the dialog's own layout.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

                // Expanded with dragging off and a zero peek height, so the sheet cannot be swiped
                // into a collapsed or hidden state.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setDraggable(false);
                behavior.setPeekHeight(0);
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.com_lansavan_ads_modal_ads_layout, null);
    }

    @Override
    public void onDestroy() {
        if(adContainerView != null && adContainerView.get() != null){
            adContainerView.get().destroy();
        }

        AdManagerBase.destroy(getActivity());

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The view goes before the fragment, so its container is destroyed here and the weak
        // reference dropped; onDestroy then finds nothing.
        super.onDestroyView();

        if(adContainerView != null && adContainerView.get() != null){
            adContainerView.get().destroy();
            adContainerView.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AdManagerBase.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        AdManagerBase.onResume(getActivity());

        // Loading runs on every resume, so the container reloads each time the fragment comes back
        // to the foreground.
        if(adContainerView != null && adContainerView.get() != null){
            adContainerView.get().load();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AdManagerBase.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        AdManagerBase.onStop(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();

        if(dialog != null){
            // The container is captured only when a dialog exists. Without one, the reference
            // stays null, so every later container call is skipped.
            adContainerView = new WeakReference<>((AdContainer)view.findViewById(R.id.adContainerView));

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Every back key event is consumed, so the dialog's own cancel-on-back never
                    // runs and the host activity is finished instead.
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        closeActivity();
                        return true;
                    }

                    return false;
                }
            });

            view
                    .findViewById(R.id.textViewBackPressInformation)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeActivity();
                        }
                    });
        }
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private void closeActivity(){
        Activity activity;

        if((activity = getActivity()) != null)
            activity.finish();
    }

    /**
     * Has effect only once onViewCreated has stored the container; a placement id set earlier is
     * dropped.
     */
    public void setPlacementId(String placementId){
        if(adContainerView != null && adContainerView.get() != null)
            adContainerView.get().setPlacementId(placementId);
    }
}
