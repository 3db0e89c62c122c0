/*
 * Wraps the app's default SharedPreferences with typed getters and setters for ad codes,
 * per-screen ad switches, the push registration id and the stored app version. Each setter takes a
 * fresh editor and commits it, writing synchronously before it returns. Missing values read back
 * as "" for strings, false for the screen switches and -1 for the app version. Keys come from
 * Constants, so renaming a key constant hides values saved under the old name.
 */
package com.cytaro.funnywhatsappvideos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.cytaro.funnywhatsappvideos.utils.Constants.GCMConstants;
import com.cytaro.funnywhatsappvideos.utils.Constants.SessionConstants;

public class Session {
	private SharedPreferences sp;
	/**
	 * Replaced by every setter, so it carries no state from one call to the next.
	 */
	private Editor spEditor;

	/**
	 * The default preferences file is shared with any other code that uses
	 * getDefaultSharedPreferences on the same context.
	 */
	public Session(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getBannerAd() {
		return sp.getString(SessionConstants.SES_ADBANNER, "");
	}

	public void setBannerAd(String adCode) {
		spEditor = sp.edit();
		spEditor.putString(SessionConstants.SES_ADBANNER, adCode);
		spEditor.commit();
	}

	public String getIntersitialAd() {
		return sp.getString(SessionConstants.SES_ADINTERSIAL, "");
	}

	public void setIntersitialAd(String adCode) {
		spEditor = sp.edit();
		spEditor.putString(SessionConstants.SES_ADINTERSIAL, adCode);
		spEditor.commit();
	}

	public String getGCMRegId() {
		return sp.getString(GCMConstants.TAG_GCM_REG_ID, "");
	}

	public void setGCMRegId(String reg_id) {
		spEditor = sp.edit();
		spEditor.putString(GCMConstants.TAG_GCM_REG_ID, reg_id);
		spEditor.commit();
	}

	/**
	 * -1 means no version has been stored yet.
	 */
	public int getAppVersion() {
		return sp.getInt(GCMConstants.TAG_APP_VERSION, -1);
	}

	public void setAppVersion(int version) {
		spEditor = sp.edit();
		spEditor.putInt(GCMConstants.TAG_APP_VERSION, version);
		spEditor.commit();
	}
	
	/**
	 * Every screen switch defaults to false, so the ad for that screen stays off until a true
	 * value is stored.
	 */
	public boolean getMainScreenAdEnable(){
		return sp.getBoolean(SessionConstants.SES_MAIN_SCREEN, false);
	}
	
	public void setMainScreenAdEnable(boolean isEnable){
		spEditor = sp.edit();
		spEditor.putBoolean(SessionConstants.SES_MAIN_SCREEN, isEnable);
		spEditor.commit();
	}
	
	public boolean getSearchScreenAdEnable(){
		return sp.getBoolean(SessionConstants.SES_SEARCH_SCREEN, false);
	}
	
	public void setSearchScreenAdEnable(boolean isEnable){
		spEditor = sp.edit();
		spEditor.putBoolean(SessionConstants.SES_SEARCH_SCREEN, isEnable);
		spEditor.commit();
	}
	
	public boolean getPlayerScreenAdEnable(){
		return sp.getBoolean(SessionConstants.SES_PLAYER_SCREEN, false);
	}
	
	public void setPlayerScreenAdEnable(boolean isEnable){
		spEditor = sp.edit();
		spEditor.putBoolean(SessionConstants.SES_PLAYER_SCREEN, isEnable);
		spEditor.commit();
	}
	
	public boolean getFavScreenAdEnable(){
		return sp.getBoolean(SessionConstants.SES_FAV_SCREEN, false);
	}
	
	public void setFavScreenAdEnable(boolean isEnable){
		spEditor = sp.edit();
		spEditor.putBoolean(SessionConstants.SES_FAV_SCREEN, isEnable);
		spEditor.commit();
	}
	
	public boolean getDownloadScreenAdEnable(){
		return sp.getBoolean(SessionConstants.SES_DOWNLOAD_SCREEN, false);
	}
	
	public void setDownloadScreenAdEnable(boolean isEnable){
		spEditor = sp.edit();
		spEditor.putBoolean(SessionConstants.SES_DOWNLOAD_SCREEN, isEnable);
		spEditor.commit();
	}
}
