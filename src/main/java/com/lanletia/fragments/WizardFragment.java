/*
 * A wizard page that reads its position from the arguments set by newInstance and shows the
 * matching title and line. The arguments survive re-creation of the fragment.
 */
package com.lanletia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanletia.R;

/**
 * One wizard page: a title and a line, picked by the position (0 to 2).
 */
public class WizardFragment extends Fragment {

    /**
     * Parallel arrays indexed by the position argument.
     */
    private static final int[] TITLES = {R.string.main_wizard_title_1, R.string.main_wizard_title_2, R.string.main_wizard_title_3};
    private static final int[] LINES = {R.string.main_wizard_line_1, R.string.main_wizard_line_2, R.string.main_wizard_line_3};

    public static Fragment newInstance(int position) {
        WizardFragment fragment = new WizardFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard, container, false);
        // Arguments exist only when the fragment was built through newInstance. A position outside
        // 0 to 2 throws ArrayIndexOutOfBoundsException at the array lookups below.
        int position = getArguments().getInt("position");
        ((TextView) view.findViewById(R.id.tv_wizard_title)).setText(TITLES[position]);
        ((TextView) view.findViewById(R.id.tv_wizard_line)).setText(LINES[position]);
        return view;
    }
}
