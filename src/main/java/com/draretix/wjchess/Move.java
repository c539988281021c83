package com.draretix.wjchess;

/**
 * From -1 marks "no move", and promotion 6 marks no promotion; typeLetter(6) is empty.
 */
public class Move {
	
	private int from = -1;
	private int to = -1;
	private int promotion = 6;
	private int score = 0;

	public Move(int from, int to, int promotion, int score){
		this.from = from;
		this.to = to;
		this.promotion = promotion;
		this.score = score;
	}
	
	/**
	 * from and to are each looked up in Board.squareNames when printed.
	 */
	public final int getFrom(){
		return this.from;
	}

	public void setPromotion(int promotion){
		this.promotion = promotion;
	}
	
	public final int getTo(){
		return this.to;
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
