package com.lanletia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds view_no_match, the message shown in fragment_job_matches when there are no alerts. Its
 * views have no ids, so the binding holds only the root.
 */
public final class ViewNoMatchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ViewNoMatchBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNoMatchBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException unless the layout root is a LinearLayout.
    return new ViewNoMatchBinding((LinearLayout) rootView);
  }
}
