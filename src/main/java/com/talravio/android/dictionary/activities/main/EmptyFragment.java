/*
 * Supplies a blank FrameLayout as a placeholder fragment with no content of its own.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so it expects a non-null container.
        return new FrameLayout(container.getContext());
    }
}
