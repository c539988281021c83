/*
 * Drives ActivityMain under Robolectric through square taps and menu items, then checks the
 * board's move record, the status and PV text views and the sounds played. Each test starts from a
 * fresh activity in which the person plays White against the engine, with the played-sound list
 * cleared so only the test's own sounds count.
 */
package com.draretix.wjchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	private ActivityMain activity;

	/** What SoundPlayer's pool has played. */
	static ShadowSoundPool sounds() throws Exception {
		// Reads SoundPlayer's private static soundPool by reflection, so renaming that field
		// breaks every sound check.
		Field soundPool = SoundPlayer.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		return shadowOf((SoundPool) soundPool.get(null));
	}

	@Before
	public void setUp() throws Exception {
		activity = AppLauncher.start();
		// Drops the new-game sound played at launch.
		sounds().clearPlayed();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an item of the new game dialog: 0 play White, 1 play Black, 2 two players. */
	private void newGame(int item) {
		shadowOf(activity).clickMenuItem(R.id.action_new_game);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static boolean inABookLine(MoveRecord first) {
		for (int[] line : OpeningBook.book) {
			// Only the first (from, to) pair of each line is compared.
			if (line[0] == first.getMove().getFrom() && line[1] == first.getMove().getTo()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void playsATappedMoveAndNothingOnAnIllegalTap() throws Exception {
		AppLauncher.tap(activity, "e2 e5");
		// e5 is not a legal destination for the e2 pawn, so the illegal sound plays and nothing is
		// recorded; the selection stays, so tapping e4 completes e2-e4.
		assertTrue(sounds().wasResourcePlayed(R.raw.illegal));
		assertTrue(activity.board.getMoveRecord().isEmpty());
		AppLauncher.tap(activity, "e4");
		assertTrue(sounds().wasResourcePlayed(R.raw.move));
		assertEquals("P", AppLauncher.square(activity, "e4").getText().toString());
	}

	@Test
	public void theEngineAnswersFromTheBookThenFromASearch() throws Exception {
		new SettingsStore(activity).putBoolean("SHOW_THINKING", true);
		new SettingsStore(activity).putInt("GAME_LEVEL", 0);
		AppLauncher.tap(activity, "d2 d4");
		// d2-d4 is in the book, so the reply comes without a search and the PV stays empty.
		assertEquals(2, activity.board.getMoveRecord().size());
		assertEquals("", text(R.id.textViewPV));
		// h2-h3 leaves every book line, so the engine searches; GAME_LEVEL 0 limits it to depth 2.
		AppLauncher.tap(activity, "h2 h3");
		assertEquals(4, activity.board.getMoveRecord().size());
		assertTrue(text(R.id.textViewPV).startsWith("D2"));
		assertEquals(activity.getString(R.string.trait_blancs), text(R.id.textViewStatus));
	}

	@Test
	public void moveNowPlaysTheLastFinishedDepth() throws Exception {
		new SettingsStore(activity).putBoolean("SHOW_THINKING", true);
		new SettingsStore(activity).putInt("GAME_LEVEL", 4);
		// h2-h3 as a first move matches no line, so the level-4 search starts at once.
		AppLauncher.square(activity, "h2").performClick();
		AppLauncher.square(activity, "h3").performClick();
		// Waits until at least one depth has reported a line.
		AppLauncher.idleUntil(() -> !text(R.id.textViewPV).isEmpty());
		shadowOf(activity).clickMenuItem(R.id.action_move_now);
		AppLauncher.waitForEngine(activity);
		assertEquals(2, activity.board.getMoveRecord().size());
		// depth 10 is asked for, and depth 6 alone takes a good part of a second
		assertTrue(text(R.id.textViewPV), text(R.id.textViewPV).matches("(?s)D[1-5] .*"));
	}

	@Test
	public void theEngineOpensWhenThePersonPlaysBlack() {
		// Item 1 sets playerSide to 1, so the engine plays White and opens from its book.
		newGame(1);
		assertEquals(1, activity.board.getMoveRecord().size());
		assertTrue(inABookLine(activity.board.getMoveRecord().get(0)));
	}

	@Test
	public void mateEndsTheGame() throws Exception {
		newGame(2);
		// Fool's mate: after Qh4 White is in check with no legal move, so the result is 0-1.
		AppLauncher.tap(activity, "f2 f3 e7 e5 g2 g4 d8 h4");
		assertTrue(sounds().wasResourcePlayed(R.raw.mat));
		assertEquals(activity.getString(R.string.mat, "0-1"), text(R.id.textViewStatus));
		// Because the result is no longer "*", the tap is ignored and the record stays at four
		// moves.
		AppLauncher.tap(activity, "a2 a3");
		assertEquals(4, activity.board.getMoveRecord().size());
	}

	@Test
	public void savesTheGameAsPgn() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_save_game);
		// Saving with no moves shows the exporter's error toast instead of writing a file.
		assertEquals(activity.getString(R.string.aucun_coup_joue), ShadowToast.getTextOfLatestToast());
		newGame(2);
		// The game includes captures, en passant (exf6), a promotion on h8, queenside castling and
		// a final capture with check.
		AppLauncher.tap(activity, "e2 e4 d7 d5 e4 e5 f7 f5 e5 f6 b8 c6 f6 g7 c8 f5 g7 h8 d8 d6 b1 c3 e8 c8 g1 e2 d6 e5 d2 d4 e5 e2");
		assertTrue(sounds().wasResourcePlayed(R.raw.capture) && sounds().wasResourcePlayed(R.raw.promo)
				&& sounds().wasResourcePlayed(R.raw.in_check));
		shadowOf(activity).clickMenuItem(R.id.action_save_game);
		String pgn = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "WJChess.pgn").toPath()));
		assertTrue(pgn, pgn.contains("[Result \"*\"]"));
		// Replacing " \n" with a space makes the check independent of line wrapping; the result
		// stays "*" because the game has not ended.
		assertTrue(pgn, pgn.replace(" \n", " ").endsWith("1. e4 d5 2. e5 f5 3. exf6 Nc6 4. fxg7 Bf5 5. gxh8=Q Qd6 "
				+ "6. Nc3 O-O-O 7. Nge2 Qe5 8. d4 Qxe2+ *"));
	}
}
