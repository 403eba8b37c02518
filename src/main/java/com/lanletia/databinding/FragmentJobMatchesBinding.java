/*
 * Binds the job matches fragment layout: a container, a list, a scroll view, a count text view,
 * and three included sub-layouts. After inflate produces the tree, bind resolves the four plain
 * views and then each included root, wrapping each root in that sub-layout's own binding class
 * through its bind method. Callers reach the contents of each include through those nested
 * bindings rather than through raw views. Any missing id ends the lookup with a
 * NullPointerException naming it.
 */
package com.lanletia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanletia.R;

public final class FragmentJobMatchesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RecyclerView rvMatchesList;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvMatchesCount;

  /**
   * Holds the binding built from the included view, so the include's children are reached through
   * this object rather than searched for again.
   */
  @NonNull
  public final ViewLoadingProgressBinding viewLoadingIndicator;

  @NonNull
  public final ViewNoMatchBinding viewNoMatch;

  @NonNull
  public final ViewOfflineModeBinding viewOfflineIndicator;

  private FragmentJobMatchesBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull RecyclerView rvMatchesList,
      @NonNull NestedScrollView scrollView, @NonNull TextView tvMatchesCount,
      @NonNull ViewLoadingProgressBinding viewLoadingIndicator,
      @NonNull ViewNoMatchBinding viewNoMatch,
      @NonNull ViewOfflineModeBinding viewOfflineIndicator) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.rvMatchesList = rvMatchesList;
    this.scrollView = scrollView;
    this.tvMatchesCount = tvMatchesCount;
    this.viewLoadingIndicator = viewLoadingIndicator;
    this.viewNoMatch = viewNoMatch;
    this.viewOfflineIndicator = viewOfflineIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJobMatchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentJobMatchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params and never lets the inflater attach. If
    // attachToParent is true the root is added here, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_job_matches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJobMatchesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.rv_matches_list;
      RecyclerView rvMatchesList = rootView.findViewById(id);
      if (rvMatchesList == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_matches_count;
      TextView tvMatchesCount = rootView.findViewById(id);
      if (tvMatchesCount == null) {
        break missingId;
      }

      id = R.id.view_loading_indicator;
      // Looked up as a plain View because only the nested binding knows the include's root type.
      // The null check runs before the nested bind, so a missing include is reported with this
      // fragment's id.
      View viewLoadingIndicator = rootView.findViewById(id);
      if (viewLoadingIndicator == null) {
        break missingId;
      }
      // Runs the sub-layout's own lookup on the found view. Nothing here catches what it throws,
      // so any exception from it leaves this bind unchanged.
      ViewLoadingProgressBinding binding_viewLoadingIndicator = ViewLoadingProgressBinding.bind(viewLoadingIndicator);

      id = R.id.view_no_match;
      View viewNoMatch = rootView.findViewById(id);
      if (viewNoMatch == null) {
        break missingId;
      }
      ViewNoMatchBinding binding_viewNoMatch = ViewNoMatchBinding.bind(viewNoMatch);

      id = R.id.view_offline_indicator;
      View viewOfflineIndicator = rootView.findViewById(id);
      if (viewOfflineIndicator == null) {
        break missingId;
      }
      ViewOfflineModeBinding binding_viewOfflineIndicator = ViewOfflineModeBinding.bind(viewOfflineIndicator);

      // Only reached after all seven lookups succeed; casting a root that is not a RelativeLayout
      // throws ClassCastException.
      return new FragmentJobMatchesBinding((RelativeLayout) rootView, linearLayout, rvMatchesList,
          scrollView, tvMatchesCount, binding_viewLoadingIndicator, binding_viewNoMatch,
          binding_viewOfflineIndicator);
    }
    // Converts the id left over from the failed step into its resource name, so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
