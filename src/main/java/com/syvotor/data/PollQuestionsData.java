package com.syvotor.data;

import java.util.List;

/**
 * One poll question and its options, as the polls and poll vote replies send it.
 */
public class PollQuestionsData {

	public int getQuestionId() {
		return QuestionId;
	}

	public String getQuestion() {
		return Question;
	}

	public List<PollOptionsData> getOptions() {
		return Options;
	}

	private int QuestionId;
	private String Question;
	private List<PollOptionsData> Options;
}
