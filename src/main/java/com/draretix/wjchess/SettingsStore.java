/*
 * Keeps app settings in the private SharedPreferences file named "prefs", with typed getters and
 * setters that pass straight through to it. The getDefault methods hold fallback values for known
 * keys and show a toast when asked for any other key.
 */
package com.draretix.wjchess;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

class SettingsStore {

	private final SharedPreferences prefs;
	private Context context = null;

	public SettingsStore(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Only the two theme keys and GAME_LEVEL have defaults; any other key shows a toast and
	 * returns -1 instead of throwing.
	 */
	public int getDefaultInt(String key) {
		if (key.equals("PREF_CHESS_SET_THEME"))
			return 0; 
		if (key.equals("PREF_CHESS_BOARD_THEME"))
			return 0; 

		if ( key.equals("GAME_LEVEL"))
			return 2;

		Toast.makeText(context, "getDefaultInt(), key " + key + " not found", Toast.LENGTH_SHORT).show();
		return -1;
	}

	/**
	 * An unknown key also returns false, the same value as the SHOW_THINKING default, so callers
	 * cannot tell the two cases apart.
	 */
	public boolean getDefaultBool( String key)
	{
		if ( key.equals("SOUND_ENABLED") )
			return true;
		if ( key.equals( "SHOW_THINKING" ) )
			return false;
		Toast.makeText(context, "getDefaultBool(), key " + key + " not found", Toast.LENGTH_SHORT).show(); // $codepro.audit.disable debuggingCode
		return false;
	}
	
	public Boolean getBoolean(String key, Boolean defVal) {
		return prefs.getBoolean(key, defVal);
	}

	public Integer getInt(String key, Integer defVal) {
		return prefs.getInt(key, defVal);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a
	 * following getBoolean already sees the new value.
	 */
	public void putBoolean(String key, Boolean value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.apply();
	}

	public void putInt(String key, Integer value) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.apply();
	}
}
