package com.draretix.wjchess;

import java.util.ArrayList;
import java.util.Random;

class OpeningBook2 {
	
	/**
	 * Each line is a flat list of (row, col) pairs, two ints per ply.
	 */
	private static final int[][] book = OpeningBook.openingLines;

	/**
	 * The result counts ints, not plies, which is why callers compare it to twice the move count.
	 */
	private int maxBookLength(){
		int bookLength = 0;
		for(int i=0; i<book.length; i++){
			int plyCount = 0;
			for(int j=0; j<book[i].length; j++){
				plyCount++;
			}
			if(plyCount>bookLength){bookLength=plyCount;} 
		}
		return bookLength;	
	}
	/**
	 * Both bounds are inclusive: randomInt(0, 3) returns 0, 1, 2 or 3.
	 */
	private static int randomInt(int min, int max) {
		Random rand = new Random();
		return rand.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Stops once the line is used up, so a game longer than a matching line still matches. An
	 * empty record returns true.
	 */
	private boolean matchesBookLine(int[] line, ArrayList<MoveRecord> moveRecord){
		boolean matches = true;
		int i = 0;
		for(MoveRecord record : moveRecord){
			int moveBoard1Row = record.getMove().getRow();
			int moveBoard1Col = record.getMove().getCol();
			if(moveBoard1Row==line[i] && moveBoard1Col==line[i+1]){
				matches = true;
			}else{
				matches = false;
				break;
			}
			i += 2;
			if(i>(line.length-1)){
				break;
			}
		}
		return matches;
	}
	
	/**
	 * A row of -1 means no book move. A matching line that has ended adds a -1 entry, so leaving
	 * the book is one of the random choices. Moves shared by several lines are proportionally more
	 * likely.
	 */
	public final Move pickMove(ArrayList<MoveRecord> moveRecord){
		Move move = new Move(-1,-1,6,0);
		if (moveRecord.size()==0){
			int randomLine = randomInt(0, book.length - 1);
			move = new Move(book[randomLine][0],book[randomLine][1],6,0);
		}else{
			if(moveRecord.size()*2>=maxBookLength()){
				// past the longest book line
			}else{
				ArrayList<Move> ratedMoves = new ArrayList<Move>();
				int nbBookLines = book.length;
				for(int nbLine=0; nbLine < nbBookLines; nbLine++){
					if(matchesBookLine(book[nbLine], moveRecord)){
						int plyCount = moveRecord.size();
						int bookElement = plyCount*2;
						// capture the next opening move
						if(book[nbLine].length>bookElement){
							int rowElement=bookElement;
							int colElement=bookElement+1;
							ratedMoves.add(new Move(book[nbLine][rowElement],book[nbLine][colElement],6,0));
						}else{
							// we are out of opening book
							ratedMoves.add(new Move(-1,-1,6,0));
						}
					}
				}
				if(ratedMoves.size()>0){
					int move1 = 0;
					int move2 = ratedMoves.size() - 1;
					int ratedMove = randomInt(move1, move2);
					move = ratedMoves.get(ratedMove);
				}
			}
		}
		return move;
	}
}
