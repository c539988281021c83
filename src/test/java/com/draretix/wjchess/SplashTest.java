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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void startsTheMainBoardWithTheDisplayWidthAfterTwoSeconds() throws Exception {
		Activity splash = AppLauncher.startSplash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent started = AppLauncher.runSplash(splash);
		assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
		assertEquals(splash.getResources().getDisplayMetrics().widthPixels, started.getIntExtra("wScreenPx", -1));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void soundStoredOffPlaysNothing() throws Exception {
		new SettingsStore(RuntimeEnvironment.getApplication()).putBoolean("SOUND_ENABLED", false);
		ActivityMain activity = AppLauncher.start();
		ActivityMainTest.sounds().clearPlayed();
		AppLauncher.tap(activity, "e2 e4");
		assertFalse(ActivityMainTest.sounds().wasResourcePlayed(R.raw.move));
	}
}
