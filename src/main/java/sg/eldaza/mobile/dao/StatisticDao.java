/*
 * Keeps three statistic values as strings in a private SharedPreferences file and maps them to and
 * from a StatisticPO. getStats reads all three keys and updateStats writes all three, while the
 * static clearStats empties the file without needing an instance.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.mobile.domain.StatisticPO;

public class StatisticDao {
	private Context context;
	private static final String STATISTIC_FILE_NAME= "statisticPO";
	private static final String PARAM_ACTIVE_LISTINGS = "activeListings";
	private static final String PARAM_ACTIVE_AGENTS= "activeAgents";
	private static final String PARAM_ACTIVE_EXCLUSIVES = "activeExclusives";
	
	public StatisticDao(Context context) {
		this.context = context;		
	}
	
	/**
	 * Keys never written come back as null in the returned object, so a fresh install or a call
	 * after clearStats yields a StatisticPO with three null fields.
	 */
	public StatisticPO getStats() {
		StatisticPO statisticPO = new StatisticPO();      	
  
		SharedPreferences settings = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);  
		statisticPO.setActiveListings(settings.getString(PARAM_ACTIVE_LISTINGS, null));
		statisticPO.setActiveAgents(settings.getString(PARAM_ACTIVE_AGENTS, null));
		statisticPO.setActiveExclusives(settings.getString(PARAM_ACTIVE_EXCLUSIVES, null));
		
		return statisticPO;		 
	}
	
	/**
	 * Each value is written and committed in its own edit, so the three keys are saved one after
	 * another in three separate synchronous writes.
	 */
	public void updateStats(StatisticPO statisticPO) {
        SharedPreferences settings = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(PARAM_ACTIVE_LISTINGS, statisticPO.getActiveListings()).commit();
        settings.edit().putString(PARAM_ACTIVE_AGENTS, statisticPO.getActiveAgents()).commit();
        settings.edit().putString(PARAM_ACTIVE_EXCLUSIVES, statisticPO.getActiveExclusives()).commit();
	}

	/**
	 * Removes every key in the file; the next getStats then returns all nulls.
	 */
	public static void clearStats(Context context) {
		SharedPreferences settings = context.getSharedPreferences(STATISTIC_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}
}
