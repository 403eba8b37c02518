/*
 * Binds each Contact of the given list to a row showing its name, a comma-joined address line and
 * a checkbox that mirrors the contact's selected flag. A tap anywhere on the row only calls the
 * listener; the checkbox changes once the caller changes the flag and rebinds.
 */
package com.lanletia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;
import com.lanletia.models.Contact;

import java.util.List;

/**
 * Office list of the nearest-office picker. The selected office is shown checked; a tap on a row
 * reports its office, and the caller updates the selection.
 */
public class NearestOfficeAdapter extends RecyclerView.Adapter<NearestOfficeAdapter.ViewHolder> {

    /**
     * Held by reference and read live by getItemCount and onBindViewHolder, so a caller's changes
     * show only after a notify call.
     */
    List<Contact> list;
    OnCheckChanged listener;

    public interface OnCheckChanged {
        void onSelectLocation(Contact contact);
    }

    public NearestOfficeAdapter(Context context, List<Contact> list, OnCheckChanged listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearest_office, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contact contact = list.get(position);
        holder.tvName.setText(contact.getName());
        // Joins the three parts with ", ". For example, address "1 Main St", city "Springfield"
        // and state "IL" give "1 Main St, Springfield, IL"; a null part appears as "null".
        holder.tvAddress.setText(contact.getAddress() + ", " + contact.getCity() + ", " + contact.getState());
        holder.cbOffice.setChecked(contact.isSelected());
        // The lambda captures the Contact bound at this position, so a recycled holder reports the
        // office it was last bound to.
        holder.itemView.setOnClickListener(v -> listener.onSelectLocation(contact));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvAddress;
        CheckBox cbOffice;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvName = itemView.findViewById(R.id.tv_office_name);
            this.tvAddress = itemView.findViewById(R.id.tv_office_address);
            this.cbOffice = itemView.findViewById(R.id.cb_office);
        }
    }
}
