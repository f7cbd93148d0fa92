/*
 * Shows the stored favourites in a drag-sortable list, grouped by their key without direction, so
 * that the first favourite of each group is marked primary and only primary rows open an arrivals
 * screen on click. Favourites are read from FavouritesFacade in onStart and in refreshFavourites,
 * which rebuild the grouping map and hand it to FavouritesListAdapter, while saveCurrentFavourites
 * writes the adapter's list back. Edit mode, entered from the edit menu item, attaches drop,
 * remove and scroll listeners to the DragSortListView, pauses the adapter and swaps the edit item
 * for save. Save and back leave edit mode after saving, home leaves it after only reloading, and a
 * confirmed delete also leaves it. The isEdit and sortFavouritesNearestToMe flags are the state
 * these paths share.
 */
package com.syvotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.syvotor.adapters.FavouritesListAdapter;
import com.syvotor.adapters.OnFavouriteNextClicked;
import com.syvotor.common.RocketManApp;
import com.syvotor.common.Utility;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.StopSearchData;
import com.syvotor.search.FavouritesFacade;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavouritesFragment extends BaseFragment
    implements OnFavouriteNextClicked, OnItemClickListener, CustomNavFragment {

    private static final String TAG = "FavouritesFragment";

    /**
     * Both menu items stay null until onCreateOptionsMenu runs, which is why setActionEditMode and
     * setSortFavouritesNearestToMe check them first.
     */
    private MenuItem mActionEdit;
    private MenuItem mActionSave;

    private DragSortListView mDraggableListView;
    private FavouritesListAdapter mFavouritesListAdapter;

    private LinearLayout mNoFavouritesContainer;
    private AlertDialog mDeleteFavouriteDialog;
    /**
     * Handed to the adapter on each refresh; a manual drag turns it off and stores that in
     * preferences.
     */
    private boolean sortFavouritesNearestToMe = false;
    /**
     * Row index from the remove gesture, held until the user answers the delete dialog.
     */
    private int toBeDeleted;
    /**
     * While true, row clicks are ignored and back saves the list instead of being passed on.
     */
    private boolean isEdit;

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    mFavouritesListAdapter.getItem(from);

                    // A manual reorder replaces distance sorting, so the flag is turned off and
                    // persisted under "sort_favourites_by_nearest" with apply().
                    mFavouritesListAdapter.swap(from, to);
                    sortFavouritesNearestToMe = false;

                    PreferenceManager.getDefaultSharedPreferences(mApplicationContext).edit()
                            .putBoolean("sort_favourites_by_nearest", sortFavouritesNearestToMe).apply();
                }
            };

    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removal is deferred: the index is kept and the confirmation dialog decides
                    // whether the adapter drops it.
                    toBeDeleted = which;
                    mDeleteFavouriteDialog.show();
                }
            };

    // Used by favourites list view, enables accelerating scroll on touch drag.
    private DragSortListView.DragScrollProfile dragScrollProfile =
            new DragSortListView.DragScrollProfile() {
                @Override
                public float getSpeed(float w, long t) {
                    // Above a w of 0.8 the speed jumps to the item count divided by 0.001, e.g. 12
                    // items give 12000, so it grows with the list length; at or below 0.8 it is 10
                    // times w, so at most 8.
                    if (w > 0.8f) {
                        return ((float) mFavouritesListAdapter.getCount()) / 0.001f;
                    } else {
                        return 10.0f * w;
                    }
                }
            };

    @Override
    public void onStart() {
        // Group favourites by their key without direction; the first of each group is the primary one.
        Map<String, List<FavouriteData>> favouritesMap = new HashMap<>();

        List<FavouriteData> allFavourites = FavouritesFacade.getAllFavourites();
        List<FavouriteData> primaryFavourites = new ArrayList<>();

        displayNoFavouriteContainer(allFavourites == null || allFavourites.size() == 0);

        // Favourites are visited in the order the facade returns them, so the first one seen for a
        // key becomes primary; later ones with that key join its list unless an equal one (by
        // equals) is already there.
        for (FavouriteData fav : allFavourites) {
            String directionLessKey = fav.getKeyWithoutDirection();

            if (favouritesMap.containsKey(directionLessKey)) {
                List<FavouriteData> list = favouritesMap.get(directionLessKey);

                if (!list.contains(fav)) {
                    list.add(fav);
                }
            } else {
                List<FavouriteData> list = new ArrayList<>();

                fav.setPrimary(true);
                list.add(fav);
                // Holds only the group heads, in first-seen order.
                primaryFavourites.add(fav);
                favouritesMap.put(directionLessKey, list);
            }
        }

        // A new adapter is built on every onStart and replaces the one the list view had.
        mFavouritesListAdapter = new FavouritesListAdapter(
                getCurrentContext(),
                R.layout.favourite_item,
                allFavourites,
                favouritesMap,
                primaryFavourites);

        mFavouritesListAdapter.setOnFavouriteNextClickedListner(this);

        mDraggableListView.setAdapter(mFavouritesListAdapter);
        mDraggableListView.setOnItemClickListener(this);

        super.onStart();
    }

    /**
     * Leave edit mode, saving the current favourites
     */
    @Override
    public boolean onBackPressedCustom() {
        // Returning true consumes the back press; saving comes before the reload so the reload
        // reads what was just saved.
        if (isEdit) {
            saveCurrentFavourites();
            setActionEditMode(false);
            setEditMode(false);
            refreshFavourites();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the delete confirmation once per view creation; it cannot be cancelled, so the user
     * must pick yes or no.
     */
    private void setUpDialogs() {
        AlertDialog.Builder deleteFavouriteBuilder = new AlertDialog.Builder(getCurrentContext());
        deleteFavouriteBuilder.setMessage(getResources().getString(R.string.confirm_delete_fav));
        deleteFavouriteBuilder.setCancelable(false);
        deleteFavouriteBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes removes the row at toBeDeleted from the adapter, then reloads the
                        // list and leaves edit mode.
                        if (mFavouritesListAdapter != null) {
                            mFavouritesListAdapter.remove(toBeDeleted);
                            refreshFavourites();
                            setActionEditMode(false);
                            setEditMode(false);
                        }
                    }
                });

        deleteFavouriteBuilder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No leaves the data as it was and only asks the list view to redraw its
                        // rows from the adapter.
                        if (mFavouritesListAdapter != null) {
                            mFavouritesListAdapter.notifyDataSetChanged();
                        }
                    }
                });

        mDeleteFavouriteDialog = deleteFavouriteBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpDialogs and setEditMode both need the views found here; the adapter does not exist
        // yet, so setEditMode's adapter branches are skipped at this point.
        mRootView  = inflater.inflate(R.layout.fragment_favourites, container, false);

        mNoFavouritesContainer = mRootView.findViewById(R.id.no_favourites_container);
        mDraggableListView = mRootView.findViewById(R.id.favourites_list);

        setUpDialogs();
        setEditMode(false);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favourite, menu);

        mActionEdit = menu.findItem(R.id.action_edit);
        mActionSave = menu.findItem(R.id.action_save);

        // Resolves the theme attribute favouritesActionButton to a color resource and tints both
        // menu titles with a span covering their whole text.
        TypedValue typedValue = new TypedValue();
        mActivity.getTheme().resolveAttribute(R.attr.favouritesActionButton, typedValue, true);
        int foreground = ContextCompat.getColor(mActivity, typedValue.resourceId);

        SpannableString saveSpannable = new SpannableString(mActionSave.getTitle().toString());
        saveSpannable.setSpan(new ForegroundColorSpan(foreground), 0, saveSpannable.length(), 0);
        mActionSave.setTitle(saveSpannable);

        SpannableString editSpannable = new SpannableString(mActionEdit.getTitle().toString());
        editSpannable.setSpan(new ForegroundColorSpan(foreground), 0, editSpannable.length(), 0);
        mActionEdit.setTitle(editSpannable);

        // The menu starts with edit shown and save hidden, and the list is put out of edit mode to
        // match.
        setActionEditMode(false);
        setEditMode(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Edit and save break and then reach the superclass; home returns true at once after
        // reloading from the database without saving first.
        switch(id) {
            case R.id.action_edit:
                setActionEditMode(true);
                setEditMode(true);
                break;
            case R.id.action_save:
                saveCurrentFavourites();
                setActionEditMode(false);
                setEditMode(false);
                refreshFavourites();
                break;
            case android.R.id.home:
                refreshFavourites();
                setActionEditMode(false);
                setEditMode(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows exactly one of the two items; does nothing before the menu exists.
     */
    private void setActionEditMode(boolean isEditMode) {
        if(mActionEdit == null || mActionSave == null) {
            return;
        }

        mActionEdit.setVisible(!isEditMode);
        mActionSave.setVisible(isEditMode);
    }

    /**
     * Set favourites list in edit mode, allows for removing/repositioning of items
     */
    public void setEditMode(boolean isEdit) {
        // The adapter may still be null here when called from onCreateView.
        if (mFavouritesListAdapter != null) {
            mFavouritesListAdapter.setEditMode(isEdit);
        }

        // The cast needs the list view's parent to give it margin layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)mDraggableListView.getLayoutParams();

        if (isEdit) {
            this.isEdit = true;

            // Edit mode gets a 15 dp margin on every side, converted by Utility.dpiToPixels;
            // normal mode sets all margins to zero.
            int margin = Utility.dpiToPixels(15);

            mDraggableListView.setDropListener(onDrop);
            mDraggableListView.setRemoveListener(onRemove);
            mDraggableListView.setDragScrollProfile(dragScrollProfile);
            mDraggableListView.setDragEnabled(true);

            layoutParams.setMargins(margin, margin, margin, margin);

            // The adapter is paused while editing and resumed on leaving, the same calls onPause
            // and onResume make over the lifecycle.
            if (mFavouritesListAdapter != null) {
                mFavouritesListAdapter.pause();
            }

            if(mActionBar != null) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            this.isEdit = false;

            mDraggableListView.setDropListener(null);
            mDraggableListView.setRemoveListener(null);
            mDraggableListView.setDragScrollProfile(null);
            mDraggableListView.setDragEnabled(false);

            layoutParams.setMargins(0,0,0,0);

            if(mFavouritesListAdapter != null) {
                mFavouritesListAdapter.resume();
            }

            // Leaving edit mode restores the title and hides the up arrow that edit mode turned
            // on.
            if(mActionBar != null) {
                mActionBar.setTitle("Favourites");
                mActionBar.setDisplayHomeAsUpEnabled(false);
                mActionBar.setHomeButtonEnabled(false);
            }
        }
    }

    /**
     * Refresh the favourites list from data in the database
     */
    public void refreshFavourites() {
        if(mFavouritesListAdapter == null) {
            Log.w("RocketMan", "Favourite list adapter is null");
            return;
        }

        // favouriteCount is 0 for a null list so the log line below always has a number.
        List<FavouriteData> favourites = FavouritesFacade.getAllFavourites();
        int favouriteCount = favourites == null ? 0 : favourites.size();

        Map<String, List<FavouriteData>> favouritesMap = new HashMap<>();

        displayNoFavouriteContainer(favourites == null || favourites.size() == 0);

        for (FavouriteData fav : favourites) {
            String directionLessKey = fav.getKeyWithoutDirection();

            if (favouritesMap.containsKey(directionLessKey)) {
                List<FavouriteData> list = favouritesMap.get(directionLessKey);

                if (!list.contains(fav)) {
                    list.add(fav);
                }
            } else {
                // Same grouping as onStart, except the group heads are not gathered into a
                // separate list here.
                List<FavouriteData> list = new ArrayList<>();

                fav.setPrimary(true);
                list.add(fav);

                favouritesMap.put(directionLessKey, list);
            }
        }

        Log.d(TAG, String.format("refreshFavourites - got %d favourites from db", favouriteCount));

        displayNoFavouriteContainer(favourites == null || favourites.size() == 0);

        // The sort flag is handed to the adapter before the new list and map.
        mFavouritesListAdapter.setSortByNearestToMe(sortFavouritesNearestToMe);
        mFavouritesListAdapter.setData(favourites, favouritesMap);
    }

    /**
     * Save all current favourites to database
     */
    public void saveCurrentFavourites() {
        if(mFavouritesListAdapter == null) {
            Log.w("RocketMan", "Favourite list adapter is null");
            return;
        }

        // The adapter's list is the source, so callers that want the edited order kept call this
        // before refreshFavourites, as back and save do.
        List<FavouriteData> favourites = mFavouritesListAdapter.getFavourites();
        displayNoFavouriteContainer(favourites == null || favourites.size() == 0);
        FavouritesFacade.addFavouritesListToDB(favourites);
    }

    /**
     * GONE rather than INVISIBLE, so the empty-state view takes no space while favourites exist.
     */
    private void displayNoFavouriteContainer(boolean display) {
        if(display) {
            mNoFavouritesContainer.setVisibility(View.VISIBLE);
        }
        else {
            mNoFavouritesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void nextClicked(FavouriteData fav) {
        // Adapter callback for a favourite's next action; it opens ArrivalsActivity with the same
        // extras as a row click but without the primary check.
        StopSearchData stopData = fav.toStopSearchData();
        String parentView = "Favorites";

        Activity fragActivity = getActivity();

        Intent intent = new Intent(fragActivity, ArrivalsActivity.class);
        intent.putExtra("CURRENT_STOP", stopData);
        intent.putExtra("PARENT_VIEW", parentView);
        fragActivity.startActivity(intent);
    }

    @Override
    public String getTitle() {
        return RocketManApp.context.getResources().getString(R.string.nav_favourites);
    }

    @Override
    public int getDrawableUnselected() {
        // Night mode is read from the application context's configuration by masking uiMode with
        // UI_MODE_NIGHT_MASK.
        boolean isDarkMode = (RocketManApp.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;

        if (isDarkMode) {
            return R.drawable.ic_favourite_dark;
        }

        return R.drawable.ic_favourite;
    }

    @Override
    public int getDrawableSelected() {
        return R.drawable.ic_favourite_selected;
    }

    public boolean isSortFavouritesNearestToMe() {
        return sortFavouritesNearestToMe;
    }

    public void setSortFavouritesNearestToMe(boolean sortFavouritesNearestToMe) {
        // Unlike the drop listener, this does not persist the flag; it re-syncs the menu items
        // with isEdit and reloads so the adapter gets the new choice.
        this.sortFavouritesNearestToMe = sortFavouritesNearestToMe;

        if(mActionEdit != null && mActionSave != null) {
            mActionEdit.setVisible(!isEdit);
            mActionSave.setVisible(isEdit);
        }

        refreshFavourites();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks do nothing in edit mode or before onStart has built the adapter.
        if(isEdit || mFavouritesListAdapter == null) {
            return;
        }

        FavouriteData fav = mFavouritesListAdapter.getItem(position);

        // Only respond to clicks on primary items
        if (fav != null && fav.getPrimary()) {
            StopSearchData stopData = fav.toStopSearchData();
            String parentView = "Favorites";

            Activity fragActivity = getActivity();

            Intent intent = new Intent(fragActivity, ArrivalsActivity.class);
            intent.putExtra("PARENT_VIEW", parentView);
            intent.putExtra("CURRENT_STOP", stopData);
            fragActivity.startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mFavouritesListAdapter != null) {
            mFavouritesListAdapter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database on every resume, then restarts the adapter that onPause
        // stopped.
        if (mFavouritesListAdapter != null) {
            refreshFavourites();

            mFavouritesListAdapter.resume();
        }
    }
}
