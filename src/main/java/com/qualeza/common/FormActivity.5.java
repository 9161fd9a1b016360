package com.qualeza.common;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FormActivity extends Activity
						implements QualeZaFormListener,
						FormComboBox.OnSelectionChangedListener
{

	static HashMap<String, String> mPrefixesForCountries;
	
	private FormLayout mForm;
	private ViewFlipper mFormFlipper;
	private int mType;
	private int mState;

	public static String userName;
	private boolean mHasWelcomeMsg;
	private List<String[]> listAddress;
	List<inboxMessage> listOfMessage;
	messagesAdapter adapter;
	private boolean mNeedListMessage = false;
	private boolean mNeedMessageRefresh = false;
	static byte messageListPageCount = 0;
	static byte messageListPageCurrent = 1;
	private static String[] message;
	private static boolean[] fbLikeShare;
    private static String urlWebForm = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		// The window flags and the no-title feature must be set before setContentView at the end
		// of this method, or requesting the feature fails.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		// The hardware volume keys adjust media volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		QualeZaApplication App = (QualeZaApplication)getApplication();
		
		QualeZaNetWorker networker = App.getNetworker();
		// We need to install ourselves as a listener
		networker.setQualeZaFormListener(this);
		// -1 means no step of the form flow has been reached yet.
		mState = -1;
		TextFontTTF font = MenuLayout.getFormFont();
		QualeZaNetWorker.RegistrationInfo regInfo = App.getRegistrationInfo();
		
		FormLayout.setPopupTheme(PopupBox.loadThemeFromFile(getResources(), MenuLayout.getPopupThemeId()));
		
		// Display the appropriate UI based on the intent that we've received
		Intent createIntent = getIntent();
		// Every form type below is chosen by this extra; an unknown value or a missing extra (-1)
		// reaches the default case and builds no form.
		mType = createIntent.getIntExtra("FORM_TYPE", -1);
		
		switch ( mType )
		{
		
		case 0: // register card wizard
			mFormFlipper = new ViewFlipper(this);
                
            String cardTypeString = null;
            int cardType = createIntent.getIntExtra("CARD_TYPE", 1);
            // Card type values other than 1 or 2 leave the type string null.
            if(cardType == 1)
            	cardTypeString = "credit";
            else if (cardType == 2)
            	cardTypeString = "debit";
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // The card wizard has two pages: page 0 holds card details and page 1 the billing
            // address, which is prefilled from registration info. The flipper indexes must stay 0
            // and 1 in that order.
            mForm.buildRegisterCard1(cardTypeString, networker.mLastCardBrandsNames.split(","), null, null, null, null, null, null, spinnerListener, cardNumberWatcher);
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegisterCard2(regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"),  regInfo.getRegistrationField("ZipCode"), false);
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mHasWelcomeMsg = true;
            
			break;
		
		case 1: // change play passcode
	       	mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
	       	mForm.buildOptionsChangePasscode();
	       	break;
		
		case 3: // deposit with credit card
			
			String[] creditCards = networker.mLastCardDetailsMaskedNOs.split(",");
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // The currency symbol is looked up by currencyID offset by 101, so ID 101 maps to
            // index 0 and ID 103 to index 2. IDs below 101 or past the array end have no entry.
            mForm.buildDepositXXXCard("credit", creditCards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
            mHasWelcomeMsg = true;
			break;

		case 4: // deposit with debit card
			
			String[] debitCards = networker.mLastCardDetailsMaskedNOs.split(",");
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositXXXCard("debit", debitCards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
            mHasWelcomeMsg = true;
			break;
			
		case 5: // deposit with scratch card

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositScratchCard();
			
			break;
			
		case 6: // deposit with Ukash
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositUkash(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
			break;
			
			
		case 7: // Ukash shop locator
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildFindUkashShop(new String[] {"United Kingdom", "Belgium", "Denmark", "Germany", "Spain", "France", "Ireland", "Norway"},
					regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"), regInfo.getRegistrationField("State"), regInfo.getRegistrationField("Premise"));
			mHasWelcomeMsg = true;
			
			break;

		case 8: // Ukash shop locations
			
			// Help-style forms get no OK listener, so they can only be dismissed.
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			// The location list arrives as one string with '|' between entries. Each separator
			// becomes a line break for display, and a missing extra throws here.
			String rawLocations = createIntent.getCharSequenceExtra("LOCATION").toString();
			rawLocations = rawLocations.replace('|', '\n');
			mForm.buildHelpForm(getString(FormLayout.resIDFormUkashShopLocationsTitle), rawLocations);

			break;
		
		case 9: // withdraw to card
			String[] cards = networker.mLastCardDetailsMaskedNOs.split(",");
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // Credits are held in hundredths and split into whole and fractional parts, so 1234 is
            // shown as "12.34".
            mForm.buildWithdrawCard1(cards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mBonusCredit%100));
			break;
			
		case 10: // withdraw by cheque

			mFormFlipper = new ViewFlipper(this);
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawCheque1(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mBonusCredit%100));
			mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawCheque2(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("Address"),
            		regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"), regInfo.getRegistrationField("ZipCode"), true);
			mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			
			break;
			
		case 11: // withdraw by bank transfer
			
			mFormFlipper = new ViewFlipper(this);
			int typeTrans = 0;
			long tmpi = QualeZaNetWorker.mLastBankingUIFlags;
			if((tmpi & 0x80000L )!= 0)
				typeTrans = 1;
			// This test runs after the 0x80000 one, so when both bits are set typeTrans ends up as
			// 2.
			if((tmpi & 0x100000L )!= 0)
				typeTrans = 2;
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawBank1(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + Integer.toString(networker.mLastBKInfo.mBonusCredit%100), typeTrans);
			
			mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawBank2(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("Address"),
					regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"), regInfo.getRegistrationField("ZipCode"));
			mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mHasWelcomeMsg = true;
			break;
			

		case 12: // registration wizard
			
			mFormFlipper = new ViewFlipper(this);
            
            listAddress = new ArrayList<String[]>();
            // Country names are the keys of the prefix map, sorted so the picker lists them
            // alphabetically. The map must be filled before this form type is started.
            Set<String> set = mPrefixesForCountries.keySet();
            Object arrObjs[] = set.toArray();
            String[] countries = new String[arrObjs.length];
            
            for(int i=0; i<arrObjs.length; i++){
            	countries[i] = (String)arrObjs[i];
			}

            Arrays.sort(countries);
                        
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegForm1(spinnerListener, countries);
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegForm2();
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegForm3();
            mFormFlipper.addView(mForm, 2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegForm4(spinnerListener);
            mFormFlipper.addView(mForm, 3, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            mHasWelcomeMsg = true;
			
			break;
		
		case 14: // login as
			
            // The stored user name prefills the login form.
            mHasWelcomeMsg = true;

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            userName = ReadUserName(this);

            mForm.buildLoginExForm(userName);

			break;
			
		case 15: // refer a friend by phone
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByPhoneForm();
			break;
		
		case 16: // game rules
			
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormGameRulesTitle), getString(FormLayout.resIDFormGameRulesContent));
			break;
			
		case 17: // about us
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormAboutUsTitle), getString(FormLayout.resIDFormAboutUsContent));
			break;
		case 18: // payout policy
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormPayoutTitle), getString(FormLayout.resIDFormPayoutContent));
			break;
		case 19: // contact us
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormSupportTitle), getString(FormLayout.resIDFormSupportContent));
			break;


			
		case 20: // responsible gambling limits

			// This form gets no button listener; its choices go through the spinner listener.
			mForm = new FormLayout(this, mOkListener, mCancelListener, null, mEditorListener, font);
			mForm.buildResponsibleGambling(QualeZaApplication.mRGLimit, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101], spinnerListener);
			break;
			
			
		case 21: // choose card to change
			
			String[] allCards = networker.mLastCardDetailsMaskedNOs.split(",");
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildChangeCreditCardDetails(allCards);
			break;
			
		case 22: // change card details
			
            mFormFlipper = new ViewFlipper(this);
            // The same index selects an entry from every comma-separated card list below, so all
            // of them must hold the same number of entries in the same order.
            int index = createIntent.getIntExtra("CARD_INDEX", 0);
            String cardBrand = networker.mLastCardDetailsBrandsNames.split(",")[index];
            String cardNumber = networker.mLastCardDetailsNumbers.split(",")[index];
            String cardHolder = networker.mLastCardDetailsHolders.split(",")[index];
            // The expiry is read as MMYY in its first four characters. For example, "0927" gives
            // month "09" and year "2027". A shorter entry throws.
            String cardMonth = networker.mLastCardDetailsExpDates.split(",")[index].substring(0,2);
            String cardYear = "20" + networker.mLastCardDetailsExpDates.split(",")[index].substring(2, 4);
            String cardIssueNr = networker.mLastCardDetailsIssueNos.split(",")[index];

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // This reuses the registration card form, prefilled with the stored values of the
            // chosen card. A null type string marks it as an edit rather than a new card.
            mForm.buildRegisterCard1(null, networker.mLastCardBrandsNames.split(","), cardBrand, cardNumber, cardHolder, cardMonth, cardYear, cardIssueNr, spinnerListener, cardNumberWatcher);
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // The trailing true here, unlike the false used for a new card, marks the address page
            // as part of an edit.
            mForm.buildRegisterCard2(regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"),  regInfo.getRegistrationField("ZipCode"), true);
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mHasWelcomeMsg = true;
			
			break;
			
		case 23: // age verification
			
			mFormFlipper = new ViewFlipper(this);
			listAddress = new ArrayList<String[]>();

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildAddressConfirmationForm1(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("BirthDate"), regInfo.getRegistrationField("ZipCode"), regInfo.getRegistrationField("Premise"));
            
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildAddressConfirmationForm2(spinnerListener);
            
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			break;

		case 24: // inbox messages
			
			mNeedMessageRefresh = false;

                mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);

		    	listOfMessage = new ArrayList<inboxMessage>();

		    	adapter = new messagesAdapter(this, listOfMessage, mListListener);
		    	String title = "Inbox";
		    	// The new-message count is appended only when it is positive, so "Inbox(3)"
		    	// appears with three new messages and plain "Inbox" with none.
		    	if(QualeZaApplication.sLastNewInboxMessagesCount > 0)
		    		title = title + "(" + QualeZaApplication.sLastNewInboxMessagesCount + ")";
		    	mForm.buildInboxForm(adapter,title);
		    	// Paging restarts at the first page with an unknown page count. The flag below
		    	// asks for the message list to be fetched once the form is up.
		    	messageListPageCurrent = 1;
		    	messageListPageCount = 0;
		    	listOfMessage.clear();
		    	mNeedListMessage = true;

			break;

		case 25: // single message text
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			// The message fields and like/share flags come from static arrays that must have been
			// filled before this form type is started. Four text fields and two flags are read.
			mForm.buildMessageForm(message[0], message[1], message[2], message[3], fbLikeShare[0], fbLikeShare[1]);

			break;

		case 26: // web form

			// delete databases to clear the cache and stored authentication info
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");

			MyWebView myWebView = new MyWebView(this);
			
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        myWebView.clearHistory();
	        myWebView.clearFormData();
	        myWebView.clearCache(true);
	        // With caching turned off as well, the form is fetched fresh from urlWebForm each
	        // time.
	        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        myWebView.loadUrl(urlWebForm);
	        myWebView.setWebViewClient(new MyWebViewClient());
	        
	        mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWebViewForm(myWebView, getString(FormLayout.resIDFacebookFormTitle));

			break;

			
		case 28: // refer a friend by Facebook message
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByFacebookForm();
			break;
			
		case 29: // refer a friend by mail
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByMailForm();
			break;
			

		case 30: // lite registration
			
			listAddress = new ArrayList<String[]>();

            Object arrObjsC[] = mPrefixesForCountries.keySet().toArray();
            String[] countriesC = new String[arrObjsC.length + 1];
            // placeholder that sorts first, then replaced by "None"
            countriesC[0] = "0";
            for(int i=1; i<arrObjsC.length+1; i++){
            	countriesC[i] = (String)arrObjsC[i-1];
			}
            Arrays.sort(countriesC);
            // Overwriting after the sort keeps "None" first instead of letting it fall among the N
            // entries.
            countriesC[0] = "None";
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegLiteForm(spinnerListener, countriesC);

			break;

		default:
			break;
		}

		// A null flipper means a single-page form, so mForm must have been built by the case
		// above; wizard cases instead show the flipper with page 0 as the current view.
		if(mFormFlipper == null)
		{
			setContentView(mForm);
			mForm.resetFocus();
		}
		else
		{
			setContentView(mFormFlipper);
			((FormLayout) mFormFlipper.getCurrentView()).resetFocus();
		}


}

}
