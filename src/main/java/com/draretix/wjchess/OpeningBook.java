package com.draretix.wjchess;

class OpeningBook {

	/**
	 * Read by OpeningBook2. Each line is a flat list of (from, to) square pairs, two ints per ply,
	 * played from the start position (0 = a8, 7 = h8, 56 = a1, 63 = h1).
	 */
	static final int[][] openingLines = {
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
}
