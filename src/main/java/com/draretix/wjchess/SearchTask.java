/*
 * Runs the engine's iterative-deepening search on a background thread for the Board passed to
 * execute. After each completed depth it publishes a line with the score, elapsed time, node count
 * and principal variation, which is shown only when show-thinking is on. When the search ends it
 * plays the best move on the board and asks ActivityMain to redraw and show it, unless the move
 * was declined. requestMove lets the UI cut the search short by moving the deadline to the
 * present.
 */
package com.draretix.wjchess;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

class SearchTask extends AsyncTask {
	
	private Board engine;
	private final Context context;
	private final TextView thinkingView;
	private Move bestMove;
	private boolean moveRequested;
	private boolean showThinking;
	
	public SearchTask(Context context) {
	    this.context = context;
	    thinkingView = (TextView) ((ActivityMain)this.context).findViewById(R.id.textViewPV);
	}

	@Override
	protected void onPreExecute() {
		// vide les logs dans l'écran "pensant"
		thinkingView.setText("");
		
		SettingsStore prefs = new SettingsStore(context);
		showThinking = prefs.getBoolean("SHOW_THINKING", prefs.getDefaultBool("SHOW_THINKING"));
		
		// Defaults to playing the result; requestMove(false) can later turn that off.
		moveRequested = true;
	}
	
	protected String search(Board... mainBoard) {
			
		StringBuilder logs = new StringBuilder ("");
		// from == -1 is the sentinel that onSearchFinished checks before playing a move.
		Move defaultMove=new Move(-1, -1, 6, 0);
		Move lastGoodMove=defaultMove;
		
		this.engine=mainBoard[0];
		
		// Resets the engine's abort flag, table, history, ply and node count so that no state
		// carries over from the previous search.
		this.engine.setAborted(false);
		this.engine.clearTable();
		this.engine.clearHistory();
		this.engine.setPly(0);
		this.engine.setNodeCount(0);
		this.engine.setSearching(true);
		
		long start=System.currentTimeMillis();
		// The time limit is in seconds, e.g. a limit of 5 puts the deadline 5000 ms after start.
		this.engine.setDeadline(start+1000*this.engine.getTimeLimit());
		int alpha=-32000;
		int beta=32000;
		
		// iterative deepening
		for (int d=1; d<1+this.engine.getMaxDepth(); d++){
		
			// Each depth searches again with the full window; a depth that gets aborted is
			// discarded by the break below.
			int score=this.engine.searchRoot(d,alpha,beta);
			
			// out of time, use last depth results (lastGoodMove)
			if (this.engine.isAborted()){break;}
			
			logs.append("D");
			logs.append(d);
			logs.append(" ");
			// Scores beyond ±31900 are shown as mate distances, e.g. 31995 prints "MAT5" and
			// -31993 prints "MAT7".
			if(score>31900){
				logs.append("MAT");
				logs.append(32000-score);
				logs.append(" ");
			}else if(score<-31900){
				logs.append("MAT");
				logs.append(score+32000);
				logs.append(" ");
			}else{
				// Other scores are centipawns printed as signed pawns, e.g. 37 gives "+0.37".
				logs.append(String.format("%+.2f", (float) score/100));
				logs.append(" ");
			}

			logs.append(" ");
			logs.append(String.format("%.2f", (float)(System.currentTimeMillis()-start)/1000));
			logs.append("s ");
			logs.append(this.engine.getNodeCount());
			logs.append(" nodes");
			logs.append("\n");
			
			
			// Walks the diagonal of the principal-variation table until the first null entry,
			// printing each move as its from square, to square and promotion letter.
			for(int i=0; this.engine.getPrincipalVariation()[i][i]!=null; i++){
				logs.append(Board.squareNames[this.engine.getPrincipalVariation()[i][i].getFrom()]);
				logs.append(Board.squareNames[this.engine.getPrincipalVariation()[i][i].getTo()]);
				logs.append(Piece.typeLetter(this.engine.getPrincipalVariation()[i][i].getPromotion()));
				logs.append(" ");
			}
			
			// Reaches showProgress on the UI thread through onProgressUpdate; the buffer is
			// cleared afterwards, so each update holds only the latest depth.
			publishProgress(new String[]{logs.toString()});
			logs.setLength(0);
			
			// remember last move
			lastGoodMove=this.engine.getPrincipalVariation()[0][0];
			
			// don't waste time if already found forced win/loss
			if(score>31900 || score<-31900){break;}
		}
		
		// no valid move left to send if we run out of time at first depth
		if(this.engine.isAborted()){
			// lastGoodMove is the first move of the last completed depth, or the sentinel if depth
			// 1 never finished.
			this.bestMove=lastGoodMove;
		}else{
			this.bestMove=this.engine.getPrincipalVariation()[0][0];
		}
		return "";
	}
	
	protected void onSearchFinished(String results){
		// Runs on the UI thread once search has returned.
		this.engine.setSearching(false);
		
		if(this.moveRequested){
			// don't make move if aborted early (first depth)
			if(this.bestMove.getFrom()!=-1){
				this.engine.makeMove(this.bestMove);
				((ActivityMain)this.context).updateBoard();
				((ActivityMain)this.context).showMove(this.bestMove);
			}
		}
	}
		
	/**
	 * engine is assigned only when search starts, so calling this earlier throws a
	 * NullPointerException. With false, the move the search finds is not played.
	 */
	void requestMove(boolean theMoveRequested){
		this.moveRequested = theMoveRequested;
		this.engine.setDeadline(System.currentTimeMillis()); // abort search, so we get a move now
	}

	/**
	 * showThinking is read once in onPreExecute, so changing the setting mid-search has no effect
	 * on this task.
	 */
	protected void showProgress(String... recu){
		if(this.showThinking){
			thinkingView.setText(recu[0]);}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params must be a Board[] whose first element is the board to search.
		return this.search((Board[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.onSearchFinished((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		this.showProgress((String[])values);
	}
}
