/*
 * Runs the settings screen, which shows and saves the piece theme, board theme, sound,
 * show-thinking and game level choices, and also offers contact, share and rate actions and loads
 * an ad banner. onCreate reads each stored value from SettingsStore, falling back to its declared
 * default, and shows it in the radio buttons, checkboxes and level summary. The layout's click
 * handlers write each new value back to the store and update the matching views at once. The board
 * preview images are first resized to one board square each, using the screen width passed in the
 * "wScreenPx" extra.
 */
package com.draretix.wjchess;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivitySettings extends ActionBarActivity {
	
	/**
	 * Every id listed here is resized to one board square by resizeBoardImages, so each must exist
	 * in activity_settings, or findViewById returns null and the resize loop throws.
	 */
	private static final int[] imageViewIds = {
		R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, 
		R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9, R.id.imageView10, 
		R.id.imageView11, R.id.imageView12, R.id.imageView13, R.id.imageView14, R.id.imageView15, 
		R.id.imageView16, R.id.imageView17, R.id.imageView18, 
		R.id.imageViewBoard0b, R.id.imageViewBoard0w, 
		R.id.imageViewBoard1b, R.id.imageViewBoard1w, 
		R.id.imageViewBoard2b, R.id.imageViewBoard2w};
		
	private SettingsStore prefs;
	private AppActions appInfo;
	private SoundPlayer soundManager;

	/**
	 * Square size is the screen width minus both horizontal margins, divided by 8 with integer
	 * truncation, e.g. 1080 px with a 16 px margin gives 1048 / 8 = 131 px. It runs inside
	 * onCreate before the first layout pass, so the changed layout params apply when the views are
	 * first measured.
	 */
	private void resizeBoardImages(int wScreen){
		int wPixelIndent = (int) this.getResources().getDimension(R.dimen.activity_horizontal_margin);
		int wAllChessboard = wScreen - 2 * wPixelIndent;
		int wSquare = wAllChessboard/8;

		for(int i=0; i<ActivitySettings.imageViewIds.length; i++){
			
			ImageView iv = (ImageView) findViewById(ActivitySettings.imageViewIds[i]);
			
			iv.getLayoutParams().height = wSquare; 
			iv.getLayoutParams().width = wSquare;
		}
	}
	
	/**
	 * Sets all three piece-theme buttons explicitly so exactly one is checked; any value outside
	 * 0–2 shows theme 0 but leaves the stored preference as it was.
	 */
	private void selectPieceTheme(int newPieceTheme){
		switch(newPieceTheme){
		case 0:
			((RadioButton) findViewById(R.id.radioButtonTheme0)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonTheme1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonTheme2)).setChecked(false);
			break;			
		case 1:
			((RadioButton) findViewById(R.id.radioButtonTheme0)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonTheme1)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonTheme2)).setChecked(false);
			break;			
		case 2:
			((RadioButton) findViewById(R.id.radioButtonTheme0)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonTheme1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonTheme2)).setChecked(true);
			break;			
		default:
			((RadioButton) findViewById(R.id.radioButtonTheme0)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonTheme1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonTheme2)).setChecked(false);
			break;			
		}		
	}
	
	/**
	 * Same scheme as selectPieceTheme for the three board-theme buttons, with unknown values again
	 * shown as theme 0.
	 */
	private void selectBoardTheme(int newChessBoardTheme){
		switch(newChessBoardTheme){
		case 0:
			((RadioButton) findViewById(R.id.radioButtonBoard0)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonBoard1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonBoard2)).setChecked(false);
			break;			
		case 1:
			((RadioButton) findViewById(R.id.radioButtonBoard0)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonBoard1)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonBoard2)).setChecked(false);
			break;			
		case 2:
			((RadioButton) findViewById(R.id.radioButtonBoard0)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonBoard1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonBoard2)).setChecked(true);
			break;			
		default:
			((RadioButton) findViewById(R.id.radioButtonBoard0)).setChecked(true);
			((RadioButton) findViewById(R.id.radioButtonBoard1)).setChecked(false);
			((RadioButton) findViewById(R.id.radioButtonBoard2)).setChecked(false);
			break;			
		}		
	}
	
	private void setPvInfoCheckbox(boolean showPV){
		((CheckBox) findViewById(R.id.checkBoxAffPVInfos)).setChecked(showPV);
	}
	
	private void setSoundCheckbox(boolean soundEnabled){
		((CheckBox) findViewById(R.id.checkBoxJouerSons)).setChecked(soundEnabled);
	}
	
	/**
	 * Stores the zero-based dialog index as GAME_LEVEL and then refreshes the summary, so the
	 * stored value is always an index into string_array_niveau.
	 */
	private void saveGameLevel(int newIndex){
		prefs.putInt("GAME_LEVEL", newIndex);
		showLevelSummary(newIndex);
	}
	
	/**
	 * Indexes string_array_niveau directly, so a stored level outside the array's range throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	private void showLevelSummary(int level){
		TextView textViewForceSummary = (TextView) findViewById(R.id.textViewForceSummary);
		Resources res = getResources();
		String[] forces = res.getStringArray(R.array.string_array_niveau);
		textViewForceSummary.setText(forces[level]);
	}
	
	private void showLevelDialog(){
		// levels come from string_array_niveau
		AlertDialog.Builder niveauJeuDialog = new AlertDialog.Builder(this);
		niveauJeuDialog.setTitle(R.string.niveau_jeu);
		// The dialog's which is the item's position in the same array, so the saved level and the
		// summary label stay aligned.
		niveauJeuDialog.setItems(R.array.string_array_niveau, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// level is selected, lets save it
				saveGameLevel(which);
			}	
		});
		niveauJeuDialog.create();
		niveauJeuDialog.show();
	}


	// Click routines are below:

	public void clickCheckBoxJouerSon(View view){
		// By the time the click handler runs, the checkbox already holds its toggled state. The
		// new value is also pushed to the sound player so the current session follows it without a
		// restart.
		boolean newSoundEnabled = ((CheckBox) view).isChecked();
		prefs.putBoolean("SOUND_ENABLED", newSoundEnabled);
		soundManager.setEnabled(newSoundEnabled);
	}

	/**
	 * Only stored here; SearchTask reads it in onPreExecute, so the change applies from the next
	 * search on.
	 */
	public void clickCheckShowThinking(View view){
		boolean newShowThinking = ((CheckBox) view).isChecked();
		prefs.putBoolean("SHOW_THINKING", newShowThinking);
	}
	
	public void click_contactez_nous(View view){
		// Builds a mailto intent to the app_mail address, with a subject of the app name plus the
		// version from AppActions, and lets the user pick the mail client through a chooser.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto", this.getString(R.string.app_mail), null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name)+" "+appInfo.getVersionName());
		this.startActivity(Intent.createChooser(emailIntent, this.getString(R.string.sendmail)));	
	}
	
	public void click_partager_app(View view){
		// Share text is the app name, share_sujet, a fixed link and the hashtags, joined with
		// spaces and handed to AppActions.shareApp.
		String sContenu = this.getString(R.string.app_name) + " : " + this.getString(R.string.share_sujet) + " http://chess-app.example/android " + this.getString(R.string.hashtags);
		this.appInfo.shareApp(this.getString(R.string.app_name), sContenu);
	}
	
	public void click_noter_app (View view){
		this.appInfo.rateApp();
	}
	
	public void click_select_niveau (View view){
		this.showLevelDialog();
	}
	
	/**
	 * Each board handler stores the same index that selectBoardTheme expects, under the key
	 * onCreate reads back.
	 */
	public void choix_theme_board_0(View view){
		prefs.putInt("PREF_CHESS_BOARD_THEME", 0);
		this.selectBoardTheme(0);		
	}
	
	public void choix_theme_board_1(View view){
		prefs.putInt("PREF_CHESS_BOARD_THEME", 1);
		this.selectBoardTheme(1);		
	}	

	public void choix_theme_board_2(View view){
		prefs.putInt("PREF_CHESS_BOARD_THEME", 2);
		this.selectBoardTheme(2);		
	}
	
	/**
	 * The piece handlers follow the same pattern under PREF_CHESS_SET_THEME.
	 */
	public void choix_theme_piece_0(View view){
		prefs.putInt("PREF_CHESS_SET_THEME", 0);
		this.selectPieceTheme(0);		
	}
	
	public void choix_theme_piece_1(View view){
		prefs.putInt("PREF_CHESS_SET_THEME", 1);
		this.selectPieceTheme(1);		
	}
	
	public void choix_theme_piece_2(View view){
		prefs.putInt("PREF_CHESS_SET_THEME", 2);
		this.selectPieceTheme(2);		
	}
	
	// End of Click routines.

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		int wScreen;
		// When the intent carries no extras, the previews keep their layout sizes.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null){
			wScreen = bundle.getInt("wScreenPx");
			resizeBoardImages(wScreen);
		}

		// set image actionbar
		try{
	    	// getSupportActionBar() returns null when the theme has no action bar; the catch lets
	    	// the screen open with the default background in that case. The bitmap is tiled only
	    	// horizontally.
	    	BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.mipmap.background));
	        background.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
	    	getSupportActionBar().setBackgroundDrawable(background);
	    } catch (NullPointerException e){ }
		
		// app info
		this.appInfo = new AppActions(this);
		// prefs must exist before the select and checkbox calls below and before any click handler
		// runs, since all of them read or write it.
		this.prefs = new SettingsStore(this);
		
		this.soundManager = SoundPlayer.getInstance(this);
		
		// theme: pieces
		this.selectPieceTheme(prefs.getInt("PREF_CHESS_SET_THEME", prefs.getDefaultInt("PREF_CHESS_SET_THEME")));
		// theme: chess board
		this.selectBoardTheme(prefs.getInt("PREF_CHESS_BOARD_THEME", prefs.getDefaultInt("PREF_CHESS_BOARD_THEME")));
		// Only the checkbox is set here; the sound player's state comes from elsewhere, for
		// example the splash startup task.
		this.setSoundCheckbox(prefs.getBoolean("SOUND_ENABLED", prefs.getDefaultBool("SOUND_ENABLED")));
		this.setPvInfoCheckbox(prefs.getBoolean("SHOW_THINKING", prefs.getDefaultBool("SHOW_THINKING")));
		
		showLevelSummary(prefs.getInt("GAME_LEVEL", prefs.getDefaultInt("GAME_LEVEL")));
		
		TextView textViewAPropos = (TextView) findViewById(R.id.textViewAProposContent);
		// The about text shows the app name followed by " v." and the version name.
		textViewAPropos.setText(this.getString(R.string.app_name) + " v." + appInfo.getVersionName());
		
		// Lookup the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		// A new ad request is built and loaded each time the screen is created.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_settings, menu);
		return true;
	}
}
