package com.syvotor.search;

import android.os.AsyncTask;

import com.syvotor.interfaces.OnMailingListAPIListener;
import com.syvotor.services.RocketManServer;

import org.json.JSONObject;

/**
 * Posts the user's mailing list entry off the main thread and hands the reply (empty on failure)
 * to the listener on the main thread.
 */
public class UpdateMailingList extends AsyncTask<JSONObject, Void, String> {

    private final OnMailingListAPIListener onMailingListAPIListener;

    public UpdateMailingList(OnMailingListAPIListener onMailingListAPIListener) {
        this.onMailingListAPIListener = onMailingListAPIListener;
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        return RocketManServer.getInstance().getMailingPostApiResponse(RocketManServer.Action.MAILING_LIST, String.valueOf(params[0]));
    }

    @Override
    protected void onPostExecute(String result) {
        onMailingListAPIListener.onMailingListResult(result);
    }
}
