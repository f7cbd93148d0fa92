package com.syvotor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.syvotor.data.FavouriteData;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.services.WidgetForegroundLocationService;

import java.util.List;

/**
 * Home-screen widget listing the saved favourites, one row each (route and stop). Each update
 * also starts WidgetForegroundLocationService; removing the last widget stops it.
 */
public class FavouritesAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.favourites_widget);
        List<FavouriteData> favourites = FavouritesFacade.getAllFavourites();
        for (FavouriteData favourite : favourites) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.favourites_widget_item);
            row.setTextViewText(R.id.tvWidgetRoute, favourite.getDisplayTitle());
            row.setTextViewText(R.id.tvWidgetStop, favourite.getStopTitle());
            views.addView(R.id.widget_list, row);
        }
        views.setViewVisibility(R.id.widget_empty, favourites.isEmpty() ? View.VISIBLE : View.GONE);
        appWidgetManager.updateAppWidget(appWidgetIds, views);

        // The service goes to the foreground only from API 29, so only there is it started as one.
        Intent serviceIntent = new Intent(context, WidgetForegroundLocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, WidgetForegroundLocationService.class));
    }
}
