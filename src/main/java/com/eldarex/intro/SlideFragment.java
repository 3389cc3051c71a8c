/*
 * Fragment that shows one intro slide by inflating a layout resource id passed in through its
 * arguments bundle.
 */
package com.eldarex.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class SlideFragment extends Fragment {
    private int layoutResId;

    /**
     * The id goes into the arguments bundle so it survives the system recreating the fragment.
     */
    public static SlideFragment newInstance(int layoutResId) {
        SlideFragment sampleSlide = new SlideFragment();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the key, layoutResId stays 0.
        if(getArguments() != null && getArguments().containsKey("layoutResId"))
            layoutResId = getArguments().getInt("layoutResId");
    }

    /**
     * The view is inflated with attachToRoot false, because the fragment manager adds the returned
     * view to the container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(layoutResId, container, false);

        return view;
    }
}
