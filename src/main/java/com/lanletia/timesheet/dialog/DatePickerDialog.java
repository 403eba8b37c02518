package com.lanletia.timesheet.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date picker for a new time card. Days are those of the location's time zone: the picker opens
 * on today there, minDate (-1 = none) is the earliest day offered, and the listener gets midnight
 * of the picked day there. Submitting does not close the dialog; the caller dismisses it.
 */
public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

    private View v;
    private DatePicker datePicker;
    private final String timeZoneId;
    private final long minDate;
    private final OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        void onDateSelected(long dateInMillis);
    }

    public DatePickerDialog(String timeZoneId, long minDate, OnDateSelectedListener listener) {
        this.timeZoneId = timeZoneId;
        this.minDate = minDate;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.dialog_date_picker, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        datePicker = v.findViewById(R.id.date_picker);
        TextView tvCancel = v.findViewById(R.id.tv_cancel);
        TextView tvSubmit = v.findViewById(R.id.tv_submit);
        tvCancel.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
        // The picker works in the device zone, so the location's day is carried over by its fields.
        if (minDate != -1) {
            Calendar min = Calendar.getInstance(timeZone);
            min.setTimeInMillis(minDate);
            Calendar deviceMin = Calendar.getInstance();
            deviceMin.clear();
            deviceMin.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
            datePicker.setMinDate(deviceMin.getTimeInMillis());
        }
        Calendar today = Calendar.getInstance(timeZone);
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                Calendar picked = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onDateSelected(picked.getTimeInMillis());
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
