/*
 * Shows a paged list of archived time sheets for the time sheet user passed in the arguments, with
 * pull-to-refresh and load-more when the list reaches its bottom. Pages come from
 * TimeSheetPresenter by page number. Each page that arrives is matched to locations from the
 * user's manager and user location lists before it is appended. The state shared between the
 * scroll listener, the refresh listener and the callbacks is the list, which the adapter also
 * holds, the next page number and the end-of-pages flag. While a page is loading, a placeholder
 * item flagged as a loading view sits at the end of the list and is removed when the result
 * arrives.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.databinding.FragmentArchiveBinding;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.timesheet.adapter.TimeSheetAdapter;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.util.ArrayList;
import java.util.List;

public class ArchiveFragment extends Fragment {
    /**
     * Compared in onDestroyView against the fragment manager's current fragment.
     */
    public static final String FRAG_TAG = ArchiveFragment.class.getCanonicalName();

    private FragmentArchiveBinding binding;

    private TimeSheetAdapter adapter;

    private List<GetTimeSheetData> timeSheetDataList;

    private TimeSheet timeSheetUser;

    /**
     * The next page to request, starting at 1. It advances only after a non-empty page arrives,
     * and a refresh resets it.
     */
    private int pageNumber = 1;
    /**
     * Set to true when a page arrives empty, which stops further load-more requests until a
     * refresh clears it.
     */
    private boolean isReachedMaxPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentArchiveBinding.inflate(inflater);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the activity that the archive is on screen. onDestroyView decides whether to clear
        // it again.
        TimeSheetActivity.getInstance().isFromArchive = true;

        TimeSheetActivity.getInstance().initTransition(this);

        // The fragment must be opened with arguments that hold a TimeSheet under
        // "time_sheet_user", because every request and every location match reads it.
        timeSheetUser = (TimeSheet) getArguments().getSerializable("time_sheet_user");
        
        // initViews must run before the first request, because the callbacks use the list and the
        // adapter it creates.
        initViews();

        callArchivePresenter();
    }

    private void initViews() {
        // The adapter is given this same list, so every change to it below is followed by a notify
        // call.
        timeSheetDataList = new ArrayList<>();

        binding.toolbar.setNavigationOnClickListener(v -> TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeSheetFragment.class, null));

        adapter = new TimeSheetAdapter(binding.getRoot().getContext(), true, timeSheetDataList, new TimeSheetAdapter.OnSelectTimeSheetListener() {
            @Override
            public void onSelectTimeSheet(GetTimeSheetData arguments) {
                openTimeCardFragment(arguments);
            }

            @Override
            public void onDeleteTimeSheet(GetTimeSheetData getTimeSheetData, int pos) {
                
            }
        });
        binding.rvArchives.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext()));
        binding.rvArchives.setAdapter(adapter);

        // Refresh starts over from page 1 and empties the list before asking for data again. Since
        // pageNumber is then 1, the success path does not try to remove a loading row.
        binding.swipeLayout.setOnRefreshListener(() -> {
            pageNumber = 1;
            isReachedMaxPage = false;
            timeSheetDataList.clear();
            adapter.notifyDataSetChanged();

            callArchivePresenter();
        });

        binding.rvArchives.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reached the bottom: show a loading row and fetch the next page
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once a page comes back empty, no more requests are made until a refresh
                    // resets the flag. While a page is on its way (its loading row is last), no
                    // other is asked for.
                    if (!isReachedMaxPage && (timeSheetDataList.isEmpty() || !timeSheetDataList.get(timeSheetDataList.size() - 1).isLoadingView())) {
                        // A placeholder item flagged as a loading view. Its presence at the end of
                        // the list marks that a page request is in flight.
                        GetTimeSheetData loading = new GetTimeSheetData();
                        loading.setLoadingView(true);
                        timeSheetDataList.add(loading);
                        adapter.notifyItemInserted(timeSheetDataList.size() - 1);
                        // Scrolls to the new loading row so that it is visible while the page
                        // loads.
                        binding.rvArchives.getLayoutManager().scrollToPosition(timeSheetDataList.size() - 1);
                        callArchivePresenter();
                    }
                }
            }
        });
    }

    private void callArchivePresenter() {
        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(binding.getRoot().getContext());
        timeSheetPresenter.getTimeSheetArchives(timeSheetUser.getTimesheetUserId(), pageNumber, new TimeSheetPresenter.TimeSheetArchivesListener() {
            @Override
            public void onSuccessGetArchives(List<GetTimeSheetData> timeSheets) {
                // The response can arrive after the view is gone, and in that case the binding
                // must not be touched.
                if (!isAdded()) return;

                binding.rlProgress.setVisibility(View.GONE);
                binding.rvArchives.setVisibility(View.VISIBLE);
                binding.swipeLayout.setRefreshing(false);

                if (timeSheets.size() > 0) {

                    int lastPosition = 0;

                    // On later pages, the last item is the loading row added by the scroll
                    // listener. lastPosition keeps the size before that row is removed, so 20
                    // items plus the loading row give 21, leaving 20 items.
                    if (pageNumber > 1) {
                        lastPosition = timeSheetDataList.size();

                        timeSheetDataList.remove(timeSheetDataList.size() - 1);
                        adapter.notifyItemRemoved(timeSheetDataList.size());
                    }

                    // Each time sheet gets the location, from the manager or the user list, whose id
                    // matches its location id; a user location replaces a manager one with the same id.
                    for (int i = 0; i < timeSheets.size(); i++) {
                        GetTimeSheetData timeSheetData = timeSheets.get(i);
                        for (TimeSheetCompanyLocation managerLocation : timeSheetUser.getTimesheetManagerAt()) {
                            // equals is called on the time sheet's location id, so that id must be
                            // non-null. Null manager entries are skipped.
                            if (managerLocation != null && timeSheetData.getLocationId().equals(managerLocation.getLocationId())) {
                                timeSheetData.setLocation(managerLocation);
                                break;
                            }
                        }
                        for (int j = 0; j < timeSheetUser.getTimeSheetUserAt().size(); j++) {
                            // Unlike the manager list, the entries here are used without a null
                            // check.
                            TimeSheetCompanyLocation location = timeSheetUser.getTimeSheetUserAt().get(j);

                            if (timeSheetData.getLocationId().equals(location.getLocationId())) {
                                timeSheetData.setLocation(location);
                                break;
                            }
                        }
                    }

                    // Scrolls to the position saved before the loading row was removed, before the
                    // new page is appended.
                    if (pageNumber > 1) {
                        binding.rvArchives.getLayoutManager().scrollToPosition(lastPosition);
                    }

                    // The page is appended only after its locations are set, and then the whole
                    // adapter is refreshed.
                    timeSheetDataList.addAll(timeSheets);
                    adapter.notifyDataSetChanged();

                    // The page number advances only here, so a failed or empty request asks for
                    // the same page again next time.
                    pageNumber++;
                    isReachedMaxPage = false;

                } else {
                    // An empty page means there is nothing more to load. The scroll listener stops
                    // asking until a refresh.
                    isReachedMaxPage = true;

                    // On page 1 there is no loading row to remove. On later pages, the row is
                    // removed only if it is still the last item.
                    if (pageNumber > 1) {
                        int pos = timeSheetDataList.size() - 1;
                        if (timeSheetDataList.get(pos).isLoadingView()) {
                            timeSheetDataList.remove(pos);
                            adapter.notifyItemRemoved(pos);
                        }
                    }
                }
            }

            @Override
            public void onFailedGetArchives(String errorMessage) {
                // Paging state is left unchanged on failure; the loading row goes, so the next
                // scroll asks for the same page again.
                if (isAdded()) {
                    Toast.makeText(binding.getRoot().getContext(), errorMessage, Toast.LENGTH_LONG).show();
                    binding.rlProgress.setVisibility(View.GONE);
                    binding.swipeLayout.setRefreshing(false);
                    int pos = timeSheetDataList.size() - 1;
                    // The pos check covers an empty list, for example when the first page fails.
                    if (pos >= 0 && timeSheetDataList.get(pos).isLoadingView()) {
                        timeSheetDataList.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }
                }
            }
        });
    }

    private void openTimeCardFragment(GetTimeSheetData timeSheetData) {
        Bundle args = new Bundle();
        // The selected time sheet is handed to the records screen under "time_sheet_data".
        args.putSerializable("time_sheet_data", timeSheetData);

        TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeRecordsFragment.class, args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the flag set in onViewCreated, unless the records screen opened from here
        // replaced this one, so that its back returns here.
        if (!TimeRecordsFragment.FRAG_TAG.equals(TimeSheetActivity.getInstance()._fragmentManager.getCurrentFragment()))
            TimeSheetActivity.getInstance().isFromArchive = false;
    }
}
