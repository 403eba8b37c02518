/*
 * Shows a title-less dialog with one row for each fixed break length taken from BreakOptions,
 * followed by an open-break row and a cancel row. The length rows are added in onViewCreated once
 * the layout is inflated. A length row dismisses the dialog and passes its minutes to breakTime,
 * the open-break row dismisses and calls onOpenBreak, and cancel only dismisses.
 */
package com.lanletia.timesheet.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;
import com.lanletia.models.BreakOptions;

/**
 * Offers the location's fixed break lengths and an open break. A choice closes the dialog and
 * is then reported to the listener.
 */
public class BreakTimeChoicesDialog extends DialogFragment {

    /**
     * Used only to get a LayoutInflater for the length rows.
     */
    private final Context context;
    private final BreakOptions breakOptions;
    private final OnBreakTimeDialogListener listener;

    public interface OnBreakTimeDialogListener {
        void breakTime(Integer minutes);
        void onOpenBreak();
    }

    public BreakTimeChoicesDialog(Context context, BreakOptions breakOptions, OnBreakTimeDialogListener listener) {
        this.context = context;
        this.breakOptions = breakOptions;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog window is built, which is why it sits in onCreate;
        // STYLE_NO_TITLE removes the window's title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_break_time_choices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout llChoices = view.findViewById(R.id.ll_choices);
        // Rows follow the order of getFixedMinutes; with an empty list only the open-break and
        // cancel rows remain.
        for (Integer minutes : breakOptions.getFixedMinutes()) {
            // Inflated against llChoices without attaching, so the row gets that layout's params
            // and is attached by addView below.
            TextView tvChoice = (TextView) LayoutInflater.from(context).inflate(R.layout.item_break_time_choice, llChoices, false);
            tvChoice.setText(getString(R.string.ts_break_minutes, String.valueOf(minutes)));
            // Each lambda captures its own loop value, so the row labelled for 15 reports 15 and
            // no other.
            tvChoice.setOnClickListener(v -> {
                dismiss();
                listener.breakTime(minutes);
            });
            llChoices.addView(tvChoice);
        }

        view.findViewById(R.id.tv_open_break).setOnClickListener(v -> {
            dismiss();
            listener.onOpenBreak();
        });
        // Cancel calls neither listener method.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
