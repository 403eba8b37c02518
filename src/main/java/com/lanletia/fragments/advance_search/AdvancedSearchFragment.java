/*
 * Fills the form from any JobAdvanceSearch passed in the arguments. On the search button, it
 * builds a new one from the trimmed fields and the chosen sort value. The result is then handed to
 * MatchesFragment through the main fragment manager, under the same "advance_search" key it reads.
 */
package com.lanletia.fragments.advance_search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.fragments.alerts_matches.MatchesFragment;
import com.lanletia.models.JobAdvanceSearch;

import java.util.Arrays;

/**
 * Filters and sort order for the job matches. Opened from MatchesFragment with its current
 * "advance_search", if any, and going back to it with the new one.
 */
public class AdvancedSearchFragment extends Fragment {

    private EditText etTitle, etDescription, etCity, etState;
    private Spinner spSort;
    /**
     * Indexed by the spinner's selected position, both here and when the form is restored, so it
     * must follow the spinner's item order.
     */
    private String[] sortValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_search, container, false);

        MainActivity.getInstance().setToolbar(false, true, getString(R.string.advanced_search_title));

        etTitle = view.findViewById(R.id.et_title);
        etDescription = view.findViewById(R.id.et_description);
        etCity = view.findViewById(R.id.et_city);
        etState = view.findViewById(R.id.et_state);
        spSort = view.findViewById(R.id.sp_sort);
        sortValues = getResources().getStringArray(R.array.advanced_search_sort_values);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("advance_search")) {
            // Text setters receive the stored values as they are; a null field shows as empty.
            JobAdvanceSearch jobAdvanceSearch = (JobAdvanceSearch) bundle.getSerializable("advance_search");
            etTitle.setText(jobAdvanceSearch.getTitle());
            etDescription.setText(jobAdvanceSearch.getDescription());
            etCity.setText(jobAdvanceSearch.getCity());
            etState.setText(jobAdvanceSearch.getState());
            // A sort value that is absent or unknown gives -1, which leaves the spinner on its
            // default item.
            int sortPosition = Arrays.asList(sortValues).indexOf(jobAdvanceSearch.getSortBy());
            if (sortPosition >= 0) {
                spSort.setSelection(sortPosition);
            }
        }

        view.findViewById(R.id.btn_search).setOnClickListener(v -> search());

        return view;
    }

    private void search() {
        // MatchesFragment calls isEmpty() on each field, so none is left null
        JobAdvanceSearch jobAdvanceSearch = new JobAdvanceSearch();
        jobAdvanceSearch.setTitle(etTitle.getText().toString().trim());
        jobAdvanceSearch.setDescription(etDescription.getText().toString().trim());
        jobAdvanceSearch.setCity(etCity.getText().toString().trim());
        jobAdvanceSearch.setState(etState.getText().toString().trim());
        jobAdvanceSearch.setSortBy(sortValues[spSort.getSelectedItemPosition()]);

        Bundle args = new Bundle();
        args.putSerializable("advance_search", jobAdvanceSearch);
        // MatchesFragment receives only this search in its arguments.
        MainActivity._fragmentManager.switchTo(MatchesFragment.class, args);
    }
}
