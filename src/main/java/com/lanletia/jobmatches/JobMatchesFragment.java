package com.lanletia.jobmatches;

import androidx.fragment.app.Fragment;

/**
 * Only its CallBackListener is used: the host activity implements it to show the unread matches
 * counter.
 */
public class JobMatchesFragment extends Fragment {

    public interface CallBackListener {
        void updateDrawerMatchCounter(int unread);
    }
}
