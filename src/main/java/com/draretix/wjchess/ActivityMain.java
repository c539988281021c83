/*
 * Builds an 8-by-8 grid of text views indexed like Board's squares (0 = a8) and sends each tap to
 * clickSquare, which plays the person's move on the shared Board and then calls engineTurn.
 * engineTurn plays an OpeningBook move at once or starts a SearchTask on the same board. The field
 * result stays "*" while the game runs, and every move path checks it, so moves stop once showMove
 * sets a final score. While board.isSearching() is true the board belongs to the search, so taps,
 * saving and repainting on resume wait; new game and move now go through searchTask instead.
 */
package com.draretix.wjchess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * The main board: a person plays against the engine, or two persons against each other.
 */
public class ActivityMain extends ActionBarActivity {

	/** PgnExporter writes a FEN tag for any other start. */
	private static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 0";
	/** The side the engine plays for each item of string_array_nouvelle_partie; 0 for none. */
	private static final int[] PLAYER_SIDES = {-1, 1, 0};
	/** Dark and light squares of each PREF_CHESS_BOARD_THEME. */
	private static final int[][] BOARD_COLORS = {
		{R.color.board0_dark, R.color.board0_light},
		{R.color.board1_dark, R.color.board1_light},
		{R.color.board2_dark, R.color.board2_light}};
	/** White and Black pieces of each PREF_CHESS_SET_THEME. */
	private static final int[][] SET_COLORS = {
		{R.color.set0_white, R.color.set0_black},
		{R.color.set1_white, R.color.set1_black},
		{R.color.set2_white, R.color.set2_black}};

	/**
	 * Replaced by newGame for every game; the tests read it directly, so it stays package-visible.
	 */
	Board board;
	/**
	 * Meaningful only while board.isSearching(); newGame and move now call requestMove on it.
	 */
	SearchTask searchTask;
	private final OpeningBook book = new OpeningBook();
	private final TextView[] squares = new TextView[64];
	private SettingsStore prefs;
	private SoundPlayer soundManager;
	/**
	 * Screen width in pixels from the launching intent, passed on to ActivitySettings so both size
	 * squares alike.
	 */
	private int wScreenPx;
	// the side the engine plays: -1 Black, 1 White, 0 none
	private int playerSide;
	/**
	 * "*" while the game runs, else the PGN result "1-0", "0-1" or "1/2-1/2" set by showMove.
	 */
	private String result;
	/**
	 * Square of the piece picked by the last tap, -1 for none; cleared when a move is played or a
	 * game starts.
	 */
	private int selected = -1;
	/**
	 * Resolved colour values, index 0 dark and 1 light, refreshed by readThemes.
	 */
	private int[] boardColors;
	private int[] setColors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// One square is an eighth of the screen width less both margins, as in ActivitySettings.
		this.wScreenPx = this.getIntent().getIntExtra("wScreenPx", 0);
		// With a 1080-px width and 16-px margins a square is (1080 - 32) / 8 = 131 px, and its
		// letter is 0.6 of that, about 78 px.
		int wSquare = (wScreenPx - 2 * (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin)) / 8;
		LinearLayout layoutBoard = (LinearLayout) findViewById(R.id.layoutBoard);
		for (int row = 0; row < 8; row++) {
			LinearLayout rowLayout = new LinearLayout(this);
			layoutBoard.addView(rowLayout);
			for (int file = 0; file < 8; file++) {
				// Row 0 is rank 8, so sq follows Board's numbering; the final copy lets each
				// listener report its own square.
				final int sq = row * 8 + file;
				squares[sq] = new TextView(this);
				squares[sq].setGravity(Gravity.CENTER);
				squares[sq].setTypeface(Typeface.DEFAULT_BOLD);
				squares[sq].setTextSize(TypedValue.COMPLEX_UNIT_PX, wSquare * 0.6f);
				squares[sq].setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clickSquare(sq);
					}
				});
				rowLayout.addView(squares[sq], wSquare, wSquare);
			}
		}

		this.prefs = new SettingsStore(this);
		this.soundManager = SoundPlayer.getInstance(this);
		// Colours must be read before newGame, whose updateBoard paints with them, and
		// soundManager must already exist because newGame plays a sound.
		this.readThemes();
		this.newGame(-1);
	}

	/**
	 * The themes may have changed in ActivitySettings. While the engine thinks, its board is not
	 * drawn: the search's own updateBoard() draws it with the new colours.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.readThemes();
		if (!board.isSearching()) {
			updateBoard();
		}
	}

	/**
	 * Each stored theme index selects a row of BOARD_COLORS or SET_COLORS, so it must lie in 0..2.
	 */
	private void readThemes() {
		int[] boardTheme = BOARD_COLORS[prefs.getInt("PREF_CHESS_BOARD_THEME", prefs.getDefaultInt("PREF_CHESS_BOARD_THEME"))];
		int[] setTheme = SET_COLORS[prefs.getInt("PREF_CHESS_SET_THEME", prefs.getDefaultInt("PREF_CHESS_SET_THEME"))];
		boardColors = new int[]{getResources().getColor(boardTheme[0]), getResources().getColor(boardTheme[1])};
		setColors = new int[]{getResources().getColor(setTheme[0]), getResources().getColor(setTheme[1])};
	}

	/**
	 * Starts from the start position; playerSide is the side the engine plays. A search still
	 * running unwinds on the old board and plays nothing.
	 */
	private void newGame(int newPlayerSide) {
		if (board != null && board.isSearching()) {
			searchTask.requestMove(false);
		}
		this.playerSide = newPlayerSide;
		this.board = new Board(this);
		this.board.loadFen(START_FEN);
		this.result = "*";
		this.selected = -1;
		((TextView) findViewById(R.id.textViewPV)).setText("");
		updateBoard();
		soundManager.play(SoundPlayer.soundNewGame);
		// Runs last, so the engine makes the first move when it plays White (newPlayerSide 1).
		engineTurn();
	}

	/**
	 * On the engine's turn: a book move, else a search that plays its move when done.
	 */
	private void engineTurn() {
		// playerSide 0 never equals a side to move (1 or -1), so in a two-person game the engine
		// never plays.
		if (!result.equals("*") || board.getSideToMove() != playerSide) {
			return;
		}
		Move move = book.pickMove(board.getMoveRecord());
		// A from square of -1 is the book's "no move" answer, which sends the turn to a search.
		if (move.getFrom() == -1) {
			this.searchTask = new SearchTask(this);
			this.searchTask.execute(new Board[]{board});
		} else {
			board.makeMove(move);
			updateBoard();
			showMove(move);
		}
	}

	/**
	 * A tap on a piece of the side to move selects it; the next tap on one of its legal
	 * destinations plays the move, a pawn on the last rank becoming a queen.
	 */
	private void clickSquare(int sq) {
		// Taps are ignored after the game ends, during a search and on the engine's turn.
		if (!result.equals("*") || board.isSearching() || board.getSideToMove() == playerSide) {
			return;
		}
		// Tapping another of one's own pieces only moves the selection; updateBoard first clears
		// the old mark.
		if (board.getColor(sq) == board.getSideToMove()) {
			this.selected = sq;
			updateBoard();
			markSquare(sq);
		} else if (selected != -1 && board.canMove(selected, sq)) {
			// Type 0 is a pawn and rows 0 and 7 are the last ranks; promotion 4 makes a queen and
			// 6 means none, as in Board.addMove.
			boolean promotion = board.getPieceType(selected) == 0 && (sq < 8 || sq >= 56);
			Move move = new Move(selected, sq, promotion ? 4 : 6, 0);
			this.selected = -1;
			board.makeMove(move);
			updateBoard();
			showMove(move);
			engineTurn();
		} else if (selected != -1) {
			soundManager.play(SoundPlayer.soundIllegal);
		}
	}

	/**
	 * Repaints every square and wipes any marks, so markSquare calls must come after it.
	 */
	public void updateBoard() {
		// The index (file + row + 1) % 2 is 1 (light) for a8 and 0 (dark) for b8 (file 1, row 0).
		for (int sq = 0; sq < 64; sq++) {
			// a8, the first square, is light
			squares[sq].setBackgroundColor(boardColors[(Board.getFile(sq) + sq / 8 + 1) % 2]);
			squares[sq].setText(Piece.typeLetter(board.getPieceType(sq)).toUpperCase(Locale.ROOT));
			// White pieces take the set's first colour; Black pieces and empty squares take the
			// second.
			squares[sq].setTextColor(board.getColor(sq) == 1 ? setColors[0] : setColors[1]);
		}
		showStatus();
	}

	private void markSquare(int sq) {
		squares[sq].setBackgroundColor(getResources().getColor(R.color.square_marked));
	}

	private void showStatus() {
		TextView textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		if (result.equals("*")) {
			textViewStatus.setText(board.getSideToMove() == 1 ? R.string.trait_blancs : R.string.trait_noirs);
		} else {
			// R.string.pat is shown for a draw and R.string.mat for a decisive result, each
			// formatted with the result string.
			textViewStatus.setText(getString(result.equals("1/2-1/2") ? R.string.pat : R.string.mat, result));
		}
	}

	/**
	 * Marks the move just played and sounds it; with no legal move left, the game ends in mate or
	 * stalemate.
	 */
	public void showMove(Move move) {
		markSquare(move.getFrom());
		markSquare(move.getTo());
		// makeMove computed the record's check flag for the side that now has the move.
		MoveRecord last = board.getMoveRecord().get(board.getMoveRecord().size() - 1);
		if (board.generateLegalMoves().isEmpty()) {
			if (last.isCheck()) {
				// The side to move is the mated one: White to move gives "0-1".
				this.result = board.getSideToMove() == 1 ? "0-1" : "1-0";
				soundManager.play(SoundPlayer.soundMate);
			} else {
				this.result = "1/2-1/2";
				soundManager.play(SoundPlayer.soundDraw);
			}
			showStatus();
		} else if (last.isCheck()) {
			soundManager.play(SoundPlayer.soundInCheck);
		} else if (last.isPromotion()) {
			soundManager.play(SoundPlayer.soundPromo);
		} else if (last.getCaptured().getType() != 6) {
			soundManager.play(SoundPlayer.soundCapture);
		} else {
			soundManager.play(SoundPlayer.soundMove);
		}
	}

	private void showNewGameDialog() {
		AlertDialog.Builder newGameDialog = new AlertDialog.Builder(this);
		newGameDialog.setTitle(R.string.nouvelle_partie);
		newGameDialog.setItems(R.array.string_array_nouvelle_partie, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The tapped index goes straight into PLAYER_SIDES, so the dialog items and that
				// array must stay in the same order.
				newGame(PLAYER_SIDES[which]);
			}
		});
		newGameDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_main, menu);
		return true;
	}

	/**
	 * While the engine thinks, the board is the search's, so only new game, move now and
	 * settings act.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_new_game:
			showNewGameDialog();
			return true;
		case R.id.action_move_now:
			if (board.isSearching()) {
				// Acts only during a search; true asks it to play the line it has, unlike the
				// false sent by newGame.
				searchTask.requestMove(true);
			}
			return true;
		case R.id.action_save_game:
			// The search changes the move record while it plays and retracts moves, so saving
			// waits until no search runs.
			if (!board.isSearching()) {
				PgnExporter exporter = new PgnExporter(this, board.getMoveRecord(), result, START_FEN, playerSide);
				// On failure the exporter's message is toasted, as for a game with no moves yet.
				if (!exporter.saveGame()) {
					Toast.makeText(this, exporter.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, ActivitySettings.class);
			settingsIntent.putExtra("wScreenPx", wScreenPx);
			startActivity(settingsIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
