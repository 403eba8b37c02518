package com.lanletia.jobmatches;

/**
 * Only its CallBackListener is used: MatchesFragment's host activity must implement it.
 */
public class JobMatchesFragment {

    public interface CallBackListener {
    }
}
