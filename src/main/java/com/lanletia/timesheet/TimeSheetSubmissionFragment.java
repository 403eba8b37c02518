/*
 * Shows one time sheet for a final step, either an employee's submit or a manager's approve or
 * reject, and sends the result through TimeSheetPresenter. onViewCreated reads the serialized time
 * sheet from the arguments and sets the role and action flags. It then calls initViews to fill the
 * header and sets the button text and signature pad visibility for the manager mode. onClick
 * checks the signature and comment rules before callSubmitPresenter shows a progress dialog and
 * submits. On success, showSuccessMsg shows an alert whose callback switches to
 * TimeRecordsFragment with the updated time sheet.
 */
package com.lanletia.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.Comment;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheetSubmissionData;
import com.lanletia.timesheet.presenter.TimeSheetPresenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time Sheet fragment where you can submit your time sheet
 */
public class TimeSheetSubmissionFragment extends Fragment implements View.OnClickListener {

    public static final String FRAG_TAG = TimeSheetSubmissionFragment.class.getName();
    private ImageView ivBack;
    private TextView tvCompanyName,
            tvDate, tvTotalHour, tvSubmit,
            tvSignHere, tvClear, tvRejectedDate,
            tvSubmittedDate, tvComment;
    private EditText etComment;
    private GetTimeSheetData timeSheetData;
    /**
     * isApprove only matters when isManagerAccount is true; isSigned is driven solely by the
     * signature pad listener below.
     */
    private boolean isApprove = false, isManagerAccount = false, isSigned = false;
    private SignaturePad signaturePad;
    private LinearLayout llSubmittedDate, llRejectedDate;
    private RelativeLayout rlSignaturePad;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because initViews, the dialogs and the presenter all
        // take views and context from it rather than from getView().
        this.rootView = inflater.inflate(R.layout.fragment_ts_submission, container, false);
        TimeSheetActivity.getInstance().initTransition(this);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are required here: getArguments() returns null if none were set, and this line
        // would then throw.
        this.timeSheetData = (GetTimeSheetData) this.getArguments().getSerializable("time_sheet_data");

        // The key's presence, not its value, marks a manager: is_approve=false still means a
        // manager who is rejecting, so an employee caller must leave the key out entirely.
        if(this.getArguments().containsKey("is_approve")) {
            this.isApprove = this.getArguments().getBoolean("is_approve");
            this.isManagerAccount = true;
        }

        // This must run before the manager branch, which uses tvSubmit, rlSignaturePad and
        // tvSignHere that initViews assigns.
        this.initViews();

        if(this.isManagerAccount) {
            if(this.isApprove) {
                this.tvSubmit.setText(this.getString(R.string.approve));
                this.rlSignaturePad.setVisibility(View.VISIBLE);
                this.tvSignHere.setVisibility(View.VISIBLE);
            } else {
                this.tvSubmit.setText(this.getString(R.string.reject));
                // INVISIBLE rather than GONE keeps the pad's space in the layout when rejecting,
                // so the rest of the screen does not shift.
                this.rlSignaturePad.setVisibility(View.INVISIBLE);
                this.tvSignHere.setVisibility(View.INVISIBLE);
            }

            this.llSubmittedDate.setVisibility(View.VISIBLE);
            // The submitted date shown is the record's updatedAt, formatted in the location's time
            // zone rather than the device's.
            this.tvSubmittedDate.setText(Commons.millisToMonthDateTime(this.timeSheetData.getUpdatedAt(), this.timeSheetData.getLocation().getTimeZone()));
        }

        // Only start and clear change state: isSigned turns true when a stroke begins and false on
        // clear, and the clear button and sign-here hint swap visibility to match.
        this.signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                isSigned = true;
                tvClear.setVisibility(View.VISIBLE);
                tvSignHere.setVisibility(View.GONE);
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
                isSigned = false;
                tvClear.setVisibility(View.GONE);
                tvSignHere.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        this.tvCompanyName = rootView.findViewById(R.id.tv_company_name);
        this.tvDate = rootView.findViewById(R.id.tv_date);
        this.tvTotalHour = rootView.findViewById(R.id.tv_total_hour);
        this.tvSubmit = rootView.findViewById(R.id.tv_submit);
        this.etComment = rootView.findViewById(R.id.et_comment);
        this.ivBack = rootView.findViewById(R.id.iv_back);
        this.tvSignHere = rootView.findViewById(R.id.tv_sign_here);
        this.tvClear = rootView.findViewById(R.id.tv_clear);
        this.llSubmittedDate = rootView.findViewById(R.id.ll_submitted_date);
        this.tvSubmittedDate = rootView.findViewById(R.id.tv_submitted_date);
        this.tvComment = rootView.findViewById(R.id.tv_comment);
        this.signaturePad = rootView.findViewById(R.id.signature_pad);
        this.rlSignaturePad = rootView.findViewById(R.id.rl_signature);
        this.llRejectedDate = rootView.findViewById(R.id.ll_rejected);
        this.tvRejectedDate = rootView.findViewById(R.id.tv_rejected_date);

        // The comment shown is the last element of the list. The rejected date appears only when
        // the status is "denied" and at least one comment exists, and getStatus() must not be null
        // for equals to work.
        if (this.timeSheetData.getComments() != null && this.timeSheetData.getComments().size() > 0) {
            this.tvComment.setVisibility(View.VISIBLE);
            Comment lastComment = this.timeSheetData.getComments().get(this.timeSheetData.getComments().size() - 1);
            this.tvComment.setText(lastComment.getComment());
            if(this.timeSheetData.getStatus().equals("denied")) {
                this.llRejectedDate.setVisibility(View.VISIBLE);
                this.tvRejectedDate.setText(Commons.millisToMonthDateTime(this.timeSheetData.getUpdatedAt(), this.timeSheetData.getLocation().getTimeZone()));
            }
        }

        this.ivBack.setOnClickListener(this);
        this.tvSubmit.setOnClickListener(this);
        this.tvClear.setOnClickListener(this);

        this.tvCompanyName.setText(this.timeSheetData.getLocation().getLocationName());
        this.tvTotalHour.setText(String.format(this.getString(R.string.total_hours), Commons.getTotalWorkingHours(this.timeSheetData.getTimecards())));
        String date;
        // Timecards must be non-empty. One timecard shows month, day and year; several show the
        // first card's month and day, a dash, then the last card's full date, so the range relies
        // on the list's order.
        if (this.timeSheetData.getTimecards().size() == 1) {
            date = this.millisToMMMDDYYYY(this.timeSheetData.getTimecards().get(0).getDate());
        } else {
            Long startDate = this.timeSheetData.getTimecards().get(0).getDate();
            Long endDate = this.timeSheetData.getTimecards().get(this.timeSheetData.getTimecards().size() - 1).getDate();
            date = this.millisToMMMdd(startDate) + " - " + this.millisToMMMDDYYYY(endDate);
        }
        // The zone name is taken for the first timecard's date in the location's zone, and it is
        // appended in parentheses after the date text.
        String timeZone = Commons.getTimeZoneName(this.timeSheetData.getTimecards().get(0).getDate(), this.timeSheetData.getLocation().getTimeZone());

        this.tvDate.setText(date + " (" + timeZone + ")");
    }

    private void callSubmitPresenter() {
        String comment = this.etComment.getText().toString();
        String locationId = this.timeSheetData.getLocationId();
        String businessId = this.timeSheetData.getUserId();
        String timeSheetId = this.timeSheetData.getId();

        // A non-empty comment goes to the presenter as text and is also added as a Comment object
        // to the list from getComments().
        if(!comment.isEmpty()) {
            List<Comment> commentList = this.timeSheetData.getComments();
            if(commentList==null)
                commentList = new ArrayList<>();
            Comment commentObj = new Comment();
            commentObj.setComment(comment);
            commentList.add(commentObj);
        }
        String signedMediaPath = null;
        // Employees always send "submitted"; the manager branch below replaces it with "approved"
        // or "denied" and adds a stored signature file path.
        String status = "submitted";

        // The dialog is shown before the bitmap is saved and the request is made; each callback
        // hides it, but only while the fragment is still added.
        Commons.showProgressDialog(this.rootView.getContext(), this.getString(R.string.please_wait));

        if(isManagerAccount) {
            status = this.isApprove ? "approved" : "denied";
            // The pad's bitmap is saved to "signature.png" in both the approve and the reject
            // case, even though the pad is hidden when rejecting.
            signedMediaPath = Commons.storeBitMapImage(this.rootView.getContext(), this.signaturePad.getSignatureBitmap(), "signature.png");
        }

        // The status is written to the in-memory time sheet before the request, and showSuccessMsg
        // later passes this object on.
        this.timeSheetData.setStatus(status);

        TimeSheetPresenter timeSheetPresenter = new TimeSheetPresenter(this.rootView.getContext());
        timeSheetPresenter.submitTimeSheetPresenter(comment, locationId, businessId, timeSheetId, signedMediaPath, status, new TimeSheetPresenter.OnSubmitTimeSheetListener() {
            @Override
            public void onSuccessSubmit(TimeSheetSubmissionData data) {
                // The result can arrive after the fragment has been detached, and getString inside
                // showSuccessMsg needs an attached fragment, so the callback does nothing unless
                // isAdded().
                if(isAdded()) {
                    Commons.hideProgressDialog();
                    TimeSheetSubmissionFragment.this.showSuccessMsg();
                }
            }

            @Override
            public void onFailedSubmitTimeSheet(String errorMsg) {
                if(isAdded()) {
                    Commons.hideProgressDialog();
                    TimeSheetActivity.getInstance().showMsgDialog(errorMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                TimeSheetActivity.getInstance().onBackPressed();
                break;
            case R.id.tv_submit:
                Commons.hideKeyboard();
                if(isManagerAccount) {
                    // Checks run in this order: an approval at a location that requires a manager
                    // signature is blocked until the pad has been signed; a rejection is blocked
                    // while the comment is empty. Employee submits skip both checks.
                    if (this.timeSheetData.getLocation().getManagerSignature()&&!this.isSigned&&this.isApprove) {
                        TimeSheetActivity.getInstance().showMsgDialog(this.getString(R.string.signature_required));
                        return;
                    } else if(this.etComment.getText().toString().isEmpty()&&!this.isApprove) {
                        TimeSheetActivity.getInstance()
                                .showMsgDialog(this.getString(R.string.please_write_a_reason_of_rejection_in_comments));
                        return;
                    }
                }
                this.callSubmitPresenter();
                break;
            case R.id.tv_clear:
                this.signaturePad.clear();
                break;
        }
    }

    /**
     * Show success message
     */
    public void showSuccessMsg() {
        // The message depends on role and action, and dismissing the alert replaces this screen
        // with TimeRecordsFragment, handing it the time sheet that now has the new status.
        String message;
        if(!isManagerAccount) {
            message = this.getString(R.string.time_sheet_successfully_submitted);
        } else {
            message = this.isApprove? this.getString(R.string.time_sheet_successfully_approved): this.getString(R.string.time_sheet_successfully_rejected);
        }
        Commons.displayAlertDialog(this.rootView.getContext(), "", message, true, () -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("time_sheet_data", this.timeSheetData);
            TimeSheetActivity.getInstance()._fragmentManager.switchTo(TimeRecordsFragment.class, bundle);

        });
    }

    /**
     * Locale.US fixes the month abbreviations in English. These two formatters use the device's
     * default time zone, unlike the location-zone helpers in Commons.
     */
    private String millisToMMMDDYYYY(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        return sdf.format(new Date(millis));
    }

    private String millisToMMMdd(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
        return sdf.format(new Date(millis));
    }
}
