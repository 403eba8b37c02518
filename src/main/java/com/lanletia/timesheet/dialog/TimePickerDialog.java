/*
 * A dialog fragment lets the user pick an hour and minute for one time-card event (clock in, break
 * start, break end or clock out) in the company location's time zone, and hands the result to an
 * OnSubmitListener. The caller builds it with the card, the location and an optional preset time
 * (-1 for none). It must then call setType, and the setter for each known neighbouring time,
 * before the view is created, because initViews reads them there. The picker opens at the preset
 * time or at the current moment; with a preset, a change listener snaps break times back when they
 * leave their neighbours. On submit, the picked hour and minute are joined to a date and checked
 * against the next break start and the clock-out time, then either passed to the listener or
 * replaced by an alert.
 */
package com.lanletia.timesheet.dialog;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheetCompanyLocation;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "TimePickerDialog";
    public static final String TIME_IN = "time_in";
    public static final String BREAK_OUT = "break_out";
    public static final String TIME_OUT = "time_out";
    public static final String BREAK_IN = "break_in";

    private TextView tvTitle, tvCancel, tvSubmit;
    private View v;
    private TimePicker timePicker;
    /**
     * Preset instant in millis, or -1 for none; with -1 the picker opens at the current moment and
     * submit takes its date from the card instead.
     */
    private long time;
    private OnSubmitListener listener;
    private boolean isEdit = false;
    /**
     * Set once the picker is changed in a TIME_OUT dialog; while it is false, submit rejects any
     * time at or after clockOutTime.
     */
    private boolean isTimeOut = false;
    private String type;
    /**
     * Neighbouring event times in millis; 0 means unknown and turns off every check that uses that
     * bound.
     */
    private long clockInTime, clockOutTime, breakInTime, breakOutTime;
    private TimeSheetCompanyLocation companyLocation;
    private TimeCard timeCard;
    /**
     * Passed through to the listener unchanged and not read otherwise.
     */
    private int breakPosition, breakTimeMinutes;

    /**
     * Type and bounds are not set here; setType must be called before the view is created, because
     * initViews switches on type and a switch on a null String throws NullPointerException.
     */
    public TimePickerDialog(boolean isEdit, TimeSheetCompanyLocation companyLocation, TimeCard timeCard, long time, int breakPosition, int breakTimeMinutes, OnSubmitListener listener) {
        this.isEdit = isEdit;
        this.companyLocation = companyLocation;
        this.timeCard = timeCard;
        this.listener = listener;
        this.time = time;
        this.breakPosition = breakPosition;
        this.breakTimeMinutes = breakTimeMinutes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setClockInTime(long clockInTime) {
        this.clockInTime = clockInTime;
    }

    public void setBreakOutTime(long breakOutTime) {
        this.breakOutTime = breakOutTime;
    }

    public void setClockOutTime(long clockOutTime) {
        this.clockOutTime = clockOutTime;
    }

    public void setBreakInTime(long breakInTime) {
        this.breakInTime = breakInTime;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, so it comes before
        // inflating the layout.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = inflater.inflate(R.layout.dialog_time_picker, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
    }

    private void initViews() {
        tvTitle = v.findViewById(R.id.tv_title);
        tvCancel = v.findViewById(R.id.tv_cancel);
        tvSubmit = v.findViewById(R.id.tv_submit);
        timePicker = v.findViewById(R.id.time_picker);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        // The zone name is worked out for the card's date in the location's zone; a type outside
        // the four constants leaves the layout's own title text.
        String timezone = Commons.getTimeZoneName(timeCard.getDate(), companyLocation.getTimeZone());
        switch (type) {
            case TIME_IN:
                tvTitle.setText(getString(R.string.clock_in) + " (" + timezone + ")");
                break;
            case BREAK_OUT:
                tvTitle.setText(getString(R.string.start_break) + " (" + timezone + ")");
                break;
            case TIME_OUT:
                tvTitle.setText(getString(R.string.clock_out) + " (" + timezone + ")");
                break;
            case BREAK_IN:
                tvTitle.setText(getString(R.string.end_break) + " (" + timezone + ")");
                break;
        }

        // With a preset time, the picker shows it in the location zone and live checks are
        // attached; without one, no listener is attached, so no bound is enforced while picking
        // and isTimeOut stays false.
        if (time != -1) {
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.setTimeZone(TimeZone.getTimeZone(companyLocation.getTimeZone()));
            myCalendar.setTimeInMillis(time);
            // setHour and getHour exist from API 23; older devices use the deprecated current-hour
            // methods, and resetTime and getTime use the same split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(myCalendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setMinute(myCalendar.get(Calendar.MINUTE));
            } else {
                timePicker.setCurrentHour(myCalendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(myCalendar.get(Calendar.MINUTE));
            }
            // Each known bound keeps its own date but takes the picked hour and minute, in the
            // location zone like the picker. For example, a bound on a day at 14:00 with 09:30
            // picked becomes that same day at 09:30.
            timePicker.setOnTimeChangedListener((timePicker, hourOfDay, minute) -> {
                TimeZone zone = TimeZone.getTimeZone(companyLocation.getTimeZone());
                Calendar clockInCal = Calendar.getInstance(zone);
                Calendar clockOutCal = Calendar.getInstance(zone);
                Calendar breakOutCal = Calendar.getInstance(zone);
                Calendar breakInCal = Calendar.getInstance(zone);
                long clockInMillis = 0, clockOutMillis = 0, breakOutMillis = 0, breakInMillis = 0;

                if (clockInTime != 0) {
                    clockInCal.setTimeInMillis(clockInTime);
                    clockInCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    clockInCal.set(Calendar.MINUTE, minute);
                    clockInMillis = clockInCal.getTime().getTime();
                }
                if (breakOutTime != 0) {
                    breakOutCal.setTimeInMillis(breakOutTime);
                    breakOutCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    breakOutCal.set(Calendar.MINUTE, minute);
                    breakOutMillis = breakOutCal.getTime().getTime();
                }
                if (breakInTime != 0) {
                    breakInCal.setTimeInMillis(breakInTime);
                    breakInCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    breakInCal.set(Calendar.MINUTE, minute);
                    breakInMillis = breakInCal.getTime().getTime();
                }
                if (clockOutTime != 0) {
                    clockOutCal.setTimeInMillis(clockOutTime);
                    clockOutCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    clockOutCal.set(Calendar.MINUTE, minute);
                    clockOutMillis = clockOutCal.getTime().getTime();
                }

                // Only the adjusted break values are compared, against the stored neighbours; for
                // example, with break start 12:00 and break end 12:30, picking 12:45 in a
                // BREAK_OUT dialog gives 12:45 > 12:30, so the picker goes back to 12:00.
                switch (type) {
                    case BREAK_OUT:
                        if ((breakInTime != 0 && breakOutMillis > breakInTime) ||
                                (clockInTime != 0 && breakOutMillis < clockInTime) ||
                                (clockOutTime != 0 && breakOutMillis > clockOutTime)) {
                            resetTime(breakOutTime);
                        }
                        break;
                    // A break end earlier than the break start or later than clock-out snaps back
                    // to the stored break end.
                    case BREAK_IN:
                        if ((breakOutTime != 0 && breakInMillis < breakOutTime) ||
                                (clockOutTime != 0 && breakInMillis > clockOutTime)) {
                            resetTime(breakInTime);
                        }
                        break;
                    case TIME_OUT:
                        // Any change in a clock-out dialog sets this flag, so the submit check
                        // against clockOutTime is skipped.
                        isTimeOut = true;
                        break;
                }
            });
        } else {
            // Passing -1 makes resetTime show the current moment.
            resetTime(time);
        }
    }

    /**
     * Moves the picker to the hour and minute of millis as read in the location zone; -1 leaves
     * the Calendar at the current moment.
     */
    private void resetTime(long millis) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeZone(TimeZone.getTimeZone(companyLocation.getTimeZone()));
        if (millis != -1) {
            myCalendar.setTimeInMillis(millis);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(myCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(myCalendar.get(Calendar.MINUTE));
        } else {
            timePicker.setCurrentHour(myCalendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(myCalendar.get(Calendar.MINUTE));
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // The dialog is dismissed before validation, so a failed check shows its alert
                // with this dialog already closed and nothing passed to the listener.
                dismiss();
                // Unpadded "H:m", e.g. "9:5" for 09:05. It is joined to the date of time, or of the
                // card when no time was preset, as read in the location zone.
                String hourAndMinute = getTime();
                long pickedTime = Commons.dateTimeToMillis(Commons.millisToMMMDDYYYY(time != -1 ? time : timeCard.getDate(), companyLocation.getTimeZone()) + " " + hourAndMinute, companyLocation.getTimeZone());
                Log.d(TAG, "SELECTED TIME = " + Commons.millisToFullDateTimeWithTimeZone(pickedTime, companyLocation.getTimeZone()) + " // CLOCK OUT TIME " + clockOutTime);
                // A clock-in must be strictly earlier than the next break start. The break types
                // are kept within their neighbours by the live checks above.
                if (TIME_IN.equals(type) && breakOutTime != 0 && pickedTime >= breakOutTime) {
                    showMsgDialog("must be < " + Commons.millisToTimeAmPm(breakOutTime, companyLocation.getTimeZone()));
                    return;
                }
                // This check applies to every type unless a clock-out dialog was changed; with
                // clock-out at 17:00, a pick of exactly 17:00 fails because the test is >=.
                if (!isTimeOut && clockOutTime != 0 && pickedTime >= clockOutTime) {
                    showMsgDialog("must be < " + Commons.millisToTimeAmPm(clockOutTime, companyLocation.getTimeZone()));
                    return;
                }
                // Reached only when both checks pass.
                listener.onSubmitTime(type, pickedTime, isEdit, breakPosition, breakTimeMinutes);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Shows msg with an empty title and a no-op callback, using the context of the inflated view.
     */
    private void showMsgDialog(String msg) {
        Commons.displayAlertDialog(v.getContext(), "", msg, true, () -> {
        });
    }


    /**
     * Builds the text from the picker's 24-hour hour and minute as plain ints, with the same API
     * split as when setting them.
     */
    private String getTime() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return timePicker.getHour() + ":" + timePicker.getMinute();
        } else {
            return timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
        }
    }

    /**
     * Receives the event type, the picked instant in millis, and isEdit, breakPosition and
     * breakTimeMinutes exactly as they were given to the constructor.
     */
    public interface OnSubmitListener {
        void onSubmitTime(String type, long time, boolean isEdit, int breakPosition, int breakTimeMinutes);
    }
}
