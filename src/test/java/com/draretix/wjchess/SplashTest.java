/*
 * Checks the splash's timing and what it passes on. Nothing is started at 1.9 s, and at 2 s
 * ActivityMain is started with the display width and the splash finishes. Back pressed within 2 s
 * opens nothing. A sound setting stored before launch already holds for the first moves.
 */
package com.draretix.wjchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void startsTheMainBoardWithTheDisplayWidthAfterTwoSeconds() throws Exception {
		Activity splash = AppLauncher.startSplash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent started = AppLauncher.runSplash(splash);
		assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
		// wScreenPx carries the display width in pixels.
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels, started.getIntExtra("wScreenPx", -1));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backWithinTwoSecondsOpensNoMainBoard() throws Exception {
		ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// The clock is moved well past the 2 s delay, and the real sleep gives background work
		// time to finish before the last idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void soundStoredOffPlaysNothing() throws Exception {
		// Stored before start, so the setting is in place when the app reads it at launch.
		new SettingsStore(RuntimeEnvironment.getApplication()).putBoolean("SOUND_ENABLED", false);
		ActivityMain activity = AppLauncher.start();
		ActivityMainTest.sounds().clearPlayed();
		AppLauncher.tap(activity, "e2 e4");
		assertFalse(ActivityMainTest.sounds().wasResourcePlayed(R.raw.move));
	}
}
