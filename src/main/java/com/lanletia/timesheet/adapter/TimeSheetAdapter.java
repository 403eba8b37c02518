/*
 * Lists GetTimeSheetData items, using a spinner layout for items flagged as loading views and the
 * full row layout otherwise. A bound row shows the location name, a colored status label, the date
 * range spanned by its time cards in the location's time zone, and the worker's name and email
 * when the item carries a TimeSheetUser. Taps on the row and on the delete icon pass the listener
 * the item at the holder's current position.
 */
package com.lanletia.timesheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;

import java.util.List;

/**
 * Timesheet list: location, status and date range of each sheet, plus the worker's name and
 * e-mail when known (sheets a manager sees). Items marked as loading views show a spinner row.
 * The owner may delete a "new" or "denied" sheet; archived sheets can't be deleted.
 */
public class TimeSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these values and onCreateViewHolder switches on them, so they only
     * need to differ.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    Context context;
    /**
     * True for the archive list, where the delete icon stays hidden whatever the status.
     */
    boolean isArchive;
    List<GetTimeSheetData> list;
    OnSelectTimeSheetListener listener;

    public interface OnSelectTimeSheetListener {
        void onSelectTimeSheet(GetTimeSheetData timeSheetData);
        void onDeleteTimeSheet(GetTimeSheetData timeSheetData, int position);
    }

    public TimeSheetAdapter(Context context, boolean isArchive, List<GetTimeSheetData> list, OnSelectTimeSheetListener listener) {
        this.context = context;
        this.isArchive = isArchive;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A loading row is an ordinary list item with the flag set, so it counts in getItemCount
        // and takes up a position.
        return list.get(position).isLoadingView() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ts_loading, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Loading rows have nothing to bind.
        if (!(viewHolder instanceof ViewHolder)) return;
        ViewHolder holder = (ViewHolder) viewHolder;
        GetTimeSheetData timeSheetData = list.get(position);
        String timeZone = timeSheetData.getLocation().getTimeZone();

        holder.tvLocation.setText(timeSheetData.getLocation().getLocationName());
        holder.tvDates.setText(getDates(timeSheetData.getTimecards(), timeZone));
        setStatus(holder.tvStatus, timeSheetData.getStatus());

        // Both branches set visibility because holders are recycled, so a row without a worker
        // must hide what an earlier item showed.
        if (timeSheetData.getTimeSheetUser() != null) {
            holder.tvWorkerName.setText(timeSheetData.getTimeSheetUser().getFullName());
            holder.tvWorkerEmail.setText(timeSheetData.getTimeSheetUser().getEmail());
            holder.tvWorkerName.setVisibility(View.VISIBLE);
            holder.tvWorkerEmail.setVisibility(View.VISIBLE);
        } else {
            holder.tvWorkerName.setVisibility(View.GONE);
            holder.tvWorkerEmail.setVisibility(View.GONE);
        }

        String status = timeSheetData.getStatus();
        // Example: a non-archived "denied" sheet shows the icon, but the same sheet with
        // isManager() true, or any "approved" sheet, does not.
        boolean canDelete = !isArchive && !timeSheetData.isManager() && (status.equals("new") || status.equals("denied"));
        holder.ivDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        // Positions are read at click time, since rows shift after a removal.
        holder.ivDelete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onDeleteTimeSheet(list.get(pos), pos);
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onSelectTimeSheet(list.get(pos));
        });
    }

    /**
     * "MMM dd, yyyy" of the earliest card, and " - " and the latest when they differ.
     */
    private String getDates(List<TimeCard> timeCards, String timeZone) {
        if (timeCards == null || timeCards.isEmpty()) return "";
        // Both bounds start from the first card, so one pass finds the minimum and maximum without
        // assuming the cards are sorted.
        long first = timeCards.get(0).getDate();
        long last = first;
        for (TimeCard timeCard : timeCards) {
            first = Math.min(first, timeCard.getDate());
            last = Math.max(last, timeCard.getDate());
        }
        String start = Commons.millisToMMMDDYYYY(first, timeZone);
        String end = Commons.millisToMMMDDYYYY(last, timeZone);
        // Example: cards on the same local day give one date, and cards on two different days give
        // "start - end". The test compares formatted text, so two instants on the same day
        // collapse to a single date.
        return start.equals(end) ? start : start + " - " + end;
    }

    private void setStatus(TextView tvStatus, String status) {
        int text, color;
        // status must not be null here, because a switch on a String calls hashCode on it; any
        // value not listed, including "new", falls to the default label and color.
        switch (status) {
            case "submitted":
                text = R.string.ts_status_submitted;
                color = R.color.orange;
                break;
            case "approved":
                text = R.string.ts_status_approved;
                color = R.color.green;
                break;
            case "denied":
                text = R.string.ts_status_denied;
                color = R.color.red;
                break;
            default:
                text = R.string.ts_status_new;
                color = R.color.text_secondary;
                break;
        }
        tvStatus.setText(text);
        tvStatus.setTextColor(ContextCompat.getColor(context, color));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvLocation, tvStatus, tvDates, tvWorkerName, tvWorkerEmail;
        ImageView ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvLocation = itemView.findViewById(R.id.tv_location);
            this.tvStatus = itemView.findViewById(R.id.tv_status);
            this.tvDates = itemView.findViewById(R.id.tv_dates);
            this.tvWorkerName = itemView.findViewById(R.id.tv_worker_name);
            this.tvWorkerEmail = itemView.findViewById(R.id.tv_worker_email);
            this.ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Holds no views, because the spinner layout needs no binding.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
