package com.lanletia.timesheet.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanletia.R;

/**
 * Edits a time card's comment, prefilled with the current one. Saving hands the text to the
 * listener and leaves the dialog open; the caller dismisses it once the comment is stored.
 */
public class WriteCommentDialog extends DialogFragment {

    private String currentComment;
    private WriteCommentDialogListener listener;

    public interface WriteCommentDialogListener {
        void onWriteComment(String newComment);
    }

    /**
     * Must be called before the dialog is shown.
     */
    public void setWriteCommentDialogListener(String currentComment, WriteCommentDialogListener listener) {
        this.currentComment = currentComment;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompatAlertDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_write_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etComment = view.findViewById(R.id.et_comment);
        if (currentComment != null) etComment.setText(currentComment);

        view.findViewById(R.id.tv_submit).setOnClickListener(v -> listener.onWriteComment(etComment.getText().toString()));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }
}
