/*
 * Main menu screen of the game: it builds stacked text-button menus in a MenuLayout, sends each
 * click to a game, login form, banking page or info screen, and receives the networker's replies
 * through the QualeZaMenuListener callbacks. A click that needs a login records the pending action
 * in mState, then either acts at once or starts FormActivity with a login form. That outcome comes
 * back through onActivityResult, keyed by request code, or through loginFBResponse, which reads
 * mState to finish the action. Network requests show a button-less popup that the matching
 * response callback dismisses before posting menus or messages on the UI thread. onCreate starts
 * the networker, and onDestroy stops it, waits for it and kills the process.
 */
package com.qualeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualeza.and_serverconn.QualeZaMenuListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import com.qualeza.common.MenuLayout.MenuButton;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The activity is both the default click listener for menu buttons and the networker's menu
 * listener. onCreate and onResume register it and onPause clears it, so network callbacks only
 * reach a resumed activity.
 */
public class MenuActivity extends Activity
			implements QualeZaMenuListener,  OnClickListener {
	/**
	 * Written by onCreate, onConfigurationChanged and onResume, and read by the static
	 * changeOrientationayout. It is static so that method can see it without an instance.
	 */
	public static boolean mIsLandscape;
	/**
	 * Static so changeOrientationayout can reach the view tree. It stays null until
	 * onResourcesLoaded builds it, which is why the static layout code checks for null first.
	 */
	private static MenuLayout mMainMenu;
	public static ImageView   imageLoad;
	public static RelativeLayout panelUrl;
	public static PopupWindow pwPanelUrl;
	public static boolean bShowUrlDialog = false;
	
	/**
	 * Display strings of the pending withdrawals, in the same order as the list buttons, so button
	 * id minus one indexes them. A successful banking operation sets this back to null.
	 */
	private String [] mTransactions;
	/**
	 * Shared by two dynamic lists: game links for "Other games" or withdrawal ids for "Pending
	 * withdrawals". Whichever response arrived last fills it, and the button ids of the list on
	 * screen index into it.
	 */
	private String [] mActions;
	/**
	 * Deposit amounts as integer strings in hundredths, copied from
	 * QualeZaApplication.sBillingAmounts when the phone-bill menu is built. For example "1050"
	 * shows as 10.50.
	 */
	private String [] mBillingAmounts;
	/**
	 * Refreshed from QualeZaNetWorker.mLastBankingFlags each time a banking, deposit or withdraw
	 * menu is built. Single bits decide which buttons appear.
	 */
	private int   mBankingFlags;
	/**
	 * Pending action awaiting a login, a confirmation or a network reply: one of the STATE_BEFORE_
	 * values, or -1 for none. The confirm listeners, the back key and several network callbacks
	 * branch on it.
	 */
	private int   mState;
	/**
	 * Set only at the end of the menu setup in onResourcesLoaded. It keeps the back key and
	 * orientation relayout from touching a menu that does not exist yet.
	 */
	private boolean mResourcesLoaded;
	private boolean mConfirmAddressState = false;    //Address update following MaxMind
	private boolean mConfirmGetFullVersion = false;        //Demo version - get full version
	/**
	 * Index into mTransactions and mActions chosen by the reverse-withdrawal listener, or -1 when
	 * none is pending.
	 */
	private int  mLastAction = -1;                   //Last selected action
	/**
	 * Holds the intent given to onNewIntent until onResume reads its EXIT, DEPOSIT and MSG extras.
	 * onResume then clears it, so each extra acts once.
	 */
	private Intent mNewIntent;
	
	/**
	 * A fresh lock is created and acquired in every onResume and released in onPause, so acquire
	 * and release stay paired per resume.
	 */
	private WakeLock mBrightScreenLock;
	
	/**
	 * Activity class started by the play buttons. It must be assigned before any play button or
	 * login continuation starts a game.
	 */
	public static Class<? extends Activity> sGameActivity;
	public static Class<? extends MenuActivity> sMenuActivity;
	/**
	 * Semicolon-separated list of package names compared with the installed packages in
	 * onResourcesLoaded.
	 */
	public static String resOldPackageString = "";
	// Screen settings
	public static int WIDTH_SCREEN  = 0;
	/**
	 * onCreate sets this to the width in landscape, so it ends up holding the longer side of the
	 * display, for example 800 for an 800x480 screen.
	 */
	public static int HEIGHT_SCREEN = 0;
	
	/**
	 * Message to show once the user comes back to the menu. onActivityResult shows it and then
	 * clears it, and the play buttons clear it before a game starts.
	 */
	private static String gameReturnMessage = null;
	/**
	 * The argument must be non-null because it is copied with new String. Only the next
	 * onActivityResult displays it.
	 */
	static public void setGameReturnMessage(String msg ) {
		gameReturnMessage = new String(msg);
	}
	
	public static final int GAME_RETURN_MESSAGE = 127;
	
	/**
	 * Button ids dispatched by onClick. Several also serve as startActivityForResult request
	 * codes, so onActivityResult can match a result to the button that caused it. Starting at 7000
	 * keeps them apart from the ids 1..n given to dynamically built list buttons.
	 */
	public static final int ID_PLAY_FOR_MONEY  = 7000; 
	private static final int ID_PLAY_DEMO      = 7001;
	private static final int ID_BANKING        = 7002;
	public  static final int ID_HELP_SUPPORT   = 7003;
	private static final int ID_REFER_FRIEND   = 7004;
	public  static final int ID_OPTIONS        = 7005;
	private static final int ID_MORE_GAMES     = 7006;
	private static final int ID_CALL_ME        = 7007;
	private static final int ID_GAME_RULES     = 7008;
	private static final int ID_PAYOUT         = 7009;
	private static final int ID_SUPPORT        = 7010;
	private static final int ID_ABOUT          = 7011;
	private static final int ID_RESPONSIBLE_GAMBLING  =  7012;
	private static final int ID_CHANGE_PASSCODE       =  7013;
	private static final int ID_MORE_INFO          = 7014;
	private static final int ID_DEPOSITS_LIMIT     = 7015;
	private static final int ID_DEPOSIT            = 7016;
	private static final int ID_WITHDRAW           = 7017;
	private static final int ID_CHANGE_CARDS_DETAILS = 7018;
	private static final int ID_REVERSE_WITHDRAWALS  = 7019;
	private static final int ID_CREDIT_CARD          = 7020;
	private static final int ID_DEBIT_CARD           = 7021;
	private static final int ID_SCRATCH_CARD         = 7022;
	private static final int ID_CASH_UKASH           = 7023;
	private static final int ID_CREDIT_DEBIT_CARD    = 7024;
	private static final int ID_CHEQUE               = 7025;
	private static final int ID_BANK_TRANSFER        = 7026;
	private static final int ID_MX_TELECOM          =  7027;
	private static final int ID_PAYPAL               = 7028;
	private static final int ID_ENABLE_SOUND         = 7029;
	private static final int ID_ENABLE_VIBRATE       = 7030;
	/**
	 * Used only as a request code: any result returned under it sends the user back to the banking
	 * menu.
	 */
	private static final int REQ_CODE_BANKING_MENU   = 7031;
	public  static final int ID_INBOX                = 7032; 
	static final int ID_PLAY_FOR_CHIPS          = 7034;
	public static final int ID_GET_CHIPS = 7035;
	private static final int ID_REFER_FRIEND_BY_PHONE   = 7037;
	private static final int ID_REFER_FRIEND_BY_FACEBOOK   = 7038;
	private static final int ID_REFER_FRIEND_BY_MAIL   = 7039;
	private static final int ID_MBOOK               = 7040;
	
	/**
	 * Together with the other public ids, this is stored as an Integer tag on the icon buttons and
	 * switched on in mIconButtonsListener.
	 */
	public static final int ID_BACK         = 7033;
	public static final int ID_LOGOUT_ACCOUNT = 7036;
	
	/**
	 * Values for mState. loginFBResponse continues the new-game, inbox, refer-friend and get-chips
	 * states after a login; cardDetailsOperationResponse picks a form from the card states;
	 * mConfirmOkListener handles the call-me, reverse and address states.
	 */
	private static final int STATE_BEFORE_NEW_GAME         = 0;
	private static final int STATE_BEFORE_GAMBLING_LIMITS  = 1;
	private static final int STATE_BEFORE_BANKING          = 2;
	private static final int STATE_BEFORE_DEPOSIT_CREDIT   = 3;
	private static final int STATE_BEFORE_DEPOSIT_DEBIT    = 4;
	private static final int STATE_BEFORE_CHANGE_CARD_DETAILS = 5;
	private static final int STATE_BEFORE_CALL_ME             = 6;
	private static final int STATE_BEFORE_CARD_WITHDRAW       = 7;
	private static final int STATE_BEFORE_CHANGE_PASSCODE     = 8;
	private static final int STATE_BEFORE_MORE_GAMES          = 9;
	private static final int STATE_BEFORE_REVERSE_WITHDRAW    = 10;
	private static final int STATE_BEFORE_ADDRESS_EDIT        = 11;
	private static final int STATE_BEFORE_INBOX = 12;
	private static final int STATE_BEFORE_GET_CHIPS = 13;
	private static final int STATE_BEFORE_REFER_FRIEND    = 14;
    
    /**
     * Buttons of the "Other games" list have ids 1..n, so id minus one indexes the links in
     * mActions. For example, with links "u1,u2" the second button opens "u2" in a browser view.
     */
    private OnClickListener mMoreGamesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MenuButton button = (MenuButton)v;
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
						
			i.setData(Uri.parse(mActions[button.getId() - 1]));
			MenuActivity.this.startActivity(i);       //Start browser
		}
    };
    
    /**
     * Saves the chosen withdrawal as mLastAction and the state, then asks for confirmation.
     * mConfirmOkListener's reverse branch sends mActions[mLastAction] only if the user answers
     * Yes.
     */
    private OnClickListener mReverseWithdrawalListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mState = STATE_BEFORE_REVERSE_WITHDRAW;
			mLastAction = v.getId() - 1;             //+1 is in case ID is set in the button creation
						
			mMainMenu.showPopup("Do you want to reverse this withdrawal:\n" + QualeZaApplication.replaceCurrency_TTF_FONT(mTransactions[mLastAction]),
					            PopupBox.STYLE_CONFIRM, "Yes", "No");
		}
    };
    
    /**
     * Button id minus one indexes mBillingAmounts. The amount string is parsed to an int and sent
     * as a phone-bill deposit while a waiting popup is shown.
     */
    private OnClickListener mMXTListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			QualeZaApplication app = (QualeZaApplication)getApplication();
			mMainMenu.showPopup("Processing your request...", PopupBox.STYLE_GRADIENT);
			app.getNetworker().sendBankingMXTelecomBillingDepositRequest(Integer.parseInt(mBillingAmounts[v.getId()- 1]));
		}
    };
    
   
    
    /**
     * The branches are checked in a fixed order: the full-version prompt first, because its flag
     * is set without touching mState, then the address, call-me and reverse-withdrawal states. Any
     * other confirmation closes the activity, so a new confirm popup needs its own flag or state
     * handled here first.
     */
    private OnClickListener mConfirmOkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if( QualeZaApplication.bIsDemo && mConfirmGetFullVersion ) {
				mConfirmGetFullVersion = false;
				// With an empty update URL nothing is opened, but the flag and state are still
				// reset.
				if( QualeZaApplication.sUrlGetVersion.length() > 0 ) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					   	
					intent.setData(Uri.parse(QualeZaApplication.sUrlGetVersion));
					startActivity(intent);                                    //For: get full version
				}
				mState          = -1;
			}else if( mConfirmAddressState && mState == STATE_BEFORE_ADDRESS_EDIT ) {     //Address update following MaxMind
				mConfirmAddressState = false;
				// run() dismisses the confirm popup before the form starts. REQ_CODE_BANKING_MENU
				// makes onActivityResult return to the banking menu afterwards, whatever the
				// result.
				mMainMenu.getPopup().run();
				
				Intent intent = new Intent();
				intent.putExtra("FORM_TYPE", FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM);
				startActivityForResult(intent.setClass(MenuActivity.this, FormActivity.class), REQ_CODE_BANKING_MENU);
				
				mState = -1;
			} else if(mState == STATE_BEFORE_CALL_ME ) {
				QualeZaApplication app = (QualeZaApplication)getApplication();
				QualeZaNetWorker networker = app.getNetworker();
				mMainMenu.getPopup().run();
				networker.supportRequest(networker.mAccountID);
				// A STYLE_GRADIENT popup with no buttons stays up until supportRequestResponse
				// dismisses it from the network callback.
				mMainMenu.showPopup("Please wait...", PopupBox.STYLE_GRADIENT,
						            null,                                                                  //No action - call sent in the background
						            null);                                                          
				mState = -1;
			} else if(mState == STATE_BEFORE_REVERSE_WITHDRAW ) {
				QualeZaApplication app = (QualeZaApplication)getApplication();
				QualeZaNetWorker networker = app.getNetworker();
				mMainMenu.getPopup().run();
				mMainMenu.showPopup("Processing your request...", PopupBox.STYLE_GRADIENT);
				// mLastAction was set by mReverseWithdrawalListener and selects the withdrawal id.
				// Both fields are then reset so a later confirmation cannot reuse it.
				networker.sendBankingReverseWithdrawRequest(mActions[mLastAction]);
				
				mState      = -1;
				mLastAction = -1;
			} else {
				mMainMenu.getPopup().run();
				finish();           //Exit
			}
		}
    };
    
    /**
     * Clearing every pending marker on No keeps a later Yes from being routed to an older request.
     */
    private OnClickListener mConfirmCancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mState          = -1;
			mLastAction     = -1;
			mConfirmAddressState  = false;
			mConfirmGetFullVersion = false;
		}
    };
    
    /**
     * Each icon button carries its id as an Integer tag. The cast in the switch depends on that
     * tag being an Integer.
     */
    public OnClickListener mIconButtonsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			QualeZaApplication app = (QualeZaApplication)getApplication();
			app.getNetworker();
			Button button = (Button)v;
			switch( (Integer)button.getTag() ) {
			case ID_HELP_SUPPORT: {
				if( SoundManager.resSound != null )
					SoundManager.playSound(MenuLayout.mSoundSelect, false);
				// The help menu is rebuilt only when its title is not already showing, so repeated
				// taps do not stack identical menus.
				TextView title = (TextView)mMainMenu.findViewById(MenuLayout.resIDTextViewTitle);
				if( title == null || !title.getText().equals("Help & Support") )
					createHelpMenu(mMainMenu);
				break;
			}
			case ID_OPTIONS: {
				if( SoundManager.resSound != null )
					SoundManager.playSound(MenuLayout.mSoundSelect, false);
				TextView title = (TextView)mMainMenu.findViewById(MenuLayout.resIDTextViewTitle);
				if( title == null || !title.getText().equals("Options") )
					createOptionsMenu(mMainMenu);
				break;
			}
			case ID_INBOX: {
				if( SoundManager.resSound != null )
					SoundManager.playSound(MenuLayout.mSoundSelect, false);
				// In the demo build the inbox only offers the full version. mConfirmGetFullVersion
				// routes the Yes answer to the download branch.
				if( QualeZaApplication.bIsDemo ) {
					mMainMenu.showPopup("Sorry, this feature is only available in Play for Real version of this game. Do you want to download and install it now?", 
							PopupBox.STYLE_CONFIRM, "Yes", "No");
					mConfirmGetFullVersion = true;
					break;
				}
				// The state is kept while logging in, so loginFBResponse opens the inbox once the
				// login succeeds.
				mState = STATE_BEFORE_INBOX;
				if( app.isLoggedIn() ) {
					Intent intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_INBOX_FORM);
					startActivityForResult(intent.setClass(MenuActivity.this, FormActivity.class), ID_INBOX);
				} else {
					Intent intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "Inbox");
					startActivityForResult(intent.setClass(MenuActivity.this, FormActivity.class), ID_INBOX);
				}
				break;
			}
			case ID_BACK:
				if( SoundManager.resSound != null )
					SoundManager.playSound(MenuLayout.mSoundSelect, false);
				// Back from the icon is ignored while a popup is on screen, leaving the popup in
				// control.
				if( !mMainMenu.getPopup().isShown() )
					mMainMenu.performBackOperation();
				break;
			default:
				break;
			}
		}
    };

    /**
     * Each '+' becomes a space, each %XX pair becomes one byte from its two hex digits, and any
     * other char is written as its low eight bits. The bytes are turned into a String with the
     * platform default charset. For example "a+b%41" gives 'a', ' ', 'b', then 4*16+1 = 65, so the
     * result is "a bA".
     */
    public static String decodeURL( final String s ) {
    	ByteArrayOutputStream out = new ByteArrayOutputStream( s.length() );

    	for( int i = 0; i < s.length(); i++ ) {
    	  int c = s.charAt( i );
    	  if( c == '+' ) {
    	    out.write( ' ' );
    	  } else if( c == '%' ) {
    	    int hi = Character.digit( s.charAt( ++i ), 16 );
    	    int lo = Character.digit( s.charAt( ++i ), 16 );
    	    out.write( (char)( hi * 16 + lo ) );
    	  } else {
    	    out.write( c );
    	  }
    	}

    	return out.toString();
	}
   
    
    /**
     * Only ASCII digits (48-57) and letters (65-90, 97-122) pass through unchanged. Every other
     * char becomes '%' plus its code in lowercase hex, padded with one zero when the code is 15 or
     * less. For example "a b\n" gives "a%20b%0a". A char above 0xFF gives more than two hex
     * digits, e.g. U+20AC gives "%20ac". A null input returns null.
     */
    public static String URLencode( String s ) {
    	String encoded=null;
    	if(s!=null){
    		
    		StringBuffer tmp = new StringBuffer();
    		try {
    		for (int i=0; i<s.length(); i++) {
    		int ss = s.charAt(i);
    		if ((ss>=48 && ss<=57) || 
    		(ss>=65 && ss<=90) || 
    		(ss>=97 && ss<=122)) {
    		tmp.append( (char)ss );
    		}
    		else {
    		tmp.append("%");
    		
    		if(ss<=15){
    			tmp.append("0");
    		}

    		tmp.append(Integer.toHexString(ss));
    		}
    		}
    		encoded=tmp.toString();
    		} catch (Exception ex) {
    		}
    		}
    		return encoded;
    		}
   
    /**
     * The sound and vibrate buttons appear only when their manager exists, and each caption shows
     * the current setting. onClick flips the setting, renames the button and saves it.
     */
    private void createOptionsMenu(MenuLayout menu) {
    	menu.resetMenuToMain("Options",                                 //Caption
    			             MenuLayout.BACK_BACK);
    	menu.addButton("Change Passcode",    ID_CHANGE_PASSCODE,      QualeZaApplication.bIsDemo);    //Disabled  for demo
        
    	if( SoundManager.resSound != null ) {
    		if( SoundManager.isEnabledSounds() )
    			menu.addButton("Sound: on",    ID_ENABLE_SOUND,      false);             //Enabled
    		else
    			menu.addButton("Sound: off",   ID_ENABLE_SOUND,      false);             //Enabled
    	}
    	
    	if( VibrateManager.vibe != null ) {
    		if( VibrateManager.isEnabledVibrate() )
    			menu.addButton("Vibrate: on",  ID_ENABLE_VIBRATE,      false);             //Enabled
    		else
    			menu.addButton("Vibrate: off", ID_ENABLE_VIBRATE,      false);             //Enabled
    	}
    	
    	menu.redrawMenu();
    }

    /**
     * Fun versions leave out the call-me and responsible gambling entries. Call me is shown
     * disabled in the demo.
     */
    private static void createHelpMenu(MenuLayout menu) {
    	menu.resetMenuToMain("Help & Support",                          //Caption
    			             MenuLayout.BACK_BACK);
    	if( !QualeZaApplication.bIsFunVersion )
    		menu.addButton("Call me!",    ID_CALL_ME,      QualeZaApplication.bIsDemo);       //Disabled for demo
    	menu.addButton("Rules",       ID_GAME_RULES,   false);             //Enabled
    	menu.addButton("Payout",      ID_PAYOUT,       false);             //Enabled
    	menu.addButton("Support",     ID_SUPPORT,      false);             //Enabled
    	menu.addButton("About Us",    ID_ABOUT,        false);             //Enabled
    	if( !QualeZaApplication.bIsFunVersion )
    		menu.addButton("Responsible Gambling",  ID_RESPONSIBLE_GAMBLING,   false);             //Enabled
    	menu.redrawMenu();
    }
    
    /**
     * GAME_NAME chooses the play button: both poker names get ID_PLAY_FOR_CHIPS, and every other
     * game gets the demo button. Unlike the submenus, which reset before adding, the buttons are
     * added first and pushMenu then names this menu with BACK_EXIT.
     */
    private void createRootMenu(MenuLayout menu) {
    	
    	if( !QualeZaApplication.bIsFunVersion )
    		menu.addButton("Play for real money",  ID_PLAY_FOR_MONEY, QualeZaApplication.bIsDemo);
    	if( QualeZaApplication.GAME_NAME.contentEquals("HoldemPoker") ) {
    		if( !QualeZaApplication.bIsFunVersion )
    			menu.addButton("Play for fun",        ID_PLAY_FOR_CHIPS,      false);        //Enabled
    		else
    			menu.addButton("PLAY",        ID_PLAY_FOR_CHIPS,      false);
    	}else if( QualeZaApplication.GAME_NAME.contentEquals("StandixHoldemPoker") ) {
    		menu.addButton("PLAY",        ID_PLAY_FOR_CHIPS,      false);
    	}else{
    		menu.addButton("Play demo",        ID_PLAY_DEMO,      false);                   //Enabled
    	}
    	if( !QualeZaApplication.bIsFunVersion )
    		menu.addButton("Banking",          ID_BANKING,        QualeZaApplication.bIsDemo);
    	else
    		menu.addButton("Get chips",          ID_GET_CHIPS,        QualeZaApplication.bIsDemo);
    	menu.addButton("Refer to a friend",          ID_REFER_FRIEND,        QualeZaApplication.bIsDemo);
    	if( !QualeZaApplication.bIsFunVersion )
    		menu.addButton("Other games",      ID_MORE_GAMES,     QualeZaApplication.bIsDemo);
    	
    	menu.pushMenu("Main Menu",                                      //Caption
    			      MenuLayout.BACK_EXIT);
    	menu.redrawMenu();
    }
    
    
  //Content - responsible gambling
    private void createResponsibleMenu(MenuLayout menu) {
    	// Two entries: the info link, which onClick opens per brand, and the limits form, which is
    	// disabled in the demo.
    	menu.resetMenu("Responsible gambling",                          //Caption
	                   MenuLayout.BACK_BACK);
    	menu.addButton("More Info",            ID_MORE_INFO,      false);                   //Enabled
    	menu.addButton("Set Deposits Limit",   ID_DEPOSITS_LIMIT, QualeZaApplication.bIsDemo);                   //Disabled for demo
    	menu.redrawMenu();
    }
    
    /**
     * The first three buttons always appear. The reverse entry depends on the banking flags as
     * last reported by the networker.
     */
    private void createBankingMenu(MenuLayout menu) {
    	menu.resetMenu("Banking",                                   //Caption
    			        MenuLayout.BACK_BACK);
    	menu.addButton("Deposit",                  ID_DEPOSIT,           QualeZaApplication.bIsDemo);     //Disabled for demo
    	menu.addButton("Withdraw",                 ID_WITHDRAW,          QualeZaApplication.bIsDemo);     //Disabled for demo
    	menu.addButton("Change cards details",     ID_CHANGE_CARDS_DETAILS,   QualeZaApplication.bIsDemo);     //Disabled for demo
    	
    	mBankingFlags = QualeZaNetWorker.mLastBankingFlags;
    	if((mBankingFlags & 0x20000) != 0 )
    		menu.addButton("Reverse withdrawals",  ID_REVERSE_WITHDRAWALS,  QualeZaApplication.bIsDemo);     //Existing flag
    	menu.redrawMenu();
    }
    
    //Deposit menu
    private void createDepositMenu(MenuLayout menu) {
    	// Each bit test adds its own buttons, in this fixed order. For example flags 0x12 give
    	// Credit card, Debit card and then Scratch card. With no matching bits the menu has only
    	// its caption.
    	mBankingFlags = QualeZaNetWorker.mLastBankingFlags;
    	menu.resetMenu("Deposit",                    //Caption
    			       MenuLayout.BACK_BACK);
    	if((mBankingFlags & 2) != 0 ) {                 //Card
    		menu.addButton("Credit card",      ID_CREDIT_CARD,  QualeZaApplication.bIsDemo);    //Disabled for demo
    		menu.addButton("Debit card",       ID_DEBIT_CARD,   QualeZaApplication.bIsDemo);    //Disabled for demo
    	}
    	 
    	if((mBankingFlags & 0x10) != 0 ) {               //Scratch card
    		menu.addButton("Scratch card",     ID_SCRATCH_CARD, QualeZaApplication.bIsDemo);     //Disabled for demo
    	}
    	
    	if((mBankingFlags & 8) != 0 ) {                  //Cash
    		menu.addButton("Cash deposit \\ Ukash",  ID_CASH_UKASH,   QualeZaApplication.bIsDemo);     //Disabled for demo
    	}
    	
    	if((mBankingFlags & 4) != 0 ) {                 //Telecom
    		menu.addButton("Pay by phone bill",  ID_MX_TELECOM,   QualeZaApplication.bIsDemo);      //Disabled for demo
    	}
    	
    	if((mBankingFlags & 0x20) != 0 ) {                    //PayPal
    		menu.addButton("PayPal",           ID_PAYPAL,       QualeZaApplication.bIsDemo);      //Disabled for demo
    	}
     	
    	if((mBankingFlags & 0x40) != 0 ) {                    //Moneybookers
    		menu.addButton("Skrill (Moneybookers)",           ID_MBOOK,       QualeZaApplication.bIsDemo);      //Disabled for demo
    	}

    	menu.redrawMenu();
    }
    
    /**
     * Each bit adds one withdrawal method. For example 0xA00 (0x200 | 0x800) shows the card and
     * bank transfer entries but not cheque.
     */
    private void createWithdrawMenu(MenuLayout menu) {
    	mBankingFlags = QualeZaNetWorker.mLastBankingFlags;
    	menu.resetMenu("Withdraw",                   //Caption
    			       MenuLayout.BACK_BACK);
    	if((mBankingFlags & 0x200) != 0 )               //CC withdraw
    		menu.addButton("Credit\\Debit card",  ID_CREDIT_DEBIT_CARD,  QualeZaApplication.bIsDemo);  //Disabled for demo
    	if((mBankingFlags & 0x400) != 0 )                   //Cheque withdraw
    		menu.addButton("Cheque",              ID_CHEQUE,             QualeZaApplication.bIsDemo);   //Disabled for demo
    	if((mBankingFlags & 0x800) != 0 )              //Bank withdraw
    		menu.addButton("Bank transfer",       ID_BANK_TRANSFER,      QualeZaApplication.bIsDemo);   //Disabled for demo
    	menu.redrawMenu();
    }
    
    /**
     * Each amount is split into whole units and hundredths. For example "1050" gives amount 10 and
     * cents 50, shown as "1. Deposit <currency>10.50", while "505" gives 5 and 5, padded to
     * "5.05".
     */
    private void createMXTMenu(MenuLayout menu) {
    	mBillingAmounts = QualeZaApplication.sBillingAmounts;
    	
    	menu.resetMenu("Phone Invoice",                                 //Caption
                        MenuLayout.BACK_BACK);
    	
    	for(int i = 0; i < mBillingAmounts.length; ++i) {
    		int amount = Integer.parseInt(mBillingAmounts[i]);
    		int cents = amount % 100;
    		amount     = amount / 100;
    		// The cents < 10 check pads the cents to two digits; button ids are i + 1 so
    		// mMXTListener can index back into mBillingAmounts.
    		menu.addButton((i + 1) + ". Deposit " + QualeZaApplication.sCurrency_TTF_FONT + amount + "." + ((cents >= 0 && cents < 10) ? "0" : "") + cents,  i + 1, mMXTListener,     //Listener
    				       QualeZaApplication.bIsDemo);                                         //Disabled for demo
    	}
    	menu.redrawMenu();
    }
    
    
    /**
     * Phone referral is left out of fun versions. Facebook and email referrals are always listed.
     */
    private void createReferAFriendMemu(MenuLayout menu) {
    	menu.resetMenu("Refer to a friend",                                 //Caption
                        MenuLayout.BACK_BACK);
    	
    	if(!QualeZaApplication.bIsFunVersion)
    		menu.addButton("Refer by Phone",  ID_REFER_FRIEND_BY_PHONE,  false);
    	
    	menu.addButton("Refer by Facebook",  ID_REFER_FRIEND_BY_FACEBOOK,  false);
    	
    	menu.addButton("Refer by Email",  ID_REFER_FRIEND_BY_MAIL,  false);
    	
    	menu.redrawMenu();
    }
    
    private SQLiteDatabase db_referrer;
    
    /**
     * Must be called before onResourcesLoaded, which is the only place the list is checked.
     */
    public static void setOldPackageName(String oldPackageName) {
    	resOldPackageString = oldPackageName;
    }
    
	/**
	 * Builds the root menu and makes it the content view, then restores saved settings, the
	 * affiliate id and the old-package check. mMainMenu and every menu-driven method depend on
	 * this having run.
	 */
	protected void onResourcesLoaded() {
		mMainMenu = new MenuLayout(this, true, mConfirmOkListener, mConfirmCancelListener, mIconButtonsListener);
		mMainMenu.setDefaultMenuListener(this);
		createRootMenu(mMainMenu);				  
		
		// The root menu must exist before this relayout, because changeOrientationayout works on
		// its icon and panel views.
		if( mIsLandscape )
 			changeOrientationayout();
  		
		mMainMenu.setFocusable(true);
		mMainMenu.setFocusableInTouchMode(true);
		
		setContentView(mMainMenu);
		
		// Restores the sound and vibrate switches before any menu click can read them.
		ReadSaves(this);
		
		mResourcesLoaded = true;
		
		// A stored affiliate id replaces QualeZaApplication.sAffiliateID only when it is
		// non-empty. The "" default leaves the current value unchanged.
		SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("qualeZaAfill", Context.MODE_PRIVATE);
    	if(sharedPreferences != null) {
    		String afill = sharedPreferences.getString("afill", "");
    		if(afill.length() > 0) {
    			QualeZaApplication.sAffiliateID = afill;
    		}
    	}
    	
		List<PackageInfo> packinfo = getPackageManager().getInstalledPackages(0);
		
		// For example "a.b;c.d" gives two names. resOldPackageString is overwritten with each
		// entry, so afterwards it holds only the last one.
		String[] packages = resOldPackageString.split(";");
		if(packages != null && packages.length > 0){
			for(byte t = 0; t < packages.length; t++){
				resOldPackageString = packages[t];
				if(resOldPackageString.length() > 0){
					
					for(int i = 0; i < packinfo.size(); i++){
						final String namePackage = packinfo.get(i).packageName;
						
						if(namePackage.compareTo(resOldPackageString) == 0){
							
							// The popup's dismiss action opens the system uninstall screen for the
							// matched package. If several entries match, each sets the action
							// again and the last match wins.
							mMainMenu.getPopup().setDismissAction(new Runnable(){
								@Override
								public void run() {
									  Uri packageURI = Uri.parse("package:" + namePackage);
									  try{
										  Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
									      startActivity(uninstallIntent);
									  }catch(Exception ex){}
								}
							});
							
							mMainMenu.showPopup("Please remove the old Orbit Games game version from your phone by touching OK in the next screen.", 40000);

							// This break only leaves the scan of installed packages, so the
							// remaining names in the list are still checked.
							break;
						}
					}
				}
			}
		}
		
		// The conversion call is posted to the UI thread, and any exception it throws is swallowed
		// so startup continues.
		if( GetJar.isEnabledGetJarAnalytics() ) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						GetJar.callConversionApi(MenuActivity.this.getBaseContext(),
				                                 GetJar.ConversionEvents.OPEN);
					}catch(Exception e){};
				}
			});
		}
	}
	
	/**
	 * The text before the first '|' must split on '=' into exactly two parts, and the second part
	 * is returned. For example "aff=123|x=y" gives "123". "a=b=c|..." or an input without '='
	 * gives "".
	 */
	static String getSourceReff( String s ) {
		String aff = "";
		String[] fieldsReff = s.split("\\|");
		if(fieldsReff != null && fieldsReff.length > 0 && fieldsReff[0] != null) {
			String[] parts = fieldsReff[0].split("=");
			if(parts != null && parts.length == 2 && parts[1] != null) {
				aff  = parts[1];
			}
		}
		
		return aff;
	}

	/**
	 * Stored instead of handled here; onResume, which follows onNewIntent, reads the extras once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mNewIntent = intent;
	}
	
	
	/**
	 * Sets up the window and screen metrics, resets the menu state and starts the networker. The
	 * view itself is only built later, in onResourcesLoaded, after requestWindowFeature has run,
	 * as the platform requires before content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
		setVolumeControlStream ( AudioManager.STREAM_MUSIC );
	  	
		// For example, on a 480x800 portrait screen HEIGHT_SCREEN is 800, and an 800x480 landscape
		// screen gives 800 for both values.
		HEIGHT_SCREEN = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    	WIDTH_SCREEN = getWindow().getWindowManager().getDefaultDisplay().getWidth();
    	
    	mIsLandscape = (WIDTH_SCREEN > HEIGHT_SCREEN);
    	if( mIsLandscape ) 
    		HEIGHT_SCREEN = WIDTH_SCREEN;
    	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// FormLayout.density is also read by changeOrientationayout to skip the panel swap on
		// density 0.75 screens whose stored height is 320.
		FormLayout.density = metrics.density;
		
		mBankingFlags = 0;
		mBillingAmounts = null;
		// Starts as server-sourced until a login reply overwrites it with the server's choice.
		QualeZaApplication.sGetGameSource = QualeZaApplication.GET_GAME_FROM_SERVER;
		mState          = -1;
		mResourcesLoaded = false;
		QualeZaApplication app = (QualeZaApplication)getApplication();
		// The networker must be created before it is started, and this activity is registered so
		// the login and banking replies reach it.
		app.createNetworker();
		app.getNetworker().start();
		app.getNetworker().setQualeZaMenuListener(this);
	}
	
	/**
	 * The platform calls this only when the activity handles configuration changes itself.
	 * Orientations other than landscape or portrait leave mIsLandscape unchanged, and the relayout
	 * waits until the menu exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	mIsLandscape = true;
	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	mIsLandscape = false;
	    }
	    
	    if( mResourcesLoaded )
	    	changeOrientationayout();
	}
	
	/**
	 * In landscape it shows the landscape panel, lays the icons out in a row, shows each icon's
	 * image (child 0) and hides its caption (child 2). Portrait does the reverse. When new inbox
	 * messages exist, the blinking moves to whichever "Inbox" child is visible and stops on the
	 * hidden one. Every icon child must be a LinearLayout for the casts to hold.
	 */
	public static void changeOrientationayout() {
    	if( mIsLandscape ) {                
    		if(mMainMenu != null) {
    			// On a density 0.75 screen whose stored height is 320, the panels keep their
    			// current visibility and only the icons change.
    			if(!(FormLayout.density == 0.75 && HEIGHT_SCREEN == 320)) {	
	        		RelativeLayout rightPanelPortrait = (RelativeLayout)mMainMenu.findViewById(MenuLayout.resIDRelativeLayoutPortrait);
	        		if(rightPanelPortrait != null) {
	        			rightPanelPortrait.setVisibility(View.GONE);
	        		} 
	        		
	        		RelativeLayout rightPanelLandscape = (RelativeLayout)mMainMenu.findViewById(MenuLayout.resIDRelativeLayoutLandscape);
	        		if(rightPanelLandscape != null ) {
	        			rightPanelLandscape.setVisibility(View.VISIBLE);
	        		}
    			}
        		
        		LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
        		if(iconsLayout != null ) {
        			iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
        			for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
        				LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);
        				child.setOrientation(LinearLayout.VERTICAL);
        				if( child.getChildAt(0) != null ) {                                   //Image
        					child.getChildAt(0).setVisibility(View.VISIBLE);
        					if(QualeZaApplication.sLastNewInboxMessagesCount > 0) {
	        					String tag = (String)child.getChildAt(0).getTag();
	        					if(tag != null && tag.compareTo("Inbox") == 0) {
		        					// Alpha goes from 1 to 0 in 200 ms, then reverses, forever, so
		        					// the icon blinks once every 400 ms.
		        					AlphaAnimation flashAnimation = new AlphaAnimation(1, 0); 
		        					flashAnimation.setDuration(200);            //milliseconds
		        					flashAnimation.setInterpolator(new LinearInterpolator());
		        					flashAnimation.setRepeatCount(Animation.INFINITE);
		        					flashAnimation.setRepeatMode(Animation.REVERSE);
		        				
		        					child.getChildAt(0).startAnimation(flashAnimation);
	        					}
        					}
        				}
        				
        				if( child.getChildAt(2) != null ) {                                        //Caption
        					child.getChildAt(2).setVisibility(View.GONE);
        					String tag = (String)child.getChildAt(2).getTag();   
        					if( tag != null && tag.compareTo("Inbox") == 0 ) {
        						child.getChildAt(2).clearAnimation();
        					}
       				} 
        			}
        		}
        		
    		}
    	} else {
    		if(mMainMenu != null) {
    			if(!(FormLayout.density == 0.75 && HEIGHT_SCREEN == 320)) {	
	        		RelativeLayout rightPanelPortrait = (RelativeLayout)mMainMenu.findViewById(MenuLayout.resIDRelativeLayoutPortrait);
	        		if(rightPanelPortrait != null) {
	        			rightPanelPortrait.setVisibility(View.VISIBLE);
	        		} 
	        		
	        		RelativeLayout rightPanelLandscape = (RelativeLayout)mMainMenu.findViewById(MenuLayout.resIDRelativeLayoutLandscape);
	        		if(rightPanelLandscape != null ) {
	        			rightPanelLandscape.setVisibility(View.GONE);
	        		}
    			}
        		
        		LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
        		if(iconsLayout != null ) {
        			iconsLayout.setOrientation(LinearLayout.VERTICAL);
        			for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
        				LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);
        				
        				child.setOrientation(LinearLayout.HORIZONTAL);
        				if( child.getChildAt(0) != null ) {                                   //Image
        					child.getChildAt(0).setVisibility(View.GONE);     
        					String tag = (String)child.getChildAt(0).getTag();   
        					if( tag != null && tag.compareTo("Inbox") == 0 ) {
        						child.getChildAt(0).clearAnimation();
        					}
        				}
        				if( child.getChildAt(2) != null ) {                                        //Caption
        					child.getChildAt(2).setVisibility(View.VISIBLE);
        					if(QualeZaApplication.sLastNewInboxMessagesCount > 0) {
	        					String tag = (String)child.getChildAt(2).getTag();   
	        					if( tag  != null && tag.compareTo("Inbox") == 0 ) {
	        						AlphaAnimation flashAnimation = new AlphaAnimation(1, 0); 
	        						flashAnimation.setDuration(200);            //milliseconds
	        						flashAnimation.setInterpolator(new LinearInterpolator());
	        						flashAnimation.setRepeatCount(Animation.INFINITE);
	        						flashAnimation.setRepeatMode(Animation.REVERSE);
	        					
	        						child.getChildAt(2).startAnimation(flashAnimation);
	        					}
        					}
        				}
        			}
        		}
    		}
    	}
	}
  
	/**
	 * The first checks act on the result code alone: exit, back to main menu, or back to banking.
	 * The request-code chain then handles the flow that was started, and the pending game message
	 * is shown last. The code-only checks are not exclusive with the chain, so one return can
	 * rebuild menus twice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		QualeZaApplication app = (QualeZaApplication)getApplication();
		QualeZaNetWorker networker = app.getNetworker();
	 	
		if(resultCode == FormActivity.RESULT_EXIT) {
			finish();
		} else {
	 		if( resultCode == FormActivity.RESULT_RETURN_TO_MAIN_MENU ){
	 			mMainMenu.goToMainMenu(true);
	 		}
	 		if( resultCode == FormActivity.RESULT_BANKING_RETURN ){
	 			goToBankingMenu();
	 		}
			
	 		// Any result, including cancel, returns to the banking menu for this request code.
	 		if( requestCode == REQ_CODE_BANKING_MENU ) {   //Return from FormActivity
	 			goToBankingMenu();
	 		} else if( (requestCode == ID_CHANGE_PASSCODE) && (resultCode == RESULT_OK) ) { //Return from FormActivity
	 			// The passcode form must return a RESULT extra with RESULT_OK, and that text is
	 			// shown.
	 			mMainMenu.showPopup(data.getCharSequenceExtra("RESULT").toString(), 8000);
	 		} else if( (requestCode == ID_BANKING) && (resultCode == RESULT_OK) ) { //Return from FormActivity
	 			// After a banking login succeeds, the banking menu is built here, since onClick
	 			// stopped at the login form.
	 			createBankingMenu(mMainMenu);
	 			// the login form puts RESULT only when the server sent a message
	 			if( data.getCharSequenceExtra("RESULT") != null )
	 				mMainMenu.showPopup(data.getCharSequenceExtra("RESULT").toString(), 8000, null, null);
	 		}else if( (requestCode == ID_INBOX) && (resultCode == RESULT_OK) ) {
	 			Intent intent = new Intent();
		 	    intent.putExtra("FORM_TYPE", FormLayout.TYPE_INBOX_FORM);
			    startActivityForResult(intent.setClass(this, FormActivity.class), ID_INBOX);
	 		} else if( (requestCode == ID_REFER_FRIEND) && (resultCode == RESULT_OK) ) {
	 			createReferAFriendMemu(mMainMenu);
	 		}else if((requestCode == ID_MORE_GAMES) ) {
	 			// The list is requested only after a successful login and when games come from the
	 			// server. mState is reset whatever the result.
	 			if( (resultCode == RESULT_OK) && (QualeZaApplication.sGetGameSource == QualeZaApplication.GET_GAME_FROM_SERVER) ) {                       //Other games
		    		networker.retrieveGameList(networker.mAccountID , QualeZaApplication.sGameID);
		    		mMainMenu.showPopup("Please wait...", PopupBox.STYLE_GRADIENT,
			                            null,                                                                  //No action - call sent in the background
			                            null);    
	 			}
	 			mState = -1;
	 		}else if( (requestCode == ID_CALL_ME) && (resultCode == RESULT_OK) ) {
	 			if( app.isLoggedIn() ) {
					  mState = STATE_BEFORE_CALL_ME;
					  mMainMenu.showPopup("Are you sure you want to send a help request to our support center?", 
							  	  PopupBox.STYLE_CONFIRM, "Yes", "No");
				}
	 		}
	 		// Shown after every non-exit return, then cleared, so a message set by a game appears
	 		// only once.
	 		if( gameReturnMessage != null ){
	 			mMainMenu.showPopup(gameReturnMessage, 28000);
	 		}
		 
	 		gameReturnMessage = null;
		}
	}
	
	/**
	 * Releases the lock acquired in onResume and stops network callbacks from touching this
	 * activity while it is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mBrightScreenLock.release();
		
		QualeZaApplication app = (QualeZaApplication)getApplication();
		app.getNetworker().setQualeZaMenuListener(null);                   //Do not listen for networker callbacks
	}
	
	/**
	 * Logs out, stops the networker and waits for its thread, then flushes MenuLayout statics and
	 * kills the process. Because the process is killed, every static field starts fresh on the
	 * next launch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundManager.release();
	
		QualeZaApplication app = (QualeZaApplication)getApplication();
		app.setLoggedIn(null);                              //Logout and stop
		app.setAcceptLicense(false);
		
		app.getNetworker().stop_thread();
		// join is retried after each interruption, so the method only moves on once the networker
		// thread has really ended.
		boolean done = false;
		while(!done) {
		    try {
                app.getNetworker().join();
                done = true;
		    } catch (InterruptedException e) {
                e.printStackTrace();
		    }
		}
		
		MenuLayout.flushStaticObjects();
		System.gc();
		
		Process.killProcess(Process.myPid());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		 QualeZaApplication app = (QualeZaApplication)getApplication();
		 app.getNetworker().setQualeZaMenuListener(this);
		 
		 // The extras are acted on in order EXIT, DEPOSIT, MSG. An MSG extra shows its text when
		 // non-empty and then returns to the main menu logged out.
		 if( mNewIntent != null ) 
			 if(mNewIntent.getCharSequenceExtra("EXIT") != null ) 
				 finish();
		 
		 if( mNewIntent != null ) 
			 if(mNewIntent.getCharSequenceExtra("DEPOSIT") != null ) 
				 goToDepositMenu();
		 
		 if( mNewIntent != null ) 
			 if(mNewIntent.getCharSequenceExtra("MSG") != null ) {
				 if( mNewIntent.getCharSequenceExtra("MSG").length() > 0 )
			         mMainMenu.showPopup(mNewIntent.getCharSequenceExtra("MSG").toString(), 40000);
				 // runOnUiThread runs the logout at once, because onResume already runs on the UI
				 // thread.
				 runOnUiThread(new Runnable() {
					@Override
					public void run(){
						goToMainMenuAndLogOut();
					}
				});
			 }
		 
		 mNewIntent = null;
		 
		// The current display dimensions are compared with mIsLandscape, and the layout is redone
		// only when they disagree.
		if( getWindow().getWindowManager().getDefaultDisplay().getHeight() < 
	    	getWindow().getWindowManager().getDefaultDisplay().getWidth() && !mIsLandscape ) {
	    	mIsLandscape = true;
	    	 changeOrientationayout();
	    } else if( getWindow().getWindowManager().getDefaultDisplay().getHeight() > 
	    		   getWindow().getWindowManager().getDefaultDisplay().getWidth() && mIsLandscape ) {
	    	mIsLandscape = false;
	    	changeOrientationayout();
	    }
		
		// With new messages, the inbox button shows the count, for example "3", and the visible
		// Inbox child blinks. With none, the text is cleared and every blinking is stopped.
		if(mMainMenu != null){
			Button btnInbox = (Button)mMainMenu.findViewById(MenuLayout.resIDButtonInbox);
			if( btnInbox != null ) {
				if(QualeZaApplication.sLastNewInboxMessagesCount > 0) {
					btnInbox.setText("" + QualeZaApplication.sLastNewInboxMessagesCount);
					btnInbox.requestFocus();
					
					if( mIsLandscape ) {
						LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
						if(iconsLayout != null ) {
							for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
								LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);
								if( child.getChildAt(0) != null ) {                                   //Image	
									String tag = (String)child.getChildAt(0).getTag();
				        				if( tag != null )
				        					if( tag.compareTo("Inbox") == 0 ) {
												AlphaAnimation flashAnimation = new AlphaAnimation(1, 0); 
												flashAnimation.setDuration(200);            //milliseconds
												flashAnimation.setInterpolator(new LinearInterpolator());
												flashAnimation.setRepeatCount(Animation.INFINITE);
												flashAnimation.setRepeatMode(Animation.REVERSE);
							        				
												child.getChildAt(0).startAnimation(flashAnimation);
				        					}
								}
								
								if( child.getChildAt(2) != null ) {                                   //Caption
									String tag = (String)child.getChildAt(2).getTag();
				        				if( tag != null )
				        					if( tag.compareTo("Inbox") == 0 ) {
				        						child.getChildAt(2).clearAnimation();
				        					}
								}
							}
						}
					} else {
						LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
						if(iconsLayout != null ) {
							for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
								LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);	
								if( child.getChildAt(0) != null ) {                                   //Image
									String tag = (String)child.getChildAt(0).getTag();
				        				if( tag != null )
				        					if( tag.compareTo("Inbox") == 0 ) {
				        						child.getChildAt(0).clearAnimation();
				        					}
								}
								
								if( child.getChildAt(2) != null ) {  
									if(QualeZaApplication.sLastNewInboxMessagesCount > 0) {
										String tag = (String)child.getChildAt(2).getTag();                                  //Caption
				        				if( tag != null )
				        					if( tag.compareTo("Inbox") == 0 ) {
												AlphaAnimation flashAnimation = new AlphaAnimation(1, 0); 
												flashAnimation.setDuration(200);            //milliseconds
												flashAnimation.setInterpolator(new LinearInterpolator());
												flashAnimation.setRepeatCount(Animation.INFINITE);
												flashAnimation.setRepeatMode(Animation.REVERSE);
							        				
												child.getChildAt(2).startAnimation(flashAnimation);
				        					}
									}
								}
							}
						}
					}
				} else {
					btnInbox.setText("");  
					btnInbox.requestFocus();
					
					LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
					if(iconsLayout != null ) {
						for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
							LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);	
							if( child.getChildAt(0) != null ) {                                   //Image
								String tag = (String)child.getChildAt(0).getTag();
			        				if( tag != null )
			        					if( tag.compareTo("Inbox") == 0 ) {
			        						child.getChildAt(0).clearAnimation();
			        					}
							}
							
							if( child.getChildAt(2) != null ) {                                   //Caption
								String tag = (String)child.getChildAt(2).getTag();
			        				if( tag != null )
			        					if( tag.compareTo("Inbox") == 0 ) {
			        						child.getChildAt(2).clearAnimation();
			        					}
							}
						}
					}
				}
			}
		}
		
		
		// The screen stays bright while the menu is resumed, and ON_AFTER_RELEASE keeps it on
		// briefly after onPause releases the lock.
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		mBrightScreenLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
			    PowerManager.ON_AFTER_RELEASE,
				QualeZaApplication.GAME_NAME);
		
		mBrightScreenLock.acquire();
	}

	/**
	 * Back is consumed once resources are loaded. While a call-me confirmation is pending it does
	 * nothing at all, so that popup can only be closed with its buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		boolean rc;
		if(mResourcesLoaded && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if( mState != STATE_BEFORE_CALL_ME  ) {
				// A popup whose low two style bits are STYLE_CONFIRM has two buttons and is dismissed
				// before navigating back.
				if( (mMainMenu.getPopup().getStyle() & 3) == PopupBox.STYLE_CONFIRM ) {
					mMainMenu.getPopup().run();
				}
				mMainMenu.performBackOperation();
				mState           = -1;
			} 
			rc = true;
	    } else {
	    	rc = super.onKeyDown(keyCode, event);
	    }
		
		return rc;
	}
	
	/**
	 * A locked button in the demo only offers the full version. Every other click is switched on
	 * the button id. Login-gated actions set mState first and clear it at once when the user is
	 * already logged in; otherwise a login form carries a NEXT hint and the button id as request
	 * code.
	 */
	@Override
	public void onClick(View v) {
		QualeZaApplication app = (QualeZaApplication)getApplication();
		QualeZaNetWorker networker = app.getNetworker();
		MenuButton button = (MenuButton)v;
		
		if(QualeZaApplication.bIsDemo && button.isLocked()  ) {
			mMainMenu.showPopup("Sorry, this feature is only available in Play for Real version of this game. Do you want to download and install it now?", 
					PopupBox.STYLE_CONFIRM, "Yes", "No");
			mConfirmGetFullVersion = true;
		} else {
			switch(button.getId()) {
			case ID_PLAY_FOR_MONEY:
				mState = STATE_BEFORE_NEW_GAME;
				gameReturnMessage = null;
				
				if( app.isLoggedIn() ) {
					Intent intent = new Intent();
					intent.putExtra("DEMO", false);
					intent.putExtra("CHIPS", false);      //Real money game
			      	startActivityForResult(intent.setClass(this, sGameActivity), ID_PLAY_FOR_MONEY); 
			      	mState = -1;
				} else {                      //Otherwise - go to the real money game login screen
					Intent intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "Game");
			      	startActivityForResult(intent.setClass(this, FormActivity.class), ID_PLAY_FOR_MONEY);
				}
				break;
			// The demo game is started without a request code, so its return never reaches
			// onActivityResult.
			case ID_PLAY_DEMO:
				Intent intent = new Intent();
				intent.putExtra("DEMO", true);
		      	startActivity(intent.setClass(this, sGameActivity)); 
				break;
			case ID_BANKING:         //Banking menu
				mState = STATE_BEFORE_BANKING;
				if( app.isLoggedIn() ) {
					createBankingMenu(mMainMenu);
					mState = -1;
				} else {
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "Banking");
			      	startActivityForResult(intent.setClass(this, FormActivity.class), ID_BANKING);
				}
				break;
			case ID_PLAY_FOR_CHIPS:
				mState = STATE_BEFORE_NEW_GAME;
				gameReturnMessage = null;
				if( app.isLoggedIn() ) {
					intent = new Intent();
					intent.putExtra("CHIPS", true);     //For chips
			      	startActivityForResult(intent.setClass(this, sGameActivity), ID_PLAY_FOR_CHIPS); 
			      	mState = -1;
				} else {                     
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "Game_chips");
			      	startActivityForResult(intent.setClass(this, FormActivity.class), ID_PLAY_FOR_CHIPS);
				}
				break;
			case ID_REFER_FRIEND:
				mState = STATE_BEFORE_REFER_FRIEND;
				if( app.isLoggedIn() ) {
					mState = -1;
					createReferAFriendMemu(mMainMenu);
				} else {                        
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "ReferToAFriend");
			        startActivityForResult(intent.setClass(this, FormActivity.class), ID_REFER_FRIEND);
				}
				break;
			// When games do not come from the server, the store search for the current brand index
			// is opened. An index outside 0-3 leaves the path empty, and the exception from
			// starting it is swallowed.
			case ID_MORE_GAMES:
				if( QualeZaApplication.sGetGameSource == QualeZaApplication.GET_GAME_FROM_SERVER ) {
					mState = STATE_BEFORE_MORE_GAMES;
					if( app.isLoggedIn() ) {
			    		networker.retrieveGameList(networker.mAccountID , QualeZaApplication.sGameID);
			    		mMainMenu.showPopup("Please wait...", PopupBox.STYLE_GRADIENT,
						                    null,                                                                  //No action 
						                    null);     
			    		mState = -1;
					} else {
						//REGISTRATION FORM SHOW AND NEXT
						intent = new Intent();
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
						intent.putExtra("NEXT", "MoreGames");
				      	startActivityForResult(intent.setClass(this, FormActivity.class), ID_MORE_GAMES);
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String strGameUpdatePath = "";
							switch(QualeZaApplication.INDEX_PORTING_BRAND) {
							case 0:
								strGameUpdatePath = "market://search?q=\"orbitgames\"";
								break;
							case 1:
								strGameUpdatePath = "market://search?q=\"sunnyspin\"";
								break;
							case 2:
								strGameUpdatePath = "market://search?q=\"cobaltfun\"";
								break;
							case 3:
								strGameUpdatePath = "market://search?q=\"zephyrbet\"";
								break;
							}
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);

							i.setData(Uri.parse(strGameUpdatePath));
							try{
								MenuActivity.this.startActivity(i);
							}catch(Exception ex) {}
							
							mState       = -1;
						}});
				}
				break;
			case ID_CALL_ME:                   //Form
				if( app.isLoggedIn() ) {
					mState = STATE_BEFORE_CALL_ME;
					mMainMenu.showPopup("Are you sure you want to send a help request to our support center?", 
							  	        PopupBox.STYLE_CONFIRM, "Yes", "No");
				} else {
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					intent.putExtra("NEXT", "CallMe");
			      	startActivityForResult(intent.setClass(this, FormActivity.class), ID_CALL_ME);
				}
				break;
			case ID_MORE_INFO:
				intent = new Intent();
				// The URL is chosen by brand index, and only a non-empty URL is opened.
				String url = "";
				// Brand 2 and unknown brands give an empty URL, which opens nothing.
				switch(QualeZaApplication.INDEX_PORTING_BRAND) {
				case 0:
					url = "http://orbitgames.example/gamcare.wml";
					break;
				case 1:
					url = "http://sunnyspin.example/gamcare.php";
					break;
				case 2:
					url = "";
					break;
				}
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);

				intent.setData(Uri.parse(url));
				if( url.length() > 0 )
					startActivity(intent);                                    //Browser 
				break;
			// Both forms are started without a request code, so nothing returns to
			// onActivityResult from this entry.
			case ID_DEPOSITS_LIMIT:
				mState = STATE_BEFORE_GAMBLING_LIMITS;
				intent = new Intent();
				if( app.isLoggedIn() ) {                                    //Show limits form
					mState = -1;
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_RESPONSIBLE_GAMBLING);          //Responsible gambling
					startActivity(intent.setClass(this, FormActivity.class));
				} else {
					Intent loginIntent = new Intent();
					loginIntent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					loginIntent.putExtra("NEXT", "GamblingLimits");
			        startActivity(loginIntent.setClass(this, FormActivity.class));
				}
				break;
			// Deposit and Withdraw only build submenus from the cached banking flags. Login checks
			// happen on the method buttons inside them.
			case ID_DEPOSIT:
				 createDepositMenu(mMainMenu);
				 break;
			case ID_WITHDRAW:
				 createWithdrawMenu(mMainMenu);
				 break;
			// The networker reply arrives in cardDetailsOperationResponse, which opens the
			// change-card form for this state or reports an empty card list.
			case ID_CHANGE_CARDS_DETAILS:
				if( app.isLoggedIn() ) {
					mState = STATE_BEFORE_CHANGE_CARD_DETAILS;
					networker.cardDetailsRequest((byte)4);
					mMainMenu.showPopup("Retriving credit/debit card list from server...", PopupBox.STYLE_GRADIENT,
							            null,                                                                  //No action 
							            null);       
				}
				break;
			// The reply comes to retrievePendingWithdrawalsResponse, which replaces the menu with
			// one button per pending withdrawal.
			case ID_REVERSE_WITHDRAWALS:
				if( app.isLoggedIn() ) {
					networker.retrievePendingWithdrawals();
					mMainMenu.showPopup("Retriving pending withdrawals from the server...", PopupBox.STYLE_GRADIENT);
				}
				break;
			case ID_CREDIT_CARD:
				if( app.isLoggedIn() ) {
					// With bit 2 of the UI flags clear, the deposit stays in the app through
					// cardDetailsRequest(1). With it set, the web banking page opens with the
					// encoded session id and the app logs out locally.
					if( (QualeZaNetWorker.mLastBankingUIFlags & 2L) == 0 ) {
						mState = STATE_BEFORE_DEPOSIT_CREDIT;
						networker.cardDetailsRequest((byte)1);
						mMainMenu.showPopup("Retriving credit card list from server...", PopupBox.STYLE_GRADIENT,
						                    null,                                                                  //No action 
						                    null);       
					} else {
						intent = new Intent();
						// Only serviceID differs between the web banking entries: 1 for card
						// deposits, 9 for card withdrawal, 2 for phone bill, 5 and 6 for the two
						// wallet buttons. mSessionID passes through URLencode so only letters and
						// digits appear unescaped.
						url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
								   "&baID=0" + 
						           "&serviceID=1" + 
						           "&SID=" + URLencode(app.getNetworker().mSessionID);
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						   	
						intent.setData(Uri.parse(url));
						startActivity(intent);                 
						goToMainMenuAndLogOut();
					}
				}
				break;
			case ID_DEBIT_CARD:
				if( app.isLoggedIn() ) {
					if( (QualeZaNetWorker.mLastBankingUIFlags & 2L) == 0 ) {
						mState = STATE_BEFORE_DEPOSIT_DEBIT;
						networker.cardDetailsRequest((byte)2);
						mMainMenu.showPopup("Retriving debit card list from server", PopupBox.STYLE_GRADIENT,
						                    null,                                                                  //No action 
						                    null);  
					} else {
						intent = new Intent();
						url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
								   "&baID=0" + 
						           "&serviceID=1" + 
						           "&SID=" + URLencode(app.getNetworker().mSessionID);
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						   	
						intent.setData(Uri.parse(url));
						startActivity(intent);                 
						goToMainMenuAndLogOut();
					}
				}
				break;
			case ID_SCRATCH_CARD:
				 if( app.isLoggedIn() ) {
		           intent = new Intent();
		           intent.putExtra("FORM_TYPE", FormLayout.TYPE_DEPOSIT_SCRATCH_CARD_FORM);
				   // Request code 0 matches no branch of the request-code chain, so only the
				   // result-code checks in onActivityResult apply to these forms.
				   startActivityForResult(intent.setClass(this, FormActivity.class), 0);
				 }
				 break;
			case ID_CASH_UKASH:
				 if( app.isLoggedIn() ) {
					 intent = new Intent();
					 intent.putExtra("FORM_TYPE", FormLayout.TYPE_DEPOSIT_UKASH_FORM);
					 startActivityForResult(intent.setClass(this, FormActivity.class), 0);
				} 
				break;
			case ID_CREDIT_DEBIT_CARD:
				 if( app.isLoggedIn() ) {
					// Card withdrawal uses the same in-app or web choice, keyed on bit 0x20000 of
					// the UI flags, and asks for the card list with the same byte 4 as changing
					// card details.
					if( (QualeZaNetWorker.mLastBankingUIFlags & 0x20000L) == 0 ) {
						mState = STATE_BEFORE_CARD_WITHDRAW;
				   		networker.cardDetailsRequest((byte)4);
				   		mMainMenu.showPopup("Retriving credit/debit card list from server...", PopupBox.STYLE_GRADIENT,
							                null,                                                                  //No action 
							                null);   
					} else {
						intent = new Intent();
						url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
								   "&baID=0" + 
						           "&serviceID=9" + 
						           "&SID=" + URLencode(app.getNetworker().mSessionID);
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						   	
						intent.setData(Uri.parse(url));
						startActivity(intent);                    //Browser
						goToMainMenuAndLogOut();
					}
				 }
				 break;
			case ID_CHEQUE:
				 if( app.isLoggedIn() ) {
					 intent = new Intent();
					 intent.putExtra("FORM_TYPE", FormLayout.TYPE_WITHDRAW_CHEQUE_FORM);
					 startActivityForResult(intent.setClass(this, FormActivity.class), 0);
				 } 
				 break;
			case ID_BANK_TRANSFER:
				 if( app.isLoggedIn() ) {
					 intent = new Intent();
					 intent.putExtra("FORM_TYPE", FormLayout.TYPE_WITHDRAW_BANK_TRANSFER_FORM);
					 startActivityForResult(intent.setClass(this, FormActivity.class), 0);
				 }
				 break;
			case ID_MX_TELECOM:
				 if( app.isLoggedIn() ) {
					// With bit 4 clear, the in-app amount menu is built from sBillingAmounts. With
					// it set, the web page opens and the app logs out locally.
					if( (QualeZaNetWorker.mLastBankingUIFlags & 4L) == 0 ) {
						createMXTMenu(mMainMenu);                  //In-game MXT
					} else {
						intent = new Intent();
						url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
								   "&baID=0" + 
						           "&serviceID=2" + 
						           "&SID=" + URLencode(app.getNetworker().mSessionID);
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						   	
						intent.setData(Uri.parse(url));
						startActivity(intent);                //Web mobile MXT
						goToMainMenuAndLogOut();
					}
				 }
				 break;
			case ID_PAYPAL:
				 if( app.isLoggedIn() ) {
					intent = new Intent();
					url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
							   "&baID=0" + 
					           "&serviceID=5" + 
					           "&SID=" + URLencode(app.getNetworker().mSessionID);
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					   	
					intent.setData(Uri.parse(url));
					startActivity(intent);                    //Browser
					goToMainMenuAndLogOut();
				 }
				 break;
			case ID_MBOOK:
				 if( app.isLoggedIn() ) {
					intent = new Intent();
					url = "https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?size=" + MenuLayout.resIDUrlPanelSizePage + 
							   "&baID=0" + 
					           "&serviceID=6" + 
					           "&SID=" + URLencode(app.getNetworker().mSessionID);
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					   	
					intent.setData(Uri.parse(url));
					startActivity(intent);                    //Browser
					goToMainMenuAndLogOut();
				 }
				 break;
			case ID_CHANGE_PASSCODE:
				 mState = STATE_BEFORE_CHANGE_PASSCODE;
				 intent = new Intent();
				 if( app.isLoggedIn() ) {
					 mState = -1;
					 intent.putExtra("FORM_TYPE", FormLayout.TYPE_OPTIONS_CHANGE_PASSCODE);            //Change password
					 startActivityForResult(intent.setClass(this, FormActivity.class), ID_CHANGE_PASSCODE);
				 }else {
					Intent loginIntent = new Intent();
					loginIntent.putExtra("FORM_TYPE", FormLayout.TYPE_LOGIN_FORM);
					loginIntent.putExtra("NEXT", "ChangePasscode");
					loginIntent.putExtra("REQ_CODE", ID_CHANGE_PASSCODE);
			        startActivityForResult(loginIntent.setClass(this, FormActivity.class), ID_CHANGE_PASSCODE);
				 }
				 break;
			case ID_ENABLE_SOUND:
				// The new setting is saved at once through writeSave, and turning it on plays the
				// select sound as feedback.
				SoundManager.setEnabledSounds( !SoundManager.isEnabledSounds() );
			    if( SoundManager.isEnabledSounds() ) {
			        button.setCaption("Sound: on");
			    	SoundManager.playSound(MenuLayout.mSoundSelect, false);
			    } else
			        button.setCaption("Sound: off");
			    writeSave(this.getBaseContext());
				break;
			case ID_ENABLE_VIBRATE:
				// Turning vibration on vibrates for 200 ms as feedback, and the setting is saved
				// right away.
				VibrateManager.setEnabledVibrate( !VibrateManager.isEnabledVibrate() );
			    if( VibrateManager.isEnabledVibrate() ) {
			        button.setCaption("Vibrate: on");
			        VibrateManager.vibratePhone(200L);
			    } else
			    	button.setCaption("Vibrate: off");
			    writeSave(this.getBaseContext());
			   break;
			case ID_GAME_RULES:
				intent = new Intent();
				intent.putExtra("FORM_TYPE", FormLayout.TYPE_GAME_RULES);
				startActivity(intent.setClass(this, FormActivity.class));
				break;
			case ID_PAYOUT:
				intent = new Intent();
				intent.putExtra("FORM_TYPE", FormLayout.TYPE_PAYOUT);
				startActivity(intent.setClass(this, FormActivity.class));
				break;
			case ID_SUPPORT:
				intent = new Intent();
				intent.putExtra("FORM_TYPE", FormLayout.TYPE_SUPPORT);
				startActivity(intent.setClass(this, FormActivity.class));
				break;
			case ID_ABOUT:
				intent = new Intent();
				intent.putExtra("FORM_TYPE", FormLayout.TYPE_ABOUT_US);
				startActivity(intent.setClass(this, FormActivity.class));
				break;
			case ID_RESPONSIBLE_GAMBLING:
				createResponsibleMenu(mMainMenu);
				break;
			case ID_REFER_FRIEND_BY_PHONE:
				if( app.isLoggedIn() ) {
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_REFER_FRIEND_BY_PHONE);                    
					startActivity(intent.setClass(this, FormActivity.class));
				}
				break;
				
			case ID_REFER_FRIEND_BY_MAIL:
				if( app.isLoggedIn() ) {
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_REFER_FRIEND_BY_MAIL);              
					startActivity(intent.setClass(this, FormActivity.class));
				}
				break;
				
			case ID_REFER_FRIEND_BY_FACEBOOK:
				if( app.isLoggedIn() ) {
					intent = new Intent();
					intent.putExtra("FORM_TYPE", FormLayout.TYPE_REFER_FRIEND_BY_FACEBOOK);              
					startActivity(intent.setClass(this, FormActivity.class));
				}
				break;				
				
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * On success the links are stored before the UI work is posted, and the list buttons get ids
	 * 1..n for mMoreGamesListener. For example names "A,B" give buttons 1 and 2. On failure the
	 * waiting popup is replaced with the server text.
	 */
	public void retrieveGameListResponse(boolean success, final String details, int lastResponseCode,
			                             final String gameNames, final String gameLinks) {
		if( success ) {
	    	final String [] games = gameNames.split(",");
	    	mActions      = gameLinks.split(",");
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
	        		mMainMenu.getPopup().run();
	        		mMainMenu.resetMenu("Other games",                                  //Caption
	        				             MenuLayout.BACK_BACK);
		            for(int i = 0; i < games.length; ++i) {
		            	mMainMenu.addButton(games[i], i + 1, mMoreGamesListener, false);      //Enabled
		            }
		            mMainMenu.redrawMenu();
				}});
	    } else {
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
	    			mMainMenu.getPopup().run();
	        		mMainMenu.showPopup(details, 12000);
				}});
	    }
	}
	
	/**
	 * Success and failure look the same: the waiting popup is dismissed and the server's text is
	 * shown.
	 */
	public void supportRequestResponse(boolean success, final String details, int lastResponseCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainMenu.getPopup().run();
				mMainMenu.showPopup(details, 16000, null, null);                //No action
			}
			});
	}
	
	/**
	 * The withdrawal ids go into mActions right away, while mTransactions is only set inside the
	 * posted runnable, together with the buttons that index it.
	 */
	public void retrievePendingWithdrawalsResponse(boolean success, final String details, int lastResponseCode, final String transactionsIDs,
			                                       final String transactionsDetails) {
		if( success ) {
	    	final String [] transactions =  transactionsDetails.split(",");
	    	mActions                     =  transactionsIDs.split(",");
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
	    			mMainMenu.getPopup().run();
	        		mMainMenu.resetMenu("Pending withdrawals",                                  //Caption
	        				             MenuLayout.BACK_BACK);
		            for(int i = 0; i < transactions.length; ++i) {
		            	mMainMenu.addButton( QualeZaApplication.replaceCurrency_TTF_FONT(transactions[i]), i + 1, 
		            			             mReverseWithdrawalListener,                         //Set listener
		            			             QualeZaApplication.bIsDemo);                                 
		            }
		            mTransactions = transactions;
		            mMainMenu.redrawMenu();
				}});
	    } else {
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
	    			mMainMenu.getPopup().run();
	        		mMainMenu.showPopup(details, 12000);
				}});
	    }
		
		// A failure with response code 10 also returns to the main menu and logs out, after the
		// message has been posted.
		if( !success && (lastResponseCode == 10) ) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					goToMainMenuAndLogOut();
				}});
		}
	}
	
	public void cardDetailsOperationResponse(boolean success, final String details, int lastResponseCode, final byte cardsCount,
			                                 final String cardsIDs, final String cardsMaskedNOs,
			                                 final byte providerID, final String cardsNumbers, 
			                                 final String cardsHolders, final String cardsExpDates, 
			                                 final String cardIssueNos,
			                                 final String cardBrandsList, final String allCardsBrandsList) {
		// Replies that arrive when no action is pending, for example after the back key reset
		// mState, are ignored.
		if( mState != -1 ) {
		if( success ){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainMenu.getPopup().run();
				
					Intent intent = new Intent();
					// mState is read when the runnable runs, not when the reply arrived. An empty
					// card list ends the change-card and withdraw flows with a message instead of
					// a form.
					if( mState == STATE_BEFORE_DEPOSIT_CREDIT ) {
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_DEPOSIT_CREDIT_CARD_FORM);
					} else if( mState == STATE_BEFORE_DEPOSIT_DEBIT ) {
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_DEPOSIT_DEBIT_CARD_FORM);
					} else if( mState == STATE_BEFORE_CHANGE_CARD_DETAILS ) {
						if( cardsCount == 0 ) {                                        //Card list is empty
							mMainMenu.showPopup("Sorry, there are no registered cards with your account", 12000);
							mState = -1;
							return;
						}
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_CHANGE_CARD_DETAILS);
					} else if( mState == STATE_BEFORE_CARD_WITHDRAW ) {
						if( cardsCount == 0 ) {                                        //Card list is empty
							mMainMenu.showPopup("Sorry, there are no registered cards with your account", 12000);
							mState = -1;
							return;
						}
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_WITHDRAW_CARD_FORM);
					} 
					
					mState = -1;
					startActivityForResult(intent.setClass(MenuActivity.this, FormActivity.class), 0);
				}});
			} else {
				// With response code 10, the logout is posted before the popup that shows the
				// server's details.
				if( lastResponseCode == 10 ) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							goToMainMenuAndLogOut();
						}
					});
		    	}
		    	
	    		runOnUiThread(new Runnable() {
				@Override
				public void run() {
	    			mMainMenu.getPopup().run();
	        		mMainMenu.showPopup(details, 12000);
				}});
	    
	    	}
		}
	}
	
	/**
	 * Runs entirely on the UI thread. Success drops the transaction list and sets the popup so
	 * closing it goes back one menu. Failure either logs out (code 10), asks to confirm an address
	 * edit (result 120), or just shows the details.
	 */
	public void bankingOperationResponse(final boolean success, final String details, final int lastResponseCode, final int transactionAmount,
			                             final int transactionResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMainMenu.getPopup().run();
				if(success) {
					// Dropped so a later reverse starts from a fresh pending-withdrawals list; after a
					// failure the list stays on screen and its entries still index it.
					mTransactions = null;
					mMainMenu.getPopup().setDismissAction(new Runnable(){
						@Override
						public void run(){
							mMainMenu.performBackOperation();
						}
					});
					if( details != null )
						mMainMenu.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 40000);
					} else {
	    			// Because this already runs on the UI thread, runOnUiThread performs the
	    			// logout at once, before the details popup is shown over the main menu.
	    			if(lastResponseCode == 10 ) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								goToMainMenuAndLogOut();
							}
						});
	    			    if( details != null )
	    				    mMainMenu.showPopup(details, 40000);
	    			} else {
	    				// Result 120 sets the address flag and state, so the Yes answer goes to
	    				// mConfirmOkListener's address branch and on to the address form.
	    				if( transactionResult == 120 ) {       //MaxMind failure
	    					mConfirmAddressState = true;
	    					mState = STATE_BEFORE_ADDRESS_EDIT;
	    					if( details != null )
	    						mMainMenu.showPopup(details, PopupBox.STYLE_CONFIRM, "Yes","No");
	    				} else {
	    					if( details != null )
	    						mMainMenu.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 40000);
	    				}
	    		}
			}
		}});
	}
	
	/**
	 * On success it copies the account settings into QualeZaApplication statics. It then either
	 * offers an update when versions differ or marks the user logged in and resumes the action
	 * recorded in mState. On failure the server text replaces the waiting popup.
	 */
	public void loginFBResponse(boolean success, final String details, int lastResponseCode, final QualeZaNetWorker.RegistrationInfo addressInfo,
			                   	final String loginMessage, final String loginUrlMessage, 
			                   	final int rgMaxDeposit, final int rgMaxDepositDays,
			                   	final String gameLatestVersion, final String billingAmounts,
			                   	final String updateMessage, 
			                   	final int bankingFlags, final long bankingFlagsUI,
			                   	final QualeZaNetWorker.PlayerBetSettings betSettings,
			                   	final byte getGameSource, final int lastNewInboxMessagesCount) {
		final QualeZaApplication app = (QualeZaApplication)getApplication();
		if( success ) {
			QualeZaApplication.mRGLimit = rgMaxDeposit;
			QualeZaApplication.sGetGameSource = getGameSource;
			QualeZaApplication.sLastNewInboxMessagesCount = lastNewInboxMessagesCount;
	       
		    QualeZaApplication.mBankingFlags        = bankingFlags;
		    QualeZaApplication.mBankingFlagsUI      = bankingFlagsUI;                                 
		    QualeZaApplication.sBillingAmounts      = (billingAmounts == null) ? null : billingAmounts.split(",");
		    // The currency id is offset by 101 into the symbol tables. For example id 101 uses
		    // index 0 and id 103 index 2.
		    QualeZaApplication.sCurrency            = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app.getNetworker().mLastBetSettings.currencyID-101];
		    QualeZaApplication.sCurrency_TTF_FONT   = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app.getNetworker().mLastBetSettings.currencyID-101];

		    QualeZaApplication.sLoginMessage        = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
		    QualeZaApplication.sLoginUrlMessage	 = loginUrlMessage;
		    
		    // When the versions differ the user is not marked logged in. Closing the update popup
		    // opens the download page and finishes, or opens the store listing, depending on the
		    // game source.
		    if( !QualeZaApplication.VERSION.equals(gameLatestVersion) ) {                      //New version exists
				runOnUiThread(new Runnable() {
			         @Override
			         public void run() {
							mMainMenu.getPopup().run();
							mMainMenu.getPopup().setDismissAction(new Runnable(){
								@Override
								public void run(){
									if( QualeZaApplication.sGetGameSource == QualeZaApplication.GET_GAME_FROM_SERVER ) {
										String strGameUpdatePath = app.mServerAddress + "cgi-bin/beforeInstall.cgi?" +  QualeZaApplication.sGameID + "d&" + app.getNetworker().mAccountID;
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										i.addCategory(Intent.CATEGORY_BROWSABLE);

										i.setData(Uri.parse(strGameUpdatePath));
										MenuActivity.this.startActivity(i);
										MenuActivity.this.finish();
									} else {
										String packageName = MenuActivity.this.getApplicationContext().getPackageName(); // getting package name
										String strGameUpdatePath = "market://details?id=" + packageName;

										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										i.addCategory(Intent.CATEGORY_BROWSABLE);
										
										i.setData(Uri.parse(strGameUpdatePath));
										try{
											MenuActivity.this.startActivityForResult(i, FormLayout.REQ_CODE_FOR_LAUNCH_MARKET);
										}catch(Exception ex) {}
									}
								}
							});
							
							if(updateMessage != null)
								mMainMenu.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(updateMessage), 20000);
							}});
	           } else {
			       // setLoggedIn is reached only when the versions match. A pending new game then
			       // starts a chips game, and the inbox, refer-friend and get-chips states
			       // continue their own flows.
			       app.setLoggedIn(addressInfo);              //Logged in now
			       if(mState == STATE_BEFORE_NEW_GAME) {
					  runOnUiThread(new Runnable() {
				          @Override
				          public void run() {
				        	mState = -1;
				     		mMainMenu.getPopup().run();
	
				     		//start the game
					     	Intent intent = new Intent();
					     	intent.putExtra("CHIPS", true);
					      	startActivityForResult(intent.setClass(MenuActivity.this, sGameActivity), ID_PLAY_FOR_CHIPS); 
				          }
			          });
			       } else if(mState == STATE_BEFORE_INBOX) {
			    	   runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mState = -1;
	 							mMainMenu.getPopup().run();
	 							Intent intent = new Intent();
			 					intent.putExtra("FORM_TYPE", FormLayout.TYPE_INBOX_FORM);
			 					startActivity(intent.setClass(MenuActivity.this, FormActivity.class));
							}});
			       } else if(mState == STATE_BEFORE_REFER_FRIEND) {
			    	   runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mState = -1;
	 							mMainMenu.getPopup().run();
	 							createReferAFriendMemu(mMainMenu);
							}});
			       } else if(mState == STATE_BEFORE_GET_CHIPS) {
			    	   runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mState = -1;
	 							mMainMenu.getPopup().run();
							}});
			       }
	           }
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mMainMenu.getPopup().run();
					if(details != null ) 
		                mMainMenu.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
				}});
		}
	}
	
	/**
	 * A successful ping only clears the get-chips state and its popup. On failure the popup is
	 * replaced with the details, unless a get-chips request is pending.
	 */
	public void pingAuthResponse(boolean success, final String details,int lastResponseCode) {
		if( success ) {
			if(mState == STATE_BEFORE_GET_CHIPS) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mState = -1;
						mMainMenu.getPopup().run();
					}});
				}
		} else {
			runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	if(mState != STATE_BEFORE_GET_CHIPS) {
			    		mMainMenu.getPopup().run();
			    		if(details != null ) 
			    		    mMainMenu.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
			    	}
			    }});
		}
		
	}
	
	/**
	 * Acts only when the count is above zero. It zeroes the count, clears the inbox button text
	 * and stops the blinking on both the image and the caption of the Inbox icon.
	 */
	public void removeInboxSigns() {
		if(QualeZaApplication.sLastNewInboxMessagesCount > 0) {
			QualeZaApplication.sLastNewInboxMessagesCount = 0;
			
			if(mMainMenu != null){
				Button btnInbox = (Button)mMainMenu.findViewById(MenuLayout.resIDButtonInbox);
				if( btnInbox != null ) {
					btnInbox.setText("");  
					btnInbox.requestFocus();
					
					LinearLayout iconsLayout = (LinearLayout)mMainMenu.findViewById(MenuLayout.resIDLayoutButtonIcons);
					if(iconsLayout != null ) {
						for(int i = 0; i < iconsLayout.getChildCount(); ++i) {
							LinearLayout child = (LinearLayout)iconsLayout.getChildAt(i);	
							if( child.getChildAt(0) != null ) {                                   //Image
								String tag = (String)child.getChildAt(0).getTag();
			        				if( tag != null )
			        					if( tag.compareTo("Inbox") == 0 ) {
			        						child.getChildAt(0).clearAnimation();
			        					}
							}
							
							if( child.getChildAt(2) != null ) {  
								String tag = (String)child.getChildAt(2).getTag();                                  //Caption
			        				if( tag != null )
			        					if( tag.compareTo("Inbox") == 0 ) {
			        						child.getChildAt(2).clearAnimation();
			        					}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The inbox marks are cleared before the login is dropped, so the main menu is shown without a
	 * stale message count.
	 */
	public void goToMainMenuAndLogOut(){
		removeInboxSigns();
		mMainMenu.goToMainMenu(true);
		QualeZaApplication app = (QualeZaApplication)getApplication();
		app.setLoggedIn(null);                              //Logout
	}
	
	/**
	 * Goes back to the main menu and then builds the banking menu, using the banking flags cached
	 * by the networker.
	 */
	public void goToBankingMenu() {
		mMainMenu.goToMainMenu(false);
	 	createBankingMenu(mMainMenu);
	}
	
	public void goToDepositMenu() {
		mMainMenu.goToMainMenu(false);
		createDepositMenu(mMainMenu);
	}
	
	/**
	 * Each switch is read only when its manager exists, and it defaults to on when nothing has
	 * been saved yet.
	 */
	public static void ReadSaves(Context cnt){
		SharedPreferences sharedPreferences = cnt.getSharedPreferences(  "qualeZaSaves", Context.MODE_PRIVATE);
		if( SoundManager.resSound != null )
			SoundManager.setEnabledSounds(sharedPreferences.getBoolean("enableSound", true));    //Default is true
		if( VibrateManager.vibe != null )
			VibrateManager.setEnabledVibrate(sharedPreferences.getBoolean("enableVibrate", true));//Default is true
	}
	
	/**
	 * Saves only the switches whose manager exists. commit writes synchronously, so the value is
	 * on disk when the method returns.
	 */
	public static void writeSave(Context cnt) {
	    SharedPreferences sharedPreferences = cnt.getSharedPreferences("qualeZaSaves", Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
	    if( SoundManager.resSound != null ) {
	    	boolean isSound = SoundManager.isEnabledSounds();
	    	prefsPrivateEditor.putBoolean("enableSound", isSound);
	    }
	    if( VibrateManager.vibe != null ) {
	    	boolean isVib = VibrateManager.isEnabledVibrate();
	    	prefsPrivateEditor.putBoolean("enableVibrate", isVib);
	    }
	    prefsPrivateEditor.commit();
	}

}
