package com.qualeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import java.util.HashMap;

/**
 * Form screen for one menu function, chosen by mType; it shows popups, talks to the server through
 * the application's networker, and starts further FormActivity instances for sub-forms.
 */
public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener
{
    /**
     * Static and shared by every form instance; reloaded from storage when the request with code
     * 6745 returns.
     */
    public static String userName;

    /**
     * Page of the inbox listing to request; starts at 1.
     */
    static byte messageListPageCurrent = 1;

    private static String mLastMessageID = "";

    private boolean mConfirmAddressState = false;

    private boolean mNeedListMessage = false;

    private boolean mNeedMessageRefresh = false;

    static HashMap<String, String> mPrefixesForCountries;

    /**
     * Holds the function type selected from the menu and being handled by this activity
     */
    private int mType;

    /**
     * Holds the current state of the activity
     */
    private int mState;

    /**
     * Indicates whether the activity should show a welcome message on focus
     */
    private boolean mHasWelcomeMsg;

    /**
     * Set when a confirmation popup is waiting for an answer
     */
    private boolean mConfirmState;

    /**
     * Holds the card type of the card form to open
     */
    private int mCardType;

    /**
     * The main form that we render
     */
    private FormLayout mForm;

    private ViewFlipper mFormFlipper;

    private PowerManager.WakeLock mBrightScreenLock;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape or portrait keep the previous flag, but the layout is
        // still refreshed.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE)
        {
            MenuActivity.mIsLandscape = true;
        }
        else
            if (newConfig.orientation == newConfig.ORIENTATION_PORTRAIT)
            {
                MenuActivity.mIsLandscape = false;
            }
        MenuActivity.changeOrientationayout();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The wake lock is created and acquired anew in every onResume, so each pause releases the
        // lock of the matching resume.
        mBrightScreenLock.release();
        // Unregister for Networking
        QualeZaApplication ma = (QualeZaApplication) getApplication();
        // Unregistering stops network callbacks from reaching this activity while it is not in
        // front; onResume registers it again.
        ma.getNetworker().setQualeZaFormListener(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Register for Networking
        QualeZaApplication ma = (QualeZaApplication) getApplication();
        ma.getNetworker().setQualeZaFormListener(this);

        // Keep the screen on and bright while this activity is in front
        PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit a little longer after the lock is released,
        // instead of dimming it right away.
        mBrightScreenLock = pw.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, QualeZaApplication.GAME_NAME);
        mBrightScreenLock.acquire();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        QualeZaApplication mfa = ((QualeZaApplication) getApplication());

        // The welcome popup is shown once, on the first focus gain after mHasWelcomeMsg is set,
        // and the flag is then cleared.
        if (hasFocus && mHasWelcomeMsg)
        {
            switch (mType)
            {
                case 12:
                    if (!mfa.isLicenseAccepted())
                    {
                        // State 5 with mConfirmState marks the pending Yes/No as the licence
                        // question, which is asked before any welcome.
                        mConfirmState = true;
                        mState = 5;
                        String messagePopup = "";
                        // An unlisted brand index leaves the message empty, and the popup is still
                        // shown.
                        switch (QualeZaApplication.INDEX_PORTING_BRAND)
                        {
                            case 0:
                                messagePopup = "To register a LuckyStar account you must accept our Terms & Conditions found at www.luckystar.example or on wap at wap.luckystar.example\n\nDo you agree with our usage terms?";
                                break;
                            case 1:
                                messagePopup = "To register a CasinoGo account you must accept our Terms & Conditions found at www.casinogo.example or on wap at wap.casinogo.example\n\nDo you agree with our usage terms?";
                                break;
                            case 2:
                                messagePopup = "To register a PlayTime account you must accept our Terms & Conditions found at playtime.example or on wap at wap.playtime.example\n\nDo you agree with our usage terms?";
                                break;
                            default:
                                break;
                        }
                        ((FormLayout) mFormFlipper.getCurrentView()).showPopup(messagePopup, 2, "Yes", "No", false);
                    }
                    else
                    {
                        String messagePopup = "";
                        switch (QualeZaApplication.INDEX_PORTING_BRAND)
                        {
                            case 0:
                                messagePopup = "Welcome to LuckyStar Casino!\nPlease create an account.";
                                break;
                            case 1:
                                messagePopup = "Welcome to CasinoGo Casino!\nPlease create an account.";
                                break;
                            case 2:
                                messagePopup = "Welcome to PlayTime!\nPlease create an account.";
                                break;
                            default:
                                break;
                        }
                        ((FormLayout) mFormFlipper.getCurrentView()).showPopup(messagePopup, 12000);
                    }
                    break;
                case 14:
                    String messagePopup = "";
                    switch (QualeZaApplication.INDEX_PORTING_BRAND)
                    {
                        case 0:
                            messagePopup = "Welcome to LuckyStar Mobile Casino.\nPlease log in";
                            break;
                        case 1:
                            messagePopup = "Welcome to CasinoGo Casino.\nPlease log in";
                            break;
                        case 2:
                            messagePopup = "Welcome to PlayTime.\nPlease log in";
                            break;
                        case 3:
                            messagePopup = "Welcome to Tabletop.\nPlease log in";
                            break;
                        default:
                            break;
                    }
                    mForm.showPopup(messagePopup, 8000);
                    break;
                default:
                    break;
            }
            mHasWelcomeMsg = false;

        }

        // The inbox listing is requested only once the window has focus, so the wait popup has a
        // visible form to sit on; the flag is cleared after sending so a later focus change does
        // not repeat the request.
        if (mNeedListMessage && hasFocus)
        {
            if (mType == 24)
            {
                // The parameters are the current page number followed by a fixed value of 10, both
                // boxed as Byte, since sendInboxRequest takes an object array.
                Byte[] params = { messageListPageCurrent, (byte) 10 };
                mfa.getNetworker().sendInboxRequest((byte) 10, params);
                mForm.showPopup("Processing your request\nPlease wait...", 1);
                mNeedListMessage = false;
            }
        }

        // This refresh fires when focus is lost, not gained, and only for form type 26; the flag
        // is cleared after sending so the request goes out once per flag set.
        if (mNeedMessageRefresh && !hasFocus)
        {
            if (mType == 26)
            {
                String[] params = { mLastMessageID };
                mfa.getNetworker().sendInboxRequest((byte) 20, params);
                mForm.showPopup("Processing your request\nPlease wait...", 1);
                mNeedMessageRefresh = false;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // These checks are separate ifs, not an else chain: codes 6733 and 6735 set a result and
        // finish, yet the resultCode checks below still run for the same call.
        if (requestCode == 6733)
        {
            setResult(126);
            finish();
        }
        if (requestCode == 6735)
        {
            setResult(125);
            finish();
        }
        // A child returning 127 closes this form too, so the close passes back up a chain of
        // stacked forms.
        if (resultCode == 127)
        {
            finish();
        }
        if (resultCode == RESULT_OK)
        {
            QualeZaApplication mfa = (QualeZaApplication) getApplication();
            // Form type 21 takes precedence over the request code and always reloads the list with
            // request type 4, whatever child returned.
            if (mType == 21)
            {
                mfa.getNetworker().cardDetailsRequest((byte) 4);
                mForm.showPopup("Retriving card list from server", 1, null, null);
            }
            else
                if (requestCode == 6702)
                {
                    mfa.getNetworker().cardDetailsRequest((byte) 1);
                    mForm.showPopup("Retriving credit card list from server", 1, null, null);
                }
                else
                    if (requestCode == 6704)
                    {
                        mfa.getNetworker().cardDetailsRequest((byte) 2);
                        mForm.showPopup("Retriving debit card list from server", 1, null, null);
                    }
                    else
                        if (requestCode == 1)
                        {
                            mfa.getNetworker().cardDetailsRequest((byte) 1);
                            mForm.showPopup("Retriving credit card list from server", 1, null, null);
                        }
                        else
                            if (requestCode == 2)
                            {
                                mfa.getNetworker().cardDetailsRequest((byte) 2);
                                mForm.showPopup("Retriving debit card list from server", 1, null, null);
                            }
                            else
                                if (requestCode == 6716)
                                {
                                    ((FormEditBox) mForm.findViewById(6720)).setText(data.getCharSequenceExtra("USERNAME"));
                                    ((FormEditBox) mForm.findViewById(6721)).setText(data.getCharSequenceExtra("PASSCODE"));
                                    // Set before the popup is shown so that dismissing it submits
                                    // the form with the credentials just filled in.
                                    mForm.getPopup().setDismissAction(new Runnable()
                                    {
                                        public void run()
                                        {
                                            mOkListener.onClick(null);
                                        }
                                    });
                                    mForm.showPopup("Account succesfully created", 8000);
                                }
                                else
                                    if (requestCode == 6745)
                                    {
                                        userName = FormActivity.ReadUserName(this);
                                        EditText inputUser = ((EditText) mForm.findViewById(FormLayout.resIDEditTextUsername));
                                        // The stored name is used only when it is non-null and
                                        // non-empty, so an existing entry in the field is never
                                        // overwritten with a blank.
                                        if (userName != null && userName.length() > 0)
                                        {
                                            inputUser.setText(userName);
                                        }
                                    }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back button of the phone
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            FormLayout form;
            // The flipper is preferred when present because its current view may differ from
            // mForm.
            if (mFormFlipper != null)
            {
                form = (FormLayout) mFormFlipper.getCurrentView();
            }
            else
            {
                form = mForm;
            }
            // Only the low two bits of the popup style are compared; when they equal 2, running
            // the popup first closes it before the back action is dispatched.
            if ((form.getPopup().getStyle() & 3) == 2)
            {
                form.getPopup().run();
            }
            Button btnBack = ((Button) form.findViewById(FormLayout.resIDButtonBack));
            // With no back button on the current form, the key is still consumed: true is returned
            // and the activity stays open.
            if (btnBack != null)
            {
                mCancelListener.onClick(btnBack);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ============================================================
    // === Networking Callback methods ============================
    // ============================================================

    public void bankingOperationResponse(final boolean success, final String details, final int lastResponseCode, final int transactionAmount, final int transactionResult)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Running the popup closes the wait popup before the result popup is shown, so
                    // the two never stack.
                    mForm.getPopup().run();
                    if (success)
                    {
                        // On success the activity closes with RESULT_OK only once the user
                        // dismisses the result popup, not right away.
                        mForm.getPopup().setDismissAction(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    if (details != null)
                    {
                        mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
                    }
                }
            });

        }
        else
        {
            // Response code 10 is handled as a key error and sends the user back to the menu; in
            // the banking callback this happens only when details is non-null.
            if (lastResponseCode == 10)
            {
                // On a key error, return to the menu
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (details != null)
                        {
                            returnToMenu(QualeZaApplication.replaceCurrency_TTF_FONT(details));
                        }
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mForm.getPopup().run();
                        // Transaction result 120 turns the reply into a Yes/No question, with
                        // state 6 recording which confirmation the answer belongs to.
                        if (transactionResult == 120)
                        {
                            if (details != null)
                            {
                                mConfirmAddressState = true;
                                mState = 6;
                                // This message is shown without currency replacement, unlike the
                                // other banking messages.
                                mForm.showPopup(details, 2, "Yes", "No", false);
                            }
                        }
                        else
                        {
                            if (details != null)
                            {
                                mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 12000);
                            }
                        }
                    }
                });
            }
        }
    }

    public void countriesListResponse(final boolean success, final String details, final int lastResponseCode, final String countriesList)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The country list is expected as entries separated by ';', each entry being
                    // "key,value"; the map is rebuilt from scratch on every successful response.
                    // An entry without a comma makes tmpss2[1] throw
                    // ArrayIndexOutOfBoundsException.
                    String[] tmpss = countriesList.split(";");
                    int tmpl = tmpss.length;
                    // Static, so the map outlives this activity and is shared with the
                    // FormActivity instances started from here.
                    mPrefixesForCountries = new HashMap<String, String>();
                    for (int i = 0; i < tmpl; ++i)
                    {
                        String[] tmpss2 = tmpss[i].split(",");
                        mPrefixesForCountries.put(tmpss2[0], tmpss2[1]);
                    }
                    mForm.getPopup().run();

                    Intent formIntent = new Intent();
                    formIntent.putExtra("FORM_TYPE", 12);
                    // State -1 is set before the child form starts, so an answer still pending
                    // here is not handled as a state-5 or state-6 confirmation.
                    mState = -1;
                    // Show the form
                    startActivityForResult(formIntent.setClass(FormActivity.this, FormActivity.class), 6716);
                }
            });
        }
        else
        {
            if (lastResponseCode == 10)
            {
                // On a key error, return to the menu
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        returnToMenu(details);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mForm.getPopup().run();
                        mForm.showPopup(details, 12000);
                    }
                });
            }
        }
    }

    public void cardBrandsResponse(final boolean success, final String details, final int lastResponseCode, final String brandsList)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mForm.getPopup().run();

                    Intent intent = new Intent();
                    intent.putExtra("FORM_TYPE", 0);
                    intent.putExtra("CARD_TYPE", mCardType);
                    // Show the form
                    startActivityForResult(intent.setClass(FormActivity.this, FormActivity.class), mCardType);
                }
            });

        }
        else
        {
            if (lastResponseCode == 10)
            {
                // On a key error, return to the menu
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        returnToMenu(details);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mForm.getPopup().run();
                        mForm.showPopup(details, 12000);
                    }
                });
            }
        }
    }

    public void changePasscodeResponse(boolean success, final String details, final int lastResponseCode)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mForm.getPopup().run();

                    // Return the result to the calling activity
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("RESULT", details);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });

        }
        else
        {
            if (lastResponseCode == 10)
            {
                // On a key error, return to the menu
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        returnToMenu(details);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mForm.getPopup().run();
                        mForm.showPopup(details, 12000);
                    }
                });
            }
        }
    }

    public void locateUkashShopResponse(boolean success, final String details, final int lastResponseCode)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mForm.getPopup().run();

                    Intent formIntent = new Intent();
                    formIntent.putExtra("FORM_TYPE", 8);
                    // The new form replaces this one: it is started without a result request and
                    // this activity finishes straight after.
                    formIntent.addFlags(16777216);

                    formIntent.putExtra("LOCATION", details);
                    startActivity(formIntent.setClass(FormActivity.this, FormActivity.class));
                    finish();
                }
            });

        }
        else
        {
            if (lastResponseCode == 10)
            {
                // On a key error, return to the menu
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        returnToMenu(details);
                    }
                });
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        mForm.getPopup().run();
                        mForm.showPopup(details, 12000);
                    }
                });
            }
        }
    }

    public void referAFriendResponse(boolean success, final String details, final int lastResponseCode, byte lastReferActionType)
    {

        // The reply is shown the same way whether the request succeeded or failed; success and the
        // action type are not read.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                mForm.getPopup().run();
                mForm.showPopup(details, 12000);
            }
        });
    }

    public void registerNewCardResponse(boolean success, final String details, final int lastResponseCode)
    {
        // The form is captured on the calling thread, before the UI runnable is posted, so the
        // popup is shown on the view that was current when the reply arrived.
        final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                form.getPopup().run();
                if (success)
                {
                    form.getPopup().setDismissAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
                else
                    if (lastResponseCode == 10)
                    {
                        returnToMenu(details);
                        return;
                    }
                form.showPopup(details, 8000);
            }
        });
    }

}
