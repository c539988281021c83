/*
 * Checks Board's move rules and its search on positions loaded from FEN, naming squares through
 * Board.squareNames so that each test reads like chess notation. Moves are built directly as
 * Move(from, to, type, 0): the third argument is the piece type placed on the target square, as
 * the promotion test shows with 2, and ordinary moves pass 6. The search tests reset the ply and
 * use a ±32000 window. Mate scores come out as 32000 minus the plies to mate, and the principal
 * variation is read back from its triangular array.
 */
package com.draretix.wjchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	private static Board board(String fen) {
		// Board is built on the Robolectric application because it needs a Context.
		Board board = new Board(RuntimeEnvironment.getApplication());
		board.loadFen(fen);
		return board;
	}

	private static int sq(String name) {
		return Arrays.asList(Board.squareNames).indexOf(name);
	}

	@Test
	public void castlesBothWaysButNotThroughCheck() {
		Board board = board("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
		assertTrue(board.canMove(sq("e1"), sq("g1")));
		// Castling is asked for as the king's own move, and Board also moves the a1 rook: a1 ends
		// empty (color 0) and d1 holds type 3.
		board.makeMove(new Move(sq("e1"), sq("c1"), 6, 0));
		assertEquals(3, board.getPieceType(sq("d1")));
		assertEquals(0, board.getColor(sq("a1")));
		// a rook on f1 watches f8, which the king would cross
		board = board("r3k2r/8/8/8/8/8/8/4KR2 b kq - 0 1");
		assertFalse(board.canMove(sq("e8"), sq("g8")));
		// The long side stays legal because the f1 rook watches only the f-file, which the king
		// does not cross on the way to c8.
		assertTrue(board.canMove(sq("e8"), sq("c8")));
	}

	@Test
	public void takesEnPassantOnlyRightAfterTheDoublePush() {
		Board board = board("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1");
		board.makeMove(new Move(sq("d7"), sq("d5"), 6, 0));
		// The double push just made is what opens d6 to the e5 pawn.
		assertTrue(board.canMove(sq("e5"), sq("d6")));
		board.makeMove(new Move(sq("e5"), sq("d6"), 6, 0));
		// The captured pawn leaves d5 even though the capturing pawn lands on d6.
		assertEquals(0, board.getColor(sq("d5")));
		// getMoveRecord keeps the moves in order, so entry 1 is the capture.
		assertEquals(0, board.getMoveRecord().get(1).getCaptured().getType());
		board = board("4k3/8/8/3pP3/8/8/8/4K3 w - - 0 1");
		// The same pawns without a double push just made give no en passant, because the FEN names
		// no target square.
		assertFalse(board.canMove(sq("e5"), sq("d6")));
	}

	@Test
	public void promotesToTheMovesType() {
		Board board = board("8/P3k3/8/8/8/8/8/4K3 w - - 0 1");
		board.makeMove(new Move(sq("a7"), sq("a8"), 2, 0));
		assertEquals(2, board.getPieceType(sq("a8")));
		assertEquals(1, board.getColor(sq("a8")));
		assertTrue(board.getMoveRecord().get(0).isPromotion());
	}

	@Test
	public void tellsMateFromStalemate() {
		Board mate = board("7k/6Q1/6K1/8/8/8/8/8 b - - 0 1");
		Board stalemate = board("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1");
		// An empty list of legal moves together with check is mate, and without check it is
		// stalemate.
		assertTrue(mate.generateLegalMoves().isEmpty() && mate.isInCheck(-1));
		assertTrue(stalemate.generateLegalMoves().isEmpty() && !stalemate.isInCheck(-1));
	}

	private static int search(Board board, int depth) {
		// setPly(0) makes the root ply 0, which is what the mate scores and the row indices of the
		// principal variation count from.
		board.setPly(0);
		return board.searchRoot(depth, -32000, 32000);
	}

	@Test
	public void findsMateInOne() {
		Board board = board("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
		// Mate in one ply scores 32000 - 1 = 31999. Depth 2 lets the search also confirm that
		// Black has no reply.
		assertEquals(31999, search(board, 2));
		assertEquals(sq("a8"), board.getPrincipalVariation()[0][0].getTo());
	}

	@Test
	public void findsMateInTwoWithItsLineOnTheDiagonal() {
		Board board = board("7k/8/8/8/8/8/R7/1R4K1 w - - 0 1");
		// Mate in two is three plies, so it scores 32000 - 3 = 31997.
		assertEquals(31997, search(board, 4));
		Move[][] pv = board.getPrincipalVariation();
		// Row i of the triangular array holds the line from ply i, and its move for ply i sits at
		// [i][i]. The line ends after 3 plies, so [3][3] is empty.
		assertNull(pv[3][3]);
		for (int i = 0; i < 3; i++) {
			board.makeMove(pv[i][i]);
		}
		assertTrue(board.generateLegalMoves().isEmpty() && board.isInCheck(-1));
	}

	@Test
	public void takesAHangingQueen() {
		Board board = board("4k3/8/8/3q4/8/8/8/3RK3 w - - 0 1");
		// Depth 3 takes the queen on d5 and then sees Black's reply.
		search(board, 3);
		assertEquals(sq("d5"), board.getPrincipalVariation()[0][0].getTo());
	}

	@Test
	public void stopsAtAPassedDeadlineWithTheBoardUnchanged() {
		Board board = board("r1bqkbnr/pppp1ppp/2n5/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 2 3");
		String before = AppLauncher.rows(board);
		// A deadline already passed makes the search stop at its first time check.
		board.setDeadline(System.currentTimeMillis() - 1);
		search(board, 3);
		assertTrue(board.isAborted());
		// An aborted search must still take back every move it made: the board, the side to move
		// (1 is White) and the move record all stay as they were.
		assertEquals(before, AppLauncher.rows(board));
		assertEquals(1, board.getSideToMove());
		assertTrue(board.getMoveRecord().isEmpty());
	}

	@Test
	public void everyBookLineIsLegalFromTheStart() {
		// Each book line is a flat list of from and to squares in pairs. Each line is replayed
		// from the start position, and the line's numbers are printed if a move is refused.
		for (int[] line : OpeningBook.book) {
			Board board = board("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 0");
			for (int i = 0; i < line.length; i += 2) {
				assertTrue(Arrays.toString(line), board.canMove(line[i], line[i + 1]));
				board.makeMove(new Move(line[i], line[i + 1], 6, 0));
			}
		}
	}
}
