package com.lanletia.jobmatches;

import androidx.fragment.app.Fragment;

/**
 * Only its CallBackListener is used: MatchesFragment's host activity must implement it.
 */
public class JobMatchesFragment extends Fragment {

    public interface CallBackListener {
    }
}
