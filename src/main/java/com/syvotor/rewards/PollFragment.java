/*
 * One question page inside PollActivity's pager. The options adapter calls OnPollOptionsSelected,
 * which hides the options and posts a POLLS_VOTE request. The reply comes back to
 * onVolleyResponse, which parses it, totals the votes and shows the results and the Next/Done
 * button. On failure onVolleyResponseError brings the options back. The chosen option is kept
 * between the click and the reply.
 */
package com.syvotor.rewards;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.adapters.PollOptionsRecyclerAdapter;
import com.syvotor.adapters.PollResultRecyclerAdapter;
import com.syvotor.data.PollOptionsData;
import com.syvotor.data.PollQuestionsData;
import com.syvotor.data.PollsData;
import com.syvotor.interfaces.OnPollOptionsSelectedListener;
import com.syvotor.interfaces.OnVolleyResponseListener;
import com.syvotor.services.RocketManServer;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One poll question. Picking an option sends the vote; the reply (the question with its current
 * vote counts) is shown as results, then Next moves to the following question or Done closes
 * the poll.
 */
public class PollFragment extends Fragment implements OnPollOptionsSelectedListener, OnVolleyResponseListener {
    private static final String TAG = "PollFragment";

    private final PollActivity pollActivity;
    private final PollsData pollsData;
    private final PollQuestionsData pollQuestionsData;
    /**
     * 1-based; the question's page in PollActivity has the same index, the landing page being 0.
     */
    private final int questionNumber;
    /**
     * Overwritten on each selection, including a retry after an error, and passed to the result
     * adapter when the reply arrives.
     */
    private PollOptionsData selectedPollOptionsData;
    private RecyclerView recyclerPollOptions, recyclerPollResult;
    private Button btnPollNext;

    public PollFragment(PollActivity pollActivity, PollsData pollsData, PollQuestionsData pollQuestionsData,
                        int questionNumber, int totalPollsTaken) {
        this.pollActivity = pollActivity;
        this.pollsData = pollsData;
        this.pollQuestionsData = pollQuestionsData;
        this.questionNumber = questionNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poll, container, false);
        int totalQuestions = pollsData.getQuestions().size();
        ((TextView) rootView.findViewById(R.id.tvQuestionNumber)).setText(getString(R.string.polls_question_number, questionNumber, totalQuestions));
        ((TextView) rootView.findViewById(R.id.tvQuestion)).setText(pollQuestionsData.getQuestion());

        recyclerPollOptions = rootView.findViewById(R.id.recyclerPollOptions);
        recyclerPollOptions.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerPollOptions.setAdapter(new PollOptionsRecyclerAdapter(getContext(), pollQuestionsData.getOptions(), this));

        recyclerPollResult = rootView.findViewById(R.id.recyclerPollResult);
        recyclerPollResult.setLayoutManager(new LinearLayoutManager(getContext()));

        btnPollNext = rootView.findViewById(R.id.btnPollNext);
        // Example: with 3 questions, question 3 gets Done and finishes the activity. Question 2
        // gets Next, which moves the pager to page 3, holding question 3.
        boolean isLastQuestion = questionNumber >= totalQuestions;
        btnPollNext.setText(isLastQuestion ? R.string.polls_done : R.string.polls_next);
        btnPollNext.setOnClickListener(view -> {
            if (isLastQuestion) {
                pollActivity.finish();
            } else {
                // The landing page takes index 0, so question n sits at page n and the next
                // question at n + 1.
                pollActivity.viewPager2Polls.setCurrentItem(questionNumber + 1, true);
            }
        });
        return rootView;
    }

    /**
     * The options are hidden while the vote is sent, so a question takes one vote.
     */
    @Override
    public void OnPollOptionsSelected(PollOptionsData pollOptionsData) {
        selectedPollOptionsData = pollOptionsData;
        recyclerPollOptions.setVisibility(View.GONE);
        JSONObject voteJson = new JSONObject();
        try {
            voteJson.put("pollId", pollsData.getPollId());
            voteJson.put("questionId", pollQuestionsData.getQuestionId());
            voteJson.put("optionId", pollOptionsData.getOptionId());
            // The scratchpad id comes from the host activity, so the vote is tied to the current
            // user's scratchpad.
            voteJson.put("scratchPadId", pollActivity.getScratchPad().getScratchPadId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This fragment is the listener, so the reply reaches onVolleyResponse or
        // onVolleyResponseError below.
        RocketManServer.getInstance().sendVolleyPostRequest(pollActivity, RocketManServer.Action.POLLS_VOTE, voteJson, this);
    }

    @Override
    public void onVolleyResponse(String result) {
        // The reply can arrive after the page is gone. Without this check getContext() would be
        // null and the views detached.
        if (!isAdded()) return;
        PollQuestionsData results;
        try {
            results = new Gson().fromJson(result, PollQuestionsData.class);
        } catch (Exception e) {
            onVolleyResponseError(e);
            return;
        }
        // Gson gives null for an empty body. Like a list without options, that counts as a
        // failure, so the options reappear for another try.
        if (results == null || results.getOptions() == null) {
            onVolleyResponseError(new Exception("No poll results"));
            return;
        }
        // Example: options with 3, 5 and 2 votes give totalVotes 10, which is passed with the
        // options to the result adapter.
        int totalVotes = 0;
        for (PollOptionsData option : results.getOptions()) {
            totalVotes += option.getVotes();
        }
        recyclerPollResult.setAdapter(new PollResultRecyclerAdapter(getContext(), results.getOptions(), totalVotes, selectedPollOptionsData));
        recyclerPollResult.setVisibility(View.VISIBLE);
        // This is the only place Next/Done is made visible, after results are shown.
        btnPollNext.setVisibility(View.VISIBLE);
    }

    /**
     * The vote was not counted, so the options come back for another try.
     */
    @Override
    public void onVolleyResponseError(Exception error) {
        // Logged before the isAdded check, so a failure is recorded even when the page has been
        // left.
        Log.e(TAG, "Poll vote failed", error);
        if (!isAdded()) return;
        Toast.makeText(getContext(), R.string.polls_vote_error, Toast.LENGTH_SHORT).show();
        // Only the options are restored. The results list and the button are left as they were.
        recyclerPollOptions.setVisibility(View.VISIBLE);
    }
}
