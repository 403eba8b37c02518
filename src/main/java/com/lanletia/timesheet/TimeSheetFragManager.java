/*
 * Keeps one fragment visible in a single container, keyed by the fragment's class name, and
 * remembers the current key so the activity can route back presses. Each switch removes the
 * previous fragment, then either adds a fresh instance made by the fragment factory or replaces
 * the container with the cached one, committing with state loss allowed so it can run after state
 * is saved.
 */
package com.lanletia.timesheet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

public class TimeSheetFragManager {
    /**
     * Entries stay after a fragment is removed, so later switches can reuse the same instance.
     */
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    private final FragmentManager fragmentManager;
    private final int container;
    private String current;
    private AppCompatActivity activity;

    public TimeSheetFragManager(AppCompatActivity activity, int container) {
        this.activity  = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
        this.container = container;
    }

    public void switchTo(Class<? extends Fragment> targetFragment, Bundle bundle) {
        String tag = targetFragment.getName();

        // Errors while removing are ignored so the target fragment is still shown.
        if (current != null && !current.equals(tag)) {
            try {
                fragmentManager.beginTransaction().remove(fragments.get(current)).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }

        if (fragmentManager.findFragmentByTag(tag) == null) {
            Fragment f = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(), tag);
            if (bundle != null) {
                f.setArguments(bundle);
            }
            fragments.put(tag, f);
            fragmentManager.beginTransaction()
                    .add(container, f, tag).commitAllowingStateLoss();
        } else {
            if (bundle != null) {
                fragments.get(tag).setArguments(bundle);
            }
            fragmentManager.beginTransaction()
                    .replace(container, fragments.get(tag)).commitAllowingStateLoss();
        }

        current = tag;
    }

    public Fragment getFragment(Class<? extends Fragment> targetFragment){
        return fragments.get(targetFragment.getName());
    }

    public String getCurrentFragment(){
        return current;
    }

    public FragmentManager getFragmentManager(){
        return fragmentManager;
    }
}
