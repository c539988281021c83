/*
 * Models a chess piece whose type index, color and material value are fixed at construction, with
 * the value looked up from pieceValues. Type 6 has value 0 and an empty letter and is used for
 * squares with no piece; ZobristHash treats color 0 as an empty square.
 */
package com.draretix.wjchess;

public class Piece {
	
	private final int type;
	private final int color;
	// piece value
	private final int value;
	
	/**
	 * Indexed by type in the same order typeLetter uses: pawn, bishop, knight, rook, queen, king,
	 * none.
	 */
	private static final int[] pieceValues={100,320,300,500,900,1000,0};
	/**
	 * Evaluates to 100 * 12 + 1000 = 2200.
	 */
	public static final int BASE_SCORE=pieceValues[0]*12+pieceValues[5];
	
	public Piece(int type, int color){
		this.type=type;
		this.color=color;
		// A type outside 0–6 throws ArrayIndexOutOfBoundsException here.
		this.value=pieceValues[type];
	}
	
	/**
	 * Type 6 and any value not listed both return the empty string, so a move with no promotion
	 * prints no suffix.
	 */
	public static String typeLetter(int p){
		String letter = "";
		switch (p) {
		case 0:
			letter = "p";
			break;
		case 1:
			letter = "b";
			break;
		case 2:
			letter = "n";
			break;
		case 3:
			letter = "r";
			break;
		case 4:
			letter = "q";
			break;
		case 5:
			letter = "k";
			break;
		case 6:
			letter = "";
			break;
		}
		return letter;
	}
	
	public final int getType(){
		return this.type;
	}
	
	public final int getValue(){
		return this.value;
	}
	
	public final int getColor(){
		return this.color;
	}
}
