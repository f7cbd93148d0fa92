package com.syvotor.data;

/**
 * One answer of a poll question with the votes it has so far.
 */
public class PollOptionsData {

	public int getOptionId() {
		return OptionId;
	}

	public String getOption() {
		return Option;
	}

	public int getVotes() {
		return Votes;
	}

	private int OptionId;
	private String Option;
	private int Votes;
}
