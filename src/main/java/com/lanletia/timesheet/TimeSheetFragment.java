/*
 * Shows the time sheets for the signed-in account and sends taps to the time card, archive and
 * new-sheet screens. Loading runs as a chain of presenter callbacks. refreshTimeSheetLocation
 * fetches the account's TimeSheet, stores it on this fragment and on TimeSheetActivity, then
 * starts getUsersTimeSheet and callArchivesPresenter. getUsersTimeSheet fetches manager user
 * groups only when the sheet has managed locations, and getTimeSheets then loads the list,
 * attaches users and locations, sorts it and fills timeSheetData, the list the adapter reads
 * directly. Most callbacks check isAdded first, since answers can arrive after the fragment has
 * left its activity.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.CreateTimeSheetData;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.models.TimeSheetUser;
import com.lanletia.timesheet.adapter.TimeSheetAdapter;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;
import com.lanletia.timesheet.presenter.TimeSheetUserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TimeSheetFragment extends Fragment implements View.OnClickListener {

  public static final String FRAG_TAG = "com.lanletia.timesheet.TimeSheetFragment";
  private final static String TAG = "TimeSheetFragmentTAG";
  private View rootView;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Set from the arguments when a sheet was just created; once the list loads, the sheet with that
   * timesheet ID is opened at once.
   */
  private CreateTimeSheetData createdTimeSheetData;
  private ImageView ivAdd, ivArchive;
  private TextView tvNoData, tvNoTimeSheetYet;
  private RecyclerView rvTimeSheets;
  private RelativeLayout rlAlertOverlay, rlProgress;
  /**
   * Sheet settings from the last successful location load; null until then, and the archive click
   * passes it as it stands.
   */
  private TimeSheet timeSheet;
  /**
   * Shared with the adapter by reference, so it is filled and cleared in place and followed by
   * notify calls rather than being replaced.
   */
  private List<GetTimeSheetData> timeSheetData;
  private TimeSheetAdapter adapter;
  /**
   * ID passed in from a notification; used only when createdTimeSheetData is null, to open that
   * sheet once the list loads.
   */
  private String timeSheetIdFromNotification;
  /**
   * Locations where the user manages sheets; set in getUsersTimeSheet before the user lookup and
   * read by setTimeSheetUsersForManagerType to mark sheets as managed.
   */
  private List<TimeSheetCompanyLocation> managerLocationList;


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable
          ViewGroup container,
      @Nullable
          Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_time_sheet, container, false);
    TimeSheetActivity.getInstance().initTransition(this);
    return rootView;
  }

  @Override public void onViewCreated(@NonNull View view,
      @Nullable
          Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Both argument keys are optional; without them both fields stay null and the list simply
    // loads.
    if (getArguments() != null) {
      if (getArguments().containsKey("created_time_sheet_data")) {
        createdTimeSheetData =
            (CreateTimeSheetData) getArguments().getSerializable("created_time_sheet_data");
      }

      if (getArguments().containsKey("time_sheet_id")) {
        timeSheetIdFromNotification = getArguments().getString("time_sheet_id");
      }
    }
    // initViews must run before initTimeSheetAdapter, which needs rvTimeSheets, and both before
    // the load starts, because the load callbacks use the adapter and these views.
    initViews();
    initTimeSheetAdapter();
    refreshTimeSheetLocation();
    // The add button starts disabled. The location callback enables it and tints it only when the
    // loaded sheet reports isUser(). The archive button starts disabled too, until archives load.
    ivAdd.setEnabled(false);
    ivArchive.setEnabled(false);
  }

  private void initViews() {
    swipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
    // Pull-to-refresh stays off until the first list load finishes or fails, so no pull can start
    // while that first load runs.
    swipeRefreshLayout.setEnabled(false);
    ivAdd = rootView.findViewById(R.id.iv_add);
    ivArchive = rootView.findViewById(R.id.iv_archive);
    rlAlertOverlay = rootView.findViewById(R.id.rl_alert_overlay);

    LinearLayout llBack = rootView.findViewById(R.id.ll_back);
    llBack.setOnClickListener(this);

    ivAdd.setOnClickListener(this);
    ivArchive.setOnClickListener(this);

    tvNoData = rootView.findViewById(R.id.tv_no_data);
    tvNoTimeSheetYet = rootView.findViewById(R.id.tv_no_time_sheet);
    rvTimeSheets = rootView.findViewById(R.id.rv_time_sheet);
    rlProgress = rootView.findViewById(R.id.rl_progress);
    // A pull empties the shared list in place and notifies the adapter before reloading, so rows
    // from the old load are not kept when getTimeSheets calls addAll.
    swipeRefreshLayout.setOnRefreshListener(() -> {
      timeSheetData.clear();
      adapter.notifyDataSetChanged();
      refreshTimeSheetLocation();
    });
  }

  private void refreshTimeSheetLocation() {
    // A new presenter is built for each request here and in the other calls; none is kept in a
    // field.
    TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
    timeSheetPresenter.getTimeSheetCompanyLocation(
        new TimeSheetPresenter.OnGetTimeRecordListener() {
          @Override public void onSuccessGetTimeRecord(TimeSheet timeSheet) {
            if (isAdded()) {
              if (timeSheet != null) {
                // Stored on the activity as well, because getTimeSheets reads the sheet from there
                // and the activity refreshes its company info from it.
                TimeSheetActivity.getInstance().timeSheet = timeSheet;
                TimeSheetFragment.this.timeSheet = timeSheet;
                TimeSheetActivity.getInstance().refreshCompanyTimeSheetInfo();
                if (TimeSheetFragment.this.timeSheet.isUser()) {
                  ivAdd.setEnabled(true);
                  ivAdd.setColorFilter(
                      ContextCompat.getColor(rootView.getContext(), R.color.accent));
                }
                // Both follow-up loads start only once a sheet is known and run independently, so
                // the archive icon may light before or after the list fills.
                getUsersTimeSheet();
                callArchivesPresenter();
              } else {
                // A null sheet means there is no time sheet yet: the message shows, adding stays
                // off, and no list load follows.
                tvNoTimeSheetYet.setVisibility(View.VISIBLE);
                ivAdd.setEnabled(false);
                rlProgress.setVisibility(View.GONE);
              }
            }
          }

          @Override public void onFailedGetTimeRecord(String message) {
            if (isAdded()) {
              // Ends the spinners; a pull tries again, as after a failed list load.
              rlProgress.setVisibility(View.GONE);
              swipeRefreshLayout.setRefreshing(false);
              swipeRefreshLayout.setEnabled(true);
              TimeSheetActivity.getInstance().showMsgDialog(message);
            }
          }
        });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_archive:
        Bundle bundle = new Bundle();
        // Passes the current TimeSheet; the archive button is only enabled after archives load,
        // and that load only starts once the sheet is set.
        bundle.putSerializable("time_sheet_user", timeSheet);
        TimeSheetActivity.getInstance()._fragmentManager.switchTo(ArchiveFragment.class, bundle);
        break;

      case R.id.iv_add:
        // Opens the new-sheet screen with no arguments.
        TimeSheetActivity.getInstance()._fragmentManager.switchTo(NewTimeSheetFragment.class, null);
        break;

      case R.id.ll_back:
        TimeSheetActivity.getInstance().onBackPressed();
        break;

      default:
        break;
    }
  }

  private void initTimeSheetAdapter() {
    timeSheetData = new ArrayList<>();
    // The adapter gets timeSheetData itself, so later changes to this list appear after a notify
    // call.
    adapter = new TimeSheetAdapter(rootView.getContext(), false, timeSheetData,
        new TimeSheetAdapter.OnSelectTimeSheetListener() {
          @Override public void onSelectTimeSheet(GetTimeSheetData timeSheetData) {
            openTimeCardFragment(timeSheetData);
          }

          @Override public void onDeleteTimeSheet(GetTimeSheetData timeSheetData, int position) {
            // Only the row's ID and adapter position go to the delete request; the row leaves the
            // list only after the delete succeeds.
            callDeleteTimeSheetPresenter(timeSheetData.getId(), position);
          }
        });
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
    rvTimeSheets.setLayoutManager(linearLayoutManager);
    rvTimeSheets.setAdapter(adapter);
  }

  private void getUsersTimeSheet() {
    // Manager user groups are fetched only when the sheet lists at least one managed location; a
    // null or empty list goes straight to getTimeSheets with no users.
    if (timeSheet.getTimesheetManagerAt() != null && timeSheet.getTimesheetManagerAt().size() > 0) {
      String timeSheetUserId = timeSheet.getTimesheetUserId();
      managerLocationList = timeSheet.getTimesheetManagerAt();
      new TimeSheetPresenter(rootView.getContext()).getTimeSheetUsers(timeSheetUserId,
          new TimeSheetPresenter.OnGetTimeSheetUserListener() {

            @Override public void onSuccessGetUser(List<TimeSheetUserData> list) {
              if (isAdded()) {
                getTimeSheets(list);
              }
            }

            @Override public void onFailedGetUser(String message) {
              if (isAdded()) {
                // A failed user lookup still loads the sheets, just without manager user details.
                getTimeSheets(null);
              }
            }
          });
    } else {
      getTimeSheets(null);
    }
  }

  private void getTimeSheets(List<TimeSheetUserData> usersList) {
    // Reads the sheet from the activity, which the location callback set to the same object as
    // this fragment's field.
    TimeSheet timeSheet = TimeSheetActivity.getInstance().timeSheet;
    new TimeSheetPresenter(rootView.getContext()).getTimeSheets(timeSheet,
        new TimeSheetPresenter.OnGetTimeSheetsListener() {
          @Override public void onSuccessGetTimeSheets(List<GetTimeSheetData> list) {
            if (isAdded()) {
              if (list.size() > 0) {
                if (usersList != null)
                  setTimeSheetUsersForManagerType(list, usersList);

                // Each sheet takes the first user location with a matching ID; a sheet with no
                // match keeps its location, and one that matches both lists ends with the user
                // location, replacing a manager location set just before.
                for (int i = 0; i < list.size(); i++) {
                  GetTimeSheetData tsData = list.get(i);
                  for (int j = 0; j < timeSheet.getTimeSheetUserAt().size(); j++) {
                    TimeSheetCompanyLocation timeSheetLocation =
                        timeSheet.getTimeSheetUserAt().get(j);

                    if (tsData.getLocationId().equals(timeSheetLocation.getLocationId())) {
                      tsData.setLocation(timeSheetLocation);
                      break;
                    }
                  }
                }

                // Newest first by the date of each sheet's first time card; for example, dates 200
                // and 100 sort as 200, 100. Sheets with no time cards yet come first, as the newest.
                Collections.sort(list, (o1, o2) -> {
                  boolean bothHaveTimeCards = o1.getTimecards().size() > 0 && o2.getTimecards().size() > 0;
                  return bothHaveTimeCards ? Long.compare(o2.getTimecards().get(0).getDate(),
                      o1.getTimecards().get(0).getDate()) : Boolean.compare(o1.getTimecards().size() > 0, o2.getTimecards().size() > 0);
                });

                // Adds to, rather than replaces, the shared list; the pull-to-refresh handler
                // clears it first.
                timeSheetData.addAll(list);
                adapter.notifyDataSetChanged();
                rlAlertOverlay.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                rvTimeSheets.setVisibility(View.VISIBLE);

                // A just-created sheet takes priority over a notification ID; when the sheet is
                // found, the progress dialog is hidden and its time cards open straight away.
                if (createdTimeSheetData != null) {
                  for (GetTimeSheetData tsData : list) {
                    if (createdTimeSheetData.getTimesheetId().equals(tsData.getId())) {
                      Commons.hideProgressDialog();
                      openTimeCardFragment(tsData);
                      break;
                    }
                  }
                } else if (timeSheetIdFromNotification != null) {
                  for (GetTimeSheetData tsData : list) {
                    if (tsData.getId().equals(timeSheetIdFromNotification)) {
                      Commons.hideProgressDialog();
                      openTimeCardFragment(tsData);
                      break;
                    }
                  }
                }
              } else {
                // With no sheets, the no-data overlay shows only for non-managers; managers just
                // see the list hidden.
                if (!timeSheet.isManager()) {
                  rlAlertOverlay.setVisibility(View.VISIBLE);
                  tvNoData.setVisibility(View.VISIBLE);
                }
                rvTimeSheets.setVisibility(View.GONE);
              }
            }

            // If a pull started this load, its spinner is stopped; otherwise this was the first
            // load, and pull-to-refresh is switched on now.
            if (swipeRefreshLayout.isRefreshing()) {
              swipeRefreshLayout.setRefreshing(false);
            } else {
              swipeRefreshLayout.setEnabled(true);
            }

            rlProgress.setVisibility(View.GONE);
          }

          @Override public void onFailedGetTimeSheets(String error) {
            if (isAdded()) {
              rlProgress.setVisibility(View.GONE);
              // Ends a pull-to-refresh, and lets a pull try again after a failed first load.
              swipeRefreshLayout.setRefreshing(false);
              swipeRefreshLayout.setEnabled(true);
            }
          }
        });
  }

  private void setTimeSheetUsersForManagerType(
      List<GetTimeSheetData> getTimeSheetDataList,
      List<TimeSheetUserData> timeSheetUserDataList) {
    // Keyed by user ID, so each missing user is queued once even when several sheets share that
    // user.
    HashMap<String, String> getTimeRecordUserMap = new HashMap<>();

    if (getTimeSheetDataList.size() > 0) {
      for (GetTimeSheetData getTimeSheetData : getTimeSheetDataList) {
        boolean foundMatchingUser = false;
        for (TimeSheetUserData timeSheetUserData : timeSheetUserDataList) {
          for (TimeSheetUser timeSheetUser : timeSheetUserData.getUserList()) {
            // Stops at the first user whose ID matches; the flag then breaks out of the group loop
            // as well.
            if (getTimeSheetData.getUserId().equals(timeSheetUser.getUserId())) {
              foundMatchingUser = true;
              getTimeSheetData.setTimeSheetUser(timeSheetUser);
              break;
            }
          }
          if (foundMatchingUser) break;
          // user not in this group, queue it for a separate user info lookup
          getTimeRecordUserMap.put(getTimeSheetData.getUserId(), getTimeSheetData.getUserId());
        }
      }

      // Each sheet at a managed location is flagged as managed and given that location; other
      // sheets are left as they are.
      for (GetTimeSheetData getTimeSheetData : getTimeSheetDataList) {
        for (TimeSheetCompanyLocation compLoc : managerLocationList) {
          if (getTimeSheetData.getLocationId().equals(compLoc.getLocationId())) {
            getTimeSheetData.setManager(true);
            getTimeSheetData.setLocation(compLoc);
            break;
          }
        }
      }

      // When users are still missing, the list is refreshed in that lookup's success callback
      // instead of here.
      if (getTimeRecordUserMap.size() > 0) {
        List<String> getTimeRecordUserList = new ArrayList<>(getTimeRecordUserMap.keySet());
        getTimeRecordUserInfo(getTimeRecordUserList, getTimeSheetDataList);
      } else {
        adapter.notifyDataSetChanged();
        rvTimeSheets.setVisibility(View.VISIBLE);
      }
    }
  }

  private void getTimeRecordUserInfo(List<String> userIdList,
      List<GetTimeSheetData> getTimeSheetDataList) {
    // Shows a blocking progress dialog that both callbacks hide.
    Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
    TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
    timeSheetPresenter.timeRecordUsers(userIdList,
        new TimeSheetPresenter.TimeRecordUserListener() {
          @Override public void onSuccessGetTimeRecordUsers(List<TimeSheetUser> list) {
            if (isAdded()) {
              // Unlike the group match, every matching user is applied, so for a repeated user ID
              // the last match in the list wins.
              for (GetTimeSheetData getTimeSheetData : getTimeSheetDataList) {
                for (TimeSheetUser tsUser : list) {
                  if (getTimeSheetData.getUserId().equals(tsUser.getUserId())) {
                    getTimeSheetData.setTimeSheetUser(tsUser);
                  }
                }
              }

              Commons.hideProgressDialog();
              adapter.notifyDataSetChanged();
              rvTimeSheets.setVisibility(View.VISIBLE);
            }
          }

          @Override public void onFailedGetTimeRecordUsers(String error) {
            if (isAdded()) {
              Commons.hideProgressDialog();
              TimeSheetActivity.getInstance().showMsgDialog("getTimeRecordUserInfo = " + error);
            }
          }
        });
  }

  private void callDeleteTimeSheetPresenter(String timeSheetId, int position) {
    // The dialog stays up until the delete answers, blocking other taps meanwhile.
    Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
    TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
    timeSheetPresenter.deleteTimeSheetPresenter(timeSheetId,
        new TimeSheetPresenter.OnDeleteTimeSheetListener() {
          @Override public void onSuccessDeletingTimeSheet() {
            if (isAdded()) {
              Commons.hideProgressDialog();
              // Removes by the position captured when delete was chosen; notifyItemRangeChanged
              // then rebinds the rows after it so their stored positions stay current.
              timeSheetData.remove(position);
              adapter.notifyItemRemoved(position);
              adapter.notifyItemRangeChanged(position, timeSheetData.size());
            }
          }

          @Override public void onFailedDeletingTimeSheet(String message) {
            if (isAdded()) {
              Commons.hideProgressDialog();
              TimeSheetActivity.getInstance().showMsgDialog(message);
            }
          }
        });
  }

  private void openTimeCardFragment(GetTimeSheetData timeSheetData) {
    Bundle bundle = new Bundle();
    // Sends the chosen sheet to the time records screen as a serializable argument.
    bundle.putSerializable("time_sheet_data", timeSheetData);
    TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeRecordsFragment.class, bundle);
  }

  private void callArchivesPresenter() {
    TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
    String timeSheetUserId = timeSheet.getTimesheetUserId();
    // Looks up archived sheets for the user; the icon is enabled and tinted only when at least one
    // comes back, and a failure leaves it disabled.
    timeSheetPresenter.getTimeSheetArchives(timeSheetUserId, 1,
        new TimeSheetPresenter.TimeSheetArchivesListener() {
          @Override public void onSuccessGetArchives(List<GetTimeSheetData> tsList) {
            if (tsList.size() > 0) {
              ivArchive.setEnabled(true);
              ivArchive.setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.accent));
            }
          }

          @Override public void onFailedGetArchives(String message) {
          }
        });
  }
}
