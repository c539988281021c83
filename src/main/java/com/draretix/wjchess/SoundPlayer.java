/*
 * Plays game sound effects through one shared SoundPool. The first getInstance call creates the
 * singleton and loads eight clips, storing their ids in public static fields that callers pass to
 * play. setEnabled mutes or unmutes play.
 */
package com.draretix.wjchess;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

	private static SoundPool soundPool;
	private static SoundPlayer instance;

	public static int soundNewGame, soundMove, soundCapture, soundPromo,
			soundIllegal, soundMate, soundInCheck, soundDraw;

	private boolean enabled = true;

	private SoundPlayer(Context context) {
		// get an instance of the SoundPool
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context);
	}

	// Lazily created singleton
	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null)
			instance = new SoundPlayer(context);

		return instance;
	}

	private void loadSounds(Context context) {

		// SoundPool loads asynchronously, so each id is returned before its clip is ready to play.
		soundNewGame = soundPool.load(context, R.raw.newgame, 1);
		soundMove = soundPool.load(context, R.raw.move, 1);
		soundCapture = soundPool.load(context, R.raw.capture, 1);
		soundIllegal = soundPool.load(context, R.raw.illegal, 1);
		soundInCheck = soundPool.load(context, R.raw.in_check, 1);
		soundMate = soundPool.load(context, R.raw.mat, 1);
		soundPromo = soundPool.load(context, R.raw.promo, 1);
		soundDraw = soundPool.load(context, R.raw.draw, 1);

	}

	public void play(int soundId) {
		if (enabled) {
			// Full volume on both channels, priority 0, no looping, normal playback rate.
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
