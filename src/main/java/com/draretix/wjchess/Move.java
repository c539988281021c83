package com.draretix.wjchess;

/**
 * Row -1 marks "no move", and promotion 6 marks no promotion; typeLetter(6) is empty.
 */
public class Move {
	
	private int row = -1;
	private int col = -1;
	private int promotion = 6;
	private int score = 0;

	public Move(int row, int col, int promotion, int score){
		this.row = row;
		this.col = col;
		this.promotion = promotion;
		this.score = score;
	}
	
	/**
	 * row and col are each looked up in Board.squareNames when printed.
	 */
	public final int getRow(){
		return this.row;
	}

	public void setPromotion(int promotion){
		this.promotion = promotion;
	}
	
	public final int getCol(){
		return this.col;
	}
	
	public void setScore(int score){
		this.score = score;
	}
	
	public final int getPromotion(){
		return this.promotion;
	}
	
	public final int getScore(){
		return this.score;
	}
}
