package com.draretix.wjchess;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Builds PGN text from the recorded moves, tag pairs first and then the move list, replaying the
 * game from startFen, and saves it through AppActions.
 */
class PgnExporter {

    private final Context context;
    private final ArrayList<MoveRecord> moves;
    private String pgn = "";
    private String errorMessage = "";
    private final String result;
    private final int playerSide;
    private final String startFen;
    private final AppActions saver;


    public PgnExporter(Context context,
                        ArrayList<MoveRecord> moves,
                        String result,
                        String startFen,
                        int playerSide) {
        this.context = context;
        this.moves = moves;
        this.result = result;
        this.playerSide = playerSide;
        this.startFen = startFen;
        // The context must be an ActivityMain; any other Context makes this cast throw
        // ClassCastException.
        this.saver = new AppActions((ActivityMain) context);
    }


    /**
     * Call this before the move is played on board, since it reads the position before the move.
     * getFrom() is the origin square and getTo() the destination square, both 0..63.
     */
    private String toSan(MoveRecord move, Board board) {

        // false for castling: the destination square is not written
        boolean writeDestination = true;
        String san = "";

        // first :   PIECE

        switch (move.getPiece().getType()) {
            case 1: san += "B"; break;
            case 2: san += "N"; break;
            case 3: san += "R"; break;
            case 4: san += "Q"; break;
            case 5:
                // Only these four origin and destination pairs count as castling; any other king
                // move is written with K.
                if (move.getMove().getFrom() == 60 && move.getMove().getTo() == 62) {      // White  O-O
                    san += "O-O"; writeDestination = false;
                } else if (move.getMove().getFrom() == 60 && move.getMove().getTo() == 58) {
                    san += "O-O-O"; writeDestination = false;
                } else if (move.getMove().getFrom() == 4 && move.getMove().getTo() == 6) {
                    san += "O-O"; writeDestination = false;
                } else if (move.getMove().getFrom() == 4 && move.getMove().getTo() == 2) {
                    san += "O-O-O"; writeDestination = false;
                }
                else san += "K";
                break;
            default:
                break;
        }


        // second :   DISAMBIGUATION

        String file_disambig = "";
        String rank_disambig = "";

        // Looks for another piece of the same type and side that can reach the same destination.
        // The file letter is preferred, and the rank is used only when the two pieces share a
        // file, e.g. knights on b1 and f1 both reaching d2 give Nbd2.
        for (int originCell = 0 ; originCell < 64; originCell++) {
            if( originCell == move.getMove().getFrom() )
                continue;
            if (board.getColor(originCell)  == board.getSideToMove() &&
                    board.getPieceType(originCell) == move.getPiece().getType() &&
                    board.canMove(originCell, move.getMove().getTo())) {

                // Try to disambiguate only when 2 or more pieces of the same type can move to
                // the same square
                if ( Board.getFile(originCell) != Board.getFile(move.getMove().getFrom()) )
                    // Save the column character of the original move.
                    file_disambig = Board.squareNames[move.getMove().getFrom()].substring(0, 1);
                else if ( Board.getRank(originCell) != Board.getRank(move.getMove().getFrom()) ) {
                    // The pieces are on the same file, we save the rank character of the original
                    // move.
                    rank_disambig = Board.squareNames[move.getMove().getFrom()].substring(1, 2);
                }
            }
        }

        san += file_disambig + rank_disambig;

        // pawn captures start with the origin file, e.g. exd5

        if (move.getCaptured().getType() != 6)
        {
            // A captured type of 6 means no capture. A pawn's origin file is added only if
            // disambiguation has not already written it.
            if (move.getPiece().getType() == 0  &&
                    file_disambig.equals(""))
                san += Board.squareNames[move.getMove().getFrom()].substring(0,1);
            san += "x";
        }

        // Castling writes no destination square.
        if (writeDestination)
            san += Board.squareNames[move.getMove().getTo()];

        // Promotion codes use the same numbers as the piece types above.
        switch (move.getMove().getPromotion()) {
            case 1: san += "=B"; break;
            case 2: san += "=N"; break;
            case 3: san += "=R"; break;
            case 4: san += "=Q"; break;
            default: break;
        }

        return san;
    }

    private String buildHeaders() {

        String engineName  = context.getString(R.string.app_name) + " " + saver.getVersionName() + " (Android)";

        Date now = new Date();
        // Locale.US keeps the date digits ASCII whatever the device locale is.
        String gameDate = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(now);

        String pgnHeaders = "";

        pgnHeaders += "[Event \"Android game\"]\n";             // always the same
        pgnHeaders += "[Site \"chessgames.example\"]\n";        // always the same
        pgnHeaders += "[Date \"" + gameDate + "\"]\n";
        // -1 means the engine plays Black, 1 means it plays White, and any other value means two
        // human players.
        switch (playerSide) {
            case -1:
                pgnHeaders += "[White \"Player\"]\n";
                pgnHeaders += "[Black \"" + engineName + "\"]\n";
                break;
            case 1:
                pgnHeaders += "[White \"" + engineName + "\"]\n";
                pgnHeaders += "[Black \"Player\"]\n";
                break;
            default:
                pgnHeaders += "[White \"Player 1\"]\n";
                pgnHeaders += "[Black \"Player 2\"]\n";
                break;
        }

        // Compared as exact text, so the FEN tag is added for any start string that differs from
        // this one.
        if (!startFen.equals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 0"))
            pgnHeaders += "[FEN \"" + startFen + "\"]\n";

        pgnHeaders += "[Round \"1\"]\n";
        // Any result containing 1/2-1/2 is reduced to exactly that in the tag; the move text still
        // ends with the full result.
        if (result.contains("1/2-1/2"))
            pgnHeaders += "[Result \"1/2-1/2\"]\n";
        else
            pgnHeaders += "[Result \"" + result + "\"]\n";
        // The blank line separates the tags from the move text.
        pgnHeaders += "\n";

        return pgnHeaders;
    }

    private String buildMoveText() {

        // The line break goes in before a move once the text passes hlen, and the limit then grows
        // by 60. For example, breaks happen after 60 total chars, then after 120.
        int hlen = 60, i = 1;         // 1 based half-move counter; about 60 chars per line
        String moveText = "";

        // Replay the game on a fresh board from the starting position.

        Board board = new Board( context ) ;

        board.loadFen(startFen);

        for (MoveRecord move : moves) {

            // Break the line once it is longer than 60 chars, so as to not produce too long pgn lines.

            if (moveText.length() > hlen) {
                moveText += "\n";
                hlen += 60;
            }
            // On white to move, we print the move number.

            if (i % 2 != 0) {
                // Odd i are White's half-moves: i=1 gives 1, and i=3 gives 2.
                moveText += i / 2 + 1 + ". ";
            }

            moveText += toSan(move, board);

            // Play the move, then mark a check on the side now to move.

            board.makeMove(move.getMove());

            // After makeMove the opponent is to move, so the check test is on that side.
            if (board.isInCheck(board.getSideToMove()))
                moveText += "+";

            moveText += " ";
            i++;
        }

        // Print game result and close line.

        moveText += result;
        return moveText;
    }


    public boolean saveGame() {

        // Nothing to save when no move has been played.
        if (moves.size() == 0) {
            errorMessage = context.getString(R.string.aucun_coup_joue);
            return false;
        }
        else {
            // Tags first, then the move list.
            pgn += buildHeaders();
            pgn += buildMoveText();
        }

        // The app name is used as the file name.
        saver.saveFile(context.getString(R.string.app_name), pgn);

        // everything was OK

        return errorMessage.equals("");
    }



    public String getErrorMessage() {
        return errorMessage;
    }
}
