package com.lanletia.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds view_loading_progress, the loading indicator included in fragment_job_matches. Its
 * views have no ids, so the binding holds only the root.
 */
public final class ViewLoadingProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ViewLoadingProgressBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingProgressBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException unless the layout root is a RelativeLayout.
    return new ViewLoadingProgressBinding((RelativeLayout) rootView);
  }
}
