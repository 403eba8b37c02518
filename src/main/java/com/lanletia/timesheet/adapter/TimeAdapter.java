/*
 * A RecyclerView adapter that lists one time record per row as a clock or break punch. The row's
 * position decides its kind: the first row is a clock-in, the last row is a clock-out when it has
 * a time-out, and any other row shows its record's break start or end. Commons formats the time in
 * the location's zone. For a manager viewing a "submitted" sheet, Commons.getViolationCount picks
 * an orange or red border. A tap on any row calls OnSelectItemListener with no arguments.
 */
package com.lanletia.timesheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheetCompanyLocation;

import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ViewHolder> {

    Context context;
    List<TimeRecord> list;
    String status;
    OnSelectItemListener listener;
    boolean isManager;
    TimeSheetCompanyLocation companyLocation;

    public interface OnSelectItemListener {
        void onSelectItem();
    }

    public TimeAdapter(List<TimeRecord> list, String status, TimeSheetCompanyLocation companyLocation, boolean isManager, Context context, OnSelectItemListener listener) {
        this.list = list;
        this.status = status;
        this.context = context;
        this.listener = listener;
        this.isManager = isManager;
        this.companyLocation = companyLocation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ts_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TimeRecord timeRecord = list.get(position);

        int lastPosition = list.size() - 1;

        // This stays 0 for a middle row whose break has neither an out nor an in time, which gives
        // that row the neutral border.
        int violationCount = 0;

        boolean isGeoFencingRequired = this.companyLocation.isRequiredGeoFencing();

        // The listener gets no position or record, so every row tap triggers the same action;
        // listener must be non-null.
        holder.llParent.setOnClickListener(v -> listener.onSelectItem());
        // With a single record, position 0 is also the last position, so it is shown as clock-in
        // and its time-out never appears.
        if (position == 0) {
            holder.tvTitle.setText(context.getString(R.string.clock_in));
            holder.tvTime.setText(Commons.millisToTimeAmPm(timeRecord.getTimeIn().getTime(), companyLocation.getTimeZone()));
            violationCount = Commons.getViolationCount(isGeoFencingRequired, timeRecord.getTimeIn().getTime(), timeRecord.getSubmitted(), timeRecord.getTimeIn().getCoordinate(), companyLocation);
        } else if (position == lastPosition && timeRecord.getTimeOut() != null) {
            holder.tvTitle.setText(context.getString(R.string.clock_out));
            holder.tvTime.setText(Commons.millisToTimeAmPm(timeRecord.getTimeOut().getTime(), companyLocation.getTimeZone()));
            violationCount = Commons.getViolationCount(isGeoFencingRequired, timeRecord.getTimeOut().getTime(), timeRecord.getSubmitted(), timeRecord.getTimeOut().getCoordinate(), companyLocation);
        } else {
            Break breakTime = timeRecord.getBreakTime();
            // A break with both times set shows as "start break", because the break-out time is
            // checked first.
            if(breakTime.getBreakOut() != null) {
                holder.tvTitle.setText(context.getString(R.string.start_break));
                holder.tvTime.setText(Commons.millisToTimeAmPm(breakTime.getBreakOut().getTime(), companyLocation.getTimeZone()));
                violationCount = Commons.getViolationCount(isGeoFencingRequired, breakTime.getBreakOut().getTime(), breakTime.getBreakOut().getSubmitted(), breakTime.getBreakOut().getCoordinate(), companyLocation);
            } else if(breakTime.getBreakIn() != null) {
                holder.tvTitle.setText(context.getString(R.string.end_break));
                holder.tvTime.setText(Commons.millisToTimeAmPm(breakTime.getBreakIn().getTime(), companyLocation.getTimeZone()));
                violationCount = Commons.getViolationCount(isGeoFencingRequired, breakTime.getBreakIn().getTime(), breakTime.getBreakIn().getSubmitted(), breakTime.getBreakIn().getCoordinate(), companyLocation);
            }
        }

        // status must be non-null for equals. A count of 1 gives orange, 2 gives red, and any
        // other value, including 0, gives the divider border. Every path sets a background so a
        // recycled row never keeps an old border.
        if (isManager && status.equals("submitted")) {
            switch (violationCount) {
                case 1:
                    holder.llParent.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_orange));
                    break;
                case 2:
                    holder.llParent.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_red));
                    break;
                default:
                    holder.llParent.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_divider));
                    break;
            }
        } else {
            holder.llParent.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_divider));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvTime;
        LinearLayout llParent;

        public ViewHolder(View itemView) {
            super(itemView);


            this.tvTitle = itemView.findViewById(R.id.tv_title);
            this.tvTime = itemView.findViewById(R.id.tv_time);
            this.llParent = itemView.findViewById(R.id.ll_parent);


        }
    }

}
