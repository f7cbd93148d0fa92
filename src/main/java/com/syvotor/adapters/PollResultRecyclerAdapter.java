/*
 * Shows poll results as one row per option with its rounded vote percentage and an animated
 * progress bar. The option the user chose is outlined. Percentages come from each option's votes
 * and the total passed in at construction.
 */
package com.syvotor.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.data.PollOptionsData;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.List;

public class PollResultRecyclerAdapter extends RecyclerView.Adapter<PollResultRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<PollOptionsData> pollOptionsDataList;
    private int totalVotes;
    private PollOptionsData selectedPollOptionsData;

    public PollResultRecyclerAdapter(Context context, List<PollOptionsData> pollOptionsDataList,
                                     int totalVotes, PollOptionsData selectedPollOptionsData) {
        this.mContext = context;
        this.pollOptionsDataList = pollOptionsDataList;
        this.totalVotes = totalVotes;
        this.selectedPollOptionsData = selectedPollOptionsData;
    }

    @NonNull
    @Override
    public PollResultRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_poll_result, parent, false);
        return new PollResultRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PollResultRecyclerAdapter.ViewHolder holder, int position) {
        final PollOptionsData pollOptionsData = pollOptionsDataList.get(position);

        // selectedPollOptionsData must be non-null; only the row whose option id equals it gets
        // the black border, and other rows are reset to transparent so recycled rows lose a stale
        // border.
        if (pollOptionsData.getOptionId() == (selectedPollOptionsData.getOptionId()))
            holder.frameTextOption.setBackgroundResource(R.drawable.border_black_white);
        else
            holder.frameTextOption.setBackgroundResource(R.color.transparent);

        int votePercentage = getVotePercentage(pollOptionsData.getVotes(), totalVotes);
        String percentage = votePercentage + "% - " + pollOptionsData.getOption();
        holder.tvOptionsResult.setText(percentage);

        // Animates the bar from its current progress to the percentage over 500 ms after a 300 ms
        // delay; auto-cancel stops any earlier animation of the same property on this bar when a
        // recycled row is rebound.
        ObjectAnimator animation = ObjectAnimator.ofInt(holder.progressOptionsResult, "progress", votePercentage);
        animation.setDuration(500);
        animation.setStartDelay(300);
        animation.setAutoCancel(true);
        animation.start();
    }

    @Override
    public int getItemCount() {
        return pollOptionsDataList.size();
    }

    /**
     * Rounds half up by adding 0.5 before truncating: 2 of 3 votes gives 66.67 and then 67, while
     * 1 of 3 gives 33. Three equal options therefore total 99. Zero votes or a zero total return
     * 0, which also avoids dividing by zero.
     */
    private int getVotePercentage(int votes, int total) {
        if (votes == 0 || total == 0) {
            return 0;
        }
        double percentage = votes * 100.0 / total;
        percentage += 0.5;
        return (int) percentage;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOptionsResult;
        private LinearProgressIndicator progressOptionsResult;
        private FrameLayout frameTextOption;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOptionsResult = itemView.findViewById(R.id.tvOptionsResult);
            progressOptionsResult = itemView.findViewById(R.id.progressOptionsResult);
            frameTextOption = itemView.findViewById(R.id.frameTextOption);
        }
    }
}
