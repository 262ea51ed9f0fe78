/*
 * Builds a FormView for the config control whose id is passed through create, gives it a new
 * SFormValue for that id and a database interactor, and forwards the fragment's resume, pause and
 * view-destroy events to it. onCreateView reads the id from the arguments that create sets, so the
 * fragment needs to be built through create.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ui.view.form.FormBehaviourConfig;
import com.solrafen.snappii.ui.view.form.FormValueDatabaseInteractor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

/**
 * Shows the app's own sign-in or sign-up form (a form of the config), over the screen.
 */
public class CustomLoginSignupFormFragment extends Fragment {
    private FormView formView;

    /**
     * The form id travels in the arguments bundle under "formId", the key onCreateView reads back.
     */
    public static CustomLoginSignupFormFragment create(String formId) {
        CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        Bundle args = new Bundle();
        args.putString("formId", formId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String formId = getArguments().getString("formId");
        formView = new FormView(getActivity());
        formView.initView(SnappiiApplication.getConfig().getControlById(formId), new FormValueDatabaseInteractor(getActivity()));
        formView.setBehaviourConfig(new FormBehaviourConfig());
        formView.setValue(new SFormValue(formId));
        // The form takes the app theme's background colour, so it covers whatever lies beneath it.
        formView.setBackgroundColor(SnappiiApplication.getAppTheme().getBackgroundColor());
        return formView;
    }

    @Override
    public void onResume() {
        super.onResume();
        formView.onResume();
    }

    @Override
    public void onPause() {
        // The form pauses before the fragment's own pause, the reverse of onResume, where it
        // resumes after super.
        formView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        formView.onDestroyView();
        super.onDestroyView();
    }
}
