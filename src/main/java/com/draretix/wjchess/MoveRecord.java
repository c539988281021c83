/*
 * Holds one played move together with the moving piece, the captured piece, flags for check,
 * promotion, castling, en passant and double pawn push, and the ply, rank and score. All fields
 * are final, are set once in the constructor and are exposed only through getters.
 */
package com.draretix.wjchess;

/**
 * An immutable record of one played move. OpeningBook reads only getMove()'s from and to squares.
 */
class MoveRecord {
	
	/**
	 * The reference is final, but Move keeps its setPromotion and setScore setters, so the
	 * referenced object itself can still change.
	 */
	private final Move move;
	private final Piece piece;
	private final Piece captured;
	private final boolean check;
	private final int ply;
	private final boolean promotion;
	private final boolean castling;
	private final boolean enPassant;
	private final boolean doublePush;
	private final int rank;
	private final int score;
	
	/**
	 * Eleven positional arguments, four of them adjacent booleans; swapping two of them still
	 * compiles, so callers must keep this exact order.
	 */
	public MoveRecord(Move move, Piece piece, Piece captured, boolean check, int ply, boolean promotion, boolean castling, boolean enPassant, boolean doublePush, int rank, int score){
		this.move = move;
		this.piece = piece;
		this.captured = captured;
		this.check = check;
		this.ply = ply;
		this.promotion = promotion;
		this.castling = castling;
		this.enPassant = enPassant;
		this.doublePush = doublePush;
		this.rank = rank;
		this.score = score;
	}

	public final Move getMove() {return move;}
	public final int getScore(){return score;}
	public final Piece getPiece() {return piece;}
	public final Piece getCaptured() {return captured;}
	public final boolean isCheck() {return check;}
	public final int getPly() {return ply;}
	public final boolean isPromotion() {return promotion;}
	public final boolean isCastling() {return castling;}
	public final boolean isEnPassant() {return enPassant;}
	public final boolean isDoublePush() {return doublePush;}
	public final int getRank() {return rank;}
}
