/*
 * Shows one time card of a timesheet and lets the user clock in, start and end breaks, clock out,
 * edit or delete entries, and attach a comment. A tap opens a time picker; its result passes
 * through updateTimeCard (strict schedule rules), callUpdateTimeCard (optional device location),
 * sendUpdatedTimeCard (geofence check, day rollover, break index) and callUpdateTimeCardPresenter
 * (server request). On success the change is mirrored into timeRecordList and the adapter, into
 * timeCard, and into the activity's currentTsData card at timeCardPosition, so these copies must
 * be kept in step. The view must be inflated into v before onViewCreated reads the arguments and
 * wires the widgets.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Break;
import com.lanletia.models.BreakIn;
import com.lanletia.models.BreakOptions;
import com.lanletia.models.BreakOut;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictClockIn;
import com.lanletia.models.StrictClockOut;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeIn;
import com.lanletia.models.TimeOut;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheetStrict;
import com.lanletia.timesheet.adapter.TimeCardAdapter;
import com.lanletia.timesheet.dialog.BreakTimeChoicesDialog;
import com.lanletia.timesheet.dialog.EditDeleteTimeDialog;
import com.lanletia.timesheet.dialog.TimePickerDialog;
import com.lanletia.timesheet.dialog.WriteCommentDialog;
import com.lanletia.timesheet.presenter.BodyCoordinate;
import com.lanletia.timesheet.presenter.BodyUpdateTimeCard;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeCardFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "TimeCardFragment";
    public static final String FRAG_TAG = "com.lanletia.timesheet.TimeCardFragment";
    /**
     * Root view stored by onCreateView; every findViewById and getContext() call in this class
     * goes through it, so it must be set before initViews runs.
     */
    View v;
    private GetTimeSheetData timeSheetData;
    /**
     * Card being shown, read from the arguments and updated locally after each successful server
     * change, alongside the activity's currentTsData card.
     */
    private TimeCard timeCard;
    /**
     * Index of this card in getTimecards(), used for both timeSheetData and the activity's
     * currentTsData.
     */
    private int timeCardPosition;
    private ImageView ivWriteComment;
    private TextView tvWorkerName;
    private TextView tvWorkerEmail;
    private RecyclerView rvTime;
    private TextView tvLocation;
    private TextView tvDate;
    private TextView tvBreaks;
    private TextView tvWorkingHours;
    private RelativeLayout rlBreakBtn;
    private RelativeLayout rlClockBtn;
    private TextView tvClockLabel;
    private TextView tvTime;
    private TimePickerDialog timePickerDialog;
    WriteCommentDialog writeCommentDialog;
    private TimeCardAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager horizontalScroll;
    /**
     * The code reads this list as: index 0 holds the time in, the middle records each hold a Break
     * with either a break out or a break in, and the last record holds the time out once the card
     * is closed. Adapter positions are indexes into this list.
     */
    private List<TimeRecord> timeRecordList;
    /**
     * True only when the account type is 2; managers skip the geofence check and never get the
     * edit/delete dialog.
     */
    private boolean isManager = false;
    private LinearLayout llComment;
    TextView tvComment;
    /**
     * Current comment text, passed to the comment dialog as its starting value and replaced after
     * a successful save.
     */
    String comment;
    public TimeCardFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated root in v so that the later setup methods can find their views.
        return v = inflater.inflate(R.layout.fragment_ts_creation,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TimeSheetActivity.getInstance().initTransition(this);
        // getArguments() must be non-null and hold these three entries; a missing entry leaves a
        // field null and fails later on first use.
        timeSheetData = (GetTimeSheetData) getArguments().getSerializable("time_sheet_data");
        timeCard = (TimeCard) getArguments().getSerializable("time_card");
        timeCardPosition = getArguments().getInt("time_card_position");
        // Must be set before initViews and initAdapter, which both read it.
        isManager = timeSheetData.getAccountType() == 2;
        initViews();
        // A passed record list means the card already has entries. An open card (no time out)
        // hides the summary texts; a closed card hides both action buttons instead.
        if (getArguments().containsKey("time_record_list")){
            timeRecordList = (List<TimeRecord>) getArguments().getSerializable("time_record_list");
            if (timeSheetData.getTimecards().get(timeCardPosition).getTimeOut() == null){
                tvBreaks.setVisibility(View.GONE);
                tvWorkingHours.setVisibility(View.GONE);
            }else {
                rlBreakBtn.setVisibility(View.GONE);
                rlClockBtn.setVisibility(View.GONE);
            }
        }else {
            // With no record list, the card is new. Without a time in, the break button is made
            // INVISIBLE, so it keeps its space in the layout, and the summary texts are hidden.
            if (timeCard.getTimeIn() == null) rlBreakBtn.setVisibility(View.INVISIBLE);
            tvBreaks.setVisibility(View.GONE);
            tvWorkingHours.setVisibility(View.GONE);
        }
        // The order matters: initAdapter needs timeRecordList, initClock may show the break button
        // again, and setTvWorkingHours sets the final visibility of the summary texts.
        initAdapter();
        initClock();
        setTvWorkingHours();
    }

    private void initViews(){
        tvWorkerName = v.findViewById(R.id.tv_worker_name);
        tvWorkerEmail = v.findViewById(R.id.tv_worker_email);
        tvLocation = v.findViewById(R.id.tv_location);
        tvDate = v.findViewById(R.id.tv_date);
        rvTime = v.findViewById(R.id.rv_time_record);
        tvBreaks = v.findViewById(R.id.tv_breaks);
        tvWorkingHours = v.findViewById(R.id.tv_working_hours);
        rlBreakBtn = v.findViewById(R.id.rl_break);
        rlClockBtn = v.findViewById(R.id.rl_clock_button);
        tvClockLabel = v.findViewById(R.id.tv_clock_label);
        tvTime = v.findViewById(R.id.tv_time);
        ivWriteComment = v.findViewById(R.id.iv_write_comment);
        tvComment = v.findViewById(R.id.tv_comment);
        llComment = v.findViewById(R.id.ll_comment);
        ImageView ivBack = v.findViewById(R.id.iv_back);
        // Cards opened from the archive get no comment row, so no comment can be written there.
        if (TimeSheetActivity.getInstance().isFromArchive) llComment.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        rlBreakBtn.setOnClickListener(this);
        rlClockBtn.setOnClickListener(this);
        llComment.setOnClickListener(this);

        tvLocation.setText(timeSheetData.getLocation().getLocationName());

        // Date and zone name both use the location's time zone, not the device's, so the header
        // matches the times in the list.
        tvDate.setText(Commons.millisToFullDate(timeCard.getDate(),timeSheetData.getLocation().getTimeZone())+" ("+
                Commons.getTimeZoneName(timeCard.getDate(),timeSheetData.getLocation().getTimeZone())+")");
        // Name and email are shown only when the sheet carries a user; otherwise the views keep
        // their layout visibility.
        if (timeSheetData.getTimeSheetUser() != null){
            tvWorkerName.setVisibility(View.VISIBLE);
            tvWorkerEmail.setVisibility(View.VISIBLE);
            tvWorkerName.setText(timeSheetData.getTimeSheetUser().getFullName());
            tvWorkerEmail.setText(timeSheetData.getTimeSheetUser().getEmail());
        }
        // An empty or null comment leaves the comment field null and tvComment with its layout
        // text.
        if (timeCard.getComment() != null && !timeCard.getComment().isEmpty()){
            comment = timeCard.getComment();
            tvComment.setText(comment);
        }
    }

    private void initAdapter(){
        // Without passed records the list starts empty, and records are appended to it as the user
        // acts.
        if (timeRecordList == null) {
            timeRecordList = new ArrayList<>();
        }
        // Tap handler for a record. Taps count only for a worker while the status is "new" or
        // "denied", or for a manager while it is "submitted"; otherwise nothing happens.
        adapter = new TimeCardAdapter(v.getContext(), timeSheetData.getStatus(), isManager, timeRecordList, timeSheetData.getLocation(), (title, timeRecord, position, milliseconds) -> {
            String status = timeSheetData.getStatus();
            if ((!isManager && (status.equals("new") || status.equals("denied"))) || (isManager && timeSheetData.getStatus().equals("submitted"))) {
                // A worker tapping the last record may edit or delete it. Any other editable tap
                // goes straight to the time picker in edit mode, with the record's position passed
                // on as breakPosition.
                if (timeRecordList.size() - 1 == position && !isManager){
                    showEditDeleteDialog(title,milliseconds, position);
                }else {
                    showTimePicker(getTypeByTitle(title),milliseconds, position, -1, true);
                }
            }
        });

        gridLayoutManager = new GridLayoutManager(v.getContext(),2);
        horizontalScroll = new LinearLayoutManager(v.getContext(),LinearLayoutManager.HORIZONTAL, false);

        // An open card uses a horizontal row and a closed card a two-column grid. Clock out and
        // delete of the clock out switch between the two.
        if (timeCard.getTimeOut() == null){
            rvTime.setLayoutManager(horizontalScroll);
        }else {
            rvTime.setLayoutManager(gridLayoutManager);
        }
        rvTime.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                TimeSheetActivity.getInstance().onBackPressed();
                break;
            case R.id.rl_break:
                // With no fixed break lengths configured, the break starts as an open break at the
                // time on the live clock. Otherwise the user first picks a length.
                BreakOptions breakOptions = timeSheetData.getLocation().getBreakOptions();
                if (breakOptions.getFixedMinutes().size() == 0){
                    // The default time is read back from the 12-hour clock text, converted to
                    // 24-hour form and then to millis; showTimePicker later moves it onto today's
                    // date.
                    String time = Commons.time12HrsTo24HrsFormatter(tvTime.getText().toString());
                    showTimePicker("break_out",Commons.timeToMillis(time), -1, -1, false);
                }else {
                    showBreakTimeChoicesDialog(breakOptions);
                }
                break;
            case R.id.rl_clock_button:
                String time = Commons.time12HrsTo24HrsFormatter(tvTime.getText().toString());
                // A null type makes setTimePickerType choose clock in, end break or clock out from
                // the card's current state.
                showTimePicker(null,Commons.timeToMillis(time), -1, -1, false);
                break;
            case R.id.ll_comment:
                showWriteCommentDialog();
                break;
        }
    }

    private void showWriteCommentDialog(){
        // Any comment dialog still showing is closed first, so at most one is open.
        if (writeCommentDialog != null && writeCommentDialog.getDialog() != null && writeCommentDialog.getDialog().isShowing()) {
            writeCommentDialog.dismiss();
        }
        writeCommentDialog = new WriteCommentDialog();
        // The dialog gets the current comment and a callback. The callback sends timecard_id and
        // the new text to the server, and updates the view only after the server reports success.
        writeCommentDialog.setWriteCommentDialogListener(comment, newComment -> {
            Commons.showProgressDialog(v.getContext(),getString(R.string.please_wait));
            HashMap<String, Object> map = new HashMap<>();
            map.put("timecard_id", timeCard.getId());
            map.put("comment",newComment);
            new TimeSheetPresenter(v.getContext()).writeCommentPresenter(map, new TimeSheetPresenter.OnWriteCommentListener() {
                @Override
                public void onSuccessWriteComment() {
                    Commons.hideProgressDialog();
                    // The progress dialog is hidden before the attach check, so it closes even
                    // when the fragment has left.
                    if (!isAdded()) return;
                    comment = newComment;
                    tvComment.setText(newComment);
                    writeCommentDialog.dismiss();
                }

                @Override
                public void onFailedWriteComment(String message) {
                    // On failure the comment dialog stays open with the user's text, and a toast
                    // shows the server message.
                    Commons.hideProgressDialog();
                    Toast.makeText(v.getContext(), message, Toast.LENGTH_LONG).show();
                }


            });
        });
        writeCommentDialog.show(getChildFragmentManager(),"write_comment_dialog");
    }

    private void initClock(){
        // The clock shows the location's current time and is refreshed by the activity's time
        // listener.
        tvTime.setText(Commons.getCurrentTime(timeSheetData.getLocation().getTimeZone()));
        TimeSheetActivity.getInstance().setTimeListenerBroadcastReceiver(() -> {
            tvTime.setText(Commons.getCurrentTime(timeSheetData.getLocation().getTimeZone()));
        });
        // The label follows the card state. A closed card keeps the label unchanged, since its
        // clock button is hidden.
        initTimeClockLabel();
    }

    private void initTimeClockLabel(){
        if (timeCard.getTimeIn() == null){
            tvClockLabel.setText(getString(R.string.clock_in));
        }else if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0 && timeCard.getBreaks().get(timeCard.getBreaks().size() - 1).getBreakIn() == null){
            tvClockLabel.setText(getString(R.string.end_break));
            rlBreakBtn.setVisibility(View.INVISIBLE);
        }else if (timeCard.getTimeOut() == null){
            tvClockLabel.setText(getString(R.string.clock_out));
            rlBreakBtn.setVisibility(View.VISIBLE);
        }
    }


    private void setTimePickerType(String type, int breakPosition){
        // A null type means a new action. It follows the same state rules as initTimeClockLabel,
        // so the picker type always matches the label.
        if (type == null){
            if (timeCard.getTimeIn() == null) {
                timePickerDialog.setType("time_in");
            }else if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0 && timeCard.getBreaks().get(timeCard.getBreaks().size() - 1).getBreakIn() == null){
                timePickerDialog.setType("break_in");
            }else {
                timePickerDialog.setType("time_out");
            }
        }else {
            // For an edit, the neighbouring times are passed to the dialog as limits, and the type
            // is set only afterwards.
            switch (type){
                case "break_out":
                    // A position of -1 means a new break from the break button, so no limits are
                    // set. When editing, the limits are the time in, the break's own start, the
                    // next record's break end if that record is a break, and the time out if the
                    // card is closed.
                    if (breakPosition != -1){
                        long break_out = timeRecordList.get(breakPosition).getBreakTime().getBreakOut().getTime();
                        long clock_in = timeRecordList.get(0).getTimeIn().getTime();
                        timePickerDialog.setClockInTime(clock_in);
                        timePickerDialog.setBreakOutTime(break_out);

                        // The record after a break out, if it is a break, holds the matching break
                        // in and acts as the upper limit.
                        if (timeRecordList.size() > breakPosition + 1){
                            TimeRecord nextTimeRecord = timeRecordList.get(breakPosition + 1);
                            if (nextTimeRecord.getBreakTime() != null){
                                long break_in = nextTimeRecord.getBreakTime().getBreakIn().getTime();
                                timePickerDialog.setBreakInTime(break_in);
                            }
                        }

                        TimeRecord todayTimeRecord = timeRecordList.get(timeRecordList.size() - 1);

                        if (todayTimeRecord.getTimeOut() != null){
                            long clock_out = todayTimeRecord.getTimeOut().getTime();
                            timePickerDialog.setClockOutTime(clock_out);
                        }

                    }
                    break;

                case "break_in":
                    // Editing a break end: its own time, the break out in the record just before
                    // it, and the time out if present. breakPosition must be at least 1 here.
                    long break_in = timeRecordList.get(breakPosition).getBreakTime().getBreakIn().getTime();
                    timePickerDialog.setBreakInTime(break_in);

                    long break_out = timeRecordList.get(breakPosition - 1).getBreakTime().getBreakOut().getTime();
                    timePickerDialog.setBreakOutTime(break_out);

                    TimeRecord todayTimeRecord = timeRecordList.get(timeRecordList.size() - 1);

                    if (todayTimeRecord.getTimeOut() != null){
                        long clock_out = todayTimeRecord.getTimeOut().getTime();
                        timePickerDialog.setClockOutTime(clock_out);
                    }
                    break;

                case "time_in":
                    // Editing the time in: the time out if present, and the break out in record 1
                    // as the upper limit when more records follow. This relies on breakPosition
                    // being 0 for the time-in record.
                    long clock_in = timeRecordList.get(0).getTimeIn().getTime();
                    timePickerDialog.setClockInTime(clock_in);

                    todayTimeRecord = timeRecordList.get(timeRecordList.size() - 1);

                    if (todayTimeRecord.getTimeOut() != null){
                        long clock_out = todayTimeRecord.getTimeOut().getTime();
                        timePickerDialog.setClockOutTime(clock_out);
                    }

                    if (timeRecordList.size() > 1){
                        Break nextBreakTime = timeRecordList.get(breakPosition + 1).getBreakTime();
                        if (nextBreakTime != null){
                            break_out =  nextBreakTime.getBreakOut().getTime();
                            timePickerDialog.setBreakOutTime(break_out);
                        }

                    }
                    break;

                case "time_out":
                    // Editing the time out: the time in, the time out in the last record, and the
                    // break in of the record before it when that record is a break. The list must
                    // hold at least two records.
                    clock_in = timeRecordList.get(0).getTimeIn().getTime();
                    long clock_out = timeRecordList.get(timeRecordList.size() - 1).getTimeOut().getTime();
                    timePickerDialog.setClockInTime(clock_in);
                    timePickerDialog.setClockOutTime(clock_out);

                    TimeRecord previousTimeRecord = timeRecordList.get(timeRecordList.size() - 2);

                    if (previousTimeRecord.getBreakTime() != null){
                        break_in = previousTimeRecord.getBreakTime().getBreakIn().getTime();
                        timePickerDialog.setBreakInTime(break_in);
                    }

                    break;
            }
            timePickerDialog.setType(type);
        }
    }

    private void showTimePicker(String type, long milliseconds, int breakPosition, int breakMinutes, boolean isEdit){
        // The given millis are reduced to an "HH:mm" string. For new actions only the hour and
        // minute are kept and moved onto today's date.
        String time = Commons.millisToTime24Hrs(milliseconds);
        String[] separatedTime = time.split(":");
        String timeZoneId = timeSheetData.getLocation().getTimeZone();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // Formatting now to the minute and parsing it back yields the current minute in the
        // location's zone with seconds and millis dropped. Setting the hour and minute then gives,
        // for example, a clock showing 09:30 becoming today at 09:30 location time. On a parse
        // error the base is -1.
        if (!isEdit){
            long currentDateTimestamp;
            String date = dateFormat.format(new Date());
            try {
                currentDateTimestamp = dateFormat.parse(date).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                currentDateTimestamp = -1;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            calendar.setTimeInMillis(currentDateTimestamp);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separatedTime[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(separatedTime[1]));
            milliseconds = calendar.getTimeInMillis();
        }

        // Closes a picker still on screen before building the next one, so callbacks from a stale
        // dialog cannot run.
        if (timePickerDialog != null && timePickerDialog.getDialog() != null && timePickerDialog.getDialog().isShowing()) {
            timePickerDialog.dismiss();
        }

        // The picker hands its final values back through this callback, which starts the update
        // chain in updateTimeCard.
        timePickerDialog = new TimePickerDialog(isEdit,timeSheetData.getLocation(), timeCard, milliseconds, breakPosition, breakMinutes,(String type1, long milliseconds1, boolean isEdit1, int breakPosition1, int breakMinutes1) -> {
            updateTimeCard(type1, milliseconds1, isEdit1, breakPosition1, breakMinutes1);
        });

        // Must come after the dialog is constructed, because it sets the type and limits on
        // timePickerDialog.
        setTimePickerType(type, breakPosition);
        timePickerDialog.show(getChildFragmentManager(),"time_picker_dialog");
    }

    private void sendUpdatedTimeCard(String type, long milliseconds, boolean isEdit, int breakPosition, int breakMinutes, Double lat, Double longitude){
        BodyCoordinate bodyCoordinate = null;
        // The geofence check runs only for workers who have coordinates. Managers and locations
        // without geofencing send a null coordinate.
        if (lat != null && longitude != null && !isManager){
            bodyCoordinate = new BodyCoordinate(lat, longitude);
            int kmAway = Commons.getKmAway(bodyCoordinate, timeSheetData.getLocation());
            // When the worker is outside the allowed range and the location enforces it, a message
            // is shown and no request is sent.
            if (kmAway > 0 && timeSheetData.getLocation().isEnforceGeoLocation()){
                String msg;
                if (timeSheetData.getLocation().getGeolocationMsg() != null && !timeSheetData.getLocation().getGeolocationMsg().isEmpty()){
                    msg = timeSheetData.getLocation().getGeolocationMsg();
                }else {
                    String radiusFormat = timeSheetData.getLocation().getGeofencing().getRadiusFormat();
                    Double radius = timeSheetData.getLocation().getGeofencing().getRadius();

                    // A radius in miles is rounded to two decimals (1.2345 becomes "1.23 mi").
                    // Otherwise Commons.getKm converts it and the cast truncates it to whole
                    // kilometres. The distance is passed as a whole number either way.
                    if(radiusFormat.equals("mi")){
                        String roundedRadius = Math.round(radius * 100.0) / 100.0 + " mi";
                        String format = getString(R.string.out_side_geo_submit);
                        msg = String.format(format, roundedRadius, timeSheetData.getLocation().getLocationName(), String.valueOf(kmAway));
                    }else{
                        long kilometers = (long) Commons.getKm(radius);
                        String roundedRadius = kilometers + " km";
                        String format = getString(R.string.out_side_geo_submit);
                        msg = String.format(format, roundedRadius, timeSheetData.getLocation().getLocationName(), String.valueOf(kmAway));
                    }
                }
                TimeSheetActivity.getInstance().showMsgDialog(msg);
                return;
            }
        }
        // The body starts with the picked time. The branches below may replace it with a
        // rolled-over time and add a break index.
        BodyUpdateTimeCard body = new BodyUpdateTimeCard(timeCard.getId(), type,milliseconds, bodyCoordinate);
        // Not -1 means a fixed-length break from the choice dialog. The break end is computed here
        // and sent right after the break start succeeds.
        if (breakMinutes != -1){
            // The reference is the last record: its break in if it is a break record, else its
            // time in.
            TimeRecord todayTimeRecord = timeRecordList.get(timeRecordList.size() - 1);
            long time;
            if (todayTimeRecord.getBreakTime() != null){
                time = todayTimeRecord.getBreakTime().getBreakIn().getTime();
            }else {
                time = todayTimeRecord.getTimeIn().getTime();
            }

            long editedTime = Commons.millisToTimeOnly(milliseconds);
            long existingTime = Commons.millisToTimeOnly(time);

            long newBreakIn;
            // A pick not later than the reference is moved onto the reference's date, and one day
            // later when its clock time is not after the reference's. Example: reference 23:50,
            // pick 00:10 on the same date, so 00:10 is not after 23:50 and the break starts at
            // 00:10 the next day.
            if (milliseconds <= time){
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                if (editedTime <= existingTime){
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(milliseconds));
                calendar.set(Calendar.MINUTE, Commons.millisToMinute(milliseconds));
                body.setTime(calendar.getTime().getTime());
                // Break end equals the (possibly rolled-over) start plus the chosen minutes, e.g.
                // 12:00 plus 30 gives 12:30.
                newBreakIn = getBreakIn(calendar.getTime().getTime(),breakMinutes);
            }else {
                newBreakIn = getBreakIn(milliseconds,breakMinutes);
            }
            // The break index comes from the activity's copy, so it points either at an open break
            // or one past the last finished break.
            body.setBreakIndex(getBreakIndex());
            callUpdateTimeCardPresenter(body, isEdit, newBreakIn, breakPosition);
        }else {
            switch (type){
                case "time_out":
                    // For a new clock out the last record is the reference. When editing, the last
                    // record is the time out itself, so the one before it is used.
                    TimeRecord todayTimeRecord = timeRecordList.get(timeRecordList.size() - 1);
                    long time;

                    if (todayTimeRecord.getTimeOut() != null){
                        todayTimeRecord = timeRecordList.get(timeRecordList.size() - 2);
                    }

                    if (todayTimeRecord.getBreakTime() != null){
                        time = todayTimeRecord.getBreakTime().getBreakIn().getTime();
                    }else {
                        time = todayTimeRecord.getTimeIn().getTime();
                    }

                    long editedTime = Commons.millisToTimeOnly(milliseconds);
                    long existingTime = Commons.millisToTimeOnly(time);

                    // Unlike the break cases, an equal clock time is not pushed to the next day
                    // here. Example: time in 08:00 and time out picked as 08:00 stay on the same
                    // date, and the success handler then adds one minute locally.
                    if (milliseconds <= time){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        if (editedTime < existingTime){
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(milliseconds));
                        calendar.set(Calendar.MINUTE, Commons.millisToMinute(milliseconds));
                        body.setTime(calendar.getTime().getTime());
                    }
                    break;
                case "break_out":
                    TimeRecord previousTimeRecord;

                    // When editing, the reference is the record before the edited one and the
                    // index is mapped from the list position. A new break uses the last record and
                    // getBreakIndex.
                    if (isEdit){
                        previousTimeRecord = timeRecordList.get(breakPosition - 1);
                        body.setBreakIndex(getBreakIndexUsingBreakPosition(breakPosition));
                    }else {
                        previousTimeRecord = timeRecordList.get(timeRecordList.size() - 1);
                        body.setBreakIndex(getBreakIndex());
                    }

                    // A break starts after the previous break's end, or after the time in when no
                    // break came before it.
                    if (previousTimeRecord.getBreakTime() != null){
                        time = previousTimeRecord.getBreakTime().getBreakIn().getTime();
                    }else {
                        time = previousTimeRecord.getTimeIn().getTime();
                    }
                    editedTime = Commons.millisToTimeOnly(milliseconds);
                    existingTime = Commons.millisToTimeOnly(time);
                    if (milliseconds <= time){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        if (editedTime <= existingTime){
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(milliseconds));
                        calendar.set(Calendar.MINUTE, Commons.millisToMinute(milliseconds));
                        body.setTime(calendar.getTime().getTime());
                    }
                    break;
                case "break_in":
                    // Same reference selection as break_out. The reference record must hold a
                    // break out, since a break end always follows its start.
                    if (isEdit){
                        previousTimeRecord = timeRecordList.get(breakPosition - 1);
                        body.setBreakIndex(getBreakIndexUsingBreakPosition(breakPosition));
                    }else {
                        previousTimeRecord = timeRecordList.get(timeRecordList.size() - 1);
                        body.setBreakIndex(getBreakIndex());
                    }

                    time = previousTimeRecord.getBreakTime().getBreakOut().getTime();
                    editedTime = Commons.millisToTimeOnly(milliseconds);
                    existingTime = Commons.millisToTimeOnly(time);
                    // A break end picked at or before the break start moves to the start's date,
                    // plus one day when its clock time is not later, e.g. start 23:40 and end
                    // 00:05 give an end on the next day.
                    if (milliseconds <= time){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        if (editedTime <= existingTime){
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, Commons.millisToHour(milliseconds));
                        calendar.set(Calendar.MINUTE, Commons.millisToMinute(milliseconds));
                        body.setTime(calendar.getTime().getTime());
                    }
                    break;
            }
            // No follow-up break end (-1). breakPosition is kept for the edit branch of the
            // success handler.
            callUpdateTimeCardPresenter(body,isEdit,-1, breakPosition);
        }

    }

    private void updateTimeCard(String type, long milliseconds, boolean isEdit, int breakPosition, int breakMinutes){
        // Strict settings of the location must be present, since both clock rules are read before
        // the type is checked.
        TimeSheetStrict strict = timeSheetData.getLocation().getStrict();
        String timeZoneId = timeSheetData.getLocation().getTimeZone();
        StrictClockIn clockIn = strict.getClockIn();
        StrictClockOut clockOut = strict.getClockOut();
        // The scheduled "HH:mm" time is placed on the picked date in the location's zone, and the
        // pick is compared against it.
        if (type.equals("time_in") && clockIn.isEnabled()){
            String scheduledTime = Commons.time24HrsTo12HrsFormatter(clockIn.getTime());
            String[] separatedTime = clockIn.getTime().split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            calendar.setTimeInMillis(milliseconds);
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separatedTime[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(separatedTime[1]));
            long strictClockInTime = calendar.getTimeInMillis();

            // With early clock-in allowed, an earlier pick is replaced by the scheduled time and
            // the user is told. Later picks are sent as chosen.
            if (clockIn.isAllowEarly()){
                if (milliseconds < strictClockInTime){
                    // The request starts before the message dialog opens; the dialog only informs
                    // and does not wait for the result.
                    callUpdateTimeCard(type, calendar.getTimeInMillis(), isEdit, breakPosition, breakMinutes);
                    String message = String.format(getString(R.string.strict_clock_in_message), scheduledTime, scheduledTime);
                    showMsgDialog(message);
                }else {
                    callUpdateTimeCard(type, milliseconds, isEdit, breakPosition, breakMinutes);
                }
            }else{
                // Without early clock-in, an early pick is rejected when it is an hour or more
                // early or beyond the grace minutes. Example: scheduled 09:00 with grace 10, a
                // pick of 08:55 (5 min) is snapped to 09:00, while 08:45 (15 min) is rejected and
                // nothing is sent.
                if (milliseconds < strictClockInTime){
                    int gracePeriod = clockIn.getGracePeriod();
                    long differenceMillis = strictClockInTime - milliseconds;
                    long diffHours = differenceMillis / DateUtils.HOUR_IN_MILLIS;
                    long diffMinutes = differenceMillis / DateUtils.MINUTE_IN_MILLIS;
                    if (diffHours > 0 || gracePeriod < diffMinutes){
                        String message = String.format(getString(R.string.strict_grace_period_message), scheduledTime, scheduledTime);
                        showMsgDialog(message);
                    }else {
                        callUpdateTimeCard(type, calendar.getTimeInMillis(), isEdit, breakPosition, breakMinutes);
                        String message = String.format(getString(R.string.strict_clock_in_message), scheduledTime, scheduledTime);
                        showMsgDialog(message);
                    }
                }else {
                    callUpdateTimeCard(type, milliseconds, isEdit, breakPosition, breakMinutes);
                }
            }
        }else if (type.equals("time_out") && clockOut.isEnabled()){
            // Clock out compares time of day only. The picked time is formatted in the location's
            // zone as "hh:mm a" and parsed back without a date, then compared against
            // Commons.timeToMillis of the scheduled time.
            String scheduledTime = Commons.time24HrsTo12HrsFormatter(clockOut.getTime());
            long strictScheduleTimestamp = Commons.timeToMillis(clockOut.getTime());
            long currentStrictTimestamp = -1;
            String currentTimeStr = Commons.millisToTimeAmPm(milliseconds, timeZoneId);
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.US);

            try {
                // On a parse failure currentStrictTimestamp stays -1 and is compared as it is.
                currentStrictTimestamp = dateFormat.parse(currentTimeStr).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A clock out later than scheduled is replaced by the scheduled time on the picked
            // date, and the user is told.
            if (currentStrictTimestamp > strictScheduleTimestamp){
                String[] separatedTime = clockOut.getTime().split(":");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                calendar.setTimeInMillis(milliseconds);
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(separatedTime[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(separatedTime[1]));
                callUpdateTimeCard(type, calendar.getTimeInMillis(), isEdit, breakPosition, breakMinutes);
                String message = String.format(getString(R.string.strict_clock_out_message), scheduledTime);
                showMsgDialog(message);
            }else {
                callUpdateTimeCard(type, milliseconds, isEdit, breakPosition, breakMinutes);
            }
        }else {
            callUpdateTimeCard(type, milliseconds, isEdit, breakPosition, breakMinutes);
        }
    }

    private void callUpdateTimeCard(String type, long milliseconds, boolean isEdit, int breakPosition, int breakMinutes) {
        // With geofencing required, the device location is fetched first and the update continues
        // in its callback, only while the fragment is still attached.
        if (timeSheetData.getLocation().isRequiredGeoFencing()) {
            TimeSheetActivity.getInstance().getDeviceLongLat(timeSheetData.getLocation().isRequiredGeoFencing(), (lat, longitude) -> {
                if (isAdded()) sendUpdatedTimeCard(type, milliseconds, isEdit, breakPosition, breakMinutes, lat, longitude);
            });
        }else {
            sendUpdatedTimeCard(type,milliseconds,isEdit,breakPosition,breakMinutes,null, null);
        }
    }

    /**
     * Sends the body and, on success, applies the same change locally so the list, the labels and
     * both card copies match the server without reloading.
     */
    private void callUpdateTimeCardPresenter(BodyUpdateTimeCard body, boolean isEdit, long newBreakIn, int breakPosition){
        Commons.showProgressDialog(v.getContext(),getString(R.string.please_wait));
        new TimeSheetPresenter(v.getContext()).updateTimeCardPresenter(body, new TimeSheetPresenter.OnUpdateTimeCardListener() {
            @Override
            public void onSuccessUpdateTimeCard() {
                if (isAdded()){
                    Commons.hideProgressDialog();
                    TimeRecord timeRecord;
                    Break aBreak;
                    switch (body.getType()){
                        // An edited time in replaces record 0 and keeps its submitted value. It
                        // also keeps its old coordinate unless a new one was sent. A new time in
                        // is appended and unlocks breaks and clock out.
                        case "time_in":
                            TimeIn timeIn = new TimeIn();
                            timeIn.setTime(body.getTime());

                            timeRecord = new TimeRecord();
                            timeRecord.setTimeIn(timeIn);

                            if (isEdit){
                                long submitted = timeRecordList.get(0).getTimeIn().getSubmitted();
                                timeRecord.getTimeIn().setSubmitted(submitted);

                                if (body.getEmployeeTimeCoordinate() != null){
                                    timeRecord.getTimeIn().setCoordinate(body.getEmployeeTimeCoordinate());
                                }else {
                                    timeRecord.getTimeIn().setCoordinate(timeRecordList.get(0).getTimeIn().getCoordinate());
                                }
                                timeRecordList.set(0 ,timeRecord);
                                adapter.notifyItemChanged(0);
                            }else {
                                timeRecordList.add(timeRecord);
                                adapter.notifyItemInserted(timeRecordList.size() - 1);
                                rlBreakBtn.setVisibility(View.VISIBLE);
                                tvClockLabel.setText(getString(R.string.clock_out));
                            }

                            // Both copies of the card get the same TimeIn object.
                            timeCard.setTimeIn(timeIn);
                            TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeIn(timeIn);
                            break;

                        case "time_out":
                            TimeOut timeOut = new TimeOut();
                            timeOut.setTime(body.getTime());
                            timeRecord = new TimeRecord();
                            timeRecord.setTimeOut(timeOut);

                            // An edited time out replaces the last record, keeping the submitted
                            // value and, unless a new one was sent, the coordinate.
                            if (isEdit){
                                int lastPosition = timeRecordList.size() - 1;
                                long submitted = timeRecordList.get(lastPosition).getTimeOut().getSubmitted();
                                timeRecord.getTimeOut().setSubmitted(submitted);
                                if (body.getEmployeeTimeCoordinate() != null){
                                    timeRecord.getTimeOut().setCoordinate(body.getEmployeeTimeCoordinate());
                                }else {
                                    timeRecord.getTimeOut().setCoordinate(timeRecordList.get(timeRecordList.size() - 1).getTimeOut().getCoordinate());
                                }
                                timeRecordList.set(timeRecordList.size() - 1, timeRecord);
                                adapter.notifyItemChanged(timeRecordList.size() - 1);
                            }else {
                                // A new clock out closes the card: the list switches to the grid,
                                // the adapter is set again under the new layout manager, and both
                                // action buttons go away.
                                timeRecordList.add(timeRecord);
                                adapter.notifyItemInserted(timeRecordList.size() - 1);
                                rvTime.setLayoutManager(gridLayoutManager);
                                rvTime.setAdapter(adapter);
                                rlBreakBtn.setVisibility(View.INVISIBLE);
                                rlClockBtn.setVisibility(View.GONE);
                            }
                            // A time out equal to the time in is moved one minute later on the
                            // local object only. The record in the list holds the same object, so
                            // it shows the change too.
                            if (timeCard.getTimeIn().getTime().equals(timeOut.getTime())){
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(timeOut.getTime());
                                calendar.add(Calendar.MINUTE, 1);
                                timeOut.setTime(calendar.getTimeInMillis());
                            }
                            timeCard.setTimeOut(timeOut);
                            TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeOut(timeOut);
                            break;

                        case "break_out":
                            BreakOut breakOut = new BreakOut();
                            breakOut.setTime(body.getTime());
                            aBreak = new Break();
                            aBreak.setBreakOut(breakOut);

                            timeRecord = new TimeRecord();
                            timeRecord.setBreakTime(aBreak);

                            // An empty list is used as the break list when the card has none yet.
                            List<Break> breakList = new ArrayList<>();
                            if (isEdit){
                                // An edited break start keeps its submitted value and old
                                // coordinate, and is written into the existing record and into the
                                // activity's break at the mapped index.
                                breakOut.setSubmitted(timeRecordList.get(breakPosition).getBreakTime().getBreakOut().getSubmitted());
                                if (body.getEmployeeTimeCoordinate() != null){
                                    breakOut.setCoordinate(body.getEmployeeTimeCoordinate());
                                }else {
                                    breakOut.setCoordinate(timeRecordList.get(breakPosition).getBreakTime().getBreakOut().getCoordinate());
                                }
                                timeRecordList.get(breakPosition).getBreakTime().setBreakOut(breakOut);
                                adapter.notifyItemChanged(breakPosition);
                                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().get(getBreakIndexUsingBreakPosition(breakPosition)).setBreakOut(breakOut);
                            }else {
                                timeRecordList.add(timeRecord);
                                adapter.notifyItemInserted(timeRecordList.size() - 1);
                                // The break index reads the activity's copy. If it points at an
                                // existing break, that break gets the start; if it equals the
                                // size, a new break is appended. Example: one finished break gives
                                // index 1, so a second break is appended.
                                if (timeCard.getBreaks()!= null && timeCard.getBreaks().size() > 0){
                                    breakList = timeCard.getBreaks();
                                    if (getBreakIndex() < breakList.size()){
                                        breakList.get(getBreakIndex()).setBreakOut(breakOut);
                                    }else {
                                        breakList.add(aBreak);
                                    }
                                }else {
                                    breakList.add(aBreak);
                                }
                                timeCard.setBreaks(breakList);
                                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setBreaks(breakList);
                                rlBreakBtn.setVisibility(View.INVISIBLE);
                                tvClockLabel.setText(getString(R.string.end_break));
                            }

                            // A fixed-length break chains a second request for its end, reusing
                            // the body with its break index, so both land on the same break. The
                            // chained call passes -1, so it does not chain again.
                            if (newBreakIn != -1){
                                body.setType("break_in");
                                body.setTime(newBreakIn);
                                callUpdateTimeCardPresenter(body,false,-1, breakPosition);
                            }
                            break;

                        case "break_in":
                            BreakIn breakIn = new BreakIn();
                            breakIn.setTime(body.getTime());

                            aBreak = new Break();
                            aBreak.setBreakIn(breakIn);

                            timeRecord = new TimeRecord();
                            timeRecord.setBreakTime(aBreak);

                            breakList = new ArrayList<>();
                            // An edited break end updates the existing record in place, keeping
                            // the submitted value and, unless a new one was sent, the coordinate.
                            if (isEdit){
                                breakIn.setSubmitted(timeRecordList.get(breakPosition).getBreakTime().getBreakIn().getSubmitted());
                                if (body.getEmployeeTimeCoordinate() != null){
                                    breakIn.setCoordinate(body.getEmployeeTimeCoordinate());
                                }else {
                                    breakIn.setCoordinate(timeRecordList.get(breakPosition).getBreakTime().getBreakIn().getCoordinate());
                                }
                                timeRecordList.get(breakPosition).getBreakTime().setBreakIn(breakIn);
                                adapter.notifyItemChanged(breakPosition);
                                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().get(getBreakIndexUsingBreakPosition(breakPosition)).setBreakIn(breakIn);
                            }else {
                                timeRecordList.add(timeRecord);
                                adapter.notifyItemInserted(timeRecordList.size() - 1);
                                // After a break start the last break has no end, so getBreakIndex
                                // returns size - 1 and the end is set on that break rather than
                                // appended.
                                if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0){

                                    breakList = timeCard.getBreaks();
                                    if (getBreakIndex() < breakList.size()){
                                        breakList.get(getBreakIndex()).setBreakIn(breakIn);
                                    }else {
                                        breakList.add(aBreak);
                                    }
                                }else {
                                    breakList.add(aBreak);
                                }
                                timeCard.setBreaks(breakList);
                                TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setBreaks(breakList);
                                rlBreakBtn.setVisibility(View.VISIBLE);
                                tvClockLabel.setText(getString(R.string.clock_out));
                            }
                            break;
                    }
                    // Refreshes the summary after every successful change, so it appears on clock
                    // out and updates after edits.
                    setTvWorkingHours();
                }

            }

            @Override
            public void onFailedUpdateTimeCard(String message) {
                // On failure nothing local changes and the server message is shown.
                if (isAdded()){
                    Commons.hideProgressDialog();
                    TimeSheetActivity.getInstance().showMsgDialog(message);
                }

            }
        });
    }

    private void showBreakTimeChoicesDialog(BreakOptions breakOptions){
        // The default time is read once from the clock display when the dialog is built, not when
        // a choice is made.
        String time = Commons.time12HrsTo24HrsFormatter(tvTime.getText().toString());
        BreakTimeChoicesDialog breakTimeChoicesDialog = new BreakTimeChoicesDialog(v.getContext(), breakOptions, new BreakTimeChoicesDialog.OnBreakTimeDialogListener() {
            @Override
            public void breakTime(Integer minutes) {
                // A chosen length becomes breakMinutes, which makes sendUpdatedTimeCard send both
                // the start and the computed end.
                showTimePicker("break_out",Commons.timeToMillis(time),-1,minutes, false);
            }

            @Override
            public void onOpenBreak() {
                // An open break passes -1, so only the start is sent.
                showTimePicker("break_out",Commons.timeToMillis(time),-1,-1, false);
            }
        });
        breakTimeChoicesDialog.show(getChildFragmentManager(),"break_time_choice_dialog");
    }

    private void showEditDeleteDialog(String title, long milliseconds, int breakPosition){
        // Offered only to workers for the last record. Edit reopens the picker in edit mode for
        // this position, and delete removes the entry on the server.
        EditDeleteTimeDialog deleteTimeDialog = new EditDeleteTimeDialog(title, new EditDeleteTimeDialog.EditDeleteTimeDialogListener() {
            @Override
            public void onEdit() {
                showTimePicker(getTypeByTitle(title),milliseconds,breakPosition,-1, true);
            }

            @Override
            public void onDelete() {
                callDeleteTimePresenter(title);
            }
        });
        deleteTimeDialog.show(getChildFragmentManager(),"edit_delete_time_dialog");
    }

    private void callDeleteTimePresenter(String title){
        // Delete always targets the last break index, which fits since only the last record can be
        // deleted.
        String type = getTypeByTitle(title);

        Commons.showProgressDialog(v.getContext(),getString(R.string.please_wait));
        new TimeSheetPresenter(v.getContext()).deleteTimePresenter(timeCard.getId(), type, getBreakIndexLastPosition(), new TimeSheetPresenter.OnDeleteTimeCardListener() {
            @Override
            public void onSuccessDeletingTimeCard() {
                Commons.hideProgressDialog();
                if (!isAdded()) return;
                // Deleting a break start removes the whole last break, so the card is clocked in
                // and not on a break.
                if (title.equals(getString(R.string.start_break))){
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().remove(getBreakIndexLastPosition());
                    rlBreakBtn.setVisibility(View.VISIBLE);
                    tvClockLabel.setText(getString(R.string.clock_out));

                }else if (title.equals(getString(R.string.end_break))){
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).getBreaks().get(getBreakIndexLastPosition()).setBreakIn(null);
                    rlBreakBtn.setVisibility(View.INVISIBLE);
                    tvClockLabel.setText(getString(R.string.end_break));
                }else if(title.equals(getString(R.string.clock_in))){
                    timeCard.setTimeIn(null);
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeIn(null);
                    rlBreakBtn.setVisibility(View.INVISIBLE);
                    tvClockLabel.setText(getString(R.string.clock_in));
                }else {
                    timeCard.setTimeOut(null);
                    TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition).setTimeOut(null);
                    rvTime.setLayoutManager(horizontalScroll);
                    rvTime.setAdapter(adapter);
                    rlBreakBtn.setVisibility(View.VISIBLE);
                    rlClockBtn.setVisibility(View.VISIBLE);
                    tvClockLabel.setText(getString(R.string.clock_out));
                }
                // The deleted entry is always the last record, so the last list item is removed.
                int position = timeRecordList.size() - 1;
                timeRecordList.remove(position);
                adapter.notifyItemRemoved(position);
                setTvWorkingHours();
            }

            @Override
            public void onFailedDeletingTimeCard(String message) {
                Commons.hideProgressDialog();
                TimeSheetActivity.getInstance().showMsgDialog(message);
            }
        });

    }

    /**
     * Index at which the next break event applies: 0 with no breaks, the size when the last break
     * is finished (a new break), and size - 1 when the last break is still open. Example: two
     * breaks with the last finished give 2; with the last open, 1.
     */
    private int getBreakIndex(){
        TimeCard timeCard = TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition);
        int breakPosition = 0;
        if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0){
            int sizeMinusOne = timeCard.getBreaks().size() - 1;
            if (timeCard.getBreaks().get(sizeMinusOne).getBreakIn() != null){
                breakPosition = timeCard.getBreaks().size();
            }else {
                breakPosition = timeCard.getBreaks().size() - 1;
            }
        }
        return breakPosition;
    }

    /**
     * Index of the last break, or 0 when there is none; delete uses it for its request and for the
     * local removal.
     */
    private int getBreakIndexLastPosition(){
        TimeCard timeCard = TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition);
        int breakPosition = 0;
        if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0){
            breakPosition = timeCard.getBreaks().size() - 1;
        }
        return breakPosition;
    }

    // Maps a position in the time record list to the index of the matching break
    private int getBreakIndexUsingBreakPosition(int position){
        TimeCard timeCard = TimeSheetActivity.getInstance().currentTsData.getTimecards().get(timeCardPosition);
        int breakPosition = 0;
        // The loop counts break starts and ends in order until the count reaches position - 1.
        // Example: position 1 gives break 0; position 2 counts break 0's start and gives 0;
        // position 3 counts both events of break 0 and gives 1.
        int tempPosition = position - 1;
        int counter = 0;
        for (int i = 0; i < timeCard.getBreaks().size(); i++) {
            if (counter == tempPosition){
                breakPosition = i;
                break;
            }
            Break breakTime = timeCard.getBreaks().get(i);
            if (breakTime.getBreakOut() != null) counter++;
            if (counter == tempPosition){
                breakPosition = i;
                break;
            }
            // A break without an end stops the walk, since no later events can follow an open
            // break.
            if (breakTime.getBreakIn() != null) {
                counter++;
                breakPosition = i;
            }else {
                breakPosition = i;
                break;
            }
        }
        return breakPosition;
    }

    /**
     * Display titles map to server types: Start Break is "break_out" and End Break is "break_in".
     * Any title not matched, including Clock Out, becomes "time_out".
     */
    private String getTypeByTitle(String title){
        String type;
        if (title.equals(getString(R.string.start_break))){
            type = "break_out";
        }else if (title.equals(getString(R.string.end_break))){
            type = "break_in";
        }else if (title.equals(getString(R.string.clock_in))){
            type = "time_in";
        }else {
            type = "time_out";
        }
        return type;
    }

    private void setTvWorkingHours(){
        // Working hours and breaks appear only on a closed card. Commons.getWorkingHours gets the
        // break list along with the in and out times.
        if (timeCard.getTimeIn() != null && timeCard.getTimeOut() != null){
            String workingHours = String.format(getString(R.string.working_hours), Commons.getWorkingHours(timeCard.getTimeIn().getTime(), timeCard.getTimeOut().getTime(), timeCard.getBreaks()));
            tvWorkingHours.setText(workingHours);
            tvWorkingHours.setVisibility(View.VISIBLE);
            tvBreaks.setVisibility(View.VISIBLE);
            setTvBreaks();
        }else {
            tvWorkingHours.setVisibility(View.GONE);
            tvBreaks.setVisibility(View.GONE);
        }
    }

    private void setTvBreaks(){
        // With no breaks the breaks text is left as it was, even while visible.
        if (timeCard.getBreaks() != null && timeCard.getBreaks().size() > 0){
            String breakStr = String.format(getString(R.string.breaks), Commons.getBreakTime(timeCard.getBreaks()));
            tvBreaks.setText(breakStr);
        }
    }

    /**
     * Adds the break length in minutes to a start time. Calendar carries past midnight, e.g. 23:50
     * plus 30 gives 00:20 the next day.
     */
    private long getBreakIn(long time, int breakMinutes){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.MINUTE, breakMinutes);
        return calendar.getTime().getTime();
    }

    private void showMsgDialog(String msg){
        // Shows the message with a blank title. The close callback does nothing.
        Commons.displayAlertDialog(v.getContext(),"     ",msg,true, () ->{

        });
    }

}
