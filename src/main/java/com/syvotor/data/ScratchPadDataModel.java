/*
 * Holds a user's scratch pad state: a link, cohort id, current and total balances in integer
 * cents, an id, the list of answered entries, and a status string. The two display getters turn
 * cents into a double amount. Defaults give cohort "-1", zero balances and the New status until
 * setters replace them.
 */
package com.syvotor.data;

import com.syvotor.enums.AmpliStatusEnum;

import java.util.List;

/**
 * 
 * Scratch pad model that holds the user's balances, status and link
 */
public class ScratchPadDataModel {
	private String AmpliLink;
	public String getAmpliLink() {
		return AmpliLink;
	}

	public void setAmpliLink(String ampliLink) {
		AmpliLink = ampliLink;
	}

	public String getCohortId() {
		return CohortId;
	}

	public void setCohortId(String cohortId) {
		CohortId = cohortId;
	}

	public int getCurrentBalanceCENTS() {
		return CurrentBalanceCENTS;
	}

	public void setCurrentBalanceCENTS(int currentBalanceCENTS) {
		CurrentBalanceCENTS = currentBalanceCENTS;
	}
	
	public double getCurrentBalanceToDisplay() {
		// Divides cents by 100 as a double: 250 gives 2.5 and 0 gives 0. A negative balance passes
		// through, so -150 gives -1.5.
		return (CurrentBalanceCENTS == 0 ? CurrentBalanceCENTS : CurrentBalanceCENTS/100d);
	}

	public String getFireBaseId() {
		return FireBaseId;
	}

	public void setFireBaseId(String fireBaseId) {
		FireBaseId = fireBaseId;
	}

	/**
	 * Returns the stored list reference, null until setPollsAnswered is called.
	 */
	public List<Integer> getPollsAnswered() {
		return PollsAnswered;
	}

	public void setPollsAnswered(List<Integer> pollsAnswered) {
		PollsAnswered = pollsAnswered;
	}

	public String getScratchPadId() {
		return ScratchPadId;
	}

	public void setScratchPadId(String scratchPadId) {
		ScratchPadId = scratchPadId;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public int getTotalBalanceCENTS() {
		return TotalBalanceCENTS;
	}

	public void setTotalBalanceCENTS(int totalBalanceCENTS) {
		TotalBalanceCENTS = totalBalanceCENTS;
	}
	
	public double getTotalBalanceToDisplay() {
		// Clamps zero and negative totals to 0, so -150 gives 0.0, while 1999 gives 19.99.
		return (TotalBalanceCENTS <= 0 ? 0 : TotalBalanceCENTS/100d);
	}

	/**
	 * AmpliLink, FireBaseId, PollsAnswered and ScratchPadId have no default and stay null until
	 * set.
	 */
	private String CohortId = "-1";
	private int CurrentBalanceCENTS = 0;
	private String FireBaseId;
	private List<Integer> PollsAnswered;
	private String ScratchPadId;
	/**
	 * Taken from AmpliStatusEnum.New when the object is created, so a fresh model reports that
	 * status before any update.
	 */
	private String Status = AmpliStatusEnum.New.getValue();
	private int TotalBalanceCENTS = 0;

}
