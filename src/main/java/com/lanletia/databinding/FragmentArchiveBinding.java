/*
 * Builds the typed holder for the fragment_archive layout. Both inflate overloads end in bind,
 * which looks up each required child by id in a fixed order and either wraps the root and the four
 * children or throws. Callers reach the views through the public final fields and the root through
 * getRoot.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.lanletia.R;

/**
 * Binds the four views of fragment_archive. Every one is required, so bind either returns a fully
 * populated instance or throws.
 */
public final class FragmentArchiveBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; bind casts it from the View it is given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlProgress;

  @NonNull
  public final RecyclerView rvArchives;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final Toolbar toolbar;

  private FragmentArchiveBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlProgress, @NonNull RecyclerView rvArchives,
      @NonNull SwipeRefreshLayout swipeLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.rlProgress = rlProgress;
    this.rvArchives = rvArchives;
    this.swipeLayout = swipeLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArchiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArchiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards returns the layout root
    // itself rather than the parent. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_archive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArchiveBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the message names the first
      // one checked.
      id = R.id.rl_progress;
      RelativeLayout rlProgress = rootView.findViewById(id);
      if (rlProgress == null) {
        break missingId;
      }

      id = R.id.rv_archives;
      RecyclerView rvArchives = rootView.findViewById(id);
      if (rvArchives == null) {
        break missingId;
      }

      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the cast throws ClassCastException unless
      // the layout root is a RelativeLayout.
      return new FragmentArchiveBinding((RelativeLayout) rootView, rlProgress, rvArchives,
          swipeLayout, toolbar);
    }
    // Turns the numeric id into its full resource name, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
