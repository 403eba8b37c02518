/*
 * Binds each TimeCard to a row that shows its date in the location's time zone and a horizontal
 * TimeAdapter of its punches, built by getTimeRecords. Tapping the row, or a punch inside
 * TimeAdapter, goes through selectDate, which rebuilds the records for the card at the holder's
 * current position and passes them to the listener. The delete icon shows only for a worker, not a
 * manager, on a sheet whose status is "new" or "denied".
 */
package com.lanletia.timesheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheetCompanyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per time card: its date and its punches (through TimeAdapter). A tap opens the card
 * with its punches as TimeRecords; the worker may delete a card of a "new" or "denied" sheet.
 */
public class DatesAdapter extends RecyclerView.Adapter<DatesAdapter.ViewHolder> {

    /**
     * All fields are set once in the constructor. list is the caller's own list object, so the
     * caller must notify this adapter after changing it.
     */
    Context context;
    TimeSheetCompanyLocation companyLocation;
    boolean isManager;
    String status;
    List<TimeCard> list;
    OnSelectDateListener listener;

    public interface OnSelectDateListener {
        /**
         * timeRecords is null for a card without a clock-in.
         */
        void onSelectDate(TimeCard timeCard, List<TimeRecord> timeRecords, int timeCardPosition);
        void onDeleteItem(TimeCard timeCard, int timeCardPosition);
    }

    public DatesAdapter(Context context, TimeSheetCompanyLocation companyLocation, boolean isManager, String status, List<TimeCard> list, OnSelectDateListener listener) {
        this.context = context;
        this.companyLocation = companyLocation;
        this.isManager = isManager;
        this.status = status;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ts_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimeCard timeCard = list.get(position);
        holder.tvDate.setText(Commons.millisToFullDate(timeCard.getDate(), companyLocation.getTimeZone()));
        // A fresh TimeAdapter is made on every bind, and its callback reuses selectDate, so
        // tapping a punch acts like tapping the row.
        holder.rvTime.setAdapter(new TimeAdapter(getTimeRecords(timeCard), status, companyLocation, isManager, context, () -> selectDate(holder)));

        // Only the sheet status and the role decide this, so every row of one sheet shows or hides
        // the icon together.
        boolean canDelete = !isManager && (status.equals("new") || status.equals("denied"));
        holder.ivDelete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        holder.ivDelete.setOnClickListener(v -> {
            // The position is read at click time because a removal above this row shifts it;
            // NO_POSITION means the row is being removed or is not yet laid out.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onDeleteItem(list.get(pos), pos);
        });
        holder.itemView.setOnClickListener(v -> selectDate(holder));
    }

    private void selectDate(ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        TimeCard timeCard = list.get(pos);
        ArrayList<TimeRecord> timeRecords = getTimeRecords(timeCard);
        listener.onSelectDate(timeCard, timeRecords.isEmpty() ? null : timeRecords, pos);
    }

    /**
     * The order the card screen expects: the clock-in, then one record per break start and per
     * break end, each holding a Break with only that punch, then the clock-out. A card without a
     * clock-in gives an empty list.
     */
    private ArrayList<TimeRecord> getTimeRecords(TimeCard timeCard) {
        // Example: a card with a clock-in, one break holding both punches and a clock-out gives
        // four records in this order: time in, the break's break-out, its break-in, time out.
        ArrayList<TimeRecord> timeRecords = new ArrayList<>();
        // Without a clock-in nothing else is listed, even when breaks or a clock-out exist.
        if (timeCard.getTimeIn() == null) return timeRecords;

        TimeRecord timeIn = new TimeRecord();
        timeIn.setTimeIn(timeCard.getTimeIn());
        // Only the clock-in and clock-out records copy the submitted flag; break records don't set
        // it.
        timeIn.setSubmitted(timeCard.getTimeIn().getSubmitted());
        timeRecords.add(timeIn);

        if (timeCard.getBreaks() != null) {
            for (Break aBreak : timeCard.getBreaks()) {
                // A break with one punch yields only that punch, and a break with neither punch
                // adds nothing.
                if (aBreak.getBreakOut() != null) {
                    Break breakOut = new Break();
                    breakOut.setBreakOut(aBreak.getBreakOut());
                    TimeRecord timeRecord = new TimeRecord();
                    timeRecord.setBreakTime(breakOut);
                    timeRecords.add(timeRecord);
                }
                if (aBreak.getBreakIn() != null) {
                    Break breakIn = new Break();
                    breakIn.setBreakIn(aBreak.getBreakIn());
                    TimeRecord timeRecord = new TimeRecord();
                    timeRecord.setBreakTime(breakIn);
                    timeRecords.add(timeRecord);
                }
            }
        }

        if (timeCard.getTimeOut() != null) {
            TimeRecord timeOut = new TimeRecord();
            timeOut.setTimeOut(timeCard.getTimeOut());
            timeOut.setSubmitted(timeCard.getTimeOut().getSubmitted());
            timeRecords.add(timeOut);
        }
        return timeRecords;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;
        RecyclerView rvTime;
        ImageView ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvDate = itemView.findViewById(R.id.tv_date);
            this.rvTime = itemView.findViewById(R.id.rv_time);
            this.ivDelete = itemView.findViewById(R.id.iv_delete);
            // Set once per holder, since holders are reused while the inner adapter is replaced on
            // each bind.
            this.rvTime.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
