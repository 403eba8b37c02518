/*
 * Shows the alert keywords stored locally and keeps them in step with the server. Adding or
 * removing a keyword runs the server call in an AsyncTask behind a progress dialog. Only when that
 * call succeeds does onPostExecute change the local database, the list and the adapter, in that
 * order. Rows capture their keyword rather than their position, so clicks stay correct as the list
 * shifts.
 */
package com.lanletia.fragments.alerts_matches;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's alerts (job keywords). Adding or removing one updates the server first and the local
 * list after; a tap opens the alert's job matches.
 */
public class AlertsFragment extends Fragment {

    private View view;
    private EditText etKeyword;
    /**
     * The same list object backs the adapter; it changes only on the main thread in onPostExecute.
     */
    private List<String> alerts;
    private AlertsAdapter adapter;
    private User user;
    /**
     * Written by the update listener during doInBackground and read in onPostExecute to choose
     * success or an error toast.
     */
    private boolean success;
    private String errorMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alerts, container, false);

        MainActivity.getInstance().setToolbar(false, true, getString(R.string.alerts_screen_title));

        // Both come from the local database on each view creation, so the list reflects what
        // storeAlert and deleteAlert have saved.
        user = AppController.getInstance().getDBAccess().getUser();
        alerts = AppController.getInstance().getDBAccess().getAlerts();

        etKeyword = view.findViewById(R.id.et_keyword);
        view.findViewById(R.id.btn_add).setOnClickListener(v -> addAlert());

        RecyclerView rvAlerts = view.findViewById(R.id.rv_alerts);
        rvAlerts.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new AlertsAdapter();
        rvAlerts.setAdapter(adapter);

        return view;
    }

    private void addAlert() {
        final String keyword = etKeyword.getText().toString().trim();
        // An empty keyword is rejected before any network call or dialog.
        if (keyword.isEmpty()) {
            Toast.makeText(view.getContext(), getString(R.string.alerts_empty_keyword), Toast.LENGTH_LONG).show();
            return;
        }

        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        // The stored nearest office id is sent along with the keyword.
        final String nearestOfficeId = PreferenceHelper.getInstance(view.getContext()).getString("selected_nearest_office");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.updateUserKeywords(user, keyword, nearestOfficeId, new APIConnections.UpdateUserKeyWordListener() {
                    @Override
                    public void onSuccessUpdateKeyWord() {
                        success = true;
                    }

                    @Override
                    public void onFailedUpdateKeyWord(String message) {
                        success = false;
                        errorMsg = message;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The dialog is hidden on both outcomes.
                Commons.hideProgressDialog();
                if (success) {
                    // the server keeps a keyword once, so does the local list
                    if (!alerts.contains(keyword)) {
                        AppController.getInstance().getDBAccess().storeAlert(keyword);
                        alerts.add(keyword);
                        // Inserting at the end matches the append just above.
                        adapter.notifyItemInserted(alerts.size() - 1);
                    }
                    // The field is cleared only on success, so a failed keyword stays in place for
                    // another try.
                    etKeyword.setText("");
                } else {
                    Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void removeAlert(final String keyword) {
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // removeKeyword rewrites the list it is given, so it gets a copy
                List<String> removed = new ArrayList<>();
                removed.add(keyword);
                // The Boolean result goes straight to onPostExecute.
                return APIConnections.removeKeyword(view.getContext(), user, removed);
            }

            @Override
            protected void onPostExecute(Boolean isRemoved) {
                Commons.hideProgressDialog();
                if (isRemoved) {
                    AppController.getInstance().getDBAccess().deleteAlert(keyword);
                    // The position is looked up again at this point because rows may have moved
                    // since the tap.
                    int position = alerts.indexOf(keyword);
                    alerts.remove(position);
                    adapter.notifyItemRemoved(position);
                } else {
                    Toast.makeText(view.getContext(), view.getContext().getString(R.string.alerts_remove_failed), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * MatchesFragment receives the keyword under "ALERT_KEYWORD".
     */
    private void openMatches(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("ALERT_KEYWORD", keyword);
        MainActivity._fragmentManager.switchTo(MatchesFragment.class, bundle);
    }

    class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each click captures the keyword string, so removing or opening a row works by value.
            String keyword = alerts.get(position);
            holder.tvKeyword.setText(keyword);
            holder.itemView.setOnClickListener(v -> openMatches(keyword));
            holder.ivRemove.setOnClickListener(v -> removeAlert(keyword));
        }

        @Override
        public int getItemCount() {
            return alerts.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvKeyword;
            ImageView ivRemove;

            ViewHolder(View itemView) {
                super(itemView);
                tvKeyword = itemView.findViewById(R.id.tv_keyword);
                ivRemove = itemView.findViewById(R.id.iv_remove);
            }
        }
    }
}
