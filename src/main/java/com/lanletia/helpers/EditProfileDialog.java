/*
 * Builds an AlertDialog that edits the stored user and the profile settings answers. While
 * building, it inflates one row per field and records that row's input view in a list at the same
 * index as the field. The Save callback walks both lists together, reading spinners and text
 * inputs back into a copy of the answers. The user object read from the database is changed in
 * place and passed with the new answers to the listener.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the profile edit dialog: name, email and phone of the stored user, then one input per
 * profile settings field (a spinner for "select", a text input otherwise), prefilled from the
 * answers. Save hands the user with the new values and the answers keyed by slug to the listener.
 */
public class EditProfileDialog {

    public interface OnSaveProfileListener {
        void onSave(User user, Map<String, String> answers);
    }

    public AlertDialog EditProfileDialog(Context context, List<ProfileSettingsField> fields, Map<String, String> answers, OnSaveProfileListener listener) {
        User user = AppController.getInstance().getDBAccess().getUser();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_profile, null);
        EditText etName = view.findViewById(R.id.et_name);
        EditText etEmail = view.findViewById(R.id.et_email);
        EditText etPhone = view.findViewById(R.id.et_phone);
        LinearLayout llFields = view.findViewById(R.id.ll_fields);
        // A null first or last name counts as empty, and trim drops the joining space, so a user
        // with only the last name "Doe" shows "Doe", not " Doe".
        etName.setText(((user.firstName == null ? "" : user.firstName) + " " + (user.lastName == null ? "" : user.lastName)).trim());
        etEmail.setText(user.email);
        etPhone.setText(user.phone);

        // Kept parallel to fields: index i holds the input for fields.get(i), and the Save loop
        // depends on that, so every field must add exactly one input here, in order.
        List<View> inputs = new ArrayList<>();
        for (ProfileSettingsField field : fields) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_edit_profile_field, llFields, false);
            ((TextView) row.findViewById(R.id.tv_field_label)).setText(field.getLabel());
            String answer = answers.get(field.getSlug());
            if ("select".equals(field.getType())) {
                // A leading empty choice stands for "no answer".
                List<String> options = new ArrayList<>();
                options.add("");
                if (field.getOptions() != null) {
                    options.addAll(field.getOptions());
                }
                Spinner spinner = row.findViewById(R.id.sp_field_answer);
                spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, options));
                // indexOf gives -1 for a null or unknown answer, which max turns into 0, the empty
                // choice. Answer "B" with options [A, B] selects index 2, because the blank sits
                // at index 0.
                spinner.setSelection(Math.max(0, options.indexOf(answer)));
                spinner.setVisibility(View.VISIBLE);
                // The row layout holds both inputs, so the text input is hidden when the spinner
                // is used.
                row.findViewById(R.id.et_field_answer).setVisibility(View.GONE);
                inputs.add(spinner);
            } else {
                EditText editText = row.findViewById(R.id.et_field_answer);
                editText.setText(answer);
                inputs.add(editText);
            }
            llFields.addView(row);
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.edit_profile_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.edit_profile_save, (d, which) -> {
                    // Starts from a copy, so answers whose slugs have no field here are kept and
                    // the caller's map is left as it was.
                    Map<String, String> newAnswers = new HashMap<>(answers);
                    for (int i = 0; i < fields.size(); i++) {
                        View input = inputs.get(i);
                        // A spinner left on its first entry yields "", so clearing a choice stores
                        // an empty string under the slug instead of removing the key.
                        String value = input instanceof Spinner ? (String) ((Spinner) input).getSelectedItem() : ((EditText) input).getText().toString().trim();
                        newAnswers.put(fields.get(i).getSlug(), value);
                    }
                    // The name is split at its first space into first and last name.
                    String name = etName.getText().toString().trim();
                    // Example: "Mary Ann Lee" gives first name "Mary" and last name "Ann Lee";
                    // "Cher" has no space, so the last name becomes "".
                    int space = name.indexOf(' ');
                    user.setFirstName(space < 0 ? name : name.substring(0, space));
                    user.setLastName(space < 0 ? "" : name.substring(space + 1).trim());
                    user.setEmail(etEmail.getText().toString().trim());
                    user.setPhone(etPhone.getText().toString().trim());
                    listener.onSave(user, newAnswers);
                })
                .create();
    }
}
