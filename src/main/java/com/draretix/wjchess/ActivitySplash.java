/*
 * Shows the splash layout and waits two seconds through a Handler before starting the load. A
 * background task then applies the stored sound setting to the sound player and measures the
 * screen width. Back on the UI thread, it starts ActivityMain with that width in the "wScreenPx"
 * extra and closes the splash. The pending runnable is kept in loader so onDestroy can cancel it.
 */
package com.draretix.wjchess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;

public class ActivitySplash extends Activity {
	
	/**
	 * A Handler built with no Looper argument binds to the thread that creates it, here the main
	 * thread, so the delayed runnable runs on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Runnable loader;
	
	private void startLoading(){
		new StartupTask(this).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.splash_screen);

		// 2 seconds
		int SPLASH_DISPLAY_LENGTH = 2000;
		
		// Délai au splash screen avant de commencer le chargement.
		handler.postDelayed(loader = new Runnable(){
			public void run() {
				startLoading();
			}
		}, SPLASH_DISPLAY_LENGTH);
	} 
	
	@Override
	protected void onDestroy() {
		// Closing the splash within the 2 seconds opens nothing.
		handler.removeCallbacks(loader);
		super.onDestroy();
	}
	
	private class StartupTask extends AsyncTask<Void, Void, Void>{	
		
		private final Context context;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * result visible to the UI-thread callback.
		 */
		private int screenWidth;
		
		public StartupTask(Context context) {
		    this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}
		

		@Override
		protected Void doInBackground(Void... args) {
			
			SoundPlayer soundManager = SoundPlayer.getInstance(this.context);
			SettingsStore prefs = new SettingsStore(this.context);
			
			soundManager.setEnabled(prefs.getBoolean("SOUND_ENABLED", prefs.getDefaultBool("SOUND_ENABLED")));
	
			Display display = ActivitySplash.this.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// The width is the display size in pixels for the current orientation.
			display.getSize(size);
		    this.screenWidth = size.x;

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			
			Intent app_intent = new Intent(ActivitySplash.this, ActivityMain.class);
			app_intent.putExtra("wScreenPx", this.screenWidth);
		    startActivity(app_intent);	    
		    // finish() removes the splash, so Back from the main screen does not return to it.
		    finish();
		}
	}
}
