/*
 * Builds random keys for every color, piece type and square, one side-to-move key and one en
 * passant key per square. hash() XORs together the keys of each occupied square, adds the side key
 * when side is -1, and adds the key of any en passant square. Keys are drawn fresh in each
 * instance, so hashes from different instances cannot be compared.
 */
package com.draretix.wjchess;

import java.util.Random;

class ZobristHash {
	
	private final int[][][] zobristPieces;
	private final int[] zobristEnPassant;
	private final int zobristSide;
	
	public ZobristHash(){
		this.zobristPieces = new int[2][6][64];
		this.zobristEnPassant = new int[64];
		for(int c=0; c<2; c++){
			for(int p=0; p<6; p++){
				for(int s=0; s<64; s++){
					this.zobristPieces[c][p][s] = randomBits();
				}
			}
		}
		this.zobristSide = randomBits();
		for(int s=0; s<64; s++){
			this.zobristEnPassant[s] = randomBits();
		}
	}

	/**
	 * XORs 32 shifted nextInt values from a new Random, so each call seeds a new generator.
	 */
	private int randomBits(){
		Random rnd = new Random();
		int x = 0;
		for(int i=0; i<32; i++){
			x ^= rnd.nextInt() << i;
		}
		return x;
	}
	public final int hash(Piece[] pieces, int side, int enPassantSquare){
		int colorIndex = 0;
		int hash = 0;
		for(int sq=0; sq<64; sq++){
			// Color 0 is skipped as empty; -1 maps to index 1 and any other nonzero color to index
			// 0. pieces needs 64 non-null entries, and occupied squares need a type from 0 to 5.
			if(pieces[sq].getColor()!=0){
				if(pieces[sq].getColor()==-1){colorIndex = 1;}else{colorIndex = 0;}
				hash ^= this.zobristPieces[colorIndex][pieces[sq].getType()][sq];
			}
		}
		if(side==-1){hash ^= this.zobristSide;}
		// -1 means no en passant square; any other value must be a square from 0 to 63.
		if(enPassantSquare!=-1){hash ^= this.zobristEnPassant[enPassantSquare];}
		
		return hash;
	}
}
