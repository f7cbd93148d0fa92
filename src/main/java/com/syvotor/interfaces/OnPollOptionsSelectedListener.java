/*
 * Callback receiving the PollOptionsData for a selected poll option.
 */
package com.syvotor.interfaces;

import com.syvotor.data.PollOptionsData;

public interface OnPollOptionsSelectedListener {
    void OnPollOptionsSelected(PollOptionsData pollOptionsData);
}
