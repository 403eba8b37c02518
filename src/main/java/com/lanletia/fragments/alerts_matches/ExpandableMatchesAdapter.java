/*
 * Presents a list of Matches parents as one flat RecyclerView list, where each parent row is
 * followed by its children while its index is in expandedParents. Every mapping between flat
 * positions and (parent, child) pairs is worked out again from parentList and expandedParents, so
 * nothing is cached. Row clicks go to OnSelectItemListener: parent clicks report whether the
 * parent is expanded, child clicks report the Match and its indices, and video taps report the URL
 * and title.
 */
package com.lanletia.fragments.alerts_matches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.Match;
import com.lanletia.models.Matches;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per alert (keyword, match count, unread count) followed, while the alert is expanded,
 * by one row per loaded job. The flat row list is worked out from the parent list on every call,
 * so the caller changes the lists and then calls one of the notify methods.
 */
public class ExpandableMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private final Context context;
    private final String dateConfig;
    private final List<Matches> parentList;
    /**
     * Holds parent indices, not objects, so inserting or removing parents shifts which parent each
     * stored index refers to.
     */
    private final Set<Integer> expandedParents = new HashSet<>();
    private OnSelectItemListener listener;

    public interface OnSelectItemListener {
        void onClickTitle(String jobTitle, int parentPosition, boolean isExpanded);
        void onClickJob(Match match, int alertPosition, int jobMatchPosition);
        void onOpenVideo(String url, String videoTitle);
    }

    public ExpandableMatchesAdapter(Context context, String dateConfig, List<Matches> parentList) {
        this.context = context;
        this.dateConfig = dateConfig;
        this.parentList = parentList;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row; the position argument is not used.
     */
    public void notifyParentChanged(int parentPosition) {
        notifyDataSetChanged();
    }

    public void collapseParent(int parentPosition) {
        // Removing an index that is not present does nothing.
        expandedParents.remove(parentPosition);
        notifyDataSetChanged();
    }

    public void expandParent(int parentPosition) {
        expandedParents.add(parentPosition);
        notifyDataSetChanged();
    }

    /**
     * The parent list changed. Without preserveExpansionState every parent is collapsed.
     */
    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        if (!preserveExpansionState) {
            // Example: with preserveExpansionState false, parents 0 and 3 expanded before the call
            // are both collapsed after it.
            expandedParents.clear();
        }
        notifyDataSetChanged();
    }

    public void notifyChildChanged(int parentPosition, int childPosition) {
        // Example: parent 0 expanded with 3 children and parent 1 collapsed put parent 2 at flat
        // row 5, so its child 1 is row 5 + 1 + 1 = 7.
        notifyItemChanged(getFlatParentPosition(parentPosition) + 1 + childPosition);
    }

    private int getChildCount(int parentPosition) {
        // A collapsed parent counts as having no children, however many are loaded.
        return expandedParents.contains(parentPosition) ? parentList.get(parentPosition).getChildList().size() : 0;
    }

    private int getFlatParentPosition(int parentPosition) {
        int flatPosition = 0;
        for (int i = 0; i < parentPosition; i++) {
            // Each earlier parent takes one row for itself plus its visible children.
            flatPosition += 1 + getChildCount(i);
        }
        return flatPosition;
    }

    /**
     * Returns {parentPosition, childPosition} of a row; childPosition is -1 on a parent row.
     */
    private int[] getPositions(int flatPosition) {
        // Walks the parents, subtracting the parent row and then its visible children. Example:
        // with parent 0 showing 3 children and parent 1 collapsed, row 7 becomes 6, then 3; then
        // 2, unchanged; then 1, which is below parent 2's child count, giving {2, 1}.
        for (int i = 0; i < parentList.size(); i++) {
            if (flatPosition == 0) {
                return new int[]{i, -1};
            }
            flatPosition--;
            int childCount = getChildCount(i);
            if (flatPosition < childCount) {
                return new int[]{i, flatPosition};
            }
            flatPosition -= childCount;
        }
        // Reached only for a row past the end.
        return null;
    }

    @Override
    public int getItemCount() {
        // The total equals the flat position a parent just past the last one would have.
        return getFlatParentPosition(parentList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A child index of -1 marks a parent row.
        return getPositions(position)[1] < 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PARENT) {
            return new ParentViewHolder(inflater.inflate(R.layout.item_match_parent, parent, false));
        }
        return new ChildViewHolder(inflater.inflate(R.layout.item_match_child, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] positions = getPositions(position);
        int parentPosition = positions[0];
        int childPosition = positions[1];
        // The parent is looked up for both row types; a child row also needs it to reach its
        // children.
        Matches matches = parentList.get(parentPosition);

        if (holder instanceof ParentViewHolder) {
            ParentViewHolder parentHolder = (ParentViewHolder) holder;
            parentHolder.tvKeyword.setText(matches.getJobTitle());
            parentHolder.tvCount.setText(context.getString(R.string.matches_parent_count, String.valueOf(matches.getCount())));
            parentHolder.tvUnread.setText(context.getString(R.string.matches_parent_unread, String.valueOf(matches.getUnreadCount())));
            // The caller loads the jobs and then expands, or collapses, the parent itself.
            parentHolder.itemView.setOnClickListener(v -> listener.onClickTitle(matches.getJobTitle(),
                    parentPosition, expandedParents.contains(parentPosition)));
            return;
        }

        ChildViewHolder childHolder = (ChildViewHolder) holder;
        Match match = matches.getChildList().get(childPosition);
        childHolder.tvJobTitle.setText(match.getJobTitle());
        // City and state are always joined with ", ".
        childHolder.tvLocation.setText(match.getJobCity() + ", " + match.getJobState());
        // Uses the same date choice as the job list, but without its fallback to the created date.
        childHolder.tvDate.setText("modify_date".equals(dateConfig) ? match.getLastModifiedAts() : match.getCreatedAt());
        // Unread matches show the "new" marker.
        childHolder.tvNew.setVisibility(match.isRead() ? View.GONE : View.VISIBLE);
        // Shown only when the applied field is exactly the string "true". The applied text is set
        // on every bind anyway, so recycled rows never keep an old date.
        childHolder.tvApplied.setVisibility("true".equals(match.getJobApplied()) ? View.VISIBLE : View.GONE);
        childHolder.tvApplied.setText(context.getString(R.string.matches_job_applied_on, String.valueOf(match.getDateApplied())));
        if (match.getVideoUrl() != null && !match.getVideoUrl().isEmpty()) {
            // The click listener is set only when a video is present. A hidden view receives no
            // taps, so a stale listener from a recycled row does no harm.
            childHolder.tvVideo.setVisibility(View.VISIBLE);
            childHolder.tvVideo.setOnClickListener(v -> listener.onOpenVideo(match.getVideoUrl(), match.getVideoTitle()));
        } else {
            childHolder.tvVideo.setVisibility(View.GONE);
        }
        // Reports both indices, so the caller can update the Match and call notifyChildChanged
        // with them.
        childHolder.itemView.setOnClickListener(v -> listener.onClickJob(match, parentPosition, childPosition));
    }

    class ParentViewHolder extends RecyclerView.ViewHolder {

        TextView tvKeyword, tvCount, tvUnread;

        ParentViewHolder(View itemView) {
            super(itemView);
            tvKeyword = itemView.findViewById(R.id.tv_keyword);
            tvCount = itemView.findViewById(R.id.tv_count);
            tvUnread = itemView.findViewById(R.id.tv_unread);
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        TextView tvJobTitle, tvLocation, tvDate, tvNew, tvApplied, tvVideo;

        ChildViewHolder(View itemView) {
            super(itemView);
            tvJobTitle = itemView.findViewById(R.id.tv_job_title);
            tvLocation = itemView.findViewById(R.id.tv_location);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvNew = itemView.findViewById(R.id.tv_new);
            tvApplied = itemView.findViewById(R.id.tv_applied);
            tvVideo = itemView.findViewById(R.id.tv_video);
        }
    }
}
