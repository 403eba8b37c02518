/*
 * Displays one Match passed in the Intent and runs the apply flow. The flow shows a progress
 * dialog, asks the presenter for the apply-link setting, and then either opens the job's link in a
 * browser or logs an apply-now call on a background thread and shows a stored message. The
 * isApplySuccess and applyDate fields are set only when that background call succeeds. finish
 * reads them and packs them with the job id into the result Intent.
 */
package com.lanletia.jobdetails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanletia.AppController;
import com.lanletia.R;
import com.lanletia.database.DBAccess;
import com.lanletia.database.SQLUtilityHelper;
import com.lanletia.fragments.MainJobListSearchOnly;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.ApplyNowMessageConfig;
import com.lanletia.models.Match;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.ApplyLinkConfigSettingsPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one job and applies to it. Closing always returns result code 1 with is_apply_success,
 * apply_date and job_id, which MatchesFragment reads.
 */
public class JobDetailActivity extends AppCompatActivity {

    /**
     * job supplies the displayed text, while jobId comes from a separate extra and is what the
     * apply log and the result carry.
     */
    private Match job;
    private String jobId;
    /**
     * Stays false after an apply through a link or a failed log call, so the result then reports
     * "false".
     */
    private boolean isApplySuccess = false;
    private String applyDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        job = (Match) getIntent().getSerializableExtra("Job");
        jobId = getIntent().getStringExtra("JOBID");
        PreferenceHelper pref = PreferenceHelper.getInstance(this);

        TextView tvDescription = findViewById(R.id.tv_job_description);
        ((TextView) findViewById(R.id.tv_job_title)).setText(job.getJobTitle());
        ((TextView) findViewById(R.id.tv_job_place)).setText(
                MainJobListSearchOnly.jobPlace(job.getJobLocation(), job.getJobCity(), job.getJobState()));
        ((TextView) findViewById(R.id.tv_job_date)).setText(
                MainJobListSearchOnly.jobDate(job.getCreatedAt(), job.getLastModifiedAts(), pref.getString("job_list_date_config")));
        // A missing preference reads as false, so the description is hidden unless the key was
        // stored as true.
        if (pref.getBoolean("is_show_job_description")) {
            tvDescription.setText(job.getJobDesc());
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_apply).setOnClickListener(v -> apply());
    }

    /**
     * The job's own link when the company applies through links, otherwise an apply-now log that
     * the company answers by email.
     */
    private void apply() {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ApplyLinkConfigSettingsPresenter(this).callApplyLinkConfig(new ApplyLinkConfigSettingsPresenter.OnApplyLinkConfigSettingsListener() {
            @Override
            public void onSuccessGetApplyLinkConfigSettings(boolean useApplyLink) {
                // A null or empty link falls back to the apply-now log even when links are
                // enabled.
                if (useApplyLink && job.getApplyLink() != null && !job.getApplyLink().isEmpty()) {
                    // On this branch the progress dialog is closed here; on the applyNow branch it
                    // is closed in onPostExecute.
                    Commons.hideProgressDialog();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(job.getApplyLink())));
                } else {
                    applyNow();
                }
            }

            @Override
            public void onFailedGetApplyLinkConfigSettings(String result) {
                Commons.hideProgressDialog();
                Toast.makeText(JobDetailActivity.this, String.valueOf(result), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGetRequiredResume(boolean requiredResume) {
            }
        });
    }

    /**
     * Reads the user on the main thread, makes the network log call in doInBackground, then
     * handles the result in onPostExecute back on the main thread.
     */
    private void applyNow() {
        User user = AppController.getInstance().getDBAccess().getUser();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return APIConnections.analyticsForApplyEmailCall(user, "apply_now", jobId);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                Commons.hideProgressDialog();
                DBAccess dbAccess = AppController.getInstance().getDBAccess();
                ApplyNowMessageConfig config;
                if (success) {
                    isApplySuccess = true;
                    // Month/day/year with zero padding, formatted in the US locale so the digits
                    // do not depend on the device language.
                    applyDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
                    config = dbAccess.getApplyNowMsgConfig(SQLUtilityHelper.APPLY_NOW);
                } else {
                    config = dbAccess.getApplyNowMsgConfig(SQLUtilityHelper.ERROR_MESSAGE);
                }
                showMessage(config, success);
            }
        }.execute();
    }

    /**
     * Without a stored config (the start could not fetch it) a plain line is shown.
     */
    private void showMessage(ApplyNowMessageConfig config, boolean success) {
        // With no stored config, the built-in sent or error string is shown under a blank title.
        if (config == null) {
            Commons.displayAlertDialog(this, " ", getString(success ? R.string.main_apply_sent : R.string.something_went_wrong), true, () -> {
            });
            return;
        }
        String message = config.getMessageLine1();
        if (config.getMessageLine2() != null && !config.getMessageLine2().isEmpty()) {
            message = message + "\n" + config.getMessageLine2();
        }
        Commons.displayAlertDialog(this, config.getTitle(), message, true, () -> {
        });
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Sent as the string "true" or "false" rather than a boolean extra, so the reader must
        // compare or parse the text.
        data.putExtra("is_apply_success", String.valueOf(isApplySuccess));
        data.putExtra("apply_date", applyDate);
        data.putExtra("job_id", jobId);
        // Runs on every finish, including a back press, so the caller always receives these
        // extras; applyDate is null unless an apply-now log succeeded. RESULT_FIRST_USER is 1.
        setResult(RESULT_FIRST_USER, data);
        super.finish();
    }
}
