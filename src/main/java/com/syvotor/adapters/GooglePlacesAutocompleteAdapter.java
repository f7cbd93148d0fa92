/*
 * Drives a search-as-you-type list that mixes transit route and stop matches from the app server
 * with Google Places autocomplete predictions. The Filter from getFilterResults calls autocomplete
 * on a worker thread. autocomplete makes the Places HTTP request, then the server stop search, and
 * builds one list in which a header row precedes each non-empty group. publishResults puts that
 * list in resultList, which getCount, getItem, isEnabled and getView all read. Header rows are
 * disabled and drawn grey, and rows with getRocketman set show a coloured route badge with a
 * direction.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvotor.MainActivity;
import com.syvotor.R;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.Utility;
import com.syvotor.data.ColorPaletteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.model.LocationModel;
import com.syvotor.services.RocketManServer;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationModel> {
    /**
     * Read once from the app properties when the class loads, so later changes to the properties
     * are not seen.
     */
    private static final String API_KEY = RocketManApp.properties.getProperty("GOOGLE_KEY");

    private static final String LOG_TAG = "Google Places";
    private static final String PLACES_API_BASE =RocketManApp.properties.getProperty("GOOGLE_API");
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private Context context = null;
    /**
     * Added to every autocomplete request so the Places service can group the keystrokes of one
     * search; setToken replaces it when a new session starts.
     */
    private AutocompleteSessionToken autocompleteSessionToken = null;

    /**
     * Starts null and is replaced only in publishResults; getCount treats null as an empty list.
     */
    private ArrayList<LocationModel> resultList;

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId, AutocompleteSessionToken token) {
        super(context, textViewResourceId);
        autocompleteSessionToken = token;
        this.context = context;

    }
    @Override
    public boolean isEnabled(int position) {
        // A row is disabled only when it is a header inside the current list; positions past the
        // end count as enabled. Example: for a list of a header and one stop, position 0 is
        // disabled and position 1 is enabled.
        return position >= resultList.size() || resultList.size() <=0 || !resultList.get(position).getIsHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; a recycled row carries its holder
        // in its tag, which saves five view lookups.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.google_places_list_item, parent, false);
            holder = new ViewHolder();
            holder.textView = row.findViewById(R.id.google_place_prediction);
            holder.textViewSecondary = row.findViewById(R.id.google_place_prediction_secondary);
            holder.routeLayoutView = row.findViewById(R.id.route_info);
            holder.routeView = row.findViewById(R.id.route_title);
            holder.directionTitle = row.findViewById(R.id.direction_title);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }
        // Positions beyond the result list have no data to bind
        if (position >= resultList.size()) {
            return row;
        }
        LocationModel locationModel = resultList.get(position);
        if(locationModel!= null) {
            holder.textView.setText(locationModel.getName());
            // Only headers are grey, so a recycled header row loses its colour here.
            row.setBackground(null);
            if (locationModel.getSecondaryName() != null && !locationModel.getSecondaryName().isEmpty()) {
                holder.textViewSecondary.setText(locationModel.getSecondaryName());
                holder.textViewSecondary.setVisibility(View.VISIBLE);
            }else{
                holder.textViewSecondary.setVisibility(View.GONE);
            }
            // Each rebind sets the badge visibility and the background explicitly, because a
            // recycled row may have been a different kind of row before.
            if (locationModel.getIsHeader()) {
                int headerColour = Color.parseColor("#33D8D8D8");
                row.setBackgroundColor(headerColour);
                holder.routeLayoutView.setVisibility(View.GONE);
            }  else if (locationModel.getRocketman()) {
                String routeTitle = "";

                // Uses the row name as badge text and falls back to the stop's route tag when the
                // name is empty. Example: name "" with route tag "24" gives a badge reading "24".
                if (locationModel.getName() != null && !locationModel.getName().isEmpty())
                    routeTitle = locationModel.getName();
                else
                    routeTitle = locationModel.getStop().getRouteTag();

                holder.routeView.setText(routeTitle);

                // The route colour string is parsed with black as the fallback, then matched to
                // the nearest palette entry, which supplies both the badge fill and its text
                // colour.
                int backgroundColour = Utility.getColourInt(locationModel.getStop().getRouteColor(), Color.BLACK);
                ColorPaletteData colorPaletteData = Utility.getClosestMatchingColor(context, backgroundColour);

                // SRC_IN keeps the badge drawable's shape but replaces its colour with the palette
                // background.
                holder.routeView.getBackground().setColorFilter(new PorterDuffColorFilter(colorPaletteData.getBackgroundColor(), PorterDuff.Mode.SRC_IN));
                holder.routeView.setTextColor(colorPaletteData.getTextColor());


                holder.directionTitle.setText(locationModel.getStop().getDirName());
                holder.routeLayoutView.setVisibility(View.VISIBLE);
            }else{
                holder.routeLayoutView.setVisibility(View.GONE);
            }
        }
        return row;
    }

    public void setToken(AutocompleteSessionToken token) {
        autocompleteSessionToken = token;
    }


    @Override
    public int getCount() {
        return null != resultList ? resultList.size() : 0;
    }

    @Override
    public LocationModel getItem(int pos) {
        
       
        // Reads the field directly, so only positions below getCount are valid.
        return resultList.get(pos);
    }
    
    @Override
    public long getItemId(int position) {
    	
        return position;
    }
    
   
    /**
     * Makes blocking network calls, so it must run off the UI thread, as performFiltering does.
     * Returns null for empty input or a failed Places request. Otherwise it returns a list that
     * may stop early if a JSON parse fails. The local resultList hides the field, so the field is
     * left unchanged.
     */
    public ArrayList<LocationModel> autocomplete(String input) {

        ArrayList<LocationModel> resultList = null;
        // Empty input returns before any request is made, and performFiltering then reports a
        // count of 0.
        if(input.isEmpty()){
            return resultList;
        }
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            sb.append("?key=" + API_KEY);
            sb.append("&input=" + URLEncoder.encode(input, "UTF-8"));
            sb.append("&sessiontoken="+ autocompleteSessionToken);

            // With a known location, results are biased to within 1000 m of it. Locale.US forces a
            // dot as the decimal separator, and %f gives six decimals, e.g.
            // "45.500000,-73.560000".
            if(MainActivity.MyCurrentLocation != null){
                sb.append("&location="+String.format(Locale.US, "%f,%f",MainActivity.MyCurrentLocation.getLatitude(), MainActivity.MyCurrentLocation.getLongitude()));
                sb.append("&radius=1000");
            }


            // The query string holds the API key, so only the base address is logged
            Log.d("URL", PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            URL url = new URL(sb.toString());
            // Opening through the New Relic wrapper lets the agent record the request; the rest of
            // the code uses the plain HttpURLConnection.
            conn = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            // try-with-resources closes the reader, and the finally block disconnects the
            // connection even when reading throws.
            try (InputStreamReader in = new InputStreamReader(conn.getInputStream())) {

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                // Reads 1024-character chunks until read returns -1 at the end of the stream,
                // appending only the count read so a short final chunk adds no leftover
                // characters.
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            }
        } catch (MalformedURLException e) {
            // Either failure returns null before the server stop search runs, so a failed Places
            // request also yields no stops.
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {

            // From here on, a JSONException keeps the rows added so far, so the caller may get
            // stops without predictions or a list that stops partway.
            resultList = new ArrayList<>();

            ArrayList<LocationModel> routesStopList = new ArrayList<>();
            // The server stop search runs only with a known location, because its point parameter
            // and the distance sort below both need it.
            if(MainActivity.MyCurrentLocation != null  && !input.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                params.put("point", String.format(Locale.US, "%f,%f",MainActivity.MyCurrentLocation.getLatitude(), MainActivity.MyCurrentLocation.getLongitude()));
                Location startPoint=new Location("CurrentLocation");
                startPoint.setLatitude(MainActivity.MyCurrentLocation.getLatitude());
                startPoint.setLongitude(MainActivity.MyCurrentLocation.getLongitude());

                ArrayList<LocationModel> stopMatches = new ArrayList<>();

                // A null response body skips parsing and leaves stopMatches empty.
                String searchStopsResponse = RocketManServer.getInstance().sendHttpGetRequest(RocketManServer.Action.SEARCH_ROUTE, params, "application/json; charset=UTF-8", input).getContent();
                if(searchStopsResponse != null) {
                    JSONObject jsonObject = new JSONObject(searchStopsResponse);
                    // Each Stops entry must hold every key read below; getString and getDouble
                    // throw on a missing key, which ends all further parsing.
                    JSONArray jsonArray = jsonObject.getJSONArray("Stops");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String formatted_address = jsonArray.getJSONObject(i).getString("RouteTitle");
                        String AgencyTag = jsonArray.getJSONObject(i).getString("AgencyTag");
                        String RouteTag = jsonArray.getJSONObject(i).getString("RouteTag");
                        String RouteTitle = jsonArray.getJSONObject(i).getString("RouteTitle");
                        String RouteColor = jsonArray.getJSONObject(i).getString("RouteColor");
                        double Lat = jsonArray.getJSONObject(i).getDouble("Lat");
                        double Lng = jsonArray.getJSONObject(i).getDouble("Lng");
                        String StopTag = jsonArray.getJSONObject(i).getString("StopTag");
                        String DirName = jsonArray.getJSONObject(i).getString("DirName");
                        String StopTitle = jsonArray.getJSONObject(i).getString("StopTitle");
                        StopSearchData stop = new StopSearchData();
                        stop.setAgencyTag(AgencyTag);
                        stop.setRouteTag(RouteTag);
                        stop.setDirectionId(null);
                        stop.setRouteColor(RouteColor);
                        stop.setIsGTFS(false);
                        stop.addRouteTagToList(RouteTag);
                        stop.setLat(Lat);
                        stop.setLng(Lng);
                        stop.setStopTag(StopTag);
                        stop.addStopTagToList(StopTag);
                        stop.setStopTitle(StopTitle);
                        stop.addColourToList(RouteColor);
                        stop.addToDirName(DirName);
                        stop.setRouteTitle(RouteTitle);
                        LocationModel locationModel = new LocationModel(Lat, Lng, null, true,
                                formatted_address, stop, false, StopTitle);
                        Location endPoint = new Location("RouteLocation");
                        endPoint.setLatitude(Lat);
                        endPoint.setLongitude(Lng);

                        stopMatches.add(locationModel);
                    }
                }

                if(stopMatches.size() > 0) {
                    // Nearest stops first
                    Collections.sort(stopMatches, new Comparator<LocationModel>() {
                        // Orders stops by straight-line distance from startPoint. Collections.sort
                        // is stable, so stops at equal distance keep their server order.
                        public int compare(LocationModel l1, LocationModel l2) {
                            Location location1 = new Location("Location1");
                            location1.setLatitude(l1.getLatitude());
                            location1.setLongitude(l1.getLongitude());
                            Location location2 = new Location("Location2");
                            location2.setLatitude(l2.getLatitude());
                            location2.setLongitude(l2.getLongitude());
                            return Float.compare(startPoint.distanceTo(location1), startPoint.distanceTo(location2));
                        }
                    });
                }
                // The header is added only when something matched, so an empty group shows no
                // title.
                if(stopMatches.size() > 0) {
                    routesStopList.add(new LocationModel(null, null, null, false, "Routes and Stops",null,true, null));
                }
                // Keeps at most the three nearest matches. Example: five matches give the header
                // and three rows; one match gives the header and one row.
                for(int j=0; j < 3; j++){
                    if(j<stopMatches.size()){
                        routesStopList.add(stopMatches.get(j));
                    }else{
                        break;
                    }
                }

            }
            // Route and stop rows come before the place predictions.
            resultList.addAll(routesStopList);

            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A Places response without "predictions" throws here, and the list returned holds
            // only the route and stop rows.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            if(predsJsonArray.length() > 0) {
                resultList.add(new LocationModel(null, null, null, false, "Locations",null,true, null));
            }
            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // Each prediction needs structured_formatting.main_text and place_id; a missing
                // one throws, which drops this prediction and every later one.
                JSONObject structured_formatting = predsJsonArray.getJSONObject(i).getJSONObject("structured_formatting");
                String formatted_address = structured_formatting.getString("main_text");
                String place_id = predsJsonArray.getJSONObject(i).getString("place_id");
                // A prediction without secondary_text gets an empty one, which getView hides.
                String secondary_text = structured_formatting.optString("secondary_text");
                // Prediction rows carry a place id but no coordinates and no stop.
                LocationModel locationModel = new LocationModel(null, null, place_id, false, formatted_address,null, false, secondary_text);
                resultList.add(locationModel);
            }
            
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        return resultList;
    }

    public Filter getFilterResults() {
        // performFiltering runs on a worker thread and builds the new list there; publishResults
        // puts it in resultList on the UI thread and notifies the list.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the search and leaves the results with no values and a
                // count of 0.
                if (constraint != null) {
                    ArrayList<LocationModel> resultList = autocomplete(constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = resultList;
                    if(resultList!=null) {
                        filterResults.count = resultList.size();
                    }else{
                        filterResults.count =0;
                    }
                }else{
                    notifyDataSetChanged();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // A null constraint keeps the previous list, but its count of 0 still invalidates
                // the view.
                if (constraint != null) {
                    resultList = (ArrayList<LocationModel>) results.values;
                }
                // Any result notifies a change, while an empty or failed search calls
                // notifyDataSetInvalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }

            }
        };

    }

    /**
     * Caches the five views of a row so recycled rows skip lookups; routeLayoutView holds the
     * route badge and direction, which are shown only for route rows.
     */
    private static class ViewHolder {
        TextView textView;
        TextView textViewSecondary;
        LinearLayout routeLayoutView;
        TextView routeView;
        TextView directionTitle;
    }
}
