/*
 * Binds a list of route stops into rows. Each row shows a route badge coloured from the palette
 * entry nearest the route colour, the stop title and direction, and a save toggle tied to the one
 * favourite tag given at construction. Tapping the toggle looks up a stored favourite by key and
 * then adds a new favourite, deletes it, or adds or removes the tag. It logs analytics events
 * labelled with the current onboarding fragment and redraws every row. The stop's own tag list is
 * rewritten on each tap, so the next bind reads the new state from the stop itself.
 */
package com.syvotor.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvotor.R;
import com.syvotor.common.Utility;
import com.syvotor.data.ColorPaletteData;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.enums.FavOperationEnum;
import com.syvotor.enums.FavouriteTagEnum;
import com.syvotor.onboarding_v2.OnBoardingActivity_v2;
import com.syvotor.search.FavouritesFacade;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

public class RouteStopRecyclerViewAdapter extends RecyclerView.Adapter<RouteStopRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept by reference from the caller rather than copied; getItemCount treats a null list as
     * empty.
     */
    private List<StopSearchData> stops;
    /**
     * The single tag that every row's toggle adds or removes; it is also parsed as a
     * FavouriteTagEnum constant name to pick the saved label.
     */
    private String predefinedFavTag;

    public RouteStopRecyclerViewAdapter(Context context, List<StopSearchData> stopList, String favTag) {
        this.mContext = context;
        this.stops = stopList;
        this.predefinedFavTag = favTag;
    }

    @Override
    public RouteStopRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = layoutInflater.inflate(R.layout.item_route_stop, parent, false);
        return new RouteStopRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        StopSearchData stopSearchData = stops.get(position);

        holder.tvRouteTag.setText(stopSearchData.getRouteTagShortText());

        String color = stopSearchData.getRouteColor();

        // set background and text colour from the palette colour closest to the route colour
        GradientDrawable bgShape = (GradientDrawable) holder.tvRouteTag.getBackground();
        int realColor = Utility.getColourInt(color, Color.BLACK);
        ColorPaletteData colorPaletteData = Utility.getClosestMatchingColor(mContext, realColor);
        int backgroundColor = colorPaletteData.getBackgroundColor();
        int textColor = colorPaletteData.getTextColor();
        // Sets the fill of the badge's GradientDrawable background in place, keeping its shape;
        // the cast above throws ClassCastException if the layout gives the badge another drawable
        // type.
        bgShape.setColor(backgroundColor);
        holder.tvRouteTag.setTextColor(textColor);

        holder.tvStopTitle.setText(stopSearchData.getStopTitle());

        holder.tvRouteDirection.setText(stopSearchData.getDirName());

        // Both branches set the icon, tint and label, because recycled holders still carry the
        // previous stop's state.
        if (stopSearchData.getUserFavTags().contains(predefinedFavTag)) {
            holder.ivFavourite.setImageResource(R.drawable.ic_favourite_fill);
            holder.ivFavourite.setImageTintList (ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.rocketman_red)));

            // The Home label is the default and is kept when the tag is not an enum constant name:
            // valueOf then throws IllegalArgumentException, which is recorded and swallowed. For
            // example, a tag of "Gym" shows the Home label.
            String labelText = mContext.getString(R.string.onboarding_tags_saved_home);
            try {
                FavouriteTagEnum favouriteTagEnum = FavouriteTagEnum.valueOf(predefinedFavTag);
                switch (favouriteTagEnum) {
                    case Home:
                        labelText = mContext.getString(R.string.onboarding_tags_saved_home);
                        break;
                    case Work:
                        labelText = mContext.getString(R.string.onboarding_tags_saved_work);
                        break;
                    case Other:
                        labelText = mContext.getString(R.string.onboarding_tags_saved_other);
                    default:
                        break;
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                NewRelic.recordHandledException(e);
            }

            holder.tvLabelSave.setText(labelText);
        } else {
            holder.ivFavourite.setImageResource(R.drawable.ic_favourite_unfill);
            holder.ivFavourite.setImageTintList (ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.rocketman_black_white)));

            holder.tvLabelSave.setText(mContext.getString(R.string.arrivals_save));
        }

        // The listener is replaced on every bind so a recycled holder acts on the stop captured
        // here, not on an earlier one.
        holder.layoutSaveFavourites.setOnClickListener(view -> addRemoveFavourites(stopSearchData));
    }

    /**
     * Matches the stop by comparing each favourite's key without direction to the stop key,
     * ignoring case, and the first match wins. If nothing matches, a new favourite is created with
     * only the predefined tag. If the match holds the tag, the tag is removed, or the whole
     * favourite is removed when it was the only tag. If the match lacks the tag, the tag is
     * appended.
     */
    private void addRemoveFavourites(StopSearchData stopSearchData) {
        List<FavouriteData> allFavourites = FavouritesFacade.getAllFavourites();

        FavouriteData existingFav = null;

        for (FavouriteData favouriteData: allFavourites) {
            if (favouriteData.getKeyWithoutDirection().equalsIgnoreCase(stopSearchData.getKey())) {
                existingFav = favouriteData;
                break;
            }
        }

        if (existingFav == null) {
            // saving new fav
            ArrayList<String> userFavTags = new ArrayList<>();
            // A new favourite starts with just the predefined tag and replaces whatever tag list
            // the stop held.
            userFavTags.add(predefinedFavTag);
            stopSearchData.setUserFavTags(userFavTags);
            FavouritesFacade.addFavourite(stopSearchData);

            Utility.logTaplyticsFavouritesAddRemoveEvent(mContext, stopSearchData, "onboarding-" + OnBoardingActivity_v2.currentFragmentTag,true);
            // The tag event gets a FavouriteData built from the stop, because no stored favourite
            // object exists yet on this path.
            Utility.logTaplyticsFavTagEvents(getFavDataFromStop(stopSearchData), "onboarding-" + OnBoardingActivity_v2.currentFragmentTag, true);

        } else {
            // updating fav tags if exists
            // remove favourite once all tags removed
            if (existingFav.getUserFavTags().contains(predefinedFavTag)) {
                // Removing the last tag deletes the favourite instead of keeping it with no tags.
                // For example, tags [Home] with tag Home leads to removal, while [Home, Work]
                // becomes [Work].
                if (existingFav.getUserFavTags().size() == 1) {
                    stopSearchData.setUserFavTags(new ArrayList<>());
                    FavouritesFacade.removeFavourite(existingFav, true);

                    Utility.logTaplyticsFavouritesAddRemoveEvent(mContext, stopSearchData, "onboarding-" + OnBoardingActivity_v2.currentFragmentTag, false);
                    Utility.logTaplyticsFavTagEvents(existingFav, "onboarding-" + OnBoardingActivity_v2.currentFragmentTag, false);
                } else {
                    // The favourite's own list is changed and then shared with the stop by
                    // reference, so both hold the same tags before the update is sent.
                    existingFav.getUserFavTags().remove(predefinedFavTag);
                    stopSearchData.setUserFavTags(existingFav.getUserFavTags());
                    Utility.updateFavsToFireStore(existingFav, FavOperationEnum.UpdateTags, false, null);
                    Utility.logTaplyticsFavTagEvents(existingFav, "onboarding-" + OnBoardingActivity_v2.currentFragmentTag, false);
                }

            } else {
                existingFav.getUserFavTags().add(predefinedFavTag);
                stopSearchData.setUserFavTags(existingFav.getUserFavTags());
                Utility.updateFavsToFireStore(existingFav, FavOperationEnum.UpdateTags, false, null);
                Utility.logTaplyticsFavTagEvents(existingFav, "onboarding-" + OnBoardingActivity_v2.currentFragmentTag, true);

            }
        }

        // Redraws every row, since the tapped stop's position is not passed into this method.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stops != null ? stops.size() : 0;
    }

    /**
     * Copies only the fields the tag event reads; the tag list is shared by reference, not copied.
     */
    private FavouriteData getFavDataFromStop(StopSearchData stopData) {
        FavouriteData favouriteData = new FavouriteData();
        favouriteData.setAgencyTag(stopData.getAgencyTag());
        favouriteData.setRouteTitle(stopData.getRouteTitle());
        favouriteData.setRouteTag(stopData.getRouteTag());
        favouriteData.setLat(stopData.getLat());
        favouriteData.setLng(stopData.getLng());
        favouriteData.setStopTitle(stopData.getStopTitle());
        favouriteData.setStopID(stopData.getStopId());
        favouriteData.setUserFavTags(stopData.getUserFavTags());

        return favouriteData;
    }

    /**
     * Looks each row view up once when the holder is created, so binding does no findViewById
     * calls.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvRouteTag;
        private TextView tvStopTitle;
        private TextView tvRouteDirection;
        private TextView tvLabelSave;
        private LinearLayout layoutSaveFavourites;
        private ImageView ivFavourite;

        public ViewHolder(View itemView) {
            super(itemView);
            tvRouteTag = itemView.findViewById(R.id.tvRouteTag);
            tvStopTitle = itemView.findViewById(R.id.tvStopTitle);
            tvRouteDirection = itemView.findViewById(R.id.tvRouteDirection);
            tvLabelSave = itemView.findViewById(R.id.tvLabelSave);
            layoutSaveFavourites = itemView.findViewById(R.id.layoutSaveFavourites);
            ivFavourite = itemView.findViewById(R.id.ivFavourite);
        }
    }
}
