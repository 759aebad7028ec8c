/*
 * Runs the account screen: six frames (not logged in, login, create account, logged in, reset
 * password, change password), of which each show method makes exactly one visible. onCreate hides
 * them all and then autoLogin either shows the not-logged frame or starts a login with the
 * credentials saved in the "prefs" preferences. Each action method checks its fields and then
 * passes a map with an "action" key to a background task. The static half packs the nine
 * LevelProgress slots into a three-row table for upload (collectScores), writes a downloaded table
 * back (restoreScores), and limits background uploads to one per five minutes using a timestamp
 * kept in a separate "pref" file.
 */
package com.raltelio.free.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sdk.manager.controller.SdkInitializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public class MtoyProfile extends Activity {

	/**
	 * The six alternative panels; the show methods below are the only places that switch their
	 * visibility.
	 */
	private FrameLayout loginFrame;
	private FrameLayout createAccountFrame;
	private FrameLayout notLoggedFrame;
	private FrameLayout loggedFrame;
	private FrameLayout resetPasswordFrame;
	private FrameLayout changePasswordFrame;
	private TextView userNameView;
	private EditText emailField;
	private EditText passwordField;
	Button loginSelectButton;
	Button createAccountSelectButton;
	Button resetPasswordSelectButton;
	Button loginButton;
	Button createAccountButton;
	Button logoutButton;
	Button resetPasswordButton;
	Button changePasswordSelectButton;
	Button changePasswordButton;
	private EditText createEmailField;
	private EditText createPasswordField;
	private EditText resetEmailField;
	private EditText currentPasswordField;
	private EditText newPasswordField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtoy_profile);
		SdkInitializer.reloadBannerAds(MtoyProfile.this);

		loginFrame = (FrameLayout) findViewById( R.id.login_frame );
		createAccountFrame = (FrameLayout) findViewById( R.id.create_account_frame );
		notLoggedFrame = (FrameLayout) findViewById( R.id.not_logged_frame );
		loggedFrame = (FrameLayout) findViewById( R.id.logged_frame );
		resetPasswordFrame = (FrameLayout) findViewById( R.id.reset_password_frame );
		changePasswordFrame = (FrameLayout) findViewById( R.id.change_password_frame );
		userNameView = (TextView) findViewById( R.id.user_name_logged );

		emailField = (EditText) findViewById( R.id.text_email );
		passwordField = (EditText) findViewById( R.id.text_password );
		
		// Starts with every panel hidden so nothing shows until autoLogin or a fetch result picks
		// one.
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility(View.GONE );
		notLoggedFrame.setVisibility(View.GONE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.GONE );

		loginSelectButton = (Button) findViewById(R.id.button_login_select);
		loginButton = (Button) findViewById(R.id.button_login);
		createAccountSelectButton = (Button) findViewById(R.id.button_create_account_select);
		logoutButton = (Button) findViewById(R.id.button_logout);
		resetPasswordSelectButton = (Button) findViewById(R.id.button_reset_password_select);
		resetPasswordButton = (Button) findViewById(R.id.button_reset_password);
		changePasswordSelectButton = (Button) findViewById(R.id.button_change_password_select);
		changePasswordButton = (Button) findViewById(R.id.button_change_password);
		createAccountButton = (Button) findViewById(R.id.button_create_accaount);

		createEmailField = (EditText) findViewById( R.id.text_email_create );
		createPasswordField = (EditText) findViewById( R.id.text_password_create );

		resetEmailField = (EditText) findViewById( R.id.text_email_reset_password );
		
		currentPasswordField = (EditText) findViewById( R.id.text_current_password );
		newPasswordField = (EditText) findViewById( R.id.text_new_password );

		// One listener serves all nine buttons and calls back into this activity's package-visible
		// action and view methods.
		ProfileClickListener profileClickListener = new ProfileClickListener( this );
		loginSelectButton.setOnClickListener( profileClickListener );
		loginButton.setOnClickListener( profileClickListener );
		createAccountSelectButton.setOnClickListener( profileClickListener );
		createAccountButton.setOnClickListener( profileClickListener );
		logoutButton.setOnClickListener( profileClickListener );
		resetPasswordSelectButton.setOnClickListener( profileClickListener );
		resetPasswordButton.setOnClickListener( profileClickListener );
		changePasswordSelectButton.setOnClickListener( profileClickListener );
		changePasswordButton.setOnClickListener( profileClickListener );

		// Must run after every view lookup above, because it may call showNotLoggedView, which
		// touches all six frames.
		autoLogin();
	}
	
	/**
	 * Both stored values must be non-empty to try a login; an empty one, including the "" left by
	 * logout, goes straight to the not-logged panel.
	 */
	private void autoLogin() {
		String userName = getStoredUserName( this );
		String password = getStoredPassword( this );
		if( userName.length()==0 || password.length()==0 )
			showNotLoggedView();
		else {
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put( "action", "login" );
			args.put( "email", userName );
			args.put( "password", password );
			// Local progress is sent along with the login under the "app" and "score" keys, in the
			// layout built by collectScores.
			Object[][] scores = collectScores( this );
			if( scores!=null ) {
				args.put( "app", "block_puzzle_revolution" );
				args.put( "score", scores );
			}
			new ProfileFetchTask( this, this ).execute( args );
		}
	}

	/**
	 * Sends the stored user name with the typed current and new passwords; the task also receives
	 * the new password itself.
	 */
	final void changePassword() {
		String currentPassword = currentPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		String userName = getStoredUserName( this );
		// If either field is empty the activity just closes, and no request is made.
		if( currentPassword.length()==0 || newPassword.length()==0 )
			finish();
		else {
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put( "action", "changePassword" );
			args.put( "email", userName );
			args.put( "currentPassword", currentPassword );
			args.put( "newPassword", newPassword );
			new PasswordChangeTask( this, this, newPassword ).execute( args );
		}
	}

	/**
	 * Uses the e-mail typed in the reset panel, not the stored user name, so a reset works while
	 * logged out; an empty field closes the activity.
	 */
	final void resetPassword() {
		String userName = resetEmailField.getText().toString();
		if( userName.length()==0 )
			finish();
		else {
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put( "action", "resetPassword" );
			args.put( "email", userName );
			new PasswordResetTask( this, this ).execute( args );
		}
	}

	void showError(String error) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(error).setPositiveButton(getString(R.string.close), null);
			AlertDialog alert = builder.create();
			alert.show();
		} catch(Exception e) {}
	}

	/**
	 * Credentials live in the "prefs" file under "userName" and "password", and a missing key
	 * reads as "".
	 */
	private static String getStoredPassword(Context context) {
		return context.getSharedPreferences( "prefs", MODE_PRIVATE ).getString( "password", "" );
	}

	/**
	 * Static and package-visible so it can be called with any Context and without an instance of
	 * this activity; commit writes synchronously.
	 */
	static void setStoredPassword( Context context, String password ) {
		context.getSharedPreferences( "prefs", MODE_PRIVATE ).edit().putString( "password", password ).commit();
	}

	private static String getStoredUserName(Context context) {
		return context.getSharedPreferences( "prefs", MODE_PRIVATE ).getString( "userName", "" );
	}

	static void setStoredUserName(Context context, String userName) {
		context.getSharedPreferences( "prefs", MODE_PRIVATE ).edit().putString( "userName", userName ).commit();
	}

	/**
	 * Clears both credentials to "", which autoLogin and autoSyncScores both treat as logged out.
	 */
	final void logout() {
		setStoredUserName( this, "" );
		setStoredPassword( this, "" );
		showNotLoggedView();
	}
	
	/**
	 * Same request shape as autoLogin, but it uses the typed fields, and the task is given the
	 * e-mail and password as well as the map.
	 */
	final void login() {
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		if( email.length()==0 || password.length()==0 )
			showNotLoggedView();
		else {
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put( "action", "login" );
			args.put( "email", email );
			args.put( "password", password );
			Object[][] scores = collectScores( this );
			if( scores!=null ) {
				args.put( "app", "block_puzzle_revolution" );
				args.put( "score", scores );
			}
			new LoginTask( this, this, email, password ).execute( args );
		}
	}

	/**
	 * Uses the create-account fields and sends the same optional score payload as a login, with
	 * the action "createAccount".
	 */
	final void createAccount() {
		String email = createEmailField.getText().toString();
		String password = createPasswordField.getText().toString();
		if( email.length()==0 || password.length()==0 )
			showNotLoggedView();
		else {
			Map<Object, Object> args = new HashMap<Object, Object>();
			args.put( "action", "createAccount" );
			args.put( "email", email );
			args.put( "password", password );
			Object[][] scores = collectScores( this );
			if( scores!=null ) {
				args.put( "app", "block_puzzle_revolution" );
				args.put( "score", scores );
			}
			new SignUpTask( this, this, email, password ).execute( args );
		}
	}

	/**
	 * Each show method sets all six frames explicitly, so calling them in any order leaves exactly
	 * one visible.
	 */
	final void showNotLoggedView() {
		notLoggedFrame.setVisibility( View.VISIBLE );
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility( View.GONE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.GONE );
	}

	final void showLoggedView() {
		notLoggedFrame.setVisibility( View.GONE );
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility( View.GONE );
		loggedFrame.setVisibility( View.VISIBLE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.GONE );
		// The label is read from stored preferences, not from the typed field, so it shows
		// whatever name was last saved.
		userNameView.setText( getStoredUserName( this ) );
	}

	final void showChangePasswordView() {
		notLoggedFrame.setVisibility( View.GONE );
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility( View.GONE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.VISIBLE );
	}

	final void showResetPasswordView() {
		notLoggedFrame.setVisibility( View.GONE );
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility( View.GONE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.VISIBLE );
		changePasswordFrame.setVisibility( View.GONE );
	}

	final void showLoginView() {
		notLoggedFrame.setVisibility( View.GONE );
		loginFrame.setVisibility( View.VISIBLE );
		createAccountFrame.setVisibility( View.GONE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.GONE );
	}

	final void showCreateAccountView() {
		notLoggedFrame.setVisibility( View.GONE );
		loginFrame.setVisibility( View.GONE );
		createAccountFrame.setVisibility( View.VISIBLE );
		loggedFrame.setVisibility( View.GONE );
		resetPasswordFrame.setVisibility( View.GONE );
		changePasswordFrame.setVisibility( View.GONE );
	}

	
	/**
	 * Minimum gap between automatic uploads: 5 × 60 × 1000 = 300000 ms, which is five minutes.
	 */
	private final static long SYNC_PERIOD = 5*60*1000;
	
	/**
	 * Records the current wall-clock time under "ltss" in the "pref" file, which is a different
	 * file from the credentials' "prefs".
	 */
	public static void markSyncTime( Context context ) {
		context.getSharedPreferences( "pref", MODE_PRIVATE ).edit().putLong( "ltss", System.currentTimeMillis() ).commit();
	}
	
	/**
	 * A missing timestamp reads as 0, so the first check is always due; after markSyncTime at time
	 * T it returns true again from T + 300000 ms.
	 */
	public static boolean isSyncDue( Context context ) {
		return System.currentTimeMillis()-context.getSharedPreferences( "pref", MODE_PRIVATE ).getLong( "ltss", 0 )>=SYNC_PERIOD;
	}
	
	/**
	 * Uploads progress only when both credentials are non-empty and five minutes have passed since
	 * the last markSyncTime; the upload reuses the "login" action with the score table.
	 */
	public static void autoSyncScores( Context context ) {
		String userName = getStoredUserName( context );
		String password = getStoredPassword( context );
		if( userName.length()!=0 && password.length()!=0 && isSyncDue( context ) ) {
			Object[][] scores = collectScores( context );
			if( scores!=null ) {
				Map<Object, Object> args = new HashMap<Object, Object>();
				args.put( "action", "login" );
				args.put( "email", userName );
				args.put( "password", password );
				args.put( "app", "block_puzzle_revolution" );
				args.put( "score", scores );
				new ScoreSubmitTask( context ).execute( args );
			}
		}
	}
	
	/**
	 * Java-serializes one object into a byte array; any exception is swallowed and gives null.
	 */
	public static byte[] serialize( Serializable object ) {
		byte[] res = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			res = byteArrayOutputStream.toByteArray();
			objectOutputStream.close();
			byteArrayOutputStream.close();
		} catch( Exception e ) {}
		return res;
	}

	/**
	 * Reads back one object of any serializable class; malformed input or any other exception
	 * gives null.
	 */
	public static Serializable deserialize( byte[] bytes ) {
		Serializable res = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			res = (Serializable)objectInputStream.readObject();
			objectInputStream.close();
			byteArrayInputStream.close();
		} catch( Exception e ) {}
		return res;
	}

	/**
	 * Reads a BitSet from bytes received in login data, letting only two class names resolve
	 * during deserialization.
	 */
	private static BitSet deserializeBitSet( byte[] bytes ) {
		BitSet res = null;
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream( new ByteArrayInputStream( bytes ) ) {
				@Override
				protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Only BitSet and "[J", the JVM name for long[], which BitSet's serialized
					// form stores its bits in, may be resolved; any other class throws
					// InvalidClassException, and the catch below turns that into null.
					if( !name.equals( BitSet.class.getName() ) && !name.equals( "[J" ) )
						throw new InvalidClassException( name );
					return super.resolveClass( desc );
				}
			};
			Object o = objectInputStream.readObject();
			objectInputStream.close();
			// Any other top-level object also gives null instead of a ClassCastException.
			if( o instanceof BitSet )
				res = (BitSet)o;
		} catch( Exception e ) {}
		return res;
	}

	/**
	 * Builds a three-row, ten-column table in which row 0 holds slot names, row 1 holds scores as
	 * Long and row 2 holds each slot's serialized solved set.
	 */
	public static Object[][] collectScores(Context context) {
		// Column order is lp1 to lp6 at indexes 0 to 5, the "sum" total at 6, then lp7 to lp9 at 7
		// to 9; restoreScores reads the same indexes.
		Object[][] res = new Object[][] { new String[10], new Long[10], new byte[10][] };
		LevelProgress lp1 = LevelProgress.load( context, 0 );
		LevelProgress lp2 = LevelProgress.load( context, 1 );
		LevelProgress lp3 = LevelProgress.load( context, 2 );
		LevelProgress lp4 = LevelProgress.load( context, 3 );
		LevelProgress lp5 = LevelProgress.load( context, 4 );
		LevelProgress lp6 = LevelProgress.load( context, 5 );
		LevelProgress lp7 = LevelProgress.load( context, 6 );
		LevelProgress lp8 = LevelProgress.load( context, 7 );
		LevelProgress lp9 = LevelProgress.load( context, 8 );
		res[0][0] = "lp1"; res[1][0] = new Long( lp1.score ); res[2][0] = serialize( lp1.solved );
		res[0][1] = "lp2"; res[1][1] = new Long( lp2.score ); res[2][1] = serialize( lp2.solved );
		res[0][2] = "lp3"; res[1][2] = new Long( lp3.score ); res[2][2] = serialize( lp3.solved );
		res[0][3] = "lp4"; res[1][3] = new Long( lp4.score ); res[2][3] = serialize( lp4.solved );
		res[0][4] = "lp5"; res[1][4] = new Long( lp5.score ); res[2][4] = serialize( lp5.solved );
		res[0][5] = "lp6"; res[1][5] = new Long( lp6.score ); res[2][5] = serialize( lp6.solved );
		// Column 6 carries only the total of all nine scores and has no bit data; for example,
		// nine slots scoring 10 each give a sum of 90.
		res[0][6] = "sum"; res[1][6] = new Long( lp1.score+lp2.score+lp3.score+lp4.score+lp5.score+lp6.score+lp7.score+lp8.score+lp9.score ); res[2][6] = null;
		res[0][7] = "lp7"; res[1][7] = new Long( lp7.score ); res[2][7] = serialize( lp7.solved );
		res[0][8] = "lp8"; res[1][8] = new Long( lp8.score ); res[2][8] = serialize( lp8.solved );
		res[0][9] = "lp9"; res[1][9] = new Long( lp9.score ); res[2][9] = serialize( lp9.solved );
		return res;
	}
	
	/**
	 * Writes server-supplied progress back into the local slots; loginInfo must have at least
	 * three rows of ten, with a Long in row 1 and a byte array or null in row 2 for every present
	 * slot.
	 */
	public static void restoreScores( Context context, Object[][] loginInfo ) {
		// Stamped first, so the next autoSyncScores waits a full period after a restore.
		markSyncTime( context );
		LevelProgress lp1 = LevelProgress.load( context, 0 );
		LevelProgress lp2 = LevelProgress.load( context, 1 );
		LevelProgress lp3 = LevelProgress.load( context, 2 );
		LevelProgress lp4 = LevelProgress.load( context, 3 );
		LevelProgress lp5 = LevelProgress.load( context, 4 );
		LevelProgress lp6 = LevelProgress.load( context, 5 );
		LevelProgress lp7 = LevelProgress.load( context, 6 );
		LevelProgress lp8 = LevelProgress.load( context, 7 );
		LevelProgress lp9 = LevelProgress.load( context, 8 );
		// A slot is restored only when its name in row 0 is non-null; a missing slot keeps its
		// local data and is not saved again.
		if( loginInfo[0][0]!=null ) {
			lp1.score = ((Long)loginInfo[1][0]).intValue();
			// The solved set is replaced outright, and it becomes null if the bytes are missing,
			// malformed or not a BitSet.
			lp1.solved = deserializeBitSet( (byte[])loginInfo[2][0] );
			LevelProgress.save( context, lp1 );
		}
		if( loginInfo[0][1]!=null ) {
			lp2.score = ((Long)loginInfo[1][1]).intValue();
			lp2.solved = deserializeBitSet( (byte[])loginInfo[2][1] );
			LevelProgress.save( context, lp2 );
		}
		if( loginInfo[0][2]!=null ) {
			lp3.score = ((Long)loginInfo[1][2]).intValue();
			lp3.solved = deserializeBitSet( (byte[])loginInfo[2][2] );
			LevelProgress.save( context, lp3 );
		}
		if( loginInfo[0][3]!=null ) {
			lp4.score = ((Long)loginInfo[1][3]).intValue();
			lp4.solved = deserializeBitSet( (byte[])loginInfo[2][3] );
			LevelProgress.save( context, lp4 );
		}
		if( loginInfo[0][4]!=null ) {
			lp5.score = ((Long)loginInfo[1][4]).intValue();
			lp5.solved = deserializeBitSet( (byte[])loginInfo[2][4] );
			LevelProgress.save( context, lp5 );
		}
		if( loginInfo[0][5]!=null ) {
			lp6.score = ((Long)loginInfo[1][5]).intValue();
			lp6.solved = deserializeBitSet( (byte[])loginInfo[2][5] );
			LevelProgress.save( context, lp6 );
		}
		// Index 6 is skipped because that column holds the sum, not a slot.
		if( loginInfo[0][7]!=null ) {
			lp7.score = ((Long)loginInfo[1][7]).intValue();
			lp7.solved = deserializeBitSet( (byte[])loginInfo[2][7] );
			LevelProgress.save( context, lp7 );
		}
		if( loginInfo[0][8]!=null ) {
			lp8.score = ((Long)loginInfo[1][8]).intValue();
			lp8.solved = deserializeBitSet( (byte[])loginInfo[2][8] );
			LevelProgress.save( context, lp8 );
		}
		if( loginInfo[0][9]!=null ) {
			lp9.score = ((Long)loginInfo[1][9]).intValue();
			lp9.solved = deserializeBitSet( (byte[])loginInfo[2][9] );
			LevelProgress.save( context, lp9 );
		}
	}
}
