/*
 * Wraps the list of PollsData for available polls; the list stays null until setPolls is called.
 */
package com.syvotor.data;

import java.util.List;

/**
 * 
 * A list of available polls.
 */
public class PollsResponseModel {
    private List<PollsData> Polls;

    public List<PollsData> getPolls() {
        return Polls;
    }

    public void setPolls(List<PollsData> polls) {
        Polls = polls;
    }
}
