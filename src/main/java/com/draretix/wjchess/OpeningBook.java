/*
 * Chooses the engine's opening moves from a fixed table of lines written as square pairs. It finds
 * the lines that agree with every move played so far and picks one of their next moves at random.
 * pickMove is the only entry point, and nothing is kept between calls.
 */
package com.draretix.wjchess;

import java.util.ArrayList;
import java.util.Random;

class OpeningBook {
	
	/**
	 * Each line is a flat list of (from, to) square pairs, two ints per ply, played from the start
	 * position (0 = a8, 7 = h8, 56 = a1, 63 = h1).
	 */
	static final int[][] book = {
		{52,36, 12,28, 62,45, 1,18, 61,25, 8,16},	// Ruy Lopez: e4 e5 Nf3 Nc6 Bb5 a6
		{52,36, 12,28, 62,45, 1,18, 61,34, 5,26},	// Italian: e4 e5 Nf3 Nc6 Bc4 Bc5
		{52,36, 10,26, 62,45, 11,19, 51,35, 26,35},	// Sicilian: e4 c5 Nf3 d6 d4 cxd4
		{52,36, 12,20, 51,35, 11,27, 57,42, 6,21},	// French: e4 e6 d4 d5 Nc3 Nf6
		{52,36, 10,18, 51,35, 11,27, 57,42, 27,36},	// Caro-Kann: e4 c6 d4 d5 Nc3 dxe4
		{51,35, 11,27, 50,34, 12,20, 57,42, 6,21},	// Queen's Gambit Declined: d4 d5 c4 e6 Nc3 Nf6
		{51,35, 11,27, 50,34, 10,18, 62,45, 6,21},	// Slav: d4 d5 c4 c6 Nf3 Nf6
		{51,35, 6,21, 50,34, 14,22, 57,42, 5,14},	// King's Indian: d4 Nf6 c4 g6 Nc3 Bg7
		{50,34, 12,28, 57,42, 6,21},			// English: c4 e5 Nc3 Nf6
	};

	/**
	 * The result counts ints, not plies, which is why callers compare it to twice the move count.
	 */
	private int maxBookLength(){
		// For the table shown this is 12, so the book is consulted only while fewer than 6 plies
		// have been played.
		int bookLength = 0;
		for(int i=0; i<book.length; i++){
			if(book[i].length>bookLength){bookLength=book[i].length;} 
		}
		return bookLength;	
	}
	/**
	 * Both bounds are inclusive: randomInt(0, 3) returns 0, 1, 2 or 3.
	 */
	private static int randomInt(int min, int max) {
		// Creates a new Random on every call.
		return new Random().nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Stops once the line is used up, so a game longer than a matching line still matches. An
	 * empty record returns true.
	 */
	private boolean matchesBookLine(int[] line, ArrayList<MoveRecord> moveRecord){
		boolean matches = true;
		int i = 0;
		for(MoveRecord record : moveRecord){
			// The record at position i / 2 is compared with the pair line[i], line[i + 1].
			if(record.getMove().getFrom()==line[i] && record.getMove().getTo()==line[i+1]){
				matches = true;
			}else{
				matches = false;
				break;
			}
			i += 2;
			// Stops once the line's pairs run out, before i would read past its end.
			if(i>(line.length-1)){
				break;
			}
		}
		return matches;
	}
	
	/**
	 * A from square of -1 means no book move. A matching line that has ended adds a -1 entry, so
	 * leaving the book is one of the random choices. Moves shared by several lines are
	 * proportionally more likely.
	 */
	public final Move pickMove(ArrayList<MoveRecord> moveRecord){
		Move move = new Move(-1,-1,6,0);
		if (moveRecord.size()==0){
			// Five lines start with e2-e4, three with d2-d4 and one with c2-c4, so e2-e4 is picked
			// with odds 5/9.
			int randomLine = randomInt(0, book.length - 1);
			move = new Move(book[randomLine][0],book[randomLine][1],6,0);
		}else{
			if(moveRecord.size()*2>=maxBookLength()){
				// past the longest book line
			}else{
				ArrayList<Move> ratedMoves = new ArrayList<Move>();
				for(int nbLine=0; nbLine < book.length; nbLine++){
					// After d2-d4 the Queen's Gambit, Slav and King's Indian lines match, so d7-d5
					// comes up twice in three and g8-f6 once.
					if(matchesBookLine(book[nbLine], moveRecord)){
						int bookElement = moveRecord.size()*2;
						// capture the next opening move
						if(book[nbLine].length>bookElement){
							ratedMoves.add(new Move(book[nbLine][bookElement],book[nbLine][bookElement+1],6,0));
						}else{
							// we are out of opening book
							ratedMoves.add(new Move(-1,-1,6,0));
						}
					}
				}
				if(ratedMoves.size()>0){
					move = ratedMoves.get(randomInt(0, ratedMoves.size() - 1));
				}
			}
		}
		return move;
	}
}
