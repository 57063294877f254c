/*
 * Keeps an ordered favourites list in the Fav_Data preferences. Entries live under the keys FAV_0
 * to FAV_n-1, FAVsize holds the count, and a boolean per URL gives quick membership checks.
 */
package com.selvonor.maria_qahdan;

import android.content.Context;
import android.content.SharedPreferences;

public class FavSharedPreference {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public FavSharedPreference(Context context) {
		this.preferences = context.getSharedPreferences("Fav_Data", Context.MODE_PRIVATE);
		editor =preferences.edit();
		editor.commit();
	}

	public boolean isURL_FAV(String url){
		return preferences.getBoolean(url,false);
	}

	public int getFAV_Size(){
		int size = preferences.getInt("FAVsize", 0);
		if (size<0) size=0;
		return size;
	}

	public String getFAV_URL(int index){
		return preferences.getString("FAV_" + index, "250");
	}

    public void addToFAV(String url) {

		int size = getFAV_Size();

		// Appends at slot size without checking membership, so adding the same URL twice fills two
		// slots.
		editor.putString("FAV_" + size, url);
		editor.putInt("FAVsize", size+1);
		editor.putBoolean(url, true);
		editor.commit();

	}


	public void removeFromFAV(String url) {

		int size = getFAV_Size();

		for (int i = 0; i < size; i++) {
			if (url.compareTo(getFAV_URL(i)) == 0){
				// Moves the last entry into the removed slot: with size 3 and a match at 0,
				// FAV_2's value goes to FAV_0 and FAVsize becomes 2, so the order changes.
				size--;
				String lastUrl = preferences.getString("FAV_"+size,"");
				editor.putString("FAV_"+i, lastUrl);
				editor.putBoolean(url, false);
				editor.putInt("FAVsize",size);
				editor.commit();
				break;
			}

		}

	}


}
