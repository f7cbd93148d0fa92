/*
 * Shows each poll option as a button in a RecyclerView and reports a tapped option to an optional
 * listener. onBindViewHolder sets the option text and attaches a click handler that is bound to
 * that row's data.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.data.PollOptionsData;
import com.syvotor.interfaces.OnPollOptionsSelectedListener;

import java.util.List;

public class PollOptionsRecyclerAdapter extends RecyclerView.Adapter<PollOptionsRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<PollOptionsData> pollOptionsDataList;
    private OnPollOptionsSelectedListener onPollOptionsSelectedListener;

    public PollOptionsRecyclerAdapter(Context context, List<PollOptionsData> pollOptionsDataList,
                                      OnPollOptionsSelectedListener onPollOptionsSelectedListener) {
        this.mContext = context;
        this.pollOptionsDataList = pollOptionsDataList;
        this.onPollOptionsSelectedListener = onPollOptionsSelectedListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_poll_options, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PollOptionsData pollOptionsData = pollOptionsDataList.get(position);
        holder.btnOptions.setText(pollOptionsData.getOption());

        // A new listener is set on each bind, so a recycled button always reports the option it
        // currently shows; with a null listener, taps do nothing.
        holder.btnOptions.setOnClickListener(view -> {
            if (onPollOptionsSelectedListener != null)
                onPollOptionsSelectedListener.OnPollOptionsSelected(pollOptionsData);
        });

    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is used directly and must not be null.
        return pollOptionsDataList.size();
    }

    /**
     * Caches the option button so binding does not look it up again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private Button btnOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            btnOptions = itemView.findViewById(R.id.btnOptions);
        }
    }
}
