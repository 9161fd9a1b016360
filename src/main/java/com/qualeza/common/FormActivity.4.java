package com.qualeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class FormActivity extends Activity 
	implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

    private int mType;
    
	private FormLayout mForm;
	private int mCardType;
	private ViewFlipper mFormFlipper;
	private String passCode;
	public static String userName;
	
	private boolean mNeedMessageRefresh = false;
	private static String mLastMessageID = "";
	
	/**
	 * this listener handles clicks on the form buttons
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) 
		{
			if (SoundManager.resSound != null)
			{
				SoundManager.playSound(MenuLayout.mSoundSelect, false);
			}
			hideKeyboard();
			Button b = null;
			
			QualeZaNetWorker qualeZaApp = ((QualeZaApplication) FormActivity.this.getApplication()).getNetworker();
			try{
				b = (Button) v;
			}catch (Exception e) {
			}
			if ( b != null ) {
				// The tag must be an Integer; a button with no tag makes this unboxing throw
				// NullPointerException, and a non-Integer tag throws ClassCastException.
				switch ((Integer) (b.getTag())) {
					case 6702: // credit card
						// mCardType is kept so the card brands reply can be tied to this request:
						// 1 for credit, 2 for debit.
						mCardType = 1;
						mForm.showPopup("Retriving supported credit card list", 1);
						qualeZaApp.cardBrandsRequest((byte)mCardType);
						break;
					case 6704: // debit card
						mCardType = 2;
						mForm.showPopup("Retriving supported debit card list", 1);
						qualeZaApp.cardBrandsRequest((byte)mCardType);
						break;
					case 6705: // other card
						// A form of type 7 is opened as a new instance of this same activity,
						// stacked on top of the current one.
						Intent i = new Intent();
						int type= 7;
						i.putExtra("FORM_TYPE", type);
						startActivity(i.setClass(FormActivity.this, FormActivity.class));
						break;
					case 6716: // browse countries on registration
						mForm.showPopup("Retriving supported countries list", 1);
						qualeZaApp.getCoutriesList();
						break;
					case 6745: // browse countries on profile update
						mForm.showPopup("Please wait...", 1);
						qualeZaApp.getCoutriesList();
						break;
					case 6740: // facebook like
						String[] tmp = { mLastMessageID };
						String[] params = tmp;
						qualeZaApp.sendFacebookRequest((byte)30, params);
						mForm.showPopup("Processing your request\nPlease wait...", 1);
						break;
					case 6741: // facebook share
						String[] tmp2 = { mLastMessageID };
						params = tmp2;
						qualeZaApp.sendFacebookRequest((byte)50, params);
						mForm.showPopup("Processing your request\nPlease wait...", 1);
						break;
					case 6742: // cancel
						switch (mType) {
							case 26:
								// For form type 26 the starting intent must carry a "FROM" extra,
								// otherwise this throws NullPointerException. mNeedMessageRefresh
								// is set only when the caller is MessageForm.
								String callerClass = getIntent().getCharSequenceExtra("FROM").toString();
								if (callerClass.equals("MessageForm")) mNeedMessageRefresh = true;
								finish();
								break;
								
							default:
								finish();
								break;
						}
						// This runs after finish(), which only schedules the activity to close, so
						// the form still exists at this point.
						if (mForm != null) {
							mForm.getPopup().run();
						}
						break;
					}
				}
			};
		};
		
		/**
		 * Converts a decimal amount string to hundredths, e.g. "12.5" gives 1250 and "12.05" gives
		 * 1205. A fraction part that is not two digits is multiplied by ten, so "12.555" gives
		 * 7750 rather than rejecting it. Throws NumberFormatException on an empty or non-numeric
		 * part, including "12." with nothing after the point.
		 */
		private static int getAmount(String u1) throws Exception {
		
			int amount=0, pos;
			String s[] = new String[2];
			
			pos=u1.indexOf('.');
			if (pos==-1){s[0]=u1;s[1]=null;}
			else
				{
					s[0]=u1.substring(0,pos);
					s[1]=u1.substring(pos+1);
				}
			amount=Integer.parseInt(s[0])*100;
			if (pos>=0)
				if (s[1].length()==2)
					amount+=Integer.parseInt(s[1]);
				else
					amount+=(10*Integer.parseInt(s[1]));
			return amount;
		}
		
	/**
	 * this listener handles action on edit component (like done button on keyboard)
	 */
	private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) 
		{
			// The view is scrolled to the bottom only for the Done action. Returning false leaves
			// the event unconsumed, so the keyboard's default Done handling still runs.
			if ( arg1 == EditorInfo.IME_ACTION_DONE ) {
				FormLayout f = null;
				if ( mFormFlipper != null ) {
					// When the form is paged, the page shown at the moment is scrolled, not the
					// first form.
					f = (FormLayout) mFormFlipper.getCurrentView();
				} else {
					f = mForm;
				}
				final ScrollView sv = (ScrollView) f.findViewById(FormLayout.resIDScrollViewForm);
				if ( sv != null ) {
					// The scroll is posted so it runs after the pending layout pass. Scrolling
					// straight away would use the old height.
					sv.post(new Runnable() {
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);
						};
					});
				}
			}
			return false;
		}
	};
		
	/**
	 * this method is called to hide on-screen keyboard
	 */
	private void hideKeyboard() {
		// getCurrentFocus() returns null when no view has focus; the catch swallows the resulting
		// exception, so the call then does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
			if ( imm != null ) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch ( Exception e ) {
			
		}
	}
	
	/**
	 * this method is called to validate page that is supplied 
	 * @param currentView current form to validate
	 * @param pageNumber current page to validate
	 * @return boolean valid or not
	 */
	private boolean validateFormPage(FormLayout currentView, int pageNumber) {
		// validate properties
		HashMap<String, String> h = currentView.getResult2();
		
		String u;
		// Validation only exists for form types 12 and 23. Any other type, or a page number not
		// listed, passes as valid.
		switch ( mType ) {
			case 12:
				switch (pageNumber) {
				case 0:
					u = h.get("RegPhoneSuffix");
					// Each field looked up below must be present in the result map, because a
					// missing key returns null and length() then throws.
					if ( u.length() > 0 ) {
					} else { 
						currentView.showPopup("Please enter a mobile phone name", 8000);
						return false;
					}
					break;
				case 1:
					// The username is trimmed before checking, so a username of spaces only is
					// rejected. The passcode must be exactly 4 characters, with no check that they
					// are digits.
					if (h.get("RegUsername").trim().length() == 0)
					{
						currentView.showPopup("Please enter a valid username", 8000);
						return false;
					}
					if (h.get("RegPasscode").length() != 4)
					{
						currentView.showPopup("Please enter a valid passcode", 8000);
						return false;
					}
					if (h.get("ConfirmPass").length()!=4)
					{
						currentView.showPopup("Please enter a valid confirmation passcode", 8000);
						return false;
					}
					if (!h.get("ConfirmPass").equals(h.get("RegPasscode") ))
					{
						currentView.showPopup("The passcodes do not match ", 8000);
						return false;
					}

					//store login details
					userName = h.get("RegUsername").toString();
					// The login details are saved here when the page passes validation, before any
					// later page has been checked.
					passCode = h.get("RegPasscode").toString();
					
					break;
					
				case 2:
					if (h.get("RegFirstName").length() == 0) {
						currentView.showPopup("Please enter a valid first name", 8000);
						return false;
					}
					
					if (h.get("RegLastName").length() == 0) {
						currentView.showPopup("Please enter a valid last name", 8000);
						return false;
					}
					
        			int year = 0, month = 0, day = 0;
        			// The birth date parts start at zero, so a field that fails to parse leaves a
        			// zero that isValidDate rejects.
        			try {
        				year = Integer.parseInt(h.get("RegBirthYear"));
        				month = Integer.parseInt(h.get("RegBirthMonth"));
        				day = Integer.parseInt(h.get("RegBirthDay"));
        			} catch ( NumberFormatException e) {
        				// an unparsed field leaves a date that isValidDate rejects
        			}
					if (!isValidDate(day, month, year))
					{
						currentView.showPopup("Please enter a valid birth date", 8000);
						return false;
					}
					
					if (h.get("RegPostcode").length() == 0) {
						currentView.showPopup("Please enter a valid postcode", 8000);
						return false;
					}
					if (h.get("RegBuilding").trim().length() == 0) {
						currentView.showPopup("Please enter a building number", 8000);
						return false;
					}
					break;
				case 3:
					if (h.get("RegCountry").length() == 0) {
						currentView.showPopup("Country field is empty", 8000);
						return false;
					}
					
					if (h.get("RegRegion").length() == 0) {
						currentView.showPopup("Please enter a valid region", 8000);
						return false;
					}
					
					if (h.get("RegCity").length() == 0) {
						currentView.showPopup("Please enter a valid city", 8000);
						return false;
					}
					if (h.get("RegAddress").length() == 0) {
						currentView.showPopup("Please enter a valid address", 8000);
						return false;
					}
					if (h.get("RegBuilding").length() == 0) {
						currentView.showPopup("Please enter a building number", 8000);
						return false;
					}
					break;
					
				}
				break;
				
			case 23:
				switch (pageNumber) {
				
				
				
				case 0:
					if (h.get("RegFirstName").length() == 0) {
						currentView.showPopup("Please enter a valid first name", 8000);
						return false;
					}
					
					if (h.get("RegLastName").length() == 0) {
						currentView.showPopup("Please enter a valid last name", 8000);
						return false;
					}
					
        			// The fields and messages here are the same as on pages 2 and 3 of form type
        			// 12.
        			int year = 0, month = 0, day = 0;
        			try {
        				year = Integer.parseInt(h.get("RegBirthYear"));
        				month = Integer.parseInt(h.get("RegBirthMonth"));
        				day = Integer.parseInt(h.get("RegBirthDay"));
        			} catch ( NumberFormatException e) {
        				// an unparsed field leaves a date that isValidDate rejects
        			}
					if (!isValidDate(day, month, year))
					{
						currentView.showPopup("Please enter a valid birth date", 8000);
						return false;
					}
					
					if (h.get("RegPostcode").length() == 0) {
						currentView.showPopup("Please enter a valid postcode", 8000);
						return false;
					}
					if (h.get("RegBuilding").trim().length() == 0) {
						currentView.showPopup("Please enter a building number", 8000);
						return false;
					}
					break;
				case 1:
					if (h.get("RegCountry").length() == 0) {
						currentView.showPopup("Country field is empty", 8000);
						return false;
					}
					
					if (h.get("RegRegion").length() == 0) {
						currentView.showPopup("Please enter a valid region", 8000);
						return false;
					}
					
					if (h.get("RegCity").length() == 0) {
						currentView.showPopup("Please enter a valid city", 8000);
						return false;
					}
					if (h.get("RegAddress").length() == 0) {
						currentView.showPopup("Please enter a valid address", 8000);
						return false;
					}
					if (h.get("RegBuilding").length() == 0) {
						currentView.showPopup("Please enter a building number", 8000);
						return false;
					}
					break;
				}
				break;
				
		}

		
		return true;
	}
	
	/**
	 * this method validate the birth date.
	 * @param days day of month, or -1 to check only month and year
	 * @param month month, 1 to 12
	 * @param year year
	 * @return boolean valid or not
	 */
	private boolean isValidDate(int days,int month,int year)
	{	
		Calendar c = Calendar.getInstance(); 
		
		if (month<1 || month>12)
			return false;
		// With -1 as the day, the date counts as valid when it is the current month or later, e.g.
		// an expiry of the current year and month passes, but last month fails.
		if (days==-1)//only month and year
		{
			if (c.get(Calendar.YEAR)>year)
				return false;
			if (c.get(Calendar.YEAR)==year)
				if (c.get(Calendar.MONTH)+1>month)
					return false;
		}else
		{
			// A full birth date must fall in a year strictly before the current one and no earlier
			// than 1900, so any date in the current year is rejected.
			if (c.get(Calendar.YEAR)<=year || year<1900)
				return false;
			// GregorianCalendar is lenient by default and rolls overflow into the next month, e.g.
			// 31 February 2001 becomes 3 March 2001. Comparing the fields back against the input
			// is what rejects such dates.
			GregorianCalendar cal = new GregorianCalendar(year, month -1, days); 
			if (!(cal.get(Calendar.DATE) == days && cal.get(Calendar.MONTH) == month -1 && cal.get(Calendar.YEAR) == year))
				return false;
		}
		return true;
	}

	// flip animations
	private static final Animation sInLeftAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF,  1.0f, Animation.ABSOLUTE, 0.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	;
	private static final Animation sInRightAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	;
	private static final Animation sOutLeftAnimation = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,  1.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	;
	private static final Animation sOutRightAnimation = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	static {
		// The animations are static and shared by every instance of the form, so a change to their
		// duration affects all forms.
		sInLeftAnimation.setDuration(500);
		sInRightAnimation.setDuration(500);
		sOutLeftAnimation.setDuration(500);
		sOutRightAnimation.setDuration(500);
	}

	/**
	 * Perform animated flipping of the {@link #mFormFlipper}.
	 * @param direction 1 to move forward, -1 to move back.
	 * @param pagesToMove The number of pages to move.
	 */
	private void flipPage(int direction, int pagesToMove) {
		// The page being left is disabled during the change, then the new page is enabled and
		// given focus.
		FormLayout formLayout = (FormLayout) mFormFlipper.getCurrentView();
		int currentDisplayedPage = mFormFlipper.getDisplayedChild();
		formLayout.setEnabled(false);
		
		if ( direction == 1 ) {
			mFormFlipper.setInAnimation(sInLeftAnimation);
			mFormFlipper.setOutAnimation(sOutRightAnimation);
			// The target index is not range-checked here; ViewFlipper wraps an index outside the
			// range of its pages.
			mFormFlipper.setDisplayedChild(currentDisplayedPage + pagesToMove);
		} else if ( direction == -1 ) {
			mFormFlipper.setInAnimation(sInRightAnimation);
			mFormFlipper.setOutAnimation(sOutLeftAnimation);
			mFormFlipper.setDisplayedChild(currentDisplayedPage - pagesToMove);
		}
		formLayout = (FormLayout) mFormFlipper.getCurrentView();
		formLayout.setEnabled(true);
		formLayout.resetFocus();
	}
	
	/**
	 * Kick user out of this screen, returning to menu activity and passing
	 * it the given message.
	 */
	private void returnToMenu(String msg) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("MSG", msg);
		// FLAG_ACTIVITY_CLEAR_TOP closes every activity above the menu if the menu is already in
		// the stack, so no stacked forms remain.
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent.setClass(FormActivity.this, MenuActivity.sMenuActivity));
	}

}
