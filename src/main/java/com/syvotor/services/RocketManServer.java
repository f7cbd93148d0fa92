package com.syvotor.services;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.Utility;
import com.syvotor.data.CrowdednessIndicatorResponseModel;
import com.syvotor.data.DiscoverApiResponseModel;
import com.syvotor.data.HTTPResponseData;
import com.syvotor.enums.RemoteConfigEnums;
import com.syvotor.interfaces.OnVolleyResponseListener;
import com.syvotor.model.CrowdednessResponseModel;
import com.syvotor.search.RocketmanVolleySingleton;
import com.syvotor.session.UserSession;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rocket server instance singleton
 */
public class RocketManServer extends BaseServer {

	/**
	 * Query parameter names shared by request builders. PARAM_APP_VERSION is also used as a header
	 * name.
	 */
	private static final String FEED_VERSION = "100";
	private static final String APP_TYPE = "Android";

	private static final String PARAM_APP_VERSION = "appVersion";
	private static final String PARAM_FEED_VERSION = "feedVersion";

	private static final String HEADER_SID = "sid";
	private static final String HEADER_DID = "did";
	private static final String HEADER_APP_TYPE = "appType";
	private static final String HEADER_APP_VERSION = "appVersion";

	private static final String HEADER_DNAME = "dname";
	private static final String HEADER_DMODEL = "dmodel";
	private static final String HEADER_SYSNAME = "sysname";
	private static final String HEADER_SYSVERSION = "sysversion";

	/**
	 * List of possible server actions
	 */
	public enum Action {
		SEARCH ("search"),
		STOPTIME ("stoptime"),
		VEHICLEPOSITION("vehicleposition"),
		TRIPSTOPS("tripstops"),
		AGENCY ("agency"),
		ALERT("alert"),
		CAMPAIGNS("campaigns"),
		VALIDATE("validateRouteStop"),
		SEARCH_ROUTE("search/route"),
		MAILING_LIST("mailinglist"),
		POLLS("polls"),
		POLLS_VOTE("pollvote");


		private final String action;

		Action(String action) {
			this.action = action;
		}

		@Override
		public String toString() {
			return action;
		}
	}

	/**
	 * Holds singleton class reference
	 */
	private static class RocketManServerHolder {
		/**
		 * Holder idiom: the instance is built on the first getInstance() call, and JVM class
		 * initialisation makes that thread-safe. The constructor reads preferences through
		 * RocketManApp.context, so that context must be set before first use.
		 */
		private static final RocketManServer mInstance = new RocketManServer();
	}

	/**
	 * Hiding constructor
	 */
	private RocketManServer() {
		setServer();
	}

	/**
	 * A missing "server" preference, or a stored null, falls back to "Prod".
	 */
	public  void setServer(){
		String server = PreferenceManager.getDefaultSharedPreferences(RocketManApp.context).getString("server", "Prod");
		if (server == null) {
			server = "Prod";
		}
		setServer(server);
	}

	/**
	 * Only the exact strings "UAT" and "Debug" select non-production. Any other value, including a
	 * misspelling, uses the production key. BaseUrl is stored rather than looked up per request,
	 * so a later remote config change only applies after this runs again.
	 */
	public  void setServer(String server){
		FirebaseRemoteConfig mFirebaseRemoteConfig =  FirebaseRemoteConfig.getInstance();

		// A null server throws NullPointerException here. The no-argument overload guards against
		// that.
		if (server.equals("UAT")) {
			BaseUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.rocketmanApi_uat.getValue());
		} else if (server.equals("Debug")) {
			BaseUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.rocketmanApi_dev.getValue());
		} else {
			BaseUrl = mFirebaseRemoteConfig.getString(RemoteConfigEnums.rocketmanApi_prod.getValue());
		}
	}

	/**
	 * Return singleton's instance
	 *
	 * @return Rocketman server class instance
	 */
	public static RocketManServer getInstance() {
		return RocketManServerHolder.mInstance;
	}

	/**
	 * Build get request with app version and device ID headers and return got response
	 *
	 * @param url URL for the server
	 * @return Received response
	 */
	public HTTPResponseData sendSecureHttpGetRequest(String url, String content_type) {
		// Adds the app version under "appVersion" and the device id under "did", then sends to the
		// URL unchanged.
		String version = RocketManApp.properties.getProperty("APP_VERSION");
		UserSession session = UserSession.getInstance();
		String sid = session.getSessionId();
		HashMap<String, String> headers = new HashMap<>();
		headers.put(PARAM_APP_VERSION, version);
		String   uuid = Utility.uuid(RocketManApp.context);
		headers.put(HEADER_DID, uuid);

		return sendHttpGetRequest(url, content_type, headers);
	}

	/**
	 * Send secure get request with parameters as text and return got response
	 *
	 * @param action Action with the server
	 * @param param Parameters of the action
	 * @return Received response
	 */
	public HTTPResponseData sendHttpGetRequest(Action action,
			Map<String,String> param, String content_type) {
		return sendHttpGetRequest(action, param, content_type, null);
	}

	/**
	 * Send secure get request with parameters as text, additional information and return got response
	 *
	 * @param action Action with the server
	 * @param param Parameters of the action
	 * @param content_type content type
	 * @param additional_info Additional information
	 * @return Received response
	 */
	public HTTPResponseData sendHttpGetRequest(Action action,
											   Map<String,String> param,
											   String content_type,
											   String additional_info) {
		// Example: action STOPTIME, additional_info "42" and params {stopId=7} give
		// "<base>/stoptime/42?stopId=7". An empty map leaves a trailing "?". A null map throws.
		// Values are URL-encoded; keys and additional_info are appended as given. Pair order
		// follows the map's iteration order.
		String url;
		if (additional_info == null) {
			url = BaseUrl + "/" +action.toString() + "?";
		} else {
			url = BaseUrl + "/" +action.toString() + "/"+additional_info+"?";
		}
		String args = "";
		for(Map.Entry<String, String> entry : param.entrySet()) {
			String key = entry.getKey();
			String val = Utility.urlEncodeString(entry.getValue());

			// Only the first pair is written without a leading "&".
			if (args.isEmpty()) {
				args = key + "=" + val;
			} else {
				args += "&" + key + "=" + val;
			}
		}
		url += args;
		Map<String, String> headers = new HashMap<>();
		String version = RocketManApp.properties.getProperty("APP_VERSION");

		headers.put(PARAM_APP_VERSION, version);
		// Sending goes through sendSecureHttpGetRequest, which attaches the appVersion and did
		// headers.
		return sendSecureHttpGetRequest(url, content_type);
	}

	/**
	 * Gets the Crowdedness API response based on the endpoint used.
	 * @param serialNo - Serial Number
	 * @param agency - Agency
	 * @param route - Route
	 * @return - null or CrowdednessModel
	 */
	public CrowdednessResponseModel getCrowdednessApiResponse(String serialNo, String agency, String route) {

		// Stays null unless the reply is HTTP 200 with non-null content that parses as a JSON
		// object. The arguments are inserted into the query without encoding.
		CrowdednessResponseModel result = null;

		String url = getBaseUrl() + "/crowdedness" + "?";
		url = url + "uuid=" + serialNo + "&" + "agency=" + agency + "&" + "route=" + route;

		HTTPResponseData response = sendHttpGetRequest(url, "application/json; charset=UTF-8",null);
		if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getContent() != null) {
			final String content = response.getContent();
			try {
				// Parsing into JSONObject first makes a body that is not a JSON object throw
				// JSONException, which leaves the result null. The object is then re-serialised
				// for Gson.
				JSONObject jsonObject = new JSONObject(content);
				Gson gson = new Gson();
				result = GsonInstrumentation.fromJson(gson, JSONObjectInstrumentation.toString(jsonObject),CrowdednessResponseModel.class);
			} catch (JSONException e) {
				Log.e("RocketMan", e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Posts input as the body unchanged. It has the same null-on-failure rule as the GET variant.
	 */
	public CrowdednessResponseModel getCrowdednessPostApiResponse(String input){
		CrowdednessResponseModel result = null;

		String url = getBaseUrl() + "/crowdedness";

		HTTPResponseData response = sendHttpPostRequest(url, "application/json; charset=UTF-8",null,input);
		if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getContent() != null) {
			final String content = response.getContent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				Gson gson = new Gson();
				result = GsonInstrumentation.fromJson(gson, JSONObjectInstrumentation.toString(jsonObject),CrowdednessResponseModel.class);
			} catch (JSONException e) {
				Log.e("RocketMan", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Gets the Crowdedness Indicator API response based on the endpoint used.
	 * @param agency - Agency
	 * @param vehicleIds - VehicleIds
	 * @return - null or CrowdednessIndicatorResponseModel
	 */
	public CrowdednessIndicatorResponseModel getCrowdednessIndicatorApiResponse(String agency, String vehicleIds) {

		CrowdednessIndicatorResponseModel result = null;

		String url = getBaseUrl() + "/vehiclePassengerLoad" + "?";
		// vehicleIds is one string inserted as given, so any list separator must already be in it.
		url = url + "agency=" + agency + "&" + "vehicleids=" + vehicleIds;

		HTTPResponseData response = sendHttpGetRequest(url, "application/json; charset=UTF-8",null);
		if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getContent() != null) {
			final String content = response.getContent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				Gson gson = new Gson();
				result = GsonInstrumentation.fromJson(gson, JSONObjectInstrumentation.toString(jsonObject),CrowdednessIndicatorResponseModel.class);
			} catch (JSONException e) {
				Log.e("RocketMan", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Returns the response for the discover URL API
	 * @param point - Lat, Long values
	 * @return - null or DiscoverApiResponseModel
	 */
	public DiscoverApiResponseModel getDiscoverApiResponse(String point) {
		DiscoverApiResponseModel result = null;

		// point is appended as given, without encoding.
		String url = getBaseUrl() + "/discoverurl?point=" + point;
		HTTPResponseData response = sendHttpGetRequest(url, "application/json; charset=UTF-8", null);
		if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getContent() != null) {
			final String content = response.getContent();
			try {
				JSONObject jsonObject = new JSONObject(content);
				Gson gson = new Gson();
				result = GsonInstrumentation.fromJson(gson, JSONObjectInstrumentation.toString(jsonObject), DiscoverApiResponseModel.class);
			} catch (JSONException e) {
				// Unlike the other parsers, this prints the stack trace instead of logging under
				// "RocketMan".
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns an empty string, never null, when the call fails or the status is not 200. Example:
	 * MAILING_LIST posts to "<base>/mailinglist".
	 */
	public String getMailingPostApiResponse(final Action action, String input){
		String response = "";

		String url = getBaseUrl() + "/" + action.toString();

		HTTPResponseData responseData = sendHttpPostRequest(url, "application/json; charset=UTF-8", null, input);
		if (responseData != null && responseData.getStatusCode() == HttpURLConnection.HTTP_OK && responseData.getContent() != null) {
			response = responseData.getContent();
		}
		return response;
	}

	/**
	 * Send get request with Volley async approach
	 *
	 * @param context context of calling activity/fragment
	 * @param action Action with the server
	 * @param params Parameters of the action
	 * @param onVolleyResponseListener Callback for response handling
	 */
	public void sendVolleyGetRequest(Context context, final Action action,
									 Map<String, String> params,
									 final OnVolleyResponseListener onVolleyResponseListener) {
		String url = getBaseUrl();

		// Every Action constant has a non-empty string, so with the current constants this branch
		// always runs. The "?" is added even when there are no params.
		if (!action.toString().isEmpty()) {
			url += "/" + action.toString() + "?";
			if (params != null && !params.isEmpty()){
				StringBuilder args = new StringBuilder();
				for(Map.Entry<String, String> entry : params.entrySet()) {
					String key = entry.getKey();
					String val = Utility.urlEncodeString(entry.getValue());

					if (args.length() == 0) {
						args = new StringBuilder(key + "=" + val);
					} else {
						args.append("&").append(key).append("=").append(val);
					}
				}
				url += args;
			}
		}

		Log.d("API Url", url);

		// A GET with a null body. Volley requires the reply to be a JSON object, otherwise the
		// error callback runs.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				(Request.Method.GET, url, null,
						response -> {
							onVolleyResponseSuccess(JSONObjectInstrumentation.toString(response), onVolleyResponseListener);
						}, error -> {
							onVolleyResponseFail(error, onVolleyResponseListener);
						});

				RocketmanVolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Send post request with JSON object async approach
	 *
	 * @param context context of calling activity/fragment
	 * @param action Action with the server
	 * @param json JSON object to send to the server
	 * @param onVolleyResponseListener Callback for response handling
	 */
	public void sendVolleyPostRequest(Context context, final Action action,
									  JSONObject json,
									  final OnVolleyResponseListener onVolleyResponseListener) {
		String url = getBaseUrl();

		if (!action.toString().isEmpty()) {
			// POST sends json as the body with no query string.
			url += "/" + action.toString();
		}
		Log.d("API Url", url);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				(Request.Method.POST, url, json,
						response -> {
							onVolleyResponseSuccess(JSONObjectInstrumentation.toString(response), onVolleyResponseListener);
						}, error -> {
							onVolleyResponseFail(error, onVolleyResponseListener);
						});

		RocketmanVolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * The listener may be null. An exception thrown by the listener is caught and reported to New
	 * Relic so it does not reach Volley's delivery code.
	 */
	private void onVolleyResponseSuccess(String data, OnVolleyResponseListener onVolleyResponseListener) {
		try {
			if (onVolleyResponseListener != null)
				onVolleyResponseListener.onVolleyResponse(data);
		} catch (Exception e) {
			e.printStackTrace();
			NewRelic.recordHandledException(e);
		}
	}

	/**
	 * The error is always printed and reported to New Relic, even when the listener is null or
	 * throws. Listener exceptions are only printed.
	 */
	private void onVolleyResponseFail(Exception error, OnVolleyResponseListener onVolleyResponseListener) {
		try {
			if (onVolleyResponseListener != null)
				onVolleyResponseListener.onVolleyResponseError(error);
		} catch (Exception e) {
			e.printStackTrace();
		}
		error.printStackTrace();
		NewRelic.recordHandledException(error);
	}
}
