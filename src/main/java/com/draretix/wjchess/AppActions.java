/*
 * Thin wrappers that send intents or read package data through the activity given at construction;
 * each call acts at once and keeps no other state.
 */
package com.draretix.wjchess;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * What the app asks of the system for an activity: its version, sharing, rating and saving files.
 */
class AppActions {

	private final Activity activity;

	public AppActions(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The manifest's versionName.
	 */
	public String getVersionName() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty string instead of an exception.
			return "";
		}
	}

	public void shareApp(String title, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(shareIntent, title));
	}

	public void rateApp() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	/**
	 * Writes the text to name + ".pgn" in the app's external files folder and toasts where, or
	 * why it failed.
	 */
	public void saveFile(String name, String text) {
		// FileWriter truncates, so an existing file of the same name is overwritten.
		File file = new File(activity.getExternalFilesDir(null), name + ".pgn");
		String message;
		// try-with-resources closes the writer on both paths; when writing fails, the toast shows
		// the exception's message.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
			message = activity.getString(R.string.partie_enregistree, file.getPath());
		} catch (IOException e) {
			message = e.getMessage();
		}
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
