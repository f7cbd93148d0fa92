/*
 * Holds one poll: id, name, description, its question list, a value, sponsorship logo and message,
 * a published flag, and on and off times kept as strings. Every member is a plain getter or
 * setter, and the fields are declared at the end of the class. Nothing is checked or converted, so
 * times and flags mean only what the producer put in them.
 */
package com.syvotor.data;

import java.util.List;

/**
 * 
 * Polls question response object
 */
public class PollsData {
	public int getPollId() {
		return PollId;
	}

	public void setPollId(int pollId) {
		PollId = pollId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * Returns the stored list reference itself, so changes made by the caller show up in this
	 * object.
	 */
	public List<PollQuestionsData> getQuestions() {
		return Questions;
	}

	/**
	 * Stores the given list reference without copying it; null is accepted.
	 */
	public void setQuestions(List<PollQuestionsData> questions) {
		Questions = questions;
	}

	public int getValue() {
		return Value;
	}

	public void setValue(int value) {
		Value = value;
	}

	public String getSponsoredLogo() {
		return SponsoredLogo;
	}

	public void setSponsoredLogo(String sponsoredLogo) {
		SponsoredLogo = sponsoredLogo;
	}

	public String getSponsoredMessage() {
		return SponsoredMessage;
	}

	public void setSponsoredMessage(String sponsoredMessage) {
		SponsoredMessage = sponsoredMessage;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public boolean isPublished() {
		return Published;
	}

	public void setPublished(boolean published) {
		Published = published;
	}

	

	public boolean isSponsored() {
		return Sponsored;
	}

	public void setSponsored(boolean sponsored) {
		Sponsored = sponsored;
	}

	/**
	 * OnTime and OffTime stay unparsed strings; callers must parse them before comparing times.
	 */
	public String getOnTime() {
		return OnTime;
	}

	public void setOnTime(String onTime) {
		OnTime = onTime;
	}

	public String getOffTime() {
		return OffTime;
	}

	/**
	 * Stores the given string as the off time, the counterpart of setOnTime.
	 */
	public void setOffTime(String string) {
		OffTime = string;
	}

	/**
	 * Until the setters run, ints are 0, booleans false and the strings and question list null.
	 */
	private int PollId;
	private String Description;
	private List<PollQuestionsData> Questions;
	private int Value;
	private String SponsoredLogo;
	private String SponsoredMessage;
	private String Name;
	private boolean Published;
	private boolean Sponsored;
	private String OnTime;
	private String OffTime;

}
