/*
 * Shows one timesheet's time cards as a date-sorted list, with location, worker, total hours and
 * the latest comment in a header, and sets the add, submit and approve/reject controls by the
 * user's role and the sheet status. The sheet comes in as a serialized argument and is also stored
 * on the activity singleton; its time card list is changed in place by sorting, adding and
 * deleting. Adding a card picks a date, checks it against the location's work week and the
 * existing cards in the location's time zone, calls the presenter, appends the card locally and
 * opens it. Submitting, approving and rejecting all hand the same sheet object to the submission
 * screen.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.StrictWorkWeek;
import com.lanletia.models.TimeCard;
import com.lanletia.models.TimeRecord;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.WorkWeek;
import com.lanletia.timesheet.adapter.DatesAdapter;
import com.lanletia.timesheet.dialog.DatePickerDialog;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This Fragment Class is showing list of time cards and allows to Add, delete and Edit time cards.
 * Also if any time card does not have clock out than it will show warning and prevent it to submit
 */
public class TimeRecordsFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag equal to the fully qualified class name, so it is distinct for each class.
     */
    public static final String FRAG_TAG = TimeRecordsFragment.class.getName();

    private View rootView;
    private RecyclerView rvDateTime;
    private ImageView ivAdd, ivBack;
    private TextView tvCompanyName, tvTotalHour, tvWorkerName, tvWorkerEmail, tvComment, tvRejectTitle;
    private Button btnSubmit, btnApprove, btnReject;
    private LinearLayout llApproveReject, llCompanyDetail, llRejectionMessage, llUserDetail;

    private DatesAdapter datesAdapter;
    /**
     * Sheet being shown; its time card list is sorted, appended to and removed from in place, and
     * this same object goes into every bundle sent onward.
     */
    private GetTimeSheetData timeSheetData;
    private TimeSheet timeSheet;

    /**
     * Held in a field so a picker that is still showing can be dismissed before a new one is
     * built, and so the date callback can close it.
     */
    DatePickerDialog datePickerDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ts_update, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TimeSheetActivity.getInstance().initTransition(TimeRecordsFragment.this);
        // The fragment must be created with an argument bundle holding "time_sheet_data", or this
        // line throws.
        timeSheetData = (GetTimeSheetData) getArguments().getSerializable("time_sheet_data");
        timeSheet = TimeSheetActivity.getInstance().timeSheet;
        TimeSheetActivity.getInstance().currentTsData = timeSheetData;
        // initView must run first because initAdapter and initData read the view fields it
        // assigns.
        initView();
        initAdapter();
        initData();
    }

    private void initView() {
        tvRejectTitle = rootView.findViewById(R.id.tv_reject_title);
        ivAdd = rootView.findViewById(R.id.iv_add);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvCompanyName = rootView.findViewById(R.id.tv_company_name);
        tvTotalHour = rootView.findViewById(R.id.tv_total_hour);
        rvDateTime = rootView.findViewById(R.id.rv_date_time);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnApprove = rootView.findViewById(R.id.btn_approve);
        btnReject = rootView.findViewById(R.id.btn_reject);
        llApproveReject = rootView.findViewById(R.id.ll_approve_reject);
        tvWorkerEmail = rootView.findViewById(R.id.tv_worker_email);
        tvWorkerName = rootView.findViewById(R.id.tv_worker_name);
        tvComment = rootView.findViewById(R.id.tv_comment);
        llRejectionMessage = rootView.findViewById(R.id.ll_rejection_message);

        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnApprove.setOnClickListener(this);
        btnReject.setOnClickListener(this);
    }

    private void initAdapter() {
        // Sorts the shared list by date, oldest first. showDatePicker relies on this when it takes
        // the last card as the latest date.
        Collections.sort(timeSheetData.getTimecards(), (first, second) -> Long.compare(first.getDate(), second.getDate()));
        boolean isManager = timeSheetData.isManager();
        datesAdapter = new DatesAdapter(rootView.getContext(), timeSheetData.getLocation(), isManager, timeSheetData.getStatus(), timeSheetData.getTimecards(), new DatesAdapter.OnSelectDateListener() {
            @Override
            public void onSelectDate(TimeCard timeCard, List<TimeRecord> timeRecords, int timeCardPosition) {
                openTimeCardsFrag(timeCard, timeRecords, timeCardPosition);
            }

            @Override
            public void onDeleteItem(TimeCard timeCard, int timeCardPosition) {
                // Blocks deleting the only remaining card. For example, with one card the message
                // is shown and no delete call is made.
                if (timeSheetData.getTimecards().size() == 1)
                    TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.time_sheet_must_have_at_least_one_time_entry));
                else
                    callDeleteTimeCardPresenter(timeCard.getId(), timeCardPosition);
            }
        });
        rvDateTime.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        rvDateTime.setAdapter(datesAdapter);
    }

    private void initData() {
        tvCompanyName.setText(timeSheetData.getLocation().getLocationName());
        tvTotalHour.setText(String.format(getString(R.string.total_hours), Commons.getTotalWorkingHours(timeSheetData.getTimecards())));
        if (timeSheetData.getTimeSheetUser() != null) {
            tvWorkerName.setVisibility(View.VISIBLE);
            tvWorkerEmail.setVisibility(View.VISIBLE);
            tvWorkerName.setText(timeSheetData.getTimeSheetUser().getFullName());
            tvWorkerEmail.setText(timeSheetData.getTimeSheetUser().getEmail());
        }

        // Shows only the last comment in the list. With three comments, index 2 is shown.
        if (timeSheetData.getComments() != null && timeSheetData.getComments().size() > 0) {
            llRejectionMessage.setVisibility(View.VISIBLE);
            tvComment.setText(timeSheetData.getComments().get(timeSheetData.getComments().size() - 1).getComment());
        }

        // Worker view: submit is shown by default. It is hidden, along with add, for "approved"
        // and "submitted", while "denied" also shows the reject title. Any other status keeps the
        // defaults.
        if (!timeSheetData.isManager()) {
            btnSubmit.setVisibility(View.VISIBLE);
            switch (timeSheetData.getStatus()) {
                case "approved":
                    ivAdd.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                    break;
                case "denied":
                    tvRejectTitle.setVisibility(View.VISIBLE);
                    break;
                case "submitted":
                    ivAdd.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Manager view: add is greyed out and disabled rather than hidden, and the
            // approve/reject row appears only for a "submitted" sheet.
            btnSubmit.setVisibility(View.GONE);
            ivAdd.setColorFilter(ContextCompat.getColor(rootView.getContext(), R.color.grey_light));
            ivAdd.setEnabled(false);
            if (timeSheetData.getStatus().equals("submitted"))
                llApproveReject.setVisibility(View.VISIBLE);
            else
                llApproveReject.setVisibility(View.GONE);
        }

        // Runs after the role block, so a strict work week that is not "user-defined" hides add
        // for workers too.
        StrictWorkWeek strictWorkWeek = timeSheetData.getLocation().getStrict().getStrictWorkWeek();
        if (strictWorkWeek != null)
            if (!strictWorkWeek.getEnabled().equals("user-defined"))
                ivAdd.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                showDatePicker();
                break;
            case R.id.iv_back:
                TimeSheetActivity.getInstance().onBackPressed();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.btn_approve:
                managerApproveReject(true);
                break;
            case R.id.btn_reject:
                managerApproveReject(false);
                break;
        }
    }

    private void showDatePicker() {
        // Closes a picker that is already showing, so two pickers are never open at once.
        if (datePickerDialog != null && datePickerDialog.getDialog() != null && datePickerDialog.getDialog().isShowing())
            datePickerDialog.dismiss();

        // Stays -1 when there are no cards. Otherwise it is the latest card's date cut to midnight
        // in the location's zone; the list is sorted and new cards are appended, so the last card
        // is the latest.
        long minDate = -1;
        if (timeSheetData.getTimecards() != null && timeSheetData.getTimecards().size() > 0)
            minDate = millisToDateOnlyMillis(timeSheetData.getTimecards().get(timeSheetData.getTimecards().size() - 1).getDate());
        datePickerDialog = new DatePickerDialog(timeSheetData.getLocation().getTimeZone(), minDate, dateInMillis -> {
            WorkWeek workWeek = timeSheetData.getLocation().getWorkWeek();
            boolean isWorkDay = true;
            // millisToDay returns US English weekday names in the location's zone, so these labels
            // match. Any other string leaves isWorkDay true.
            switch (millisToDay(dateInMillis)) {
                case "Sunday":
                    isWorkDay = workWeek.getSu();
                    break;

                case "Monday":
                    isWorkDay = workWeek.getM();
                    break;

                case "Tuesday":
                    isWorkDay = workWeek.getTu();
                    break;

                case "Wednesday":
                    isWorkDay = workWeek.getW();
                    break;

                case "Thursday":
                    isWorkDay = workWeek.getTh();
                    break;

                case "Friday":
                    isWorkDay = workWeek.getF();
                    break;

                case "Saturday":
                    isWorkDay = workWeek.getSa();
                    break;
            }

            // On a non-work day the method returns before dismiss, so the picker stays open for
            // another choice.
            if (!isWorkDay) {
                TimeSheetActivity.getInstance().showMaterialDialog(getString(R.string.selected_date_is_not_working_day));
                return;
            }

            if (timeSheetData.getTimecards() != null && timeSheetData.getTimecards().size() > 0) {
                for (TimeCard timeCard : timeSheetData.getTimecards()) {
                    // Both sides are cut to local midnight, so two times on the same day match.
                    // For example, 08:00 and 17:30 on one day both map to that day's 00:00.
                    if (millisToDateOnlyMillis(timeCard.getDate()) == millisToDateOnlyMillis(dateInMillis)) {
                        TimeSheetActivity.getInstance().showMsgDialog(getString(R.string.timesheet_already_contain_selected_date));
                        return;
                    }
                }
            }
            // Dismisses only after both checks pass. The untruncated millis from the picker are
            // sent to the server.
            datePickerDialog.dismiss();
            callAddTimePresenter(dateInMillis);
        });
        datePickerDialog.show(getChildFragmentManager(), "date_picker_dialog");
    }

    /**
     * Formats the instant as dd/MM/yy and parses it back with the same zone, which gives the start
     * of that local day. For example, 14:30 becomes 00:00 of the same date. If parsing fails, the
     * original millis are returned.
     */
    private long millisToDateOnlyMillis(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone(timeSheetData.getLocation().getTimeZone()));
        Date date = new Date(millis);
        try {
            date = sdf.parse(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    private void callAddTimePresenter(long millis) {
        // The progress dialog is shown before the async call, and each callback below hides it.
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
        timeSheetPresenter.addTimeCardPresenter(timeSheetData.getId(), millis, new TimeSheetPresenter.OnAddTimeCardListener() {
            @Override
            public void onSuccessAddTimeCard(String timeCardId) {
                // If the fragment is no longer attached, the callback returns at once and touches
                // no views.
                if (!isAdded()) return;
                Commons.hideProgressDialog();

                // Builds the card locally from the returned id and the picked date instead of
                // reloading the sheet.
                TimeCard timeCard = new TimeCard();
                timeCard.setId(timeCardId);
                timeCard.setTimesheetId(timeSheetData.getId());
                timeCard.setDate(millis);
                timeSheetData.getTimecards().add(timeCard);
                // The card is appended at the end and the adapter is told about that index. The id
                // search then finds that position, and the card screen opens with null records, so
                // no record list is put in the bundle.
                datesAdapter.notifyItemInserted(timeSheetData.getTimecards().size() - 1);
                for (int i = 0; i < timeSheetData.getTimecards().size(); i++) {
                    if (timeSheetData.getTimecards().get(i).getId().equals(timeCardId)) {
                        openTimeCardsFrag(timeSheetData.getTimecards().get(i), null, i);
                        break;
                    }
                }
            }

            @Override
            public void onFailedAddTimeCard(String msg) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                TimeSheetActivity.getInstance().showMsgDialog(msg);
            }
        });
    }

    private void callDeleteTimeCardPresenter(String id, int pos) {
        Commons.showProgressDialog(rootView.getContext(), getString(R.string.please_wait));
        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(rootView.getContext());
        timeSheetPresenter.deleteTimeCardPresenter(id, new TimeSheetPresenter.OnDeleteTimeCardListener() {
            @Override
            public void onSuccessDeletingTimeCard() {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                // Removes by the position captured when delete was tapped. The range-changed
                // notice makes later rows rebind with their shifted positions.
                timeSheetData.getTimecards().remove(pos);
                datesAdapter.notifyItemRemoved(pos);
                datesAdapter.notifyItemRangeChanged(pos, timeSheetData.getTimecards().size());
                // Recomputes total hours from the remaining cards after removal.
                tvTotalHour.setText(String.format(getString(R.string.total_hours), Commons.getTotalWorkingHours(timeSheetData.getTimecards())));
            }

            @Override
            public void onFailedDeletingTimeCard(String msg) {
                if (!isAdded()) return;
                Commons.hideProgressDialog();
                TimeSheetActivity.getInstance().showMsgDialog(msg);
            }
        });
    }

    private void submit() {
        // A single card with a null clock-out marks the sheet incomplete. The loop keeps scanning,
        // but the result is the same.
        boolean isComplete = true;
        for (TimeCard timeCard : timeSheetData.getTimecards()) {
            if (timeCard.getTimeOut() == null) isComplete = false;
        }

        if (isComplete) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("time_sheet_data", timeSheetData);
            // Hands the same sheet object on, without an "is_approve" flag.
            TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeSheetSubmissionFragment.class, bundle);
        } else
            TimeSheetActivity.getInstance().showNoClockOutDialog(getString(R.string.incomplete_timesheet));
    }

    /**
     * Reuses the submission screen, and the "is_approve" flag tells it whether this is an approval
     * (true) or a rejection (false).
     */
    private void managerApproveReject(boolean isApprove) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_approve", isApprove);
        bundle.putSerializable("time_sheet_data", timeSheetData);
        TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeSheetSubmissionFragment.class, bundle);
    }

    private void openTimeCardsFrag(TimeCard timeCard, List<TimeRecord> timeRecordList, int timeCardPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("time_sheet_data", timeSheetData);
        bundle.putSerializable("time_card", timeCard);
        bundle.putInt("time_card_position", timeCardPosition);
        // Adds the record list only when one is given. The cast means its runtime class must
        // implement Serializable.
        if (timeRecordList != null)
            bundle.putSerializable("time_record_list", (Serializable) timeRecordList);
        TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeCardFragment.class, bundle);
    }

    /**
     * Gives the full English weekday name, such as "Monday", for the instant in the location's
     * time zone. This matches the case labels in showDatePicker.
     */
    private String millisToDay(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeSheetData.getLocation().getTimeZone()));
        return simpleDateFormat.format(new Date(millis));
    }
}
