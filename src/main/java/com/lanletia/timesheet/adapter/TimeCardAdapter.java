/*
 * A RecyclerView adapter that lists one time record per row as a detailed clock or break punch,
 * using the same position rules as TimeAdapter. The first row is a clock-in, the last row is a
 * clock-out when it has a time-out, and other rows show the record's break start or end. For
 * managers each row also shows how long after the punch it was submitted and, when the location
 * requires geofencing, how far away it was made. Managers viewing a "submitted" sheet also get an
 * orange or red violation border. A tap sends the row's label, record, position and punch time to
 * TimeRecordDetailAdapterListener.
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

public class TimeCardAdapter extends RecyclerView.Adapter<TimeCardAdapter.ViewHolder> {

    private final String TAG = TimeCardAdapter.class.getSimpleName();

    Context context;
    List<TimeRecord> list;
    String timeSheetStatus;
    boolean isManager;
    TimeRecordDetailAdapterListener listener;
    TimeSheetCompanyLocation companyLocation;

    public interface TimeRecordDetailAdapterListener {
        /**
         * timeInMillis is -1 when the row resolved to no punch time.
         */
        void onSelectTime(String label, TimeRecord timeRecord, int position, long timeInMillis);
    }

    public TimeCardAdapter(Context context, String timeSheetStatus, boolean isManager, List<TimeRecord> list, TimeSheetCompanyLocation companyLocation, TimeRecordDetailAdapterListener listener) {
        this.context = context;
        this.timeSheetStatus = timeSheetStatus;
        this.list = list;
        this.listener = listener;
        this.isManager = isManager;
        this.companyLocation = companyLocation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ts_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TimeRecord timeRecord = list.get(position);
        // Defaults apply when no branch sets a value: kmAway of -1 is later shown as the "unknown"
        // string, and timeViolation of 0 gives the neutral border.
        long timeInMillis = -1;
        String timeDiff = null;
        boolean isGeoFencingRequired = this.companyLocation.isRequiredGeoFencing();
        int timeViolation = 0;
        int kmAway = -1;
        int lastPosition = list.size() - 1;
        // With a single record, position 0 wins, so that row is a clock-in even if it has a
        // time-out.
        if (position == 0) {
            timeInMillis = timeRecord.getTimeIn().getTime();
            holder.tvTitle.setText(context.getString(R.string.clock_in));
            holder.tvTime.setText(Commons.millisToTimeAmPm(timeRecord.getTimeIn().getTime(), companyLocation.getTimeZone()));
            // Distance, violations and the submit-time difference are only computed for managers,
            // because only the manager branch below displays them.
            if(this.isManager) {
                timeViolation = Commons.getViolationCount(isGeoFencingRequired, timeRecord.getTimeIn().getTime(), timeRecord.getTimeIn().getSubmitted(), timeRecord.getTimeIn().getCoordinate(), companyLocation);
                kmAway = Commons.getKmAway(timeRecord.getTimeIn().getCoordinate(), companyLocation);
                timeDiff = Commons.getTimeSubmittedDifference(this.context, timeRecord.getTimeIn().getTime(), timeRecord.getTimeIn().getSubmitted());
            }
        } else if (position == lastPosition && timeRecord.getTimeOut() != null) {
            timeInMillis = timeRecord.getTimeOut().getTime();
            holder.tvTitle.setText(context.getString(R.string.clock_out));
            holder.tvTime.setText(Commons.millisToTimeAmPm(timeRecord.getTimeOut().getTime(), companyLocation.getTimeZone()));
            if(this.isManager) {
                kmAway = Commons.getKmAway(timeRecord.getTimeOut().getCoordinate(), companyLocation);
                timeViolation = Commons.getViolationCount(isGeoFencingRequired, timeRecord.getTimeOut().getTime(), timeRecord.getTimeOut().getSubmitted(), timeRecord.getTimeOut().getCoordinate(), companyLocation);
                timeDiff = Commons.getTimeSubmittedDifference(this.context, timeRecord.getTimeOut().getTime(), timeRecord.getTimeOut().getSubmitted());
            }
        } else {
            Break breakTime = timeRecord.getBreakTime();
            // The break-out time is checked first, so a break with both times set is labelled and
            // timed as its start.
            if (breakTime.getBreakOut() != null) {
                timeInMillis = breakTime.getBreakOut().getTime();
                holder.tvTitle.setText(context.getString(R.string.start_break));
                holder.tvTime.setText(Commons.millisToTimeAmPm(breakTime.getBreakOut().getTime(), companyLocation.getTimeZone()));
                if(this.isManager) {
                    kmAway = Commons.getKmAway(breakTime.getBreakOut().getCoordinate(), companyLocation);
                    timeViolation = Commons.getViolationCount(isGeoFencingRequired, breakTime.getBreakOut().getTime(), breakTime.getBreakOut().getSubmitted(), breakTime.getBreakOut().getCoordinate(), companyLocation);
                    timeDiff = Commons.getTimeSubmittedDifference(this.context, breakTime.getBreakOut().getTime(), breakTime.getBreakOut().getSubmitted());
                }
            } else if (breakTime.getBreakIn() != null) {
                timeInMillis = breakTime.getBreakIn().getTime();
                holder.tvTitle.setText(context.getString(R.string.end_break));
                holder.tvTime.setText(Commons.millisToTimeAmPm(breakTime.getBreakIn().getTime(), companyLocation.getTimeZone()));
                if(this.isManager) {
                    kmAway = Commons.getKmAway(breakTime.getBreakIn().getCoordinate(), companyLocation);
                    timeViolation = Commons.getViolationCount(isGeoFencingRequired, breakTime.getBreakIn().getTime(), breakTime.getBreakIn().getSubmitted(), breakTime.getBreakIn().getCoordinate(), companyLocation);
                    timeDiff = Commons.getTimeSubmittedDifference(this.context, breakTime.getBreakIn().getTime(), breakTime.getBreakIn().getSubmitted());
                }
            }
        }

        // A lambda may only capture effectively final locals, and timeInMillis is reassigned above,
        // so it is copied here.
        final long millis = timeInMillis;
        // The label is read from tvTitle when the row is tapped, so the listener receives the
        // localized title string and not a fixed key.
        holder.llParent.setOnClickListener(v -> listener.onSelectTime(holder.tvTitle.getText().toString(), timeRecord, position, millis));

        if(this.isManager) {
            // The submit-time difference from Commons is put into the time_diff string resource.
            holder.tvTimeDiff.setText(String.format(this.context.getString(R.string.time_diff), timeDiff));

            // This reads the same flag as isGeoFencingRequired; when it is off, the whole distance
            // block is hidden instead of showing "unknown".
            if (companyLocation.isRequiredGeoFencing()) {
                String strKmAway = kmAway == -1 ? context.getString(R.string.unknown) : String.valueOf(kmAway);
                String location = String.format(context.getString(R.string.is_in_location), strKmAway);
                holder.tvIsInLocation.setText(location);
                holder.llGeoFencing.setVisibility(View.VISIBLE);
            } else {
                holder.llGeoFencing.setVisibility(View.GONE);
            }

            // The border rule matches TimeAdapter: 1 gives orange, 2 gives red, anything else
            // gives the divider. Each path sets a background so recycled rows are reset.
            if (this.timeSheetStatus.equals("submitted")) {
                switch (timeViolation) {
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
        } else {
            // Non-manager rows always hide the geofencing block and use the neutral border,
            // whatever the sheet's status.
            holder.llGeoFencing.setVisibility(View.GONE);
            holder.llParent.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_border_divider));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llParent;
        TextView tvTitle, tvTime, tvTimeDiff, tvIsInLocation;
        LinearLayout llGeoFencing;

        public ViewHolder(View itemView) {
            super(itemView);

            this.llParent = itemView.findViewById(R.id.ll_parent);
            this.tvTitle = itemView.findViewById(R.id.tv_title);
            this.tvTime = itemView.findViewById(R.id.tv_time);
            this.tvTimeDiff = itemView.findViewById(R.id.tv_time_diff);
            this.tvIsInLocation = itemView.findViewById(R.id.tv_location);
            this.llGeoFencing = itemView.findViewById(R.id.ll_geofencing);
        }
    }

}
