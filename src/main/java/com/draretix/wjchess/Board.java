/*
 * Holds the position as 64 Piece references and generates legal moves by making each piece's
 * pseudo-legal moves and keeping those that leave the mover's king unattacked. makeMove and
 * unmakeMove work as a pair through the game record and a parallel stack of castling and en
 * passant states. The same object runs the engine: a fail-hard alpha-beta whose move order uses a
 * hash-keyed move table and a history table, and whose best line builds up in a triangular array.
 * Both generateLegalMoves and search play and retract moves on the live board, so moveRecord
 * changes while they run. The volatile fields let another thread stop a search or ask whether one
 * is running.
 */
package com.draretix.wjchess;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The position, its rules and the engine's search. Squares 0..63 run from a8 (0) to h1 (63), so
 * White's pawns move towards lower squares. Colours: 1 White, -1 Black, 0 empty.
 */
class Board {

	public static final String[] squareNames = {
		"a8", "b8", "c8", "d8", "e8", "f8", "g8", "h8",
		"a7", "b7", "c7", "d7", "e7", "f7", "g7", "h7",
		"a6", "b6", "c6", "d6", "e6", "f6", "g6", "h6",
		"a5", "b5", "c5", "d5", "e5", "f5", "g5", "h5",
		"a4", "b4", "c4", "d4", "e4", "f4", "g4", "h4",
		"a3", "b3", "c3", "d3", "e3", "f3", "g3", "h3",
		"a2", "b2", "c2", "d2", "e2", "f2", "g2", "h2",
		"a1", "b1", "c1", "d1", "e1", "f1", "g1", "h1"};

	/**
	 * Type 6 and colour 0 mark an empty square; types 0..5 follow "pbnrqk" in loadFen. One shared
	 * instance fills every empty square.
	 */
	private static final Piece EMPTY = new Piece(6, 0);
	/**
	 * search reads pvLength[ply + 1], so ply must stay below MAX_PLY.
	 */
	private static final int MAX_PLY = 64;
	private static final int MATE = 32000;
	// (file, row) steps: the first four are a rook's, the last four a bishop's.
	private static final int[][] KING_STEPS = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
	private static final int[][] KNIGHT_STEPS = {{1,2},{2,1},{2,-1},{1,-2},{-1,-2},{-2,-1},{-2,1},{-1,2}};

	private final Context context;
	private final Piece[] pieces = new Piece[64];
	private int sideToMove = 1;
	// 1 White O-O, 2 White O-O-O, 4 Black O-O, 8 Black O-O-O
	private int castlingRights = 0;
	private int enPassantSquare = -1;
	/**
	 * Counts moves made; search uses it as the distance from the root and as the row of the PV
	 * arrays.
	 */
	private int ply = 0;
	private final ArrayList<MoveRecord> moveRecord = new ArrayList<MoveRecord>();
	// castling rights and en passant square before each recorded move
	private final ArrayList<int[]> undoStates = new ArrayList<int[]>();

	private final ZobristHash zobrist = new ZobristHash();
	// best move found for a position, tried first when it comes again
	private final HashMap<Integer, Move> table = new HashMap<Integer, Move>();
	/**
	 * history[from][to] grows by depth squared each time a quiet move causes a cutoff.
	 */
	private final int[][] history = new int[64][64];
	/**
	 * Row p holds the best line found from ply p, starting at column p; pvLength[p] is where it
	 * ends.
	 */
	private final Move[][] principalVariation = new Move[MAX_PLY + 1][MAX_PLY + 1];
	private final int[] pvLength = new int[MAX_PLY + 1];
	/**
	 * Set from other threads, hence volatile; a deadline of Long.MAX_VALUE means no time limit.
	 */
	private volatile boolean aborted = false;
	private volatile boolean searching = false;
	private volatile long deadline = Long.MAX_VALUE;
	private int nodeCount = 0;

	public Board(Context context) {
		this.context = context;
		for (int sq = 0; sq < 64; sq++) {
			pieces[sq] = EMPTY;
		}
	}

	public static int getFile(int sq) {
		return sq % 8;
	}

	/**
	 * Square 0 is on rank 8 and square 63 on rank 1.
	 */
	public static int getRank(int sq) {
		return 8 - sq / 8;
	}

	/**
	 * Reads the placement, the side to move, the castling rights and the en passant square, and
	 * starts a new game record.
	 */
	public void loadFen(String fen) {
		// Needs at least four space-separated fields; the move counters after them are not read.
		String[] fields = fen.split(" ");
		int sq = 0;
		for (char c : fields[0].toCharArray()) {
			if (Character.isDigit(c)) {
				// A digit stands for that many empty squares, so '8' fills a whole row.
				for (int i = c - '0'; i > 0; i--) {
					pieces[sq++] = EMPTY;
				}
			} else if (c != '/') {
				int type = "pbnrqk".indexOf(Character.toLowerCase(c));
				pieces[sq++] = new Piece(type, Character.isUpperCase(c) ? 1 : -1);
			}
		}
		sideToMove = fields[1].equals("b") ? -1 : 1;
		castlingRights = 0;
		for (char c : fields[2].toCharArray()) {
			if ("KQkq".indexOf(c) >= 0) {
				// K, Q, k and q map to bits 1, 2, 4 and 8 by their position in "KQkq".
				castlingRights |= 1 << "KQkq".indexOf(c);
			}
		}
		// "-" is not a square name, so indexOf gives -1, the value for no en passant square.
		enPassantSquare = Arrays.asList(squareNames).indexOf(fields[3]);
		// The record and undo stack restart, so moves played earlier cannot be unmade.
		moveRecord.clear();
		undoStates.clear();
	}

	public int getColor(int sq) {
		return pieces[sq].getColor();
	}

	public int getPieceType(int sq) {
		return pieces[sq].getType();
	}

	public int getSideToMove() {
		return sideToMove;
	}

	/**
	 * The moves played since loadFen.
	 */
	public ArrayList<MoveRecord> getMoveRecord() {
		return moveRecord;
	}

	public boolean isInCheck(int side) {
		for (int sq = 0; sq < 64; sq++) {
			// Returns at the first king of that side; a side with no king is never in check.
			if (pieces[sq].getType() == 5 && pieces[sq].getColor() == side) {
				return isAttacked(sq, -side);
			}
		}
		return false;
	}

	/**
	 * True when the side to move has a legal move from one square to the other.
	 */
	public boolean canMove(int from, int to) {
		// Builds the whole legal list on every call.
		for (Move move : generateLegalMoves()) {
			if (move.getFrom() == from && move.getTo() == to) {
				return true;
			}
		}
		return false;
	}

	private boolean onBoard(int file, int row) {
		return file >= 0 && file < 8 && row >= 0 && row < 8;
	}

	private boolean holds(int file, int row, int type, int color) {
		return onBoard(file, row) && pieces[row * 8 + file].getType() == type && pieces[row * 8 + file].getColor() == color;
	}

	private boolean isAttacked(int sq, int bySide) {
		int file = getFile(sq), row = sq / 8;
		// a White pawn attacks from the row below, a Black one from the row above
		if (holds(file - 1, row + bySide, 0, bySide) || holds(file + 1, row + bySide, 0, bySide)) {
			return true;
		}
		// One pass checks a knight step, a king step and a ray with the same index; rays 0..3 are
		// straight and 4..7 diagonal.
		for (int i = 0; i < 8; i++) {
			if (holds(file + KNIGHT_STEPS[i][0], row + KNIGHT_STEPS[i][1], 2, bySide)
					|| holds(file + KING_STEPS[i][0], row + KING_STEPS[i][1], 5, bySide)) {
				return true;
			}
			int f = file + KING_STEPS[i][0], r = row + KING_STEPS[i][1];
			// The ray crosses empty squares and stops at the first piece or the edge; holds
			// rejects an off-board stop.
			while (onBoard(f, r) && pieces[r * 8 + f].getColor() == 0) {
				f += KING_STEPS[i][0];
				r += KING_STEPS[i][1];
			}
			// A queen on any ray attacks, a rook only on rays 0..3 and a bishop only on rays 4..7.
			if (holds(f, r, 4, bySide) || holds(f, r, i < 4 ? 3 : 1, bySide)) {
				return true;
			}
		}
		return false;
	}

	private void addMove(ArrayList<Move> moves, int from, int to) {
		if (pieces[from].getType() == 0 && (to < 8 || to >= 56)) {
			// Promotions are added as queen, rook, knight, bishop (4, 3, 2, 1).
			for (int promotion = 4; promotion >= 1; promotion--) {
				moves.add(new Move(from, to, promotion, 0));
			}
		} else {
			moves.add(new Move(from, to, 6, 0));
		}
	}

	/**
	 * Moves of the piece on sq that follow its way of moving, whether or not they leave its own
	 * king in check.
	 */
	private void addPseudoMoves(ArrayList<Move> moves, int sq) {
		int side = pieces[sq].getColor(), type = pieces[sq].getType();
		int file = getFile(sq), row = sq / 8;
		if (type == 0) {
			// ahead is one row towards the mover's last rank: row - 1 for White, row + 1 for
			// Black.
			int ahead = row - side;
			if (pieces[ahead * 8 + file].getColor() == 0) {
				addMove(moves, sq, ahead * 8 + file);
				int twoAhead = (ahead - side) * 8 + file;
				// The start-row test comes first, so twoAhead, which is off the board for a pawn
				// one row before promotion, is read only from row 6 (White) or row 1 (Black).
				if (row == (side == 1 ? 6 : 1) && pieces[twoAhead].getColor() == 0) {
					addMove(moves, sq, twoAhead);
				}
			}
			for (int f = file - 1; f <= file + 1; f += 2) {
				// enPassantSquare is set only behind a pawn that just pushed two, so that square
				// is empty; makeMove removes the pawn that is taken.
				if (onBoard(f, ahead) && (pieces[ahead * 8 + f].getColor() == -side || ahead * 8 + f == enPassantSquare)) {
					addMove(moves, sq, ahead * 8 + f);
				}
			}
			return;
		}
		int[][] steps = type == 2 ? KNIGHT_STEPS : KING_STEPS;
		// A bishop uses the diagonal steps 4..7 and a rook the straight steps 0..3; queen, king
		// and knight use all eight.
		for (int i = (type == 1 ? 4 : 0); i < (type == 3 ? 4 : 8); i++) {
			int f = file + steps[i][0], r = row + steps[i][1];
			while (onBoard(f, r) && pieces[r * 8 + f].getColor() != side) {
				addMove(moves, sq, r * 8 + f);
				// Knights and kings take one step; sliders stop after the first capture.
				if (type == 2 || type == 5 || pieces[r * 8 + f].getColor() != 0) {
					break;
				}
				f += steps[i][0];
				r += steps[i][1];
			}
		}
		// castling: the king may not stand in, pass through or land in check
		int kingSide = side == 1 ? 1 : 4;
		if (type == 5 && sq == (side == 1 ? 60 : 4) && !isAttacked(sq, -side)) {
			if ((castlingRights & kingSide) != 0 && pieces[sq + 1].getColor() == 0 && pieces[sq + 2].getColor() == 0
					&& !isAttacked(sq + 1, -side)) {
				addMove(moves, sq, sq + 2);
			}
			// Queenside also needs the b-file square (sq - 3) empty, although it may be attacked.
			if ((castlingRights & 2 * kingSide) != 0 && pieces[sq - 1].getColor() == 0 && pieces[sq - 2].getColor() == 0
					&& pieces[sq - 3].getColor() == 0 && !isAttacked(sq - 1, -side)) {
				addMove(moves, sq, sq - 2);
			}
		}
	}

	/**
	 * The legal moves of the side to move; a pawn reaching the last rank gives one move for each
	 * promotion.
	 */
	public ArrayList<Move> generateLegalMoves() {
		ArrayList<Move> pseudoMoves = new ArrayList<Move>();
		for (int sq = 0; sq < 64; sq++) {
			if (pieces[sq].getColor() == sideToMove) {
				addPseudoMoves(pseudoMoves, sq);
			}
		}
		ArrayList<Move> moves = new ArrayList<Move>();
		for (Move move : pseudoMoves) {
			// Each move is played and retracted on this board; after makeMove, -sideToMove is the
			// side that just moved.
			makeMove(move);
			if (!isInCheck(-sideToMove)) {
				moves.add(move);
			}
			unmakeMove();
		}
		return moves;
	}

	/**
	 * Returns a mask that removes the rights tied to a king or rook home square; for example e1
	 * (60) clears bits 1 and 2. makeMove applies it to both squares, so capturing a rook in its
	 * corner also removes that right.
	 */
	private static int castlingMask(int sq) {
		switch (sq) {
		case 60: return ~3;
		case 63: return ~1;
		case 56: return ~2;
		case 4: return ~12;
		case 7: return ~4;
		case 0: return ~8;
		default: return ~0;
		}
	}

	/**
	 * Plays a legal move of the side to move and adds it to the game record.
	 */
	public void makeMove(Move move) {
		int from = move.getFrom(), to = move.getTo();
		Piece piece = pieces[from];
		Piece captured = pieces[to];
		boolean pawn = piece.getType() == 0;
		boolean enPassant = pawn && to == enPassantSquare && getFile(from) != getFile(to);
		boolean castling = piece.getType() == 5 && Math.abs(to - from) == 2;
		boolean doublePush = pawn && Math.abs(to - from) == 16;
		boolean promotion = pawn && (to < 8 || to >= 56);
		// Saved before anything changes, so unmakeMove can restore the state exactly.
		undoStates.add(new int[]{castlingRights, enPassantSquare});

		if (enPassant) {
			// The taken pawn stands one row behind to, towards the mover: to + 8 for White, to - 8
			// for Black.
			captured = pieces[to + 8 * sideToMove];
			pieces[to + 8 * sideToMove] = EMPTY;
		}
		// A promotion creates a new piece of the chosen type; otherwise the same Piece object
		// moves.
		pieces[to] = promotion ? new Piece(move.getPromotion(), sideToMove) : piece;
		pieces[from] = EMPTY;
		if (castling) {
			// Kingside the rook starts three files right and queenside four files left; it lands
			// on the square the king crossed, (from + to) / 2, for example f1 (61) for e1-g1.
			int rookFrom = to > from ? from + 3 : from - 4;
			pieces[(from + to) / 2] = pieces[rookFrom];
			pieces[rookFrom] = EMPTY;
		}
		castlingRights &= castlingMask(from) & castlingMask(to);
		// After a double push the en passant square is the one crossed, so e2-e4 (52 to 36) gives
		// 44 (e3); any other move clears it.
		enPassantSquare = doublePush ? (from + to) / 2 : -1;
		sideToMove = -sideToMove;
		ply++;
		// The check flag is taken after the turn passes, so it describes the side now to move.
		moveRecord.add(new MoveRecord(move, piece, captured, isInCheck(sideToMove), ply, promotion, castling,
				enPassant, doublePush, getRank(from), move.getScore()));
	}

	private void unmakeMove() {
		// Only the last move can be undone; the record and undo state are popped together.
		MoveRecord last = moveRecord.remove(moveRecord.size() - 1);
		int[] state = undoStates.remove(undoStates.size() - 1);
		int from = last.getMove().getFrom(), to = last.getMove().getTo();
		sideToMove = -sideToMove;
		ply--;
		castlingRights = state[0];
		enPassantSquare = state[1];
		pieces[from] = last.getPiece();
		pieces[to] = EMPTY;
		// to is emptied first, so for en passant it stays empty and the pawn returns to the square
		// behind it.
		pieces[last.isEnPassant() ? to + 8 * sideToMove : to] = last.getCaptured();
		if (last.isCastling()) {
			int rookFrom = to > from ? from + 3 : from - 4;
			pieces[rookFrom] = pieces[(from + to) / 2];
			pieces[(from + to) / 2] = EMPTY;
		}
	}

	/**
	 * Material, and a little for pawns and minor pieces near the centre, for the side to move.
	 */
	private int evaluate() {
		int score = 0;
		for (int sq = 0; sq < 64; sq++) {
			Piece piece = pieces[sq];
			// Pawns, bishops and knights get 14 less their doubled distance from the centre: 12 on
			// d4 (file 3, row 4) and 0 on a8.
			int centre = piece.getType() < 3 ? 14 - Math.abs(2 * getFile(sq) - 7) - Math.abs(2 * (sq / 8) - 7) : 0;
			score += piece.getColor() * (piece.getValue() + centre);
		}
		// A positive score favours the side to move, as negamax needs.
		return score * sideToMove;
	}

	/**
	 * Alpha-beta from the current position; the principal variation is then on the diagonal of
	 * getPrincipalVariation(), ending at the first null. A mate scores 32000 less the plies to it.
	 */
	public int searchRoot(int depth, int alpha, int beta) {
		int score = search(depth, alpha, beta);
		if (!aborted) {
			// Copies row 0 onto the diagonal so that entry [i][i] is the i-th move; row 0 is the
			// root line only when ply was 0 at the call.
			for (int i = 1; i < pvLength[0]; i++) {
				principalVariation[i][i] = principalVariation[0][i];
			}
			principalVariation[pvLength[0]][pvLength[0]] = null;
		}
		return score;
	}

	private int search(int depth, int alpha, int beta) {
		nodeCount++;
		if (System.currentTimeMillis() > deadline) {
			aborted = true;
		}
		if (aborted) {
			return 0;
		}
		// The line from this ply stays empty until a move raises alpha.
		pvLength[ply] = ply;
		if (depth == 0) {
			return evaluate();
		}
		ArrayList<Move> moves = generateLegalMoves();
		if (moves.isEmpty()) {
			// A mated side scores ply - 32000, so a nearer mate is worse for the loser; a mate at
			// ply 3 gives -31997, and stalemate gives 0.
			return isInCheck(sideToMove) ? ply - MATE : 0;
		}
		// A table move is used only when it matches a generated move, so an entry from another
		// position only changes the order.
		int hash = zobrist.hash(pieces, sideToMove, enPassantSquare);
		orderMoves(moves, table.get(hash));
		for (Move move : moves) {
			makeMove(move);
			int score = -search(depth - 1, -beta, -alpha);
			unmakeMove();
			// Discards the child's 0 after an abort, so that no partial result reaches the PV or
			// the table.
			if (aborted) {
				return 0;
			}
			if (score > alpha) {
				alpha = score;
				principalVariation[ply][ply] = move;
				// Appends the child's line from ply + 1 after this move, which gives the best line
				// from here.
				System.arraycopy(principalVariation[ply + 1], ply + 1, principalVariation[ply], ply + 1, pvLength[ply + 1] - ply - 1);
				pvLength[ply] = pvLength[ply + 1];
				table.put(hash, move);
				if (score >= beta) {
					// After unmakeMove the target square is back as it was before the move, so
					// this detects a quiet move; a quiet cutoff at depth 4 adds 16.
					if (pieces[move.getTo()].getColor() == 0) {
						history[move.getFrom()][move.getTo()] += depth * depth;
					}
					// Fail-hard: a cutoff returns beta itself, not the higher score.
					return beta;
				}
			}
		}
		return alpha;
	}

	/**
	 * The table's move first, then captures of the most valuable pieces, then by history.
	 */
	private void orderMoves(ArrayList<Move> moves, Move tableMove) {
		for (Move move : moves) {
			if (tableMove != null && move.getFrom() == tableMove.getFrom() && move.getTo() == tableMove.getTo()
					&& move.getPromotion() == tableMove.getPromotion()) {
				// MAX_VALUE puts the table move first; the 1000000 base keeps captures above any
				// quiet move's history count.
				move.setScore(Integer.MAX_VALUE);
			} else if (pieces[move.getTo()].getColor() != 0) {
				// The most valuable victim comes first, and a cheaper attacker wins ties because
				// the victim weighs ten times as much; en passant lands on an empty square, so
				// history scores it.
				move.setScore(1000000 + 10 * pieces[move.getTo()].getValue() - pieces[move.getFrom()].getValue());
			} else {
				move.setScore(history[move.getFrom()][move.getTo()]);
			}
		}
		// Collections.sort is stable, so equal scores keep their generation order.
		Collections.sort(moves, new Comparator<Move>() {
			public int compare(Move a, Move b) {
				return Integer.compare(b.getScore(), a.getScore());
			}
		});
	}

	public Move[][] getPrincipalVariation() {
		return principalVariation;
	}

	/**
	 * GAME_LEVEL, an index into string_array_niveau, read anew for each search.
	 */
	private int level() {
		// A new SettingsStore on each call picks up a level changed in settings.
		SettingsStore prefs = new SettingsStore(context);
		return prefs.getInt("GAME_LEVEL", prefs.getDefaultInt("GAME_LEVEL"));
	}

	/**
	 * Level 0 searches to depth 2 for 1 s; level 4 to depth 10 for 9 s.
	 */
	public int getMaxDepth() {
		return 2 * level() + 2;
	}

	/**
	 * In seconds.
	 */
	public int getTimeLimit() {
		return 2 * level() + 1;
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	public boolean isAborted() {
		return aborted;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	public boolean isSearching() {
		return searching;
	}

	public void clearTable() {
		table.clear();
	}

	public void clearHistory() {
		for (int[] row : history) {
			Arrays.fill(row, 0);
		}
	}

	public void setPly(int ply) {
		this.ply = ply;
	}

	public void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	public int getNodeCount() {
		return nodeCount;
	}
}
