/*
 * Gives typed access to the wizard screen's pager and its three text views. inflate builds the
 * tree from the layout resource and bind resolves each view by id in a fixed order (next, pager,
 * position, previous), stopping at the first absent one. The root must be a RelativeLayout,
 * because bind casts it before passing it to the private constructor, which only stores the
 * references.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.lanletia.R;
import com.lanletia.font.MaterialDesignIconsTextView;
import com.lanletia.font.RobotoTextView;

public final class ActivityWizardBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, typed as the layout's root class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialDesignIconsTextView activityWizardUniversalNext;

  @NonNull
  public final ViewPager activityWizardUniversalPager;

  @NonNull
  public final MaterialDesignIconsTextView activityWizardUniversalPossition;

  @NonNull
  public final RobotoTextView activityWizardUniversalPrevious;

  private ActivityWizardBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialDesignIconsTextView activityWizardUniversalNext,
      @NonNull ViewPager activityWizardUniversalPager,
      @NonNull MaterialDesignIconsTextView activityWizardUniversalPossition,
      @NonNull RobotoTextView activityWizardUniversalPrevious) {
    this.rootView = rootView;
    this.activityWizardUniversalNext = activityWizardUniversalNext;
    this.activityWizardUniversalPager = activityWizardUniversalPager;
    this.activityWizardUniversalPossition = activityWizardUniversalPossition;
    this.activityWizardUniversalPrevious = activityWizardUniversalPrevious;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, so the root gets layout params from parent. When
   * attachToParent is true this method adds the root itself, so parent must then be non-null.
   */
  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is overwritten before each findViewById, so on a miss it still names the view that failed.
   * For example, if the pager is absent, the next view has been found, the position and previous
   * views are never searched, and the message names the pager id.
   */
  @NonNull
  public static ActivityWizardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.activity_wizard_universal_next;
      MaterialDesignIconsTextView activityWizardUniversalNext = rootView.findViewById(id);
      if (activityWizardUniversalNext == null) {
        break missingId;
      }

      id = R.id.activity_wizard_universal_pager;
      ViewPager activityWizardUniversalPager = rootView.findViewById(id);
      if (activityWizardUniversalPager == null) {
        break missingId;
      }

      id = R.id.activity_wizard_universal_possition;
      MaterialDesignIconsTextView activityWizardUniversalPossition = rootView.findViewById(id);
      if (activityWizardUniversalPossition == null) {
        break missingId;
      }

      id = R.id.activity_wizard_universal_previous;
      RobotoTextView activityWizardUniversalPrevious = rootView.findViewById(id);
      if (activityWizardUniversalPrevious == null) {
        break missingId;
      }

      // Reached only when all four views exist; the cast fails with ClassCastException if the root
      // is another layout type.
      return new ActivityWizardBinding((RelativeLayout) rootView, activityWizardUniversalNext,
          activityWizardUniversalPager, activityWizardUniversalPossition,
          activityWizardUniversalPrevious);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
