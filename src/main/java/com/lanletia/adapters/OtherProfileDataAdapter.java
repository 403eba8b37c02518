/*
 * Renders a string-to-string map as label and answer rows, pairing the key at each position in
 * insertion order with its value.
 */
package com.lanletia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One row per profile answer, label (the field slug) and answer, in the map's order. The map is
 * kept by reference: the caller refills it and calls notifyDataSetChanged.
 */
public class OtherProfileDataAdapter extends RecyclerView.Adapter<OtherProfileDataAdapter.ViewHolder> {

    LinkedHashMap<String, String> map;

    public OtherProfileDataAdapter(LinkedHashMap<String, String> map) {
        this.map = map;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_profile_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind copies the key set into a new list to index it, so the cost grows with the map
        // size. With keys a, b and c, position 1 shows b.
        String key = new ArrayList<>(map.keySet()).get(position);
        holder.tvLabel.setText(key);
        holder.tvAnswer.setText(map.get(key));
    }

    @Override
    public int getItemCount() {
        // Read live from the shared map, so the row count follows the caller's refills once it is
        // notified.
        return map.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel, tvAnswer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvLabel = itemView.findViewById(R.id.tv_label);
            this.tvAnswer = itemView.findViewById(R.id.tv_answer);
        }
    }
}
