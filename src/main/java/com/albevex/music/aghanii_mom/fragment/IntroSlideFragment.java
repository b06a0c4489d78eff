/*
 * Builds one intro slide whose only state is a layout resource id kept in its arguments:
 * newInstance stores the id and onCreateView inflates it.
 */
package com.albevex.music.aghanii_mom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One intro slide: shows the layout it was created with.
 */
public class IntroSlideFragment extends Fragment {
    private static final String ARG_LAYOUT_ID = "layoutId";

    public static IntroSlideFragment newInstance(int layoutId) {
        IntroSlideFragment fragment = new IntroSlideFragment();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle rather than a field, so the id survives when the system
        // recreates the fragment.
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs creation through newInstance; a fragment built without arguments has null here.
        return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
    }
}
