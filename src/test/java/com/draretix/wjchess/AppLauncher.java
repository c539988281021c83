/*
 * Starts the app under Robolectric's paused main looper and drives it as a user would. startSplash
 * resolves the launcher intent to its activity class and builds that activity, runSplash advances
 * the clock and polls for the intent the splash starts, and start hands that intent to
 * ActivityMain. tap finds board squares through Board.squareNames and clicks them, and after each
 * click it waits for the activity's searchTask so that the engine's reply has landed. rows renders
 * any Board as text, both for the printed result and for BoardTest's comparisons.
 */
package com.draretix.wjchess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a person does, with Robolectric as the host: the launcher intent's activity,
 * its 2 s splash, then the main board, where the squares named in -Dtaps="e2 e4 ..." are tapped.
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/** Runs the main looper until the condition holds, for 60 s at most. */
	static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// 6000 rounds of a 10 ms sleep give the 60 s limit. The condition is tested before each
		// idle, so nothing runs once it holds. The real sleep gives background threads time to
		// progress between idles.
		for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs anything posted by the work that satisfied the condition. It also
		// runs when time ran out, because the method returns without failing and leaves the check
		// to the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity startSplash() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's launcher activity, so the test follows the
		// manifest instead of naming the splash class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Lets the splash's 2 s and its StartupTask run, and returns the intent that it starts. */
	static Intent runSplash(Activity splash) throws InterruptedException {
		// idleFor moves the scheduler clock by 2 s at once, so the splash's delayed post fires
		// without real waiting. What it then starts may finish later, hence the polling below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A one-element array lets the lambda keep the intent, since getNextStartedActivity hands
		// each intent out only once.
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return started[0];
	}

	static ActivityMain start() throws Exception {
		return Robolectric.buildActivity(ActivityMain.class, runSplash(startSplash())).setup().get();
	}

	static void waitForEngine(ActivityMain activity) throws InterruptedException {
		// A null task means no search was started, for example after the first tap, which only
		// selects a square.
		idleUntil(() -> activity.searchTask == null || activity.searchTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** The square named, "e2", on the main board. */
	static TextView square(ActivityMain activity, String name) {
		// The layout holds rows of 8 squares in square order, so square 12 is row 1, column 4. An
		// unknown name gives index -1, for which getChildAt returns null.
		int sq = Arrays.asList(Board.squareNames).indexOf(name);
		ViewGroup layoutBoard = (ViewGroup) activity.findViewById(R.id.layoutBoard);
		return (TextView) ((ViewGroup) layoutBoard.getChildAt(sq / 8)).getChildAt(sq % 8);
	}

	/** Taps the squares named, "e2 e4", letting the engine answer in between. */
	static void tap(ActivityMain activity, String squares) throws InterruptedException {
		// trim and the "\\s+" split keep doubled or trailing spaces from producing empty names.
		for (String name : squares.trim().split("\\s+")) {
			square(activity, name).performClick();
			waitForEngine(activity);
		}
	}

	/** The board as 8 rows from rank 8: White upper case, Black lower case, '.' empty. */
	static String rows(Board board) {
		StringBuilder rows = new StringBuilder();
		for (int sq = 0; sq < 64; sq++) {
			String letter = Piece.typeLetter(board.getPieceType(sq));
			// Color 0 is empty, 1 is White and anything else is printed as Black.
			rows.append(board.getColor(sq) == 0 ? "." : board.getColor(sq) == 1 ? letter.toUpperCase() : letter);
			// Square 7 of each row ends a line, which gives 8 lines starting from square 0.
			rows.append(sq % 8 == 7 ? "\n" : "");
		}
		return rows.toString();
	}

	@Test
	public void run() throws Exception {
		ActivityMain activity = start();
		String taps = System.getProperty("taps", "");
		// Without -Dtaps, the test only prints the opening position.
		if (!taps.trim().isEmpty()) {
			tap(activity, taps);
		}
		System.out.println(rows(activity.board));
		System.out.println(((TextView) activity.findViewById(R.id.textViewStatus)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.textViewPV)).getText());
	}
}
