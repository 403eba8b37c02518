/*
 * Shows a title-less dialog headed by the given title, with edit, delete and cancel rows. Edit and
 * delete each dismiss the dialog and then call onEdit or onDelete; cancel only dismisses.
 */
package com.lanletia.timesheet.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;

/**
 * Asks whether to edit or delete one punch, titled with the punch's label. A choice closes the
 * dialog and is then reported to the listener.
 */
public class EditDeleteTimeDialog extends DialogFragment {

    /**
     * Set as the heading text in onViewCreated.
     */
    private final String title;
    private final EditDeleteTimeDialogListener listener;

    public interface EditDeleteTimeDialogListener {
        void onEdit();
        void onDelete();
    }

    public EditDeleteTimeDialog(String title, EditDeleteTimeDialogListener listener) {
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog window is built, hence onCreate; STYLE_NO_TITLE
        // drops the window title.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_delete_time, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // dismiss is requested before the listener runs, so the listener is called with the dialog
        // already closing.
        view.findViewById(R.id.tv_edit).setOnClickListener(v -> {
            dismiss();
            listener.onEdit();
        });
        view.findViewById(R.id.tv_delete).setOnClickListener(v -> {
            dismiss();
            listener.onDelete();
        });
        // Closes without calling the listener, so neither onEdit nor onDelete fires.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
