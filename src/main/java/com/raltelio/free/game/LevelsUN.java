/*
 * Shows a tabbed level picker for the puzzle game, with one tab for each block count from 4 to 10,
 * where each tab lists the LEVELS entries that have that block count. Each list cell is a
 * LevelButton that carries its level's byte triple and shows its size along with any stored score.
 * The selected tab is saved in onPause and restored in onResume. A tap goes to the shared click
 * listener, and the results come back through requestLevel, returnLevelData or showError, which
 * sets RESULT_OK with an extra and finishes.
 */
package com.raltelio.free.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LevelsUN extends FragmentActivity {
	
	// Each entry: width, height, number of blocks.
	public static byte[][] LEVELS =  { 	{3, 4, 4}, {3, 5, 4}, {3, 6, 4}, {3, 6, 5}, {3, 7, 4}, {3, 7, 5}, {3, 7, 6}, {3, 8, 4},
		{3, 8, 5}, {3, 8, 6}, {3, 8, 7}, {3, 9, 4}, {3, 9, 5}, {3, 9, 6}, {3, 9, 7}, {3, 10, 5}, {3, 10, 6}, {3, 10, 7}, {3, 10, 8},
		{3, 11, 5}, {3, 11, 6}, {3, 11, 7}, {3, 11, 8}, {3, 11, 9}, {3, 12, 6}, {3, 12, 7}, {3, 12, 8}, {3, 12, 9},
		{4, 3, 4}, {4, 4, 4}, {4, 4, 5}, {4, 5, 4}, {4, 5, 5}, {4, 5, 6}, {4, 6, 4}, {4, 6, 5}, {4, 6, 6}, {4, 6, 7},
		{4, 7, 4}, {4, 7, 5}, {4, 7, 6}, {4, 7, 7}, {4, 7, 8}, {4, 8, 5}, {4, 8, 6}, {4, 8, 7}, {4, 8, 8}, {4, 9, 6}, {4, 9, 7}, {4, 9, 8}, {4, 9, 9},
		{4, 10, 6}, {4, 10, 7}, {4, 10, 8}, {4, 10, 9}, {4, 10, 10}, {4, 11, 7}, {4, 11, 8}, {4, 11, 9}, {4, 11, 10}, {4, 12, 7}, {4, 12, 8}, {4, 12, 9}, {4, 12, 10},
		{5, 3, 4}, {5, 4, 4}, {5, 4, 5}, {5, 4, 6}, {5, 5, 4}, {5, 5, 5}, {5, 5, 6}, {5, 5, 7},
		{5, 6, 5}, {5, 6, 6}, {5, 6, 7}, {5, 6, 8}, {5, 7, 5}, {5, 7, 6}, {5, 7, 7}, {5, 7, 8},
		{5, 7, 9}, {5, 8, 6}, {5, 8, 7}, {5, 8, 8}, {5, 8, 9}, {5, 8, 10}, {5, 9, 7}, {5, 9, 8},
		{5, 9, 9}, {5, 9, 10}, {5, 10, 8}, {5, 10, 9}, {5, 10, 10}, {5, 11, 8}, {5, 11, 9},
		{5, 11, 10}, {5, 12, 9}, {5, 12, 10},
		{6, 3, 4}, {6, 3, 5}, {6, 4, 4}, {6, 4, 5},
		{6, 4, 6}, {6, 4, 7}, {6, 5, 5}, {6, 5, 6},
		{6, 5, 7}, {6, 5, 8}, {6, 6, 6}, {6, 6, 7},
		{6, 6, 8}, {6, 6, 9}, {6, 7, 6}, {6, 7, 7},
		{6, 7, 8}, {6, 7, 9}, {6, 7, 10}, {6, 8, 7},
		{6, 8, 8}, {6, 8, 9}, {6, 8, 10}, {6, 9, 8},
		{6, 9, 9}, {6, 9, 10}, {6, 10, 9}, {6, 10, 10},
		{7, 3, 4}, {7, 3, 5}, {7, 3, 6}, {7, 4, 4}, {7, 4, 5}, {7, 4, 6}, {7, 4, 7}, {7, 4, 8},
		{7, 5, 5}, {7, 5, 6}, {7, 5, 7}, {7, 5, 8}, {7, 5, 9}, {7, 6, 6}, {7, 6, 7}, {7, 6, 8},
		{7, 6, 9}, {7, 6, 10}, {7, 7, 7}, {7, 7, 8}, {7, 7, 9}, {7, 7, 10},
		{7, 8, 8}, {7, 8, 9}, {7, 8, 10},
		{8, 3, 4}, {8, 3, 5}, {8, 3, 6}, {8, 3, 7}, {8, 4, 5}, {8, 4, 6}, {8, 4, 7}, {8, 4, 8},
		{8, 5, 6}, {8, 5, 7}, {8, 5, 8}, {8, 5, 9}, {8, 5, 10}, {8, 6, 7}, {8, 6, 8}, {8, 6, 9},
		{8, 6, 10}, {8, 7, 8}, {8, 7, 9}, {8, 7, 10},
		{9, 3, 4}, {9, 3, 5}, {9, 3, 6}, {9, 3, 7}, {9, 4, 6}, {9, 4, 7}, {9, 4, 8}, {9, 4, 9},
		{9, 5, 7}, {9, 5, 8}, {9, 5, 9}, {9, 5, 10}, {9, 6, 8}, {9, 6, 9}, {9, 6, 10},
		{10, 3, 5}, {10, 3, 6}, {10, 3, 7}, {10, 3, 8}, {10, 4, 6}, {10, 4, 7}, {10, 4, 8}, {10, 4, 9},
		{10, 4, 10}, {10, 5, 8}, {10, 5, 9}, {10, 5, 10}, {10, 6, 9}, {10, 6, 10}
	};
	
	/**
	 * Offset added to every adapter position before indexing the filtered level list, so with the
	 * default 0 a position maps directly to a list index.
	 */
	private int firstIndex;
	private int selectedIndex;
	private Paint paint = new Paint();
	private int strokeWidth = 100;
	private Rect textBounds = new Rect();
	private Rect bounds = new Rect();
	private FragmentTabHost tabHost;
	/**
	 * Cell size units for the grid buttons: each button is 10 units wide and 8 high, so 80 by 64
	 * pixels with these values.
	 */
	public static int CELL_WIDTH = 8;
	public static int CELL_HEIGHT = 8;
	private int columnCount;
	private boolean isLightTheme;
	
	/**
	 * A Button that also holds the level entry it stands for, so the click listener can read
	 * width, height and block count from the tapped view.
	 */
	class LevelButton extends Button {
		public byte[] levelData;

		public LevelButton(Context context) {
			super(context);
		}
	}
	
	/**
	 * One listener instance is shared by every level button in every tab; it tells buttons apart
	 * only by their levelData.
	 */
	private View.OnClickListener levelClickListener = new LevelButtonClickListener( this );
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call has to come
		// before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );
		Log.d( "trace_onCreate", "trace_onCreate" );
		setContentView( R.layout.levels_un );
		tabHost = (FragmentTabHost) findViewById( android.R.id.tabhost );
		tabHost.setup();
		LevelTabFactory tabFactory = new LevelTabFactory( this );
		// Adds seven tabs, tagged and labelled "4" to "10", which are the block counts found in
		// the third column of LEVELS; the shared factory builds each tab's content.
		for( int blocks=4; blocks<=10; blocks++ )
			tabHost.addTab( tabHost.newTabSpec( "" + blocks ).setIndicator( "" + blocks ).setContent( tabFactory ) );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d( "trace_onResume", "trace_onResume" );
		// Reads the theme preference on every resume, so a theme changed elsewhere applies when
		// the user returns.
		isLightTheme = Pref.getTheme( this ).equals( "light" );
		// Restores the last tab from this activity's private preferences, and defaults to index 0,
		// the 4-block tab.
		if( tabHost!=null )
			tabHost.setCurrentTab( getPreferences( MODE_PRIVATE ).getInt( "currentTab", 0 ) );
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d( "trace_one", "trace_one" );
		// Saves the tab index synchronously with commit, so the value is written before onResume
		// of a later launch reads it.
		if( tabHost!=null )
			getPreferences( MODE_PRIVATE ).edit().putInt( "currentTab", tabHost.getCurrentTab() ).commit();
	}

	/**
	 * List adapter over the subset of LEVELS that shares one block count, in table order.
	 */
	public class LevelAdapter extends BaseAdapter {
		private ArrayList levels = new ArrayList();
		
		/**
		 * Keeps the entries whose third byte equals numBlocks; for example, 4 keeps {3, 4, 4}, {3,
		 * 5, 4}, {3, 6, 4} and so on. A count with no entries gives an empty list.
		 */
		public LevelAdapter( int numBlocks ) {
			for( byte[] level : LEVELS )
				if( level[2]==numBlocks )
					levels.add( level );
		}

		@Override
		public int getCount() {
			return levels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelButton button;
			// Reuses a recycled button when the list offers one; text, level data and listener are
			// all set again below, so no value from its old position survives.
			if( convertView==null ) {
				button = new LevelButton( LevelsUN.this );
				button.setLayoutParams( new AbsListView.LayoutParams( CELL_WIDTH*10, CELL_HEIGHT*8 ) );
			} else
				button = (LevelButton)convertView;
			// The score key joins all three bytes, for example "3x4x4" for {3, 4, 4}, so two
			// levels of the same size with different block counts keep separate scores.
			String levelCode = "" + ((byte[])levels.get( firstIndex+position ))[0] + "x" + ((byte[])levels.get( firstIndex+position ))[1] + "x" + ((byte[])levels.get( firstIndex+position ))[2];
			int score = ScoreStore.getInstance().getScore( levelCode );
			String s = "" + ((byte[])levels.get( firstIndex+position ))[0] + "x" + ((byte[])levels.get( firstIndex+position ))[1];
			// A negative score is treated as none: the label reads "3x4", and otherwise it becomes
			// "3x4" with the score on a second line.
			button.setText( score>=0 ? s + "\n" + score : s );
			button.levelData = (byte[])levels.get( firstIndex+position );
			button.setOnClickListener( levelClickListener );
			return button;
		}
	}
	
	/**
	 * Hands the chosen level back to the launching activity as an int array extra named
	 * "levelData", then closes this screen.
	 */
	void returnLevelData(int[] gs) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("levelData",gs);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	/**
	 * Builds the request map for one level: width, height and block count are autoboxed from the
	 * button's bytes, and one solution is asked for.
	 */
	void requestLevel(LevelButton levelButton) {
		Map<Object, Object> args = new HashMap<Object, Object>();
		args.put( "action", "getLevelNew" );
		args.put( "width", levelButton.levelData[0] );
		args.put( "height", levelButton.levelData[1] );
		args.put( "numberOfBlocks", levelButton.levelData[2] );
		args.put( "numberOfSolutions", 1 );
		new LevelRequestTask( this, this ).execute( args );
	}
	
	private void returnGameState( GameState gs ) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("gs",gs);
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	void showError(String error) {
		// Any exception while building or showing the dialog is discarded, so a failure leaves no
		// dialog rather than a crash.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(error).setPositiveButton(getString(R.string.close), null);
			AlertDialog alert = builder.create();
			alert.show();
		} catch(Exception e) {}
	}

}
