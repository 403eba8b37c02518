/*
 * Gives typed access to the eleven views of the time sheet fragment layout: three image views, two
 * rows, two relative containers, a list inside a swipe refresh layout, and two text views. Callers
 * inflate or bind once and then work with the views through the public final fields, which stay
 * fixed for the life of the instance. bind checks each id in field order and builds the instance
 * only when all eleven are present. A layout lacking any of them therefore fails at bind time
 * rather than on later use.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanletia.R;

public final class FragmentTimeSheetBinding implements ViewBinding {
  /**
   * Private, exposed only through getRoot as the RelativeLayout the layout is rooted in.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivArchive;

  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final LinearLayout llIcons;

  @NonNull
  public final ImageView onboardingArrowUp;

  @NonNull
  public final RelativeLayout rlAlertOverlay;

  @NonNull
  public final RelativeLayout rlProgress;

  @NonNull
  public final RecyclerView rvTimeSheet;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final TextView tvNoTimeSheet;

  /**
   * Only stores references; bind calls it after confirming that every argument is non-null.
   */
  private FragmentTimeSheetBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivArchive, @NonNull LinearLayout llBack, @NonNull LinearLayout llIcons,
      @NonNull ImageView onboardingArrowUp, @NonNull RelativeLayout rlAlertOverlay,
      @NonNull RelativeLayout rlProgress, @NonNull RecyclerView rvTimeSheet,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull TextView tvNoData,
      @NonNull TextView tvNoTimeSheet) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivArchive = ivArchive;
    this.llBack = llBack;
    this.llIcons = llIcons;
    this.onboardingArrowUp = onboardingArrowUp;
    this.rlAlertOverlay = rlAlertOverlay;
    this.rlProgress = rlProgress;
    this.rvTimeSheet = rvTimeSheet;
    this.swipeLayout = swipeLayout;
    this.tvNoData = tvNoData;
    this.tvNoTimeSheet = tvNoTimeSheet;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimeSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params while the inflater is told not to attach. Attaching happens
   * here instead, so a null parent with attachToParent true cannot work.
   */
  @NonNull
  public static FragmentTimeSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_time_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow the field order, from iv_add first to tv_no_time_sheet last. If rl_progress is
   * missing, the six earlier views were found, the four later ones are never searched, and the
   * exception names rl_progress.
   */
  @NonNull
  public static FragmentTimeSheetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = rootView.findViewById(id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_archive;
      ImageView ivArchive = rootView.findViewById(id);
      if (ivArchive == null) {
        break missingId;
      }

      id = R.id.ll_back;
      LinearLayout llBack = rootView.findViewById(id);
      if (llBack == null) {
        break missingId;
      }

      id = R.id.ll_icons;
      LinearLayout llIcons = rootView.findViewById(id);
      if (llIcons == null) {
        break missingId;
      }

      id = R.id.onboarding_arrow_up;
      ImageView onboardingArrowUp = rootView.findViewById(id);
      if (onboardingArrowUp == null) {
        break missingId;
      }

      id = R.id.rl_alert_overlay;
      RelativeLayout rlAlertOverlay = rootView.findViewById(id);
      if (rlAlertOverlay == null) {
        break missingId;
      }

      id = R.id.rl_progress;
      RelativeLayout rlProgress = rootView.findViewById(id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.rv_time_sheet;
      RecyclerView rvTimeSheet = rootView.findViewById(id);
      if (rvTimeSheet == null) {
        break missingId;
      }

      // findViewById is generic, so the result is cast to SwipeRefreshLayout on assignment; a view
      // of another type with this id throws ClassCastException here.
      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = rootView.findViewById(id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_no_time_sheet;
      TextView tvNoTimeSheet = rootView.findViewById(id);
      if (tvNoTimeSheet == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found a view; the root cast assumes the layout is
      // rooted in a RelativeLayout.
      return new FragmentTimeSheetBinding((RelativeLayout) rootView, ivAdd, ivArchive, llBack,
          llIcons, onboardingArrowUp, rlAlertOverlay, rlProgress, rvTimeSheet, swipeLayout, tvNoData,
          tvNoTimeSheet);
    }
    // Resolves the id of the failed step to its package:type/entry name, so the
    // NullPointerException says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
