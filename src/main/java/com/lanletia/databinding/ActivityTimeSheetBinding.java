/*
 * Gives typed access to the time sheet activity layout and its single content frame. Either
 * inflate overload builds the view tree from the layout resource and hands it to bind, which finds
 * the frame by id and either builds the instance or throws when the frame is absent.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanletia.R;

public final class ActivityTimeSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameContent;

  private ActivityTimeSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameContent) {
    this.rootView = rootView;
    this.frameContent = frameContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is neither attached nor given layout params by a container.
   */
  @NonNull
  public static ActivityTimeSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it, and
    // attaching is always done separately below. The parent must therefore be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_time_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frame_content;
      FrameLayout frameContent = rootView.findViewById(id);
      if (frameContent == null) {
        break missingId;
      }

      // Reached only when the frame was found; the cast throws ClassCastException if the root view
      // is not a ConstraintLayout.
      return new ActivityTimeSheetBinding((ConstraintLayout) rootView, frameContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
