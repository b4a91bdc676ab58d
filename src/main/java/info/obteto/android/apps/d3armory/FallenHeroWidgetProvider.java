/*
 * Drives a home-screen widget that shows a randomly chosen fallen hero from the list
 * ArmoryDataManager keeps for widgets. The static updateWidget can be called from anywhere in the
 * app as well as from onUpdate; it finds every placed instance of this widget and pushes either a
 * "no fallen hero" state or one hero's name, date of death, level and tombstone image to each.
 */
package info.obteto.android.apps.d3armory;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import info.obteto.purejava.utility.d3armory.api.Hero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FallenHeroWidgetProvider extends AppWidgetProvider {
	/**
	 * Formats dates as year-month-day with English locale rules; the instance is shared across
	 * calls.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public static void updateWidget(Context context) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, 
                FallenHeroWidgetProvider.class));
		// No widget placed means nothing to update, so the hero list is not read.
		if (ids == null || ids.length == 0)
			return;
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
		      R.layout.fallenhero_widget);
		ArrayList<FallenHeroInfoForWidget> heroList = ArmoryDataManager.getInstance().getFallenHeroListOfWidget();
		if (heroList == null || heroList.size() <= 0){
			// Every visibility is set explicitly in both branches because the one RemoteViews
			// object is reused for all widget ids and the last state sent must be complete.
			for (int widgetId : ids) {
				remoteViews.setViewVisibility(R.id.ivName, View.GONE);
				remoteViews.setViewVisibility(R.id.tvTimeOfDeath, View.GONE);
				remoteViews.setViewVisibility(R.id.tvLevel, View.GONE);
				remoteViews.setViewVisibility(R.id.tvNoFallenHero, View.VISIBLE);
				remoteViews.setImageViewResource(R.id.ivTombstone, ThisApplication.getInstance().R("drawable.fh_nohero"));
				
				widgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
		else{
			for (int widgetId : ids) {
				remoteViews.setViewVisibility(R.id.ivName, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tvTimeOfDeath, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tvLevel, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.tvNoFallenHero, View.GONE);
				
				// Each widget gets its own random pick, so several widgets may show different
				// heroes.
				FallenHeroInfoForWidget fh = heroList.get((new Random()).nextInt(heroList.size()));
				remoteViews.setTextViewText(R.id.ivName, fh.Name);
				// TimeOfDeath is stored in seconds, so it is scaled to milliseconds, e.g. 913,600
				// becomes 913,600,000.
				remoteViews.setTextViewText(R.id.tvTimeOfDeath, dateFormat.format(new Date(fh.TimeOfDeath * 1000)));
				remoteViews.setTextViewText(R.id.tvLevel, String.valueOf(fh.Level));
				// The tombstone drawable is named from the normalized career and gender, as in
				// "drawable.fh_<career>_male".
				remoteViews.setImageViewResource(R.id.ivTombstone, ThisApplication.getInstance().R("drawable.fh_" + Hero.normalizeCareer(fh.Career) + "_" + (fh.Male ? "male" : "female")));
				
				widgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
		
	}

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
      int[] appWidgetIds) {
	  System.out.println("onUpdate");
    updateWidget(context);
  }
}
