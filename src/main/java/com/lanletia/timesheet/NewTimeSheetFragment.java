/*
 * Builds its list from the activity-wide TimeSheet's locations and shows their names in a plain
 * ArrayAdapter, whose positions match the locations list one to one. A tap sends the sheet user
 * id, the location id and the current time to TimeSheetPresenter while a progress dialog shows. On
 * success the created data goes in a Bundle to TimeSheetFragment through the activity's fragment
 * manager; on failure the message appears in the activity's dialog.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.CreateTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the locations the user works at. A tap creates a new time sheet there, with a first time
 * card for today, and returns to the list, which opens the new sheet.
 */
public class NewTimeSheetFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ts_new, container, false);
        TimeSheetActivity.getInstance().initTransition(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on TimeSheetActivity's singleton already holding the loaded timesheet, because
        // this screen does no loading of its own.
        TimeSheet timeSheet = TimeSheetActivity.getInstance().timeSheet;
        List<TimeSheetCompanyLocation> locations = timeSheet.getTimeSheetUserAt();
        List<String> names = new ArrayList<>();
        for (TimeSheetCompanyLocation location : locations) {
            names.add(location.getLocationName());
        }

        ListView lvLocations = rootView.findViewById(R.id.lv_locations);
        lvLocations.setAdapter(new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_1, names));
        lvLocations.setOnItemClickListener((parent, v, position, id) ->
                createTimeSheet(timeSheet.getTimesheetUserId(), locations.get(position)));

        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> TimeSheetActivity.getInstance().onBackPressed());
    }

    private void createTimeSheet(String timeSheetUserId, TimeSheetCompanyLocation location) {
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        // The moment of the tap is sent as the timestamp for the new sheet.
        new TimeSheetPresenter(rootView.getContext()).createTimeSheet(timeSheetUserId, location.getLocationId(), System.currentTimeMillis(),
                new TimeSheetPresenter.OnCreateTimeSheetListener() {
                    @Override
                    public void onSuccessCreateTimeSheet(CreateTimeSheetData data) {
                        // The reply can arrive after the fragment has been removed, and isAdded()
                        // keeps the UI calls from running in that case.
                        if (!isAdded()) return;
                        Commons.hideProgressDialog();
                        Bundle bundle = new Bundle();
                        // putSerializable needs CreateTimeSheetData to be Serializable, and the
                        // receiving fragment must look it up under this same key string.
                        bundle.putSerializable("created_time_sheet_data", data);
                        TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeSheetFragment.class, bundle);
                    }

                    @Override
                    public void onFailedCreateTimeSheet(String message) {
                        if (!isAdded()) return;
                        Commons.hideProgressDialog();
                        TimeSheetActivity.getInstance().showMsgDialog(message);
                    }
                });
    }
}
