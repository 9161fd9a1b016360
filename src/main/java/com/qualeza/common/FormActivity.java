/*
 * Runs many form screens from one activity whose behaviour the FORM_TYPE intent extra selects.
 * onCreate builds either one FormLayout or a ViewFlipper of pages, and shared listeners check the
 * input and send requests through the application's QualeZaNetWorker while a busy popup is shown.
 * Networker answers arrive through the QualeZaFormListener callbacks. These move to the UI thread,
 * mostly close that popup, and then show a message, flip a page, finish with a result or start
 * another instance with a new form type. The form registers as listener in onCreate and onResume
 * and clears it in onPause, and static fields carry data from the instance that got a response to
 * the one it starts.
 */
package com.qualeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import com.qualeza.and_utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements QualeZaFormListener so the networker can call back into whichever form registered
 * itself last. It also implements FormComboBox.OnSelectionChangedListener, because the custom
 * combo boxes drive the phone prefix, the street and building choices and the gambling limit
 * fields through selectionChanged.
 */
public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

    /**
     * Slots of the static message array. An inbox read response (action 20) fills them and the
     * TYPE_MESSAGE_FORM instance reads them in onCreate; INBOX_MESSAGE_COUNT_STRINGS below gives
     * the array length of 4.
     */
    static final byte INBOX_MESSAGE_DATE = 0;
    static final byte INBOX_MESSAGE_TITLE = 1;
    static final byte INBOX_MESSAGE_SUBTITLE = 2;
    static final byte INBOX_MESSAGE_CONTENT = 3;
    /**
     * Slots of the separate two-element fbLikeShare array, which is why they restart at 0. Slot 0
     * decides whether the like button stays visible on a message form and slot 1 decides the same
     * for the share button.
     */
    static final byte INBOX_MESSAGE_LIKEME = 0;
    static final byte INBOX_MESSAGE_SHAREME = 1;
    /**
     * Lengths used when the read response allocates message and fbLikeShare afresh for each
     * message read.
     */
    static final byte INBOX_MESSAGE_COUNT_STRINGS = 4;
    static final byte INBOX_MESSAGE_COUNT_FLAGS = 2;
    /**
     * Page size sent with each list request. It goes together with the page number, as the two
     * Byte values passed to sendInboxRequest.
     */
    static final byte INBOX_LIST_MESSAGES_COUNT_PER_PAGE = 10;
    /**
     * Page numbers start at 1. onCreate resets messageListPageCurrent to this value whenever an
     * inbox form is built, and the list response removes the trailing Older row only on pages
     * above it.
     */
    static final byte INBOX_LIST_MESSAGES_FIRST_PAGE = 1;
    /**
     * Server byte that marks a message as likeable or shareable. The read response compares fields
     * 4 and 5 with these two constants, so only a value of 1 turns the matching flag on.
     */
    static final byte FLAG_INBOX_MESSAGE_LIKEME = 1;
    static final byte FLAG_INBOX_MESSAGE_SHAREME = 1;
    /**
     * Tag text of the extra last row of the inbox list. The list listener compares the row tag
     * case-insensitively with the same text, and the list response creates that row.
     */
    static final String BUTTON_OLDER = "Older";
    /**
     * Number of list pages reported by the last list response. It is 0 until the first answer
     * arrives, so an Older click before then changes nothing because the current page is not below
     * it.
     */
    static byte messageListPageCount = 0;
    /**
     * Page most recently requested. Both counters are static, so they outlive a single inbox
     * instance, and onCreate resets them for each new inbox form.
     */
    static byte messageListPageCurrent = INBOX_LIST_MESSAGES_FIRST_PAGE;
    /**
     * The single form, or for flipper forms the last page added in onCreate, because each page
     * construction reassigns it. Callbacks that use mForm on a wizard therefore address the final
     * page rather than the page in view.
     */
    private FormLayout mForm;

    /**
     * Maps a country name to its phone prefix. countriesListResponse rebuilds it before it starts
     * the registration wizard, and onCreate for TYPE_REGISTER_FORM and TYPE_REGISTER_LITE_FORM
     * reads its key set. The country list must therefore have arrived in this process before those
     * forms open.
     */
    static HashMap<String, String> mPrefixesForCountries;

    /**
     * Created and acquired in onResume and released in onPause, so a lock is held only while this
     * form is in front.
     */
    private PowerManager.WakeLock mBrightScreenLock;
    /**
     * Non-null only for multi-page forms. Handlers test it to choose between the page in view and
     * mForm.
     */
    private ViewFlipper mFormFlipper;

    /**
     * Sent to the parent when the address confirmation form, started with
     * REQ_CODE_FOR_RETURN_TO_PREV_ACT, comes back. This happens whatever result that child
     * returned.
     */
    public static final int RESULT_BANKING_RETURN = 125;
    /**
     * Sent after the store page opened for an update comes back, telling the parent to close as
     * well.
     */
    public static final int RESULT_EXIT = 126;
    /**
     * Set when the dismissal of registration's final message runs. onActivityResult finishes any
     * form that receives this code.
     */
    private static final int RESULT_RETURN_TO_MENU = 127;
    /**
     * Returned by cancel on the inbox form instead of RESULT_CANCELED.
     */
    public static final int RESULT_RETURN_TO_MAIN_MENU = 128;

    /**
     * mType is the FORM_TYPE extra, or -1 when it is missing, and selects the branch in most
     * handlers. mCardType is 1 for credit and 2 for debit. The card buttons set it, and it is
     * reused as the request code and the CARD_TYPE extra when the card wizard starts.
     */
    private int mType, mCardType;

    /**
     * Set in onCreate for forms that show a greeting. onWindowFocusChanged shows the greeting on
     * the first focus gain and clears the flag, so the greeting appears once.
     */
    private boolean mHasWelcomeMsg;
    private String passCode;
    /**
     * Prefix plus suffix captured when registration page 0 is sent; for example "0" and "123456"
     * give "0123456". Later pages send this stored value instead of reading page 0 again.
     */
    private String phoneNoComplete;

    /**
     * Like and share flags of the last message read. The read response sets them before it starts
     * the message form, which reads them in onCreate.
     */
    private static boolean[] fbLikeShare;

    /**
     * Values of mState, which is -1 when nothing is pending. The scratch, card and voucher values
     * are set just before a deposit request. The license and address values gate the first
     * branches of the OK and cancel handlers.
     */
    private static final int STATE_BEFORE_SCRATCH_CARD_DEPOSIT = 1;
    private static final int STATE_BEFORE_CREDITDEBIT_CARD_DEPOSIT = 2;
    private static final int STATE_BEFORE_UKASH_DEPOSIT = 4;
    private static final int STATE_BEFORE_REGISTER_LICENSE = 5;
    private static final int STATE_BEFORE_CONFIRM_EDIT_ADDRESS = 6;
    private int mState;
    /**
     * Static so it survives into later instances. It is filled from saved preferences for the
     * login form, set on login submit and when registration page 1 passes, and saved by
     * loginExResponse.
     */
    public static String userName;
    /**
     * Duration in milliseconds applied to all four page flip animations in the static initializer.
     */
    private static final long sAnimDuration = 500;
    /**
     * Date, title, subtitle and content of the last message read. The read response fills it, and
     * the message form instance it starts shows it.
     */
    private static String[] message;
    /**
     * Marks the second step of a two-click action. The first OK click shows a Yes/No popup and
     * sets this flag; the next OK click while it is set sends the request and clears it. Cancel
     * clears it without sending.
     */
    private boolean mConfirmState;
    /**
     * Set when a banking failure reports transaction result 120. While it is set together with
     * STATE_BEFORE_CONFIRM_EDIT_ADDRESS, OK opens the address confirmation form and cancel
     * dismisses the question.
     */
    private boolean mConfirmAddressState = false;
    /**
     * Street lookup results. Each entry is one street line split on '&': element 0 is the street
     * and any further elements are its building options. The registration and edit responses fill
     * it, and the selection handlers search it.
     */
    private List<String[]> listAddress;
    /**
     * Holds the first inbox list request back until the window first gains focus, where
     * onWindowFocusChanged sends it and clears the flag.
     */
    private boolean mNeedListMessage = false;
    /**
     * Set by the back button of a web form opened from a message form. When that window then loses
     * focus, the last message is requested again.
     */
    private boolean mNeedMessageRefresh = false;
    /**
     * Adapter over listOfMessage for the inbox list. It has to be notified after each change to
     * that list for the rows to update.
     */
    messagesAdapter adapter;
    List<inboxMessage> listOfMessage;
    /**
     * Text of the last street choice handled by selectionChanged. A repeated event with the same
     * text is ignored, so the building combo is not rebuilt.
     */
    private String lastAddressComboSeleted = "";

    /**
     * Id of the message last opened from the list. The like and share requests and the refresh
     * after a web form all send this id.
     */
    private static String mLastMessageID = "";

    /**
     * URL taken from field 0 of a response with code 141, and loaded by the web view form instance
     * started right after it.
     */
    private static String urlWebForm = "";

    /**
     * Layout of the '|'-separated list reply. Field 0 is the message count and each message then
     * takes four fields, so message i has its id at i*4+1, date at i*4+2, title at i*4+3 and read
     * flag at i*4+4.
     */
    static final byte INBOX_INBOX_LIST_MESSAGES_ID = 1;
    static final byte INBOX_INBOX_LIST_MESSAGES_DATE = 2;
    static final byte INBOX_INBOX_LIST_MESSAGES_TITLE = 3;
    static final byte INBOX_INBOX_LIST_MESSAGES_READ = 4;
    static final byte INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS = 4;
    /**
     * A read flag equal to 1 gives a list row of type 0. Any other value gives type 1, the type
     * the read response changes to 0 when that message is opened.
     */
    static final byte FLAG_INBOX_LIST_MESSAGES_READ = 1;

    /**
     * Handles OK. It first checks for a pending address question; otherwise it validates the
     * fields of mType's form. When they pass, it shows a busy popup and sends one networker
     * request whose answer returns through a callback further down.
     */
    private View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plays the select sound only when the sound resources were loaded.
            if (SoundManager.resSound != null)
                SoundManager.playSound(MenuLayout.mSoundSelect, false);
            // Hides the soft keyboard before any popup is shown over the form.
            hideKeyboard();

            QualeZaApplication app = (QualeZaApplication) getApplication();
            FormLayout currentForm;
            // Popups go on the page in view for flipper forms and on mForm otherwise.
            if (mFormFlipper != null)
                currentForm = (FormLayout) mFormFlipper.getCurrentView();
            else
                currentForm = mForm;
            // Reached only after bankingOperationResponse asked the transaction-result-120
            // question. The question popup is closed and the address confirmation form starts with
            // REQ_CODE_FOR_RETURN_TO_PREV_ACT, so this form later finishes with
            // RESULT_BANKING_RETURN. mState is then cleared.
            if (mConfirmAddressState && mState == STATE_BEFORE_CONFIRM_EDIT_ADDRESS) {
                mConfirmAddressState = false;
                currentForm.getPopup().run();
                Intent formIntent = new Intent();
                formIntent.putExtra("FORM_TYPE", FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM);
                startActivityForResult(formIntent.setClass(FormActivity.this,
                        FormActivity.class), FormLayout.REQ_CODE_FOR_RETURN_TO_PREV_ACT);
                mState = -1;
            } else {
                // Each case reads the form's fields as a name-to-text map from getResult2. It
                // stops at the first failing check, showing an error popup instead of sending the
                // request.
                HashMap<String, String> response = null;
                switch (mType) {
                // Change passcode: all three fields must have exactly four characters. On the
                // first click that passes, the new and confirmation entries must match, and a
                // Yes/No question is shown; the next OK sends the old and new passcode for the
                // account.
                case FormLayout.TYPE_OPTIONS_CHANGE_PASSCODE: {
                    response = mForm.getResult2();
                    if (response.get("NewPass").length() != 4) {
                        mForm.showPopup("The new passcode must have 4 digits",
                                8000);
                        break;
                    }
                    if (response.get("OldPass").length() != 4) {
                        mForm.showPopup("The old passcode must have 4 digits",
                                8000);
                        break;
                    }
                    if (response.get("ConfirmPass").length() != 4) {
                        mForm
                                .showPopup(
                                        "The confirmation passcode must have 4 digits",
                                        8000);
                        break;
                    }
                    // Second click of the confirmation. The question popup is closed before the
                    // busy popup replaces it.
                    if (mConfirmState == true) {
                        mConfirmState = false;
                        mForm.getPopup().run();
                        mForm.showPopup("Sending request...", PopupBox.STYLE_GRADIENT);
                        app.getNetworker().changePlayerPasscode(
                                app.getNetworker().mAccountID,
                                response.get("OldPass"),
                                response.get("NewPass"));

                    } else {
                        // First click: a mismatch leaves mConfirmState false, so the user must
                        // correct the fields and click again.
                        if (!response.get("NewPass").equals(
                                response.get("ConfirmPass"))) {
                            mForm.showPopup("The passcodes do not match", 12000);
                        } else {
                            mConfirmState = true;
                            mForm.showPopup(
                                    "Are you sure you want to change the passcode?",
                                    PopupBox.STYLE_CONFIRM, "No",
                                    "Yes");
                        }
                    }
                }
                    break;
                // Scratch card: the code must have exactly 16 characters, which is the only check
                // before sending.
                case FormLayout.TYPE_DEPOSIT_SCRATCH_CARD_FORM: {
                    response = mForm.getResult2();
                    String scratchCode = response.get("ScratchCode");

                    if (scratchCode.length() != 16) {
                        mForm.showPopup("The scratch code must have 16 digits",
                                8000);
                    } else {
                        mState = STATE_BEFORE_SCRATCH_CARD_DEPOSIT;
                        mForm.showPopup("Processing your request\nPlease wait...",
                                PopupBox.STYLE_GRADIENT);
                        app.getNetworker().sendBankingScratchCardDepositRequest(scratchCode);
                    }
                }
                    break;
                // Card deposit: the chosen masked number is looked up in the comma list of masked
                // numbers, and its position picks the card id from the parallel id list.
                case FormLayout.TYPE_DEPOSIT_CREDIT_CARD_FORM:
                case FormLayout.TYPE_DEPOSIT_DEBIT_CARD_FORM: {
                    response = mForm.getResult2();
                    int cardIndex = 0;
                    String cardResult = response.get("CardList");
                    String[] tmp = app.getNetworker().mLastCardDetailsMaskedNOs
                            .split(",");
                    // Linear search; when nothing matches, cardIndex ends equal to tmp.length. For
                    // example, with masked numbers "**11,**22" and ids "7,9", choosing "**22"
                    // gives index 1 and card id "9".
                    while (cardIndex < tmp.length
                            && !cardResult.equals(tmp[cardIndex]))
                        cardIndex++;
                    // A number that is not found, or an empty selection, stops here before the id
                    // list is indexed.
                    if (cardIndex == tmp.length || cardResult.equals("")) {
                        mForm.showPopup("Please select a card from the list",
                                8000);
                    } else {
                        // CVV2 must be exactly three characters, and the amount must be present
                        // before it is parsed.
                        if (response.get("CVV2").length() != 3) {
                            mForm.showPopup(
                                    "Please insert a valid CVV2 code", 8000);
                        } else if (response.get("AmountDeposit").equals("")) {
                            mForm.showPopup(
                                    "Please insert a valid deposit amount",
                                    8000);
                        } else {
                            int amountDeposited = 0;
                            try {
                                // getAmount turns the text into hundredths, so "20.5" becomes
                                // 2050. On a parse failure, break leaves the whole switch after
                                // the error popup.
                                amountDeposited = getAmount(response.get("AmountDeposit"));
                            } catch (Exception e) {
                                mForm.showPopup(
                                        "Please insert a valid deposit amount",
                                        8000);
                                break;
                            }
                            mState = STATE_BEFORE_CREDITDEBIT_CARD_DEPOSIT;
                            mForm.showPopup("Processing your request\nPlease wait...",
                                    PopupBox.STYLE_GRADIENT);
                            // Sends the provider, card id, CVV2 and the amount in hundredths;
                            // bankingOperationResponse handles the answer.
                            app.getNetworker().sendBankingCCDepositRequest(
                                    app.getNetworker().mLastProviderID,
                                    app.getNetworker().mLastCardDetailsIDs
                                            .split(",")[cardIndex],
                                    response.get("CVV2"), amountDeposited);
                        }
                    }
                }
                    break;
                // Voucher deposit: the voucher number must have exactly 19 characters, and the
                // value must be present and parseable.
                case FormLayout.TYPE_DEPOSIT_UKASH_FORM: {
                    response = mForm.getResult2();
                    if (response.get("VoucherNumber").length() != 19) {
                        mForm.showPopup("Please insert a valid voucher number",
                                8000);
                    } else if (response.get("VoucherValue").equals("")) {
                        mForm.showPopup("Please insert a valid voucher value",
                                8000);
                    } else {
                        int voucherAmount = 0;
                        mState = STATE_BEFORE_UKASH_DEPOSIT;
                        try {
                            // Voucher value in hundredths; for example "10" gives 1000 and "10.5"
                            // gives 1050.
                            voucherAmount = getAmount(response
                                    .get("VoucherValue"));
                        } catch (Exception e) {
                            mForm.showPopup("Please insert a valid amount",
                                    8000);
                            break;
                        }
                        mForm
                                .showPopup("Processing your request\nPlease wait...",
                                        PopupBox.STYLE_GRADIENT);
                        app.getNetworker().sendBankingUkashDepositRequest(
                                response.get("VoucherNumber"), voucherAmount);
                    }
                }
                    break;
                // Card register or edit wizard. The fields of both pages are merged, so a click on
                // page 1 checks page 0 again. On page 0, passing checks only flip forward; the
                // address checks and the request run from page 1.
                case FormLayout.TYPE_REGISTER_NEW_CARD:
                case FormLayout.TYPE_EDIT_CARD_FORM: {

                    // One map holds both pages' fields; page 1 entries replace page 0 entries that
                    // have the same key.
                    FormLayout[] forms = new FormLayout[] {
                            (FormLayout) mFormFlipper.getChildAt(0),
                            (FormLayout) mFormFlipper.getChildAt(1) };
                    response = forms[0].getResult2();
                    response.putAll(forms[1].getResult2());
                    // Starts from the application's stored registration info and overwrites the
                    // card and address fields one by one as they pass.
                    QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo(
                            app.getRegistrationInfo());
                    regInfo.setRegistrationField("CardBrand", response
                            .get("CardType"));
                    String tmp = response.get("CardHolder");
                    if (tmp.equals(""))
                        currentForm.showPopup(
                                "Please insert a valid card holder name", 8000);
                    else {
                        regInfo.setRegistrationField("CardHolder", tmp);
                        // The two card types named here accept 16, 18 or 19 digits and send the
                        // typed issue number. Every other type needs exactly 16 digits and sends
                        // issue number "00".
                        if (response.get("CardType").equals("Maestro/Switch")
                                || response.get("CardType").equals("Solo")) {
                            int l = response.get("CardNumber").length();
                            if (l != 16 && l != 18 && l != 19) {
                                currentForm
                                        .showPopup(
                                                "The card number must have 16, 18 or 19 digits",
                                                8000);
                                break;
                            } else {
                                regInfo.setRegistrationField("CardNumber",
                                        response.get("CardNumber"));
                                regInfo.setRegistrationField("CardIssueNo",
                                        response.get("IssueNumber"));
                            }
                        } else {
                            if (response.get("CardNumber").length() != 16) {
                                currentForm.showPopup(
                                        "The card number must have 16 digits",
                                        8000);
                                break;
                            } else {
                                regInfo.setRegistrationField("CardNumber",
                                        response.get("CardNumber"));
                                regInfo.setRegistrationField("CardIssueNo",
                                        "00");
                            }
                        }
                        // A non-numeric year resets year to 0, and a non-numeric month leaves
                        // month at 0. Either makes isValidDate fail, the month through its 1 to 12
                        // check and the year through the not-before-this-year check.
                        int year = 0, month = 0;
                        try {
                            year = Integer.parseInt(response.get("ExpiryYear"));
                            month = Integer
                                    .parseInt(response.get("ExpiryMonth"));
                        } catch (NumberFormatException e) {
                            year = 0;
                        }
                        // Day -1 makes isValidDate check an expiry date: the month must be 1 to 12
                        // and the month/year must not be earlier than the current month.
                        if (!isValidDate(-1, month, year)) {
                            currentForm.showPopup(
                                    "Please insert a valid expiry date", 8000);
                        } else {
                            // Stored as month-year without padding, so month 7 and year 2030 give
                            // "7-2030".
                            regInfo.setRegistrationField("CardExpDate", ""
                                    + month + "-" + year);
                            // Page 0 only flips forward once its checks pass; the address checks
                            // and the request run when OK is clicked on page 1.
                            if (mFormFlipper.getDisplayedChild() == 0)
                                flipPage(1, 1);
                            else {
                                // Address, city, region and postcode are checked in that order,
                                // each copied into regInfo once it is non-empty.
                                tmp = response.get("RegAddress");
                                if (tmp.equals(""))
                                    currentForm.showPopup(
                                            "Please insert a valid address",
                                            8000);
                                else {
                                    regInfo.setRegistrationField("Address", tmp);
                                    tmp = response.get("RegCity");
                                    if (tmp.equals(""))
                                        currentForm.showPopup(
                                                "Please insert a valid city",
                                                8000);
                                    else {
                                        regInfo
                                                .setRegistrationField("City",
                                                        tmp);
                                        tmp = response.get("RegRegion");
                                        if (tmp.equals(""))
                                            currentForm
                                                    .showPopup(
                                                            "Please insert a valid state/region",
                                                            8000);
                                        else {
                                            regInfo.setRegistrationField(
                                                    "State", tmp);
                                            tmp = response.get("RegPostcode");
                                            if (tmp.equals(""))
                                                currentForm
                                                        .showPopup(
                                                                "Please insert a valid postcode",
                                                                8000);
                                            else {
                                                regInfo
                                                        .setRegistrationField(
                                                                "ZipCode", tmp);
                                                // Only the popup text differs between register and
                                                // edit. CARD_TYPE 1, or a missing extra, reads as
                                                // credit, and any other value reads as debit.
                                                if (mType == FormLayout.TYPE_REGISTER_NEW_CARD)
                                                    currentForm
                                                            .showPopup(
                                                                    "Registering the new "
                                                                            + (getIntent()
                                                                                    .getIntExtra(
                                                                                            "CARD_TYPE",
                                                                                            1) == 1 ? "credit"
                                                                                    : "debit")
                                                                            + " card",
                                                                    PopupBox.STYLE_GRADIENT);
                                                else if (mType == FormLayout.TYPE_EDIT_CARD_FORM) {
                                                    // Edit sends the id of the card being edited, picked
                                                    // from the comma list by the CARD_INDEX extra that
                                                    // the change-card form passed.
                                                    String cardId = app
                                                            .getNetworker().mLastCardDetailsIDs;
                                                    String[] cardIds = cardId.split(",");
                                                    cardId = cardIds[getIntent()
                                                            .getIntExtra(
                                                                    "CARD_INDEX",
                                                                    0)];
                                                    regInfo.setRegistrationField(
                                                            "CardID", cardId);
                                                    currentForm.showPopup(
                                                            "Updating card details",
                                                            PopupBox.STYLE_GRADIENT);
                                                }
                                                // registerNewCardResponse answers both the add and
                                                // the edit request.
                                                app.getNetworker()
                                                        .registerNewCard(regInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                    break;
                // Withdraw to card: a card and an amount must be present and the amount must
                // parse. A two-click confirmation then shows the currency symbol and the amount as
                // typed before sending.
                case FormLayout.TYPE_WITHDRAW_CARD_FORM: {
                    response = mForm.getResult2();
                    if (response.get("CardList").length() == 0)
                        mForm.showPopup("Please select a card from the list",
                                8000);
                    else if (response.get("AmountWithdraw").length() == 0)
                        mForm.showPopup(
                                        "Please enter the amount you want to withdraw",
                                        8000);
                    else {
                        int amount = 0;
                        try {
                            amount = getAmount(response.get("AmountWithdraw"));
                        } catch (Exception e) {
                            currentForm.showPopup(
                                    "Please insert a valid amount", 8000);
                            break;
                        }
                        if (mConfirmState == true) {
                            mConfirmState = false;
                            currentForm.getPopup().run();
                            currentForm
                                    .showPopup("Processing your request\nPlease wait...",
                                            PopupBox.STYLE_GRADIENT);
                            // Same lookup as the deposit: the masked number's position in one
                            // comma list picks the id from the parallel list.
                            String[] tmpCards = app.getNetworker().mLastCardDetailsMaskedNOs
                                    .split(",");
                            int indexCard = 0;
                            while (indexCard < tmpCards.length
                                    && !tmpCards[indexCard].equals(response
                                            .get("CardList")))
                                indexCard++;
                            String cardId = app.getNetworker().mLastCardDetailsIDs;
                            tmpCards = cardId.split(",");
                            cardId = tmpCards[indexCard];
                            app.getNetworker().sendBankingCCWithdrawRequest(
                                    app.getNetworker().mLastProviderID, cardId,
                                    amount);
                        } else {
                            mConfirmState = true;
                            // The currency symbol table is indexed by currencyID - 101, so
                            // currency 101 uses element 0 and 103 uses element 2.
                            mForm.showPopup("Do you want to withdraw "
                                    + QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
                                            .getNetworker().mLastBetSettings.currencyID
                                            - 101]
                                    + response.get("AmountWithdraw") + "?",
                                    PopupBox.STYLE_CONFIRM, "No",
                                    "Yes");
                        }
                    }
                }
                    break;
                // Cheque or bank transfer withdrawal over a two-page flipper. Page 0 holds the
                // amount and, for transfers, the bank details; page 1 holds name and address. The
                // request is sent only from page 1, after a two-click confirmation.
                case FormLayout.TYPE_WITHDRAW_CHEQUE_FORM:
                case FormLayout.TYPE_WITHDRAW_BANK_TRANSFER_FORM: {
                    FormLayout[] forms = new FormLayout[] {
                            (FormLayout) mFormFlipper.getChildAt(0),
                            (FormLayout) mFormFlipper.getChildAt(1) };
                    response = forms[0].getResult2();
                    response.putAll(forms[1].getResult2());
                    QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo(
                            app.getRegistrationInfo());
                    // for cheque withdraw validate the amount
                    if (mType == FormLayout.TYPE_WITHDRAW_CHEQUE_FORM) {
                        if (response.get("AmountWithdraw").length() == 0) {
                            currentForm
                                    .showPopup(
                                            "Please enter the amount you want to withdraw",
                                            8000);
                            break;
                        }
                    }
                    // for direct transfer withdraw validate the other fields
                    // (bank details)
                    else if (mType == FormLayout.TYPE_WITHDRAW_BANK_TRANSFER_FORM) {
                        // Same bit tests as onCreate uses to lay out page 0; with both bits set
                        // the second test wins and typeTrans is 2.
                        long bankingFlags = QualeZaNetWorker.mLastBankingUIFlags;
                        // 0: IBAN, 1: account number and sort code, 2: account number and swift code
                        int typeTrans = 0;
                        if ((bankingFlags & 0x80000L) != 0L) {
                            typeTrans = 1;
                        }
                        if ((bankingFlags & 0x100000L) != 0L) {
                            typeTrans = 2;
                        }

                        // A bank name is required under every scheme; the scheme then decides
                        // which of account number, sort code, swift code or IBAN must be filled.
                        if (response.get("BankName").length() == 0) {
                            currentForm.showPopup("Please enter your bank name",
                                    8000);
                            break;
                        }
                        if (typeTrans == 1) {
                            if (response.get("AccountNumber").length() == 0) {
                                currentForm.showPopup(
                                        "Please enter your account number", 8000);
                                break;
                            }
                            // A sort code is three parts of exactly two characters each. They are
                            // joined when the request is sent, so "12", "34" and "56" become
                            // "123456".
                            if (response.get("BankSort1").length() != 2
                                    || response.get("BankSort2").length() != 2
                                    || response.get("BankSort3").length() != 2) {
                                currentForm.showPopup(
                                        "Please enter a valid sort code", 8000);
                                break;
                            }
                        }
                        if (typeTrans == 2) {
                            if (response.get("AccountNumber").length() == 0) {
                                currentForm.showPopup(
                                        "Please enter your account number",
                                        8000);
                                break;
                            }
                            if (response.get("SwiftCode").length() == 0) {
                                currentForm.showPopup(
                                        "Please enter your swift code", 8000);
                                break;
                            }
                        }
                        // The IBAN is required only when neither flag bit selected another scheme.
                        if (typeTrans == 0 && response.get("IBAN").length() == 0) {
                            currentForm.showPopup(
                                    "Please enter your IBAN code", 8000);
                            break;
                        }
                        if (response.get("AmountWithdraw").length() == 0) {
                            currentForm
                                    .showPopup(
                                            "Please enter the amount you want to withdraw",
                                            8000);
                            break;
                        }
                    }
                    // The checks above run on both pages because the map holds both pages; on page
                    // 0 they only lead to the flip forward.
                    if (mFormFlipper.getDisplayedChild() == 0)
                        flipPage(1, 1);
                    else {
                        // Personal details are checked in order: first name, last name, address,
                        // city, region, postcode, each copied into regInfo once it is non-empty.
                        String tmp = response.get("RegFirstName");
                        if (tmp.equals(""))
                            currentForm.showPopup(
                                    "Please insert a valid first name", 8000);
                        else {
                            regInfo.setRegistrationField("FirstName", tmp);
                            tmp = response.get("RegLastName");
                            if (tmp.equals(""))
                                currentForm.showPopup(
                                        "Please insert a valid last name", 8000);
                            else {
                                regInfo.setRegistrationField("LastName", tmp);
                                tmp = response.get("RegAddress");
                                if (tmp.equals(""))
                                    currentForm.showPopup(
                                            "Please insert a valid address",
                                            8000);
                                else {
                                    regInfo.setRegistrationField("Address", tmp);
                                    tmp = response.get("RegCity");
                                    if (tmp.equals(""))
                                        currentForm.showPopup(
                                                "Please insert a valid city",
                                                8000);
                                    else {
                                        regInfo
                                                .setRegistrationField("City",
                                                        tmp);
                                        tmp = response.get("RegRegion");
                                        if (tmp.equals(""))
                                            currentForm
                                                    .showPopup(
                                                            "Please insert a valid state/region",
                                                            8000);
                                        else {
                                            regInfo.setRegistrationField(
                                                    "State", tmp);
                                            tmp = response.get("RegPostcode");
                                            if (tmp.equals(""))
                                                currentForm
                                                        .showPopup(
                                                                "Please insert a valid postcode",
                                                                8000);
                                            else {
                                                regInfo
                                                        .setRegistrationField(
                                                                "ZipCode", tmp);
                                                // Amount in hundredths; a value that does not parse
                                                // shows an error, and break leaves the switch.
                                                int amount = 0;

                                                try {
                                                    amount = getAmount(response
                                                            .get("AmountWithdraw"));
                                                } catch (Exception e) {
                                                    Log.i("cucu", e
                                                            .getMessage());
                                                    currentForm
                                                            .showPopup(
                                                                    "Please insert a valid amount",
                                                                    8000);
                                                    break;
                                                }
                                                // Second click sends the request; the first click,
                                                // in the else branch, asks for confirmation with the
                                                // amount as typed.
                                                if (mConfirmState == true) {
                                                    mConfirmState = false;
                                                    currentForm.getPopup()
                                                            .run();
                                                    currentForm
                                                            .showPopup("Processing your request\nPlease wait...",
                                                                    PopupBox.STYLE_GRADIENT);
                                                    // Cheque sends the amount and the address info. Bank
                                                    // transfer also sends bank name, account number, the
                                                    // joined six-character sort code, IBAN and swift
                                                    // code, including any the chosen scheme left empty.
                                                    if (mType == FormLayout.TYPE_WITHDRAW_CHEQUE_FORM) {
                                                        app
                                                                .getNetworker()
                                                                .sendBankingChequeWithdrawRequest(
                                                                        amount,
                                                                        regInfo);
                                                    } else if (mType == FormLayout.TYPE_WITHDRAW_BANK_TRANSFER_FORM) {
                                                        app
                                                                .getNetworker()
                                                                .sendBankingDirectTransferWithdrawRequest(
                                                                        amount,
                                                                        response
                                                                                .get("BankName"),
                                                                        response
                                                                                .get("AccountNumber"),
                                                                        response
                                                                                .get("BankSort1")
                                                                                + response
                                                                                        .get("BankSort2")
                                                                                + response
                                                                                        .get("BankSort3"),
                                                                        response.get("IBAN"),
                                                                        response.get("SwiftCode"),
                                                                        regInfo);
                                                    }
                                                } else {
                                                    mConfirmState = true;
                                                    currentForm.showPopup(
                                                            "Do you want to withdraw "
                                                                    + QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
                                                                            .getNetworker().mLastBetSettings.currencyID
                                                                            - 101]
                                                                    + response
                                                                            .get("AmountWithdraw")
                                                                    + "?",
                                                            PopupBox.STYLE_CONFIRM,
                                                            "No", "Yes");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                    break;
                // Shop locator: no checks. The fields are joined into one line, "address building
                // city, region, country", and sent as a single search string.
                case FormLayout.TYPE_FIND_UKASH_SHOP_LOCATION: {
                    response = mForm.getResult2();
                    mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
                    app.getNetworker().locateUkashShop(
                            response.get("RegAddress") + " "
                                    + response.get("RegBuilding") + " "
                                    + response.get("RegCity") + ", "
                                    + response.get("RegRegion") + ", "
                                    + response.get("Country"));
                }
                    break;
                // Login: the user name must not be blank after trimming, and the passcode must
                // have exactly four characters. The name goes into the static userName so that
                // loginExResponse can save it once the server accepts it.
                case FormLayout.TYPE_LOGIN_FORM: {
                    response = mForm.getResult2();
                    if (response.get("RegUsername").trim().length() == 0) {
                        mForm.showPopup("Please enter a valid username", 8000);
                    } else {
                        if (response.get("LoginPass").length() != 4)
                            mForm.showPopup("Please enter a valid passcode",
                                    8000);
                        else {
                            userName = response.get("RegUsername");
                            mForm.showPopup("Connecting to server...", PopupBox.STYLE_GRADIENT);
                            app.getNetworker().loginEx(
                                    response.get("RegUsername"),
                                    response.get("LoginPass"));
                        }
                    }
                }
                    break;
                // Lite registration: the checks run in this order and the first failure is shown.
                // A length of at least six characters is the only email check, and an empty
                // Country stops the request.
                case FormLayout.TYPE_REGISTER_LITE_FORM: {
                    response = mForm.getResult2();
                    if (response.get("RegUsername").trim().length() == 0)
                        mForm.showPopup("Please enter a valid username", 8000);
                    else if (response.get("RegPasscode").length() != 4)
                        mForm.showPopup("Please enter a valid passcode", 8000);
                    else if (response.get("ConfirmPass").length() != 4)
                        mForm.showPopup(
                                "Please enter a valid confirmation passcode",
                                8000);
                    else if (!response.get("ConfirmPass").equals(
                            response.get("RegPasscode")))
                        mForm.showPopup("The passcodes do not match ", 8000);
                    else if (response.get("RegMail").length() < 6)
                        mForm.showPopup("Please enter a valid email address",
                                8000);
                    else if (response.get("Country").length() == 0)
                        mForm.showPopup("Country field is empty", 8000);
                    else {
                        // A new registration info rather than the stored one, carrying the
                        // affiliate id only when one is set.
                        QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                        if (QualeZaApplication.sAffiliateID != null)
                            regInfo.setRegistrationField("AffiliateID",
                                    QualeZaApplication.sAffiliateID);
                        regInfo.setRegistrationField("UserName", response
                                .get("RegUsername"));
                        regInfo.setRegistrationField("Email", response
                                .get("RegMail"));
                        regInfo.setRegistrationField("Password", response
                                .get("RegPasscode"));
                        regInfo.setRegistrationField("Country", response
                                .get("Country"));
                        app.getNetworker().registerLite(regInfo);
                        currentForm.showPopup("Connecting to server...", PopupBox.STYLE_GRADIENT);
                    }
                }
                    break;

                // Gambling limit: the busy popup appears before parsing. "No limits" sends -1;
                // otherwise the text is parsed into hundredths, so "50" gives 5000. The value is
                // stored on the networker and in mTempRGLimit, which the response copies into
                // mRGLimit only when the limit is accepted.
                case FormLayout.TYPE_RESPONSIBLE_GAMBLING: {
                    response = mForm.getResult2();
                    mForm.showPopup("Connecting to server...", PopupBox.STYLE_GRADIENT);
                    int buf = 0;
                    if (response.get("GamblingCombo").equals("No limits"))
                        buf = -1;
                    else {
                        try {
                            buf = getAmount(response.get("GambLimits"));
                            app.getNetworker().mLastRGMaxDeposit = buf;
                        } catch (Exception e) {
                            mForm.getPopup().run(); // the busy box, or this popup is not shown
                            mForm.showPopup("Invalid value for gambling limits",
                                    8000);
                            break;
                        }
                    }

                    QualeZaApplication.mTempRGLimit = buf;
                    app.getNetworker().setResponsibleGamblingLimits(buf, 1);
                }
                    break;
                // Registration wizard. The first branch accepts the terms: onWindowFocusChanged
                // set mState and mConfirmState when the terms were not yet accepted, so the OK
                // here records acceptance and shows the welcome message instead of validating a
                // page.
                case FormLayout.TYPE_REGISTER_FORM: {

                    if (mState == STATE_BEFORE_REGISTER_LICENSE
                            && (mConfirmState == true || app.isLicenseAccepted())) {
                        app.setAcceptLicense(true);

                        mConfirmState = false;
                        mState = -1;
                        currentForm.getPopup().run();
                        String messagePopUp = "";
                        // The brand index picks the welcome text; an index outside 0 to 3 leaves
                        // it empty.
                        switch (QualeZaApplication.INDEX_PORTING_BRAND) {
                        case 0:
                            messagePopUp = "Welcome to qualeZa Casino!\nPlease create an account.";
                            break;
                        case 1:
                            messagePopUp = "Welcome to PocketWin Casino!\nPlease create an account.";
                            break;
                        case 2:
                            messagePopUp = "Welcome to mmmPlay!\nPlease create an account.";
                            break;
                        case 3:
                            messagePopUp = "Welcome to Standix!\nPlease create an account.";
                            break;
                        }

                        currentForm.showPopup(messagePopUp, 12000);
                    } else {
                        // Otherwise the page in view is validated and only that page's step is
                        // sent; registrationResponse flips to the next page on success.
                        if (validateFormPage(
                                (FormLayout) mFormFlipper.getCurrentView(),
                                mFormFlipper.getDisplayedChild())) {
                            int page = mFormFlipper.getDisplayedChild();
                            // Page 0 sends the country and the full phone number with step byte 5.
                            // The number is kept in phoneNoComplete for the later steps.
                            if (page == 0) {
                                response = ((FormLayout) mFormFlipper
                                        .getChildAt(0)).getResult2();
                                QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                                if (QualeZaApplication.sAffiliateID != null)
                                    regInfo.setRegistrationField("AffiliateID",
                                            QualeZaApplication.sAffiliateID);
                                regInfo.setRegistrationField("Country", response
                                        .get("Country"));
                                phoneNoComplete = response.get("RegPhonePrefix")
                                        + response.get("RegPhoneSuffix");
                                regInfo.setRegistrationField("Phoneno",
                                        phoneNoComplete);
                                app.getNetworker().registerEx(regInfo,
                                        (byte) 5);
                                currentForm.showPopup("Validating phone number...",
                                        PopupBox.STYLE_GRADIENT);
                            } else if (page == 1) {
                                response = ((FormLayout) mFormFlipper
                                        .getChildAt(1)).getResult2();
                                QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                                if (QualeZaApplication.sAffiliateID != null)
                                    regInfo.setRegistrationField("AffiliateID",
                                            QualeZaApplication.sAffiliateID);
                                regInfo.setRegistrationField("Password",
                                        response.get("RegPasscode"));
                                regInfo.setRegistrationField("UserName",
                                        response.get("RegUsername"));
                                regInfo.setRegistrationField("Phoneno",
                                        phoneNoComplete);
                                app.getNetworker().registerEx(regInfo,
                                        (byte) 6);
                                currentForm.showPopup(
                                                "Validating login details...", PopupBox.STYLE_GRADIENT);
                            } else if (page == 2) {
                                response = ((FormLayout) mFormFlipper
                                        .getChildAt(2)).getResult2();
                                QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                                if (QualeZaApplication.sAffiliateID != null)
                                    regInfo.setRegistrationField("AffiliateID",
                                            QualeZaApplication.sAffiliateID);
                                regInfo.setRegistrationField("Phoneno",
                                        phoneNoComplete);
                                regInfo.setRegistrationField("FirstName",
                                        response.get("RegFirstName"));
                                regInfo.setRegistrationField("LastName",
                                        response.get("RegLastName"));
                                regInfo.setRegistrationField("BirthDate",
                                        response.get("RegBirthYear") + "-"
                                                + response.get("RegBirthMonth")
                                                + "-"
                                                + response.get("RegBirthDay"));
                                regInfo.setRegistrationField("ZipCode", response
                                        .get("RegPostcode"));
                                regInfo.setRegistrationField("Premise",
                                        response.get("RegBuilding").trim());
                                app.getNetworker().registerEx(regInfo,
                                        (byte) 1);
                                currentForm.showPopup("Checking age and ID...",
                                        PopupBox.STYLE_GRADIENT);
                            } else if (page == 3) {
                                FormLayout[] forms = new FormLayout[] {
                                        (FormLayout) mFormFlipper.getChildAt(0),
                                        (FormLayout) mFormFlipper.getChildAt(1),
                                        (FormLayout) mFormFlipper.getChildAt(2),
                                        (FormLayout) mFormFlipper.getChildAt(3) };
                                response = forms[0].getResult2();
                                response.putAll(forms[1].getResult2());
                                response.putAll(forms[2].getResult2());
                                response.putAll(forms[3].getResult2());

                                QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                                if (QualeZaApplication.sAffiliateID != null)
                                    regInfo.setRegistrationField("AffiliateID",
                                            QualeZaApplication.sAffiliateID);

                                regInfo.setRegistrationField("Country", response
                                        .get("Country"));
                                regInfo.setRegistrationField("Phoneno",
                                        phoneNoComplete);
                                regInfo.setRegistrationField("Password",
                                        response.get("RegPasscode"));
                                regInfo.setRegistrationField("UserName",
                                        response.get("RegUsername"));
                                regInfo.setRegistrationField("FirstName",
                                        response.get("RegFirstName"));
                                regInfo.setRegistrationField("LastName",
                                        response.get("RegLastName"));
                                regInfo.setRegistrationField("BirthDate",
                                        response.get("RegBirthYear") + "-"
                                                + response.get("RegBirthMonth")
                                                + "-"
                                                + response.get("RegBirthDay"));
                                regInfo.setRegistrationField("ZipCode", response
                                        .get("RegPostcode"));
                                regInfo.setRegistrationField("Premise", response
                                        .get("RegBuilding"));
                                regInfo.setRegistrationField("Address", response
                                        .get("RegAddress"));
                                regInfo.setRegistrationField("City", response
                                        .get("RegCity"));
                                regInfo.setRegistrationField("State", response
                                        .get("RegRegion"));
                                app.getNetworker().registerEx(regInfo,
                                        (byte) 2);
                                currentForm.showPopup("Registering a new account...",
                                        PopupBox.STYLE_GRADIENT);
                            }
                        }
                    }
                    break;
                }
                // Refer by mail: at least six characters are required, then the account id, the
                // address and the game id are sent with refer action 2.
                case FormLayout.TYPE_REFER_FRIEND_BY_MAIL: {
                    response = mForm.getResult2();
                    if (response.get("ReferMail").length() < 6)
                        mForm.showPopup("Please enter a valid email address", 8000);
                    else {
                        mForm.showPopup("Please wait...", PopupBox.STYLE_GRADIENT);
                        Object[] tmp = new Object[] {
                                app.getNetworker().mAccountID,
                                response.get("ReferMail"),
                                QualeZaApplication.sGameID };
                        app.getNetworker().referToAFriendRequest(
                                (byte) 2, tmp);
                    }
                }
                    break;
                // Refer by phone: at least six characters, sent with refer action 1 in the same
                // three-value layout as mail.
                case FormLayout.TYPE_REFER_FRIEND_BY_PHONE: {
                    response = mForm.getResult2();
                    if (response.get("ReferPhone").length() < 6)
                        mForm
                                .showPopup(
                                        "The phone number must be at least 6 digits long.",
                                        8000);
                    else {
                        mForm.showPopup("Please wait...", PopupBox.STYLE_GRADIENT);
                        Object[] tmp = new Object[] {
                                app.getNetworker().mAccountID,
                                response.get("ReferPhone"),
                                QualeZaApplication.sGameID };
                        app.getNetworker().referToAFriendRequest(
                                (byte) 1, tmp);
                    }
                }
                    break;
                // Refer through the social network: there is no input. The brand index picks the
                // id string sent with action 60, and brand 2 or an unknown brand sends an empty
                // string.
                case FormLayout.TYPE_REFER_FRIEND_BY_FACEBOOK: {
                    mForm.showPopup("Please wait...", PopupBox.STYLE_GRADIENT);
                    String id = "";
                    switch (QualeZaApplication.INDEX_PORTING_BRAND) {
                    case 0:
                        id = "33";
                        break;
                    case 1:
                        id = "59";
                        break;
                    case 2:
                        id = "";
                        break;
                    case 3:
                        id = "58";
                        break;
                    }
                    Object[] tmp = new Object[] { id };
                    app.getNetworker().sendFacebookRequest(
                            (byte) 60,
                            tmp);
                }
                    break;
                // Address confirmation wizard. Page 0 sends personal details with step byte 1, and
                // editRegistrationInfoResponse then fills page 1 from the lookup. Page 1 sends
                // both pages merged with step byte 3.
                case FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM: {
                    if (validateFormPage(
                            (FormLayout) mFormFlipper.getCurrentView(),
                            mFormFlipper.getDisplayedChild())) {
                        int page = mFormFlipper.getDisplayedChild();
                        if (page == 0) {
                            response = ((FormLayout) mFormFlipper.getChildAt(0))
                                    .getResult2();
                            QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                            regInfo.setRegistrationField("FirstName", response
                                    .get("RegFirstName"));
                            regInfo.setRegistrationField("LastName", response
                                    .get("RegLastName"));
                            regInfo
                                    .setRegistrationField("BirthDate", response
                                            .get("RegBirthYear")
                                            + "-"
                                            + response.get("RegBirthMonth") + "-"
                                            + response.get("RegBirthDay"));
                            regInfo.setRegistrationField("ZipCode", response
                                    .get("RegPostcode"));
                            regInfo.setRegistrationField("Premise", response.get(
                                    "RegBuilding").trim());
                            app.getNetworker().editRegistrationInfo(regInfo,
                                    (byte) 1);
                            currentForm.showPopup("Connecting to server...", PopupBox.STYLE_GRADIENT);
                        } else if (page == 1) {
                            // Page 0 is read again so that the final request carries the personal
                            // and address fields together.
                            response = ((FormLayout) mFormFlipper.getChildAt(0))
                                    .getResult2();
                            response.putAll(((FormLayout) mFormFlipper
                                    .getChildAt(1)).getResult2());
                            QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                            regInfo.setRegistrationField("FirstName", response
                                    .get("RegFirstName"));
                            regInfo.setRegistrationField("LastName", response
                                    .get("RegLastName"));
                            regInfo
                                    .setRegistrationField("BirthDate", response
                                            .get("RegBirthYear")
                                            + "-"
                                            + response.get("RegBirthMonth") + "-"
                                            + response.get("RegBirthDay"));
                            regInfo.setRegistrationField("ZipCode", response
                                    .get("RegPostcode"));
                            regInfo.setRegistrationField("Premise", response.get(
                                    "RegBuilding").trim());
                            regInfo.setRegistrationField("Address", response
                                    .get("RegAddress"));
                            regInfo.setRegistrationField("City", response
                                    .get("RegCity"));
                            regInfo.setRegistrationField("State", response
                                    .get("RegRegion"));
                            app.getNetworker().editRegistrationInfo(regInfo,
                                    (byte) 3);
                            currentForm.showPopup("Connecting to server...", PopupBox.STYLE_GRADIENT);
                        }
                    }
                }
                    break;
                // Change card details: opens the edit wizard for the chosen card with request code
                // 0. onActivityResult refreshes the card list when that wizard returns RESULT_OK.
                case FormLayout.TYPE_CHANGE_CARD_DETAILS: {
                    response = mForm.getResult2();
                    if (response.get("CardList").length() == 0) {
                        mForm.showPopup("Please select a card from the list",
                                8000);
                        break;
                    }

                    // Position of the chosen masked number, passed on as CARD_INDEX so the edit
                    // form can index its parallel lists.
                    int cardIndex = 0;
                    String cardResult = response.get("CardList");
                    String[] tmp = app.getNetworker().mLastCardDetailsMaskedNOs
                            .split(",");
                    while (cardIndex < tmp.length
                            && !cardResult.equals(tmp[cardIndex]))
                        cardIndex++;
                    Intent intent = new Intent();
                    intent
                            .putExtra("FORM_TYPE",
                                    FormLayout.TYPE_EDIT_CARD_FORM);
                    intent.putExtra("CARD_INDEX", cardIndex);
                    startActivityForResult(intent.setClass(FormActivity.this,
                            FormActivity.class), 0);

                }
                    break;
                default:
                    break;
                }
            }
        }
    };

	/**
	 * Handles cancel and, through onKeyDown, the back key. The first matching case wins: a pending
	 * two-click confirmation is dropped, a pending address question is dismissed, a flipper page
	 * after the first goes back one page, and otherwise the form finishes.
	 */
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
	
        @Override
        public void onClick(View v) {
            hideKeyboard();

            if(mConfirmState) {

                mConfirmState = false;
                // Declining the terms question leaves registration altogether. The popup close
                // below still runs, because finish only schedules the close and execution
                // continues.
                if(mState == STATE_BEFORE_REGISTER_LICENSE) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                mForm.getPopup().run();
            }else if(mConfirmAddressState && mState == STATE_BEFORE_CONFIRM_EDIT_ADDRESS){
            	mConfirmAddressState = false;
            	mState = -1;
               	mForm.getPopup().run();
            }else if(mFormFlipper != null && mFormFlipper.getDisplayedChild() != 0){
                flipPage(-1, 1);
            }else if(mType == FormLayout.TYPE_INBOX_FORM){
                // The inbox reports RESULT_RETURN_TO_MAIN_MENU, while other forms report
                // RESULT_CANCELED.
                setResult(RESULT_RETURN_TO_MAIN_MENU);
                finish();
            }else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    /**
     * Selection handler for standard Spinner widgets. What it does depends on mType and, for
     * wizards, on the page in view.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch(mType){
                // Position 0 shows the limit entry layout and any other position hides it.
                case FormLayout.TYPE_RESPONSIBLE_GAMBLING:
                    LinearLayout rel_lay_limit = (LinearLayout) mForm.findViewById(FormLayout.resIDFormResponsibleGamblingLayoutLimit);
                    if(rel_lay_limit != null){
                        if(position == 0)
                            rel_lay_limit.setVisibility(View.VISIBLE);
                        else
                            rel_lay_limit.setVisibility(View.GONE);
                    }
                    break;
                // Card type spinner of the card wizard: switches the length label, the input
                // length limit and the issue number row on page 0.
                case FormLayout.TYPE_REGISTER_NEW_CARD:
                case FormLayout.TYPE_EDIT_CARD_FORM:
                    EditText edit = (EditText)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1CardNumber);
                    if(edit != null){
                        int editLen = edit.getText().length();
                        String comboSel = parent.getItemAtPosition(position).toString();
                        TextView label16;
                        TextView label16_18_19;
                        LinearLayout layout;
                        label16 = (TextView)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1TextViewLabel16);
                        label16_18_19 = (TextView)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1TextViewLabel16_18_19);
                        layout = (LinearLayout)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1LayoutIssueNumber);

                        // The two types named here allow up to 19 characters and show the 16/18/19
                        // label. Other types are limited to 16 and show the 16 label. setFilters
                        // replaces the field's whole filter list.
                        if(comboSel.equals("Maestro/Switch") || comboSel.equals("Solo")){
                            if(label16 != null)
                                label16.setVisibility(View.GONE);
                            if(label16_18_19 != null)
                                label16_18_19.setVisibility(View.VISIBLE);

                            InputFilter FilterArray[] = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(19);
                            edit.setFilters(FilterArray);
                        }else{
                            if(label16 != null)
                                label16.setVisibility(View.VISIBLE);
                            if(label16_18_19 != null)
                                label16_18_19.setVisibility(View.GONE);

                            InputFilter FilterArray[] = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(16);
                            edit.setFilters(FilterArray);
                        }
                        // The issue number row appears only for those two types with 18 or 19
                        // characters entered, so 18 characters show it and 16 hide it.
                        // cardNumberWatcher applies the same rule as the number changes.
                        if((editLen == 18 || editLen == 19) && (comboSel.equals("Maestro/Switch") || comboSel.equals("Solo"))){
                            if(layout != null)
                                layout.setVisibility(View.VISIBLE);
                        }else if(layout != null)
                            layout.setVisibility(View.GONE);
                    }
                    break;
                // Registration: on page 0, choosing a country writes its prefix from
                // mPrefixesForCountries into the prefix view, leaving it as it was for an unknown
                // country. On page 3, the street and building spinners are handled.
                case FormLayout.TYPE_REGISTER_FORM:
                    if(mFormFlipper != null){
                        if(mFormFlipper.getDisplayedChild() == 0){
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(0);
                            if(tmpForm == null)
                                break;
                            String comboSel = parent.getItemAtPosition(position).toString();
                            TextView prefixNo = (TextView)tmpForm.findViewById(FormLayout.resIDFormReg1PrefixNumber);
                            if(prefixNo != null){
                                String prefix = mPrefixesForCountries.get(comboSel);
                                if(prefix != null)
                                    prefixNo.setText(prefix);
                            }
                        }
                        if(mFormFlipper.getDisplayedChild() == 3){
                            // Page 2's details supply the building number the user typed, shown
                            // when the lookup offers no building choice.
                            HashMap<String, String> detailsForm = ((FormLayout)mFormFlipper.getChildAt(2)).getResult2();
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(3);
                            if(tmpForm != null){
                                if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) || parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding)){
                                    Spinner combo;
                                    EditText editBox;
                                    TextView textBox;
                                    // Events from a hidden spinner are ignored, such as those
                                    // fired while the responses reset adapters and hide the
                                    // spinners.
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) && parent.getVisibility() != View.GONE){
                                    	combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                    	editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    	textBox = (TextView)tmpForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    	// "Select" hides every building control until a street is
                                    	// chosen.
                                    	if(parent.getItemAtPosition(position).toString().compareTo("Select") == 0){
                                    		if(combo != null)
                                                combo.setVisibility(View.GONE);
                                    		if(editBox != null)
                                                editBox.setVisibility(View.GONE);
                                    		if(textBox != null)
                                                textBox.setVisibility(View.GONE);
                                    	}else{
                                            // Finds the chosen street by element 0. Setting i to
                                            // the size ends the loop at the first match, and index
                                            // stays -1 when nothing matches.
                                            int index = -1;
                                            for(int i = 0 ; i < listAddress.size() ; i++){
                                            	if(parent.getItemAtPosition(position).toString().equals(listAddress.get(i)[0])){
                                            		index = i;
                        	                        i = listAddress.size();
                                            	}
                                            }
                                            if(index != -1){
                                            	// A street with no building options shows the typed
                                            	// building as fixed text.
                                            	if(listAddress.get(index).length == 1){
                                            		if(combo != null)
                                            			combo.setVisibility(View.GONE);
                                            		if(editBox != null)
                                            			editBox.setVisibility(View.GONE);
                                            		if(textBox != null){
                                            			textBox.setVisibility(View.VISIBLE);
                                            			textBox.setText(detailsForm.get("RegBuilding"));
                                            		}
                                            	}else if(listAddress.get(index).length > 1){
                                            		// A single option equal to the typed building is
                                            		// also shown as fixed text rather than as a one-item
                                            		// choice.
                                            		if(listAddress.get(index).length == 2 && listAddress.get(index)[1].equals(detailsForm.get("RegBuilding"))){
                                            			if(combo != null)
                                            				combo.setVisibility(View.GONE);
                                            			if(editBox != null)
                                            				editBox.setVisibility(View.GONE);
                                            			if(textBox != null){
                                            				textBox.setVisibility(View.VISIBLE);
                                            				textBox.setText(detailsForm.get("RegBuilding"));
                                            			}
                                            		}else{
                                            			if(editBox != null)
                                            				editBox.setVisibility(View.GONE);
                                            			if(textBox != null)
                                            				textBox.setVisibility(View.GONE);
                                            			// Example: entry {"High St","1","2"} has length 3,
                                            			// so the array gets 4 slots, "Select", "1", "2" and
                                            			// "Other". The user then picks a building or chooses
                                            			// "Other" to type one.
                                            			if(combo != null){
                                            				//insert in a temp array the wole list of the selected address with "select" at first place and "Other" at the last one
                                            				String[] tmpString = new String[listAddress.get(index).length + 1];
                                            				tmpString[0] = "Select";
                                            				for(int i = 1 ; i < listAddress.get(index).length ; i++){
                                            					tmpString[i] = listAddress.get(index)[i];
                                            				}
                                            				tmpString[listAddress.get(index).length] = "Other";

                                            				//create the adapter for spinner and make it visible
                                            				ArrayAdapter<String> adapter = new ArrayAdapter<String>(tmpForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                            combo.setAdapter(adapter);
                                                            combo.setVisibility(View.VISIBLE);
                                            			}
                                            		}
                                            	}
                                            }
                                        }
                                    }
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding) && parent.getVisibility() != View.GONE){
                                    	combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                    	editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    	textBox = (TextView)tmpForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    	// "Other" swaps the building spinner for an empty edit box
                                    	// so that any building can be typed.
                                    	if(parent.getItemAtPosition(position).toString().compareTo("Other") == 0){
                                    		if(combo != null)
                                    			combo.setVisibility(View.GONE);
                                    		if(editBox != null){
                                    			editBox.setVisibility(View.VISIBLE);
                                    			editBox.setText("");
                                    		}
                                    		if(textBox != null)
                                    			textBox.setVisibility(View.GONE);
                                    	}
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Address confirmation page 1: like registration page 3, but buildings go into the
                // editable box prefilled with page 0's building, and a single option is not
                // compared with that building.
                case FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM:
                    if(mFormFlipper != null){
                        if(mFormFlipper.getDisplayedChild() == 1){
                            HashMap<String, String> detailsForm = ((FormLayout)mFormFlipper.getChildAt(0)).getResult2();
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(1);
                            if(tmpForm != null && tmpForm != null){
                                if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) || parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding)){
                                    Spinner combo;
                                    EditText editBox;
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) && parent.getVisibility() != View.GONE){
                                        combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                        editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        if(parent.getItemAtPosition(position).toString().compareTo("Select") == 0){
                                            if(combo != null)
                                                combo.setVisibility(View.GONE);
                                            if(editBox != null)
                                                editBox.setVisibility(View.GONE);
                                        }else{
                                            int index = -1;
                                            for(int i = 0 ; i < listAddress.size() ; i++){
                                                if(parent.getItemAtPosition(position).toString().equals(listAddress.get(i)[0])){
                                                    index = i;
                                                    i = listAddress.size();
                                                }
                                            }
                                            if(index != -1){
                                                if(listAddress.get(index).length == 1){
                                                    if(combo != null)
                                                        combo.setVisibility(View.GONE);
                                                    if(editBox != null){
                                                        editBox.setText(detailsForm.get("RegBuilding"));
                                                        editBox.setVisibility(View.VISIBLE);
                                                    }
                                                }else if(listAddress.get(index).length > 1){
                                                    if(listAddress.get(index).length == 2 ){
                                                        if(combo != null)
                                                            combo.setVisibility(View.GONE);
                                                        if(editBox != null){
                                                            editBox.setText(detailsForm.get("RegBuilding"));
                                                            editBox.setVisibility(View.VISIBLE);
                                                        }
                                                    }else{
                                                        if(editBox != null)
                                                            editBox.setVisibility(View.GONE);
                                                        if(combo != null){
                                                            //insert in a temp array the wole list of the selected address with "select" at first place and "Other" at the last one
                                                            String[] tmpString = new String[listAddress.get(index).length + 1];
                                                            tmpString[0] = "Select";
                                                            for(int i = 1 ; i < listAddress.get(index).length ; i++){
                                                                tmpString[i] = listAddress.get(index)[i];
                                                            }
                                                            tmpString[listAddress.get(index).length] = "Other";

                                                            //create the adapter for spinner and make it visible
                                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(tmpForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                            combo.setAdapter(adapter);
                                                            combo.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding) && parent.getVisibility() != View.GONE){
                                        combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                        editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        if(parent.getItemAtPosition(position).toString().compareTo("Other") == 0){
                                            if(combo != null)
                                                combo.setVisibility(View.GONE);
                                            if(editBox != null){
                                                editBox.setVisibility(View.VISIBLE);
                                                editBox.setText("");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Re-applies the issue number rule on every change to the card number text. It reads the field
     * and the type spinner directly rather than the change arguments.
     */
    private TextWatcher cardNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch(mType){
                case FormLayout.TYPE_REGISTER_NEW_CARD:
                case FormLayout.TYPE_EDIT_CARD_FORM:
                    Spinner spinner = (Spinner)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1SpinnerCardType);
                    EditText edit = (EditText)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1CardNumber);
                    if(spinner != null && edit != null){
                        int editLen = edit.getText().length();
                        String spinnerSel = spinner.getSelectedItem().toString();
                        LinearLayout layout;
                        layout = (LinearLayout)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1LayoutIssueNumber);
                        // Same rule as the card type spinner: 18 or 19 characters with one of the
                        // two named types shows the row, anything else hides it.
                        if((editLen == 18 || editLen == 19)			&&
                           (spinnerSel.equals("Maestro/Switch") 	||
                            spinnerSel.equals("Solo"))){
                            if(layout != null)
                                layout.setVisibility(View.VISIBLE);
                        }else if(layout != null)
                            layout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Inbox row clicks. The row's tag is either a message id or "Older", the extra last row.
     */
    private View.OnClickListener mListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QualeZaNetWorker networker = ((QualeZaApplication)getApplication()).getNetworker();

            switch(mType){
                case FormLayout.TYPE_INBOX_FORM:
                    String idMessage = (String)v.getTag();
                    // Older asks for the next page (action 10 with the page number and page size)
                    // only while pages remain; inboxRequestResponse then appends the new rows.
                    if(idMessage.compareToIgnoreCase("Older") == 0){
                        if(messageListPageCurrent < messageListPageCount){
                            messageListPageCurrent++;
                            Byte[] params = {messageListPageCurrent, INBOX_LIST_MESSAGES_COUNT_PER_PAGE};
                            networker.sendInboxRequest((byte)10, params);
                            mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
                        }
                    }else{
                        // A message row asks for its text with action 20. The id is remembered so
                        // the answer can mark the row read and later like, share or refresh
                        // requests can name the message.
                        String[] params = {idMessage};
                        mLastMessageID = idMessage;
                        networker.sendInboxRequest((byte)20, params);
                        mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
                    }
                    break;
            }
        }
    };
	
	/**
	 * this listener handles clicks on the form buttons
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		// Each form button carries an Integer constant as its tag, and that constant selects the
		// action.
		public void onClick(View v) 
		{
			if (SoundManager.resSound != null)
			{
				SoundManager.playSound(MenuLayout.mSoundSelect, false);
			}
			hideKeyboard();
			Button b = null;
			
			QualeZaNetWorker networker = ((QualeZaApplication) FormActivity.this.getApplication()).getNetworker();
			// Views that are not Buttons make the cast throw; the catch leaves b null and the
			// click is ignored.
			try{
				b = (Button) v;
			}catch (Exception e) {
			}
			if ( b != null ) {
				switch ((Integer) (b.getTag())) {
					// The card buttons request the brand list for credit (1) or debit (2).
					// cardBrandsResponse then opens the card wizard with mCardType as request
					// code, which onActivityResult uses to refresh the matching card list.
					case FormLayout.BUTTON_REGISTER_NEW_CREDIT_CARD: // credit card
						mCardType = 1;
						mForm.showPopup("Retriving supported credit card list", PopupBox.STYLE_GRADIENT);
						networker.cardBrandsRequest((byte)mCardType);
						break;
					case FormLayout.BUTTON_REGISTER_NEW_DEBIT_CARD: // debit card
						mCardType = 2;
						mForm.showPopup("Retriving supported debit card list", PopupBox.STYLE_GRADIENT);
						networker.cardBrandsRequest((byte)mCardType);
						break;
					// Opens the shop locator as a new form, with no result expected.
					case FormLayout.BUTTON_FIND_UKASH_SHOP: // find a Ukash shop
						Intent i = new Intent();
						i.putExtra("FORM_TYPE", FormLayout.TYPE_FIND_UKASH_SHOP_LOCATION);
						startActivity(i.setClass(FormActivity.this, FormActivity.class));
						break;
					// Both registration buttons fetch the country list, and countriesListResponse
					// opens the full registration wizard in either case.
					case FormLayout.BUTTON_REGISTER_ACCOUNT: // browse countries on registration
						mForm.showPopup("Retriving supported countries list", PopupBox.STYLE_GRADIENT);
						networker.getCoutriesList();
						break;
					case FormLayout.BUTTON_LITE_REGISTER_ACCOUNT: // browse countries on profile update
						mForm.showPopup("Please wait...", PopupBox.STYLE_GRADIENT);
						networker.getCoutriesList();
						break;
					// Like (action 30) and share (action 50) both act on the last message opened;
					// the response hides the matching button.
					case FormLayout.BUTTON_FB_LIKE_ME: // facebook like
						String[] params = { mLastMessageID };
						networker.sendFacebookRequest((byte)30, params);
						mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
						break;
					case FormLayout.BUTTON_FB_SHARE_ME: // facebook share
						params = new String[] { mLastMessageID };
						networker.sendFacebookRequest((byte)50, params);
						mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
						break;
					case FormLayout.BUTTON_BACK: // cancel
						switch (mType) {
							// A web form opened from a message form sets mNeedMessageRefresh. When
							// this window then loses focus while finishing, onWindowFocusChanged
							// requests the message again.
							case FormLayout.TYPE_WEB_VIEW_FORM:
								String callerClass = getIntent().getCharSequenceExtra("FROM").toString();
								if (callerClass.equals("MessageForm")) mNeedMessageRefresh = true;
								finish();
								break;
								
							default:
								finish();
								break;
						}
						// The popup is closed after finish is requested, since finish only
						// schedules the close.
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
		 * 1205. Throws NumberFormatException on an empty or non-numeric part, including "12." with
		 * nothing after the point, and on more than two decimals.
		 */
		private static int getAmount(String text) throws Exception {
		
			int amount=0, pos;
			String s[] = new String[2];
			
			// Splits at the first point. Without a point the whole text counts as units, so "7"
			// gives 700.
			pos=text.indexOf('.');
			if (pos==-1){s[0]=text;s[1]=null;}
			else
				{
					s[0]=text.substring(0,pos);
					s[1]=text.substring(pos+1);
				}
			// parseInt also throws on an empty whole part, so ".5" fails as well as "12.".
			amount=Integer.parseInt(s[0])*100;
			// One fraction digit counts as tenths and two digits are added as hundredths: "0.9"
			// gives 90 and "1.25" gives 125, while three or more digits throw.
			if (pos>=0)
				if (s[1].length()==2)
					amount+=Integer.parseInt(s[1]);
				else if (s[1].length()<2)
					amount+=(10*Integer.parseInt(s[1]));
				else
					throw new NumberFormatException(text);
			return amount;
		}
		
	/**
	 * this listener handles action on edit component (like done button on keyboard)
	 */
	private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) 
		{
			// Only the Done action is handled. The scroll is posted to run after the current event
			// and then shows the bottom of the page in view.
			if ( actionId == EditorInfo.IME_ACTION_DONE ) {
				FormLayout f = null;
				if ( mFormFlipper != null ) {
					f = (FormLayout) mFormFlipper.getCurrentView();
				} else {
					f = mForm;
				}
				final ScrollView sv = (ScrollView) f.findViewById(FormLayout.resIDScrollViewForm);
				if ( sv != null ) {
					sv.post(new Runnable() {
						public void run() {
							sv.fullScroll(ScrollView.FOCUS_DOWN);
						};
					});
				}
			}
			// Returning false leaves the action unconsumed, so the default Done handling still
			// runs.
			return false;
		}
	};
		
	/**
	 * this method is called to hide on-screen keyboard
	 */
	private void hideKeyboard() {
		// With no focused view, getCurrentFocus returns null and the call throws; the catch
		// ignores that and any other failure, leaving the keyboard as it is.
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
		
		// Checks only the fields of the given page and returns false after showing the first
		// error. Types and pages not listed below return true.
		String u;
		switch ( mType ) {
			case FormLayout.TYPE_REGISTER_FORM:
				switch (pageNumber) {
				case 0:
					// Page 0 only requires a non-empty phone suffix; the prefix comes from the
					// country choice.
					u = h.get("RegPhoneSuffix");
					if ( u.length() > 0 ) {
					} else { 
						currentView.showPopup("Please enter a mobile phone name", 8000);
						return false;
					}
					break;
				// Page 1 rules match the lite form: a non-blank user name, a four-character
				// passcode and a matching confirmation. The name and passcode are kept in fields
				// once they pass.
				case 1:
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
					
        			// An unparsed field stays 0, so the date fails. Day 31 of month 2 also fails,
        			// because the calendar rolls it into March.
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
					// The building must contain something other than spaces.
					if (h.get("RegBuilding").trim().length() == 0) {
						currentView.showPopup("Please enter a building number", 8000);
						return false;
					}
					break;
				// Page 3 checks country, region, city, address and building in this order.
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
				
			// Address confirmation applies registration's page 2 and page 3 rules to its own pages
			// 0 and 1.
			case FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM:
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
		// Current date from the default calendar, compared field by field.
		Calendar c = Calendar.getInstance(); 
		
		if (month<1 || month>12)
			return false;
		// Expiry mode: a year before the current one fails, and within the current year a month
		// before the current month fails. Calendar.MONTH counts from 0, hence the +1; in month M
		// of year Y, M-1/Y fails and M/Y passes.
		if (days==-1)//only month and year
		{
			if (c.get(Calendar.YEAR)>year)
				return false;
			if (c.get(Calendar.YEAR)==year)
				if (c.get(Calendar.MONTH)+1>month)
					return false;
		}else
		{
			// Birth mode: the year must be before the current year and not before 1900, so a birth
			// year equal to the current year fails.
			if (c.get(Calendar.YEAR)<=year || year<1900)
				return false;
			// GregorianCalendar is lenient by default, so an impossible date such as day 31 of
			// month 2 rolls into the next month. Comparing the fields with the input then rejects
			// it, and day 0 rolls back a month and fails the same way.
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
	/**
	 * Starts one own width to the left and slides into place; it is the incoming animation when
	 * going back. sInLeftAnimation above starts one width to the right and is the incoming
	 * animation going forward.
	 */
	private static final Animation sInRightAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	;
	/**
	 * Slides from its place to one own width to the right; it is the outgoing animation when going
	 * back.
	 */
	private static final Animation sOutLeftAnimation = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF,  1.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	;
	/**
	 * Slides one own width to the left; it is the outgoing animation going forward, so the old
	 * page moves left while the new page comes in from the right.
	 */
	private static final Animation sOutRightAnimation = new TranslateAnimation(
			Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
			Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
			);
	static {
		// The animations are static and shared by all instances, so their duration is set once
		// when the class loads.
		sInLeftAnimation.setDuration(sAnimDuration);
		sInRightAnimation.setDuration(sAnimDuration);
		sOutLeftAnimation.setDuration(sAnimDuration);
		sOutRightAnimation.setDuration(sAnimDuration);
	}

	/**
	 * Perform animated flipping of the {@link #mFormFlipper}.
	 * @param direction 1 to move forward, -1 to move back.
	 * @param pagesToMove The number of pages to move.
	 */
	private void flipPage(int direction, int pagesToMove) {
		// The outgoing page is disabled during the change, and the incoming page is enabled and
		// given focus afterwards.
		FormLayout formLayout = (FormLayout) mFormFlipper.getCurrentView();
		int currentDisplayedPage = mFormFlipper.getDisplayedChild();
		formLayout.setEnabled(false);
		
		// A direction other than 1 or -1 leaves the page unchanged but still re-enables and
		// refocuses it.
		if ( direction == 1 ) {
			mFormFlipper.setInAnimation(sInLeftAnimation);
			mFormFlipper.setOutAnimation(sOutRightAnimation);
			// There is no bounds check: setDisplayedChild wraps an index past the last child to 0
			// and an index below 0 to the last child.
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
		// CLEAR_TOP brings back the menu activity named by MenuActivity.sMenuActivity when it is
		// already in the task and closes the activities above it, including this form. The message
		// goes along as the MSG extra.
		returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(returnIntent.setClass(FormActivity.this, MenuActivity.sMenuActivity));
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		// Full screen, no title bar and a hidden keyboard at start. requestWindowFeature must run
		// before setContentView, which comes at the end of onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		// The volume keys adjust the music stream while the form is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		QualeZaApplication app = (QualeZaApplication)getApplication();
		
		QualeZaNetWorker networker = app.getNetworker();
		// We need to install ourselves as a listener
		networker.setQualeZaFormListener(this);
		// No pending state when a form opens.
		mState = -1;
		TextFontTTF font = MenuLayout.getFormFont();
		QualeZaNetWorker.RegistrationInfo regInfo = app.getRegistrationInfo();
		
		// The popup theme is set on FormLayout statically, so it applies to every form built
		// afterwards.
		FormLayout.setPopupTheme(PopupBox.loadThemeFromFile(getResources(), MenuLayout.getPopupThemeId()));
		
		// Display the appropriate UI based on the intent that we've received
		Intent createIntent = getIntent();
		// The default -1, for a missing FORM_TYPE, matches no case and leaves mForm null.
		mType = createIntent.getIntExtra("FORM_TYPE", -1);
		
		switch ( mType )
		{
		
		// Card wizard. Page 0 has card type, number, holder and expiry, with the type spinner and
		// the number watcher attached. Page 1 has the billing address, prefilled from the stored
		// registration info.
		case FormLayout.TYPE_REGISTER_NEW_CARD: // register card wizard
			mFormFlipper = new ViewFlipper(this);
                
            String cardTypeString = null;
            // CARD_TYPE 1 labels the form credit and 2 debit; other values pass null.
            int cardType = createIntent.getIntExtra("CARD_TYPE", 1);
            if(cardType == 1)
            	cardTypeString = "credit";
            else if (cardType == 2)
            	cardTypeString = "debit";
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            // The brand choices are the comma list in networker.mLastCardBrandsNames. The null
            // arguments leave the number, holder and expiry empty for a new card.
            mForm.buildRegisterCard1(cardTypeString, networker.mLastCardBrandsNames.split(","), null, null, null, null, null, null, spinnerListener, cardNumberWatcher);
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegisterCard2(regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"),  regInfo.getRegistrationField("ZipCode"), false);
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mHasWelcomeMsg = true;
            
			break;
		
		// Passcode change: a single page whose three fields the OK handler checks.
		case FormLayout.TYPE_OPTIONS_CHANGE_PASSCODE: // change play passcode
	       	mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
	       	mForm.buildOptionsChangePasscode();
	       	break;
		
		// Deposit forms list the masked card numbers from the networker's last card list and show
		// the account's currency symbol.
		case FormLayout.TYPE_DEPOSIT_CREDIT_CARD_FORM: // deposit with credit card
			
			String[] creditCards = networker.mLastCardDetailsMaskedNOs.split(",");
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositXXXCard("credit", creditCards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
            mHasWelcomeMsg = true;
			break;

		case FormLayout.TYPE_DEPOSIT_DEBIT_CARD_FORM: // deposit with debit card
			
			String[] debitCards = networker.mLastCardDetailsMaskedNOs.split(",");
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositXXXCard("debit", debitCards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
            mHasWelcomeMsg = true;
			break;
			
		// Scratch card deposit: a single page with the code field.
		case FormLayout.TYPE_DEPOSIT_SCRATCH_CARD_FORM: // deposit with scratch card

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositScratchCard();
			
			break;
			
		// Voucher deposit: a single page with the voucher number and value, showing the account's
		// currency symbol.
		case FormLayout.TYPE_DEPOSIT_UKASH_FORM: // deposit with Ukash
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildDepositUkash(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101]);
			break;
			
			
		// Shop locator: a fixed list of eight countries, with the address fields prefilled from
		// the stored registration info.
		case FormLayout.TYPE_FIND_UKASH_SHOP_LOCATION: // Ukash shop locator
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildFindUkashShop(new String[] {"United Kingdom", "Belgium", "Denmark", "Germany", "Spain", "France", "Ireland", "Norway"},
					regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"), regInfo.getRegistrationField("State"), regInfo.getRegistrationField("Premise"));
			mHasWelcomeMsg = true;
			
			break;

		case FormLayout.TYPE_UKASH_SHOP_LOCATIONS: // Ukash shop locations
			
			// Information screens pass null as the OK listener, so OK has no handler there.
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			// LOCATION holds the '|'-separated shop list sent by the locator response; each '|'
			// becomes a new line.
			String rawLocations = createIntent.getCharSequenceExtra("LOCATION").toString();
			rawLocations = rawLocations.replace('|', '\n');
			mForm.buildHelpForm(getString(FormLayout.resIDFormUkashShopLocationsTitle), rawLocations);

			break;
		
		// Withdraw forms show the cash and bonus balances converted from hundredths, so 12345
		// becomes "123.45" and 5 becomes "0.05".
		case FormLayout.TYPE_WITHDRAW_CARD_FORM: // withdraw to card
			String[] cards = networker.mLastCardDetailsMaskedNOs.split(",");
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildWithdrawCard1(cards, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mBonusCredit%100));
			break;
			
		// Cheque withdrawal: page 0 has the amount and balances, and page 1 has the name and
		// postal address prefilled from the registration info.
		case FormLayout.TYPE_WITHDRAW_CHEQUE_FORM: // withdraw by cheque

			mFormFlipper = new ViewFlipper(this);
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawCheque1(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mBonusCredit%100));
			mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawCheque2(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("Address"),
            		regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"), regInfo.getRegistrationField("ZipCode"), true);
			mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			
			break;
			
		// Bank transfer: the same flag bits as in the OK handler choose which bank fields page 0
		// shows.
		case FormLayout.TYPE_WITHDRAW_BANK_TRANSFER_FORM: // withdraw by bank transfer
			
			mFormFlipper = new ViewFlipper(this);
			int typeTrans = 0;
			long bankingFlags = QualeZaNetWorker.mLastBankingUIFlags;
			if((bankingFlags & 0x80000L )!= 0)
				typeTrans = 1;
			if((bankingFlags & 0x100000L )!= 0)
				typeTrans = 2;
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawBank1(QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101],
            		Integer.toString(networker.mLastBKInfo.mCashCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mCashCredit%100),
            		Integer.toString(networker.mLastBKInfo.mBonusCredit/100) + "." + String.format("%02d", networker.mLastBKInfo.mBonusCredit%100), typeTrans);
			
			mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWithdrawBank2(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("Address"),
					regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"), regInfo.getRegistrationField("ZipCode"));
			mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			mHasWelcomeMsg = true;
			break;
			

		// Registration wizard with four pages: country and phone, login details, personal details,
		// and address. The country list is the sorted key set of mPrefixesForCountries.
		case FormLayout.TYPE_REGISTER_FORM: // registration wizard
			
			mFormFlipper = new ViewFlipper(this);
            
            // listAddress must exist before registrationResponse fills it from the lookup for page
            // 3.
            listAddress = new ArrayList<String[]>();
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
		
		// Login: the user name saved by an earlier login is prefilled.
		case FormLayout.TYPE_LOGIN_FORM: // login as
			
            mHasWelcomeMsg = true;

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            userName = ReadUserName(this);

            mForm.buildLoginExForm(userName);

			break;
			
		// Refer by phone: a single page with the phone field checked by the OK handler.
		case FormLayout.TYPE_REFER_FRIEND_BY_PHONE: // refer a friend by phone
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByPhoneForm();
			break;
		
		// Information screens take their title and text from string resources.
		case FormLayout.TYPE_GAME_RULES: // game rules
			
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormGameRulesTitle), getString(FormLayout.resIDFormGameRulesContent));
			break;
			
		case FormLayout.TYPE_ABOUT_US: // about us
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormAboutUsTitle), getString(FormLayout.resIDFormAboutUsContent));
			break;
		case FormLayout.TYPE_PAYOUT: // payout policy
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormPayoutTitle), getString(FormLayout.resIDFormPayoutContent));
			break;
		case FormLayout.TYPE_SUPPORT: // contact us
			mForm = new FormLayout(this, null, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildHelpForm(getString(FormLayout.resIDFormSupportTitle), getString(FormLayout.resIDFormSupportContent));
			break;


			
		// Gambling limits: the current limit mRGLimit is shown, and no button listener is given.
		case FormLayout.TYPE_RESPONSIBLE_GAMBLING: // responsible gambling limits

			mForm = new FormLayout(this, mOkListener, mCancelListener, null, mEditorListener, font);
			mForm.buildResponsibleGambling(QualeZaApplication.mRGLimit, QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[networker.mLastBetSettings.currencyID - 101], spinnerListener);
			break;
			
			
		// Card chooser: lists the masked numbers so that OK can open the edit wizard for the one
		// chosen.
		case FormLayout.TYPE_CHANGE_CARD_DETAILS: // choose card to change
			
			String[] allCards = networker.mLastCardDetailsMaskedNOs.split(",");
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildChangeCreditCardDetails(allCards);
			break;
			
		// Edit card: the CARD_INDEX position is applied to each parallel comma list from the
		// networker's last card details.
		case FormLayout.TYPE_EDIT_CARD_FORM: // change card details
			
            mFormFlipper = new ViewFlipper(this);
            int index = createIntent.getIntExtra("CARD_INDEX", 0);
            String cardBrand = networker.mLastCardDetailsBrandsNames.split(",")[index];
            String cardNumber = networker.mLastCardDetailsNumbers.split(",")[index];
            String cardHolder = networker.mLastCardDetailsHolders.split(",")[index];
            // Expiry is held as four characters, month then two-digit year, so "0729" gives month
            // "07" and year "2029".
            String cardMonth = networker.mLastCardDetailsExpDates.split(",")[index].substring(0,2);
            String cardYear = "20" + networker.mLastCardDetailsExpDates.split(",")[index].substring(2, 4);
            String cardIssueNr = networker.mLastCardDetailsIssueNos.split(",")[index];

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegisterCard1(null, networker.mLastCardBrandsNames.split(","), cardBrand, cardNumber, cardHolder, cardMonth, cardYear, cardIssueNr, spinnerListener, cardNumberWatcher);
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegisterCard2(regInfo.getRegistrationField("Address"), regInfo.getRegistrationField("City"),  regInfo.getRegistrationField("State"),  regInfo.getRegistrationField("ZipCode"), true);
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mHasWelcomeMsg = true;
			
			break;
			
		// Address confirmation: page 0 holds personal details prefilled from the registration
		// info, and page 1 the address page filled later by editRegistrationInfoResponse.
		case FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM: // age verification
			
			mFormFlipper = new ViewFlipper(this);
			listAddress = new ArrayList<String[]>();

            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildAddressConfirmationForm1(regInfo.getRegistrationField("FirstName"), regInfo.getRegistrationField("LastName"), regInfo.getRegistrationField("BirthDate"), regInfo.getRegistrationField("ZipCode"), regInfo.getRegistrationField("Premise"));
            
            mFormFlipper.addView(mForm, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildAddressConfirmationForm2(spinnerListener);
            
            mFormFlipper.addView(mForm, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			break;

		// Inbox: the list starts empty, the title shows the unread count in brackets when it is
		// above 0, and paging is reset; the first page is requested on first focus.
		case FormLayout.TYPE_INBOX_FORM: // inbox messages
			
			mNeedMessageRefresh = false;

                mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);

		    	listOfMessage = new ArrayList<inboxMessage>();

		    	adapter = new messagesAdapter(this, listOfMessage, mListListener);
		    	String title = "Inbox";
		    	if(QualeZaApplication.sLastNewInboxMessagesCount > 0)
		    		title = title + "(" + QualeZaApplication.sLastNewInboxMessagesCount + ")";
		    	mForm.buildInboxForm(adapter,title);
		    	messageListPageCurrent = INBOX_LIST_MESSAGES_FIRST_PAGE;
		    	messageListPageCount = 0;
		    	listOfMessage.clear();
		    	mNeedListMessage = true;

			break;

		// Reads the static message and flags set by the read response that started this instance,
		// so they must be set before this form is built.
		case FormLayout.TYPE_MESSAGE_FORM: // single message text
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildMessageForm(message[INBOX_MESSAGE_DATE], message[INBOX_MESSAGE_TITLE], message[INBOX_MESSAGE_SUBTITLE], message[INBOX_MESSAGE_CONTENT], fbLikeShare[INBOX_MESSAGE_LIKEME], fbLikeShare[INBOX_MESSAGE_SHAREME]);

			break;

		case FormLayout.TYPE_WEB_VIEW_FORM: // web form

			// delete databases to clear the cache and stored authentication info
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");

			MyWebView myWebView = new MyWebView(this);
			
	        // JavaScript is on, and history, form data and cache are cleared with caching disabled
	        // before the URL from the last code-141 response is loaded.
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        myWebView.clearHistory();
	        myWebView.clearFormData();
	        myWebView.clearCache(true);
	        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	        myWebView.loadUrl(urlWebForm);
	        myWebView.setWebViewClient(new MyWebViewClient());
	        
	        mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildWebViewForm(myWebView, getString(FormLayout.resIDFacebookFormTitle));

			break;

			
		// Refer through the social network: the OK handler sends no field values, only the brand's
		// id string.
		case FormLayout.TYPE_REFER_FRIEND_BY_FACEBOOK: // refer a friend by Facebook message
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByFacebookForm();
			break;
			
		case FormLayout.TYPE_REFER_FRIEND_BY_MAIL: // refer a friend by mail
			
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
			mForm.buildReferFriendByMailForm();
			break;
			

		case FormLayout.TYPE_REGISTER_LITE_FORM: // lite registration
			
			listAddress = new ArrayList<String[]>();

            Object arrObjsC[] = mPrefixesForCountries.keySet().toArray();
            // One extra slot holds a placeholder, because sorting "None" itself would place it
            // among the countries starting with N. For example {"Spain","France"} becomes
            // {"0","France","Spain"} after sorting and {"None","France","Spain"} after the
            // replacement.
            String[] countriesC = new String[arrObjsC.length + 1];
            // placeholder that sorts first, then replaced by "None"
            countriesC[0] = "0";
            for(int i=1; i<arrObjsC.length+1; i++){
            	countriesC[i] = (String)arrObjsC[i-1];
			}
            Arrays.sort(countriesC);
            countriesC[0] = "None";
			mForm = new FormLayout(this, mOkListener, mCancelListener, mButtonListener, mEditorListener, font);
            mForm.buildRegLiteForm(spinnerListener, countriesC);

			break;

		default:
			break;
		}

		// Single forms show mForm, and wizards show the flipper, whose first page is displayed.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Records the new orientation in the menu activity's shared flag and asks it to redo its
        // layout; an orientation other than landscape or portrait leaves the flag as it was.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            MenuActivity.mIsLandscape = true;
        }
        else
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                MenuActivity.mIsLandscape = false;
            }
        MenuActivity.changeOrientationayout();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Releases the lock taken in onResume and then stops receiving networker answers while
        // another screen is in front.
        mBrightScreenLock.release();
        // Unregister for Networking
        QualeZaApplication app = (QualeZaApplication) getApplication();
        app.getNetworker().setQualeZaFormListener(null);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Register for Networking
        QualeZaApplication app = (QualeZaApplication) getApplication();
        // Registers again as the form listener, since onPause cleared it.
        app.getNetworker().setQualeZaFormListener(this);

        // Keep the screen on and bright while this activity is in front
        PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock on each resume keeps the screen bright, and ON_AFTER_RELEASE keeps it on a
        // little longer once the lock is released.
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
        QualeZaApplication app = ((QualeZaApplication) getApplication());

        // Greets once, on the first focus gain, for forms that set mHasWelcomeMsg.
        if (hasFocus && mHasWelcomeMsg)
        {
            switch (mType)
            {
                case FormLayout.TYPE_REGISTER_FORM:
                    // Terms not yet accepted: asks Yes/No and sets the license state, so the OK
                    // handler's first branch accepts and cancel leaves registration. Brand index 3
                    // or an unknown index gets an empty question here.
                    if (!app.isLicenseAccepted())
                    {
                        mConfirmState = true;
                        mState = STATE_BEFORE_REGISTER_LICENSE;
                        String messagePopup = "";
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
                        ((FormLayout) mFormFlipper.getCurrentView()).showPopup(messagePopup, PopupBox.STYLE_CONFIRM, "Yes", "No", false);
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
                // The login greeting is chosen by brand index; an unknown index shows an empty
                // popup.
                case FormLayout.TYPE_LOGIN_FORM:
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

        // Sends the first inbox page request once, when the inbox first has focus, and clears the
        // flag.
        if (mNeedListMessage && hasFocus)
        {
            if (mType == FormLayout.TYPE_INBOX_FORM)
            {
                Byte[] params = { messageListPageCurrent, INBOX_LIST_MESSAGES_COUNT_PER_PAGE };
                app.getNetworker().sendInboxRequest((byte) 10, params);
                mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
                mNeedListMessage = false;
            }
        }

        // Loss of focus after the web form's back button asks again for the last message opened.
        if (mNeedMessageRefresh && !hasFocus)
        {
            if (mType == FormLayout.TYPE_WEB_VIEW_FORM)
            {
                String[] params = { mLastMessageID };
                app.getNetworker().sendInboxRequest((byte) 20, params);
                mForm.showPopup("Processing your request\nPlease wait...", PopupBox.STYLE_GRADIENT);
                mNeedMessageRefresh = false;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The checks are separate ifs, so more than one can apply to a single result. A RESULT_OK
        // from the address confirmation form both finishes this form and reaches the RESULT_OK
        // checks.
        if (requestCode == FormLayout.REQ_CODE_FOR_LAUNCH_MARKET)
        {
            setResult(RESULT_EXIT);
            finish();
        }
        if (requestCode == FormLayout.REQ_CODE_FOR_RETURN_TO_PREV_ACT)
        {
            setResult(RESULT_BANKING_RETURN);
            finish();
        }
        // Registration's final result finishes this form too.
        if (resultCode == RESULT_RETURN_TO_MENU)
        {
            finish();
        }
        if (resultCode == RESULT_OK)
        {
            QualeZaApplication app = (QualeZaApplication) getApplication();
            // Card list refresh after a child form succeeded: byte 4 after the change-card form,
            // byte 1 for request codes 6702 and 1, and byte 2 for 6704 and 2. Codes 1 and 2 are
            // the mCardType values used when the card wizard was started.
            if (mType == FormLayout.TYPE_CHANGE_CARD_DETAILS)
            {
                app.getNetworker().cardDetailsRequest((byte) 4);
                mForm.showPopup("Retriving card list from server", PopupBox.STYLE_GRADIENT, null, null);
            }
            else
                if (requestCode == 6702)
                {
                    app.getNetworker().cardDetailsRequest((byte) 1);
                    mForm.showPopup("Retriving credit card list from server", PopupBox.STYLE_GRADIENT, null, null);
                }
                else
                    if (requestCode == 6704)
                    {
                        app.getNetworker().cardDetailsRequest((byte) 2);
                        mForm.showPopup("Retriving debit card list from server", PopupBox.STYLE_GRADIENT, null, null);
                    }
                    else
                        if (requestCode == 1)
                        {
                            app.getNetworker().cardDetailsRequest((byte) 1);
                            mForm.showPopup("Retriving credit card list from server", PopupBox.STYLE_GRADIENT, null, null);
                        }
                        else
                            if (requestCode == 2)
                            {
                                app.getNetworker().cardDetailsRequest((byte) 2);
                                mForm.showPopup("Retriving debit card list from server", PopupBox.STYLE_GRADIENT, null, null);
                            }
                            else
                                if (requestCode == 6716)
                                {
                                    ((FormEditBox) mForm.findViewById(FormLayout.EDIT_USERNAME_LOGIN)).setText(data.getCharSequenceExtra("USERNAME"));
                                    ((FormEditBox) mForm.findViewById(FormLayout.EDIT_PASSCODE_LOGIN)).setText(data.getCharSequenceExtra("PASSCODE"));
                                    // 6716 is the registration wizard started by
                                    // countriesListResponse. Its USERNAME and PASSCODE extras fill
                                    // the login fields, and dismissing the success popup runs the
                                    // OK handler with a null view, which submits them on a login
                                    // form.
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
                                        // 6745 reloads the saved user name into the login field,
                                        // leaving the field as it was when none is saved.
                                        userName = FormActivity.ReadUserName(this);
                                        EditText inputUser = ((EditText) mForm.findViewById(FormLayout.resIDEditTextUsername));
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
            // Back acts on the page in view.
            FormLayout form;
            if (mFormFlipper != null)
            {
                form = (FormLayout) mFormFlipper.getCurrentView();
            }
            else
            {
                form = mForm;
            }
            // Only the low two bits of the popup style are compared; for STYLE_CONFIRM, running
            // the popup first closes it before the back action is dispatched.
            if ((form.getPopup().getStyle() & 3) == PopupBox.STYLE_CONFIRM)
            {
                form.getPopup().run();
            }
            // Back is forwarded to the cancel handler only when the form has a back button; the
            // key is consumed either way.
            Button btnBack = ((Button) form.findViewById(FormLayout.resIDButtonBack));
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
        // Success closes the busy popup and makes dismissal of the next popup finish with
        // RESULT_OK, so the parent form can refresh. The server text goes through
        // replaceCurrency_TTF_FONT before it is shown.
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    mForm.getPopup().run();
                    if (success)
                    {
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
            // Response code 10 returns to the menu, carrying the server text, when there is one.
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
                        // Transaction result 120 turns the failure text into a Yes/No question and
                        // sets mConfirmAddressState with STATE_BEFORE_CONFIRM_EDIT_ADDRESS, which
                        // the OK and cancel handlers act on. Other failures are shown as a timed
                        // message.
                        if (transactionResult == 120)
                        {
                            if (details != null)
                            {
                                mConfirmAddressState = true;
                                mState = STATE_BEFORE_CONFIRM_EDIT_ADDRESS;
                                mForm.showPopup(details, PopupBox.STYLE_CONFIRM, "Yes", "No", false);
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

    /**
     * Answers the country list request from the registration buttons.
     */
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
                    // An entry without a comma makes pair[1] throw
                    // ArrayIndexOutOfBoundsException.
                    String[] entries = countriesList.split(";");
                    int count = entries.length;
                    mPrefixesForCountries = new HashMap<String, String>();
                    for (int i = 0; i < count; ++i)
                    {
                        String[] pair = entries[i].split(",");
                        mPrefixesForCountries.put(pair[0], pair[1]);
                    }
                    // The busy popup is closed only after the map is built. The registration
                    // wizard then starts with request code 6716, and onActivityResult turns its
                    // RESULT_OK into a login.
                    mForm.getPopup().run();

                    Intent formIntent = new Intent();
                    formIntent.putExtra("FORM_TYPE", FormLayout.TYPE_REGISTER_FORM);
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
                // A failure other than code 10 shows the server text on this form.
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

    /**
     * Answers the brand list request made by the credit and debit card buttons.
     */
    public void cardBrandsResponse(final boolean success, final String details, final int lastResponseCode, final String brandsList)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The card wizard starts with mCardType as both the CARD_TYPE extra and the
                    // request code. Its onCreate reads the brands from
                    // networker.mLastCardBrandsNames rather than from brandsList.
                    mForm.getPopup().run();

                    Intent intent = new Intent();
                    intent.putExtra("FORM_TYPE", FormLayout.TYPE_REGISTER_NEW_CARD);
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

    /**
     * Answers the passcode change sent by the OK handler.
     */
    public void changePasscodeResponse(boolean success, final String details, final int lastResponseCode)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Success returns the server text to the parent as the RESULT extra with
                    // RESULT_OK.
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

    /**
     * Answers the shop search sent by the locator form.
     */
    public void locateUkashShopResponse(boolean success, final String details, final int lastResponseCode)
    {
        if (success)
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // The shop list goes to a new information form as LOCATION. FORWARD_RESULT
                    // passes this form's result target to that form, and this form finishes, so
                    // back from the list skips the search page.
                    mForm.getPopup().run();

                    Intent formIntent = new Intent();
                    formIntent.putExtra("FORM_TYPE", FormLayout.TYPE_UKASH_SHOP_LOCATIONS);
                    formIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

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

    /**
     * Answers both refer requests and the social refer request the same way: close the busy popup
     * and show the server text.
     */
    public void referAFriendResponse(boolean success, final String details, final int lastResponseCode, byte lastReferActionType)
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

    /**
     * Answers the add and edit card requests from the card wizard.
     */
    public void registerNewCardResponse(boolean success, final String details, final int lastResponseCode)
    {
        // The page is captured before posting, so the popup closed and the message shown belong to
        // the page in view when the answer arrived.
        final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                form.getPopup().run();
                // Success makes dismissal finish with RESULT_OK, which makes the starting form
                // refresh its card list. Code 10 leaves for the menu without a popup.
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

    /**
     * Answers each registration step sent from the wizard.
     */
    @Override
    public void registrationResponse(boolean success, final String details, final int lastResponseCode, final String country, final String region, final String city, final String address, final List<String> addressList, final String postCode) {
        // All pages are captured before posting. addressForm is page 3 and ageForm page 2, and
        // detailsForm holds page 2's values at this moment.
        final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();

        final FormLayout addressForm = (FormLayout) mFormFlipper.getChildAt(3), ageForm = (FormLayout) mFormFlipper.getChildAt(2);
        final HashMap<String,String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(2)).getResult2();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int timeForPopup = 2000;
                form.getPopup().run();
                // What success does depends on the page shown when the answer arrives: pages 0 and
                // 1 flip, page 2 fills and shows the address page, and page 3 ends registration.
                int flipperPage = mFormFlipper.getDisplayedChild();

                if(success) {
                    switch (flipperPage) {
                        case 0:
                        case 1:
                            flipPage(1, 1);
                        break;
                        case 2:      // age screen
                            TextView textBox;
                            EditText editBox;
                            Spinner combo;
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader);
                            editBox = (EditText) ageForm.findViewById(FormLayout.resIDEditTextPostcode);
                            // A postcode from the lookup replaces the one typed on page 2.
                            if(editBox != null && postCode!=null && postCode.length() > 0)
                                editBox.setText(postCode);
                            // clear all address fields
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                            // Every address control is first reset to an empty, visible edit box,
                            // with its fixed-text twin and the spinners hidden, so nothing from an
                            // earlier lookup remains.
                            if(editBox != null) {
                                editBox.setVisibility(View.VISIBLE);
                                editBox.setText("");
                            }
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                            if(editBox != null) {
                                editBox.setVisibility(View.VISIBLE);
                                editBox.setText("");
                            }
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCity);
                            if(editBox != null) {
                                editBox.setVisibility(View.VISIBLE);
                                editBox.setText("");
                            }
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextRegion);
                            if(editBox != null) {
                                editBox.setVisibility(View.VISIBLE);
                                editBox.setText("");
                            }
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCountry);
                            if(editBox != null) {
                                editBox.setVisibility(View.VISIBLE);
                                editBox.setText("");
                            }

                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                            if(textBox  != null) {
                                textBox.setVisibility(View.GONE);
                                textBox.setText("");
                            }
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                            if(textBox  != null) {
                                textBox.setVisibility(View.GONE);
                                textBox.setText("");
                            }
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCity);
                            if(textBox  != null) {
                                textBox.setVisibility(View.GONE);
                                textBox.setText("");
                            }
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewRegion);
                            if(textBox  != null) {
                                textBox.setVisibility(View.GONE);
                                textBox.setText("");
                            }
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry);
                            if(textBox  != null) {
                                textBox.setVisibility(View.GONE);
                                textBox.setText("");
                            }
                            combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                            if(combo != null) {
                                String[] initP = { "Select" };
                                ArrayAdapter adapter = new ArrayAdapter<String>(addressForm.getContext(), android.R.layout.simple_spinner_item, initP);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                combo.setAdapter(adapter);
                                combo.setSelection(0);
                                combo.setVisibility(View.GONE);
                            }
                            combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                            if(combo != null) {
                                String[] initP = { "Select" };
                                ArrayAdapter adapter = new ArrayAdapter<String>(addressForm.getContext(), android.R.layout.simple_spinner_item, initP);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                combo.setAdapter(adapter);
                                combo.setSelection(0);
                                combo.setVisibility(View.GONE);
                            }

                            // Now we fill with content
                            listAddress.clear();
                            // Each returned line is split on '&' and each part is passed through
                            // MenuActivity.decodeURL, so "A&1&2" becomes {"A","1","2"}: street A
                            // with buildings 1 and 2.
                            if (addressList != null && !addressList.isEmpty()) {
                                for (int i = 0; i < addressList.size(); i++) {
                                    String[] lineStreet = addressList.get(i).split("&");
                                    for(int j=0; j < lineStreet.length; j++)
                                        lineStreet[j] = MenuActivity.decodeURL(lineStreet[j]);
                                    listAddress.add(lineStreet);
                                }
                            }
                            // A non-empty first street with several lines gives a street spinner.
                            // A single line gives fixed street text and a building control set by
                            // its option count. A blank first street or no lines keeps the street
                            // editable and shows the typed building as fixed text.
                            if (!listAddress.isEmpty()) {
                                // some address found
                                if(listAddress.get(0)[0].length() > 0) {
                                    if(listAddress.size() > 1) {
                                        // show combo for streets
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                        if(editBox  != null) {
                                            editBox.setVisibility(View.GONE);
                                        }
                                        if(textBox  != null) {
                                            textBox.setVisibility(View.GONE);
                                        }
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                        if(editBox  != null) {
                                            editBox.setVisibility(View.GONE);
                                        }
                                        if(textBox  != null) {
                                            textBox.setVisibility(View.GONE);
                                        }
                                        combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                        if(combo != null) {
                                            // The spinner items are "Select" followed by element 0
                                            // of each line, one slot more than the line count, so
                                            // two streets give three items.
                                            String tmpString[] = new String[listAddress.size() + 1];     // applies when more than one
                                            tmpString[0] = "Select";
                                            for(int i = 0; i < listAddress.size(); i++) {
                                                tmpString[i+1] = listAddress.get(i)[0];
                                            }
                                            ArrayAdapter adapter = new ArrayAdapter<String>(addressForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            combo.setAdapter(adapter);
                                            combo.setVisibility(View.VISIBLE);
                                        }
                                        combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                        if(combo != null) {
                                            combo.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // only one street returned
                                        combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                        if(combo != null) {
                                            combo.setVisibility(View.GONE);
                                        }
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                        // Always true at this point, because the enclosing test
                                        // already required a non-empty first street.
                                        if(listAddress.get(0)[0].length() > 0) {
                                            if(textBox  != null) {
                                                textBox.setVisibility(View.VISIBLE);
                                                textBox.setText(listAddress.get(0)[0]);
                                            }
                                            if(editBox  != null) {
                                                editBox.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if(textBox  != null) {
                                                textBox.setVisibility(View.GONE);
                                            }
                                            if(editBox  != null) {
                                                editBox.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        // The building control for a single street follows the
                                        // same rules as the spinner handler: no options, one
                                        // option matching the typed building, or a list with
                                        // "Select" and "Other".
                                        if(listAddress.get(0).length == 1) {
                                            combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                            if(combo != null) {
                                                combo.setVisibility(View.GONE);
                                            }
                                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                            if(editBox  != null) {
                                                editBox.setVisibility(View.GONE);
                                            }
                                            if(textBox  != null) {
                                                textBox.setVisibility(View.VISIBLE);
                                                textBox.setText(detailsForm.get("RegBuilding")); // use the user details
                                            }
                                        } else {
                                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                            if(listAddress.get(0).length > 1) {
                                                // buildings returned for the street
                                                if (listAddress.get(0).length == 2 && listAddress.get(0)[1].equals(detailsForm.get("RegBuilding"))) {
                                                    // only option corresponds to user input
                                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                                    if(combo != null) {
                                                        combo.setVisibility(View.GONE);
                                                    }
                                                    if(editBox  != null) {
                                                        editBox.setVisibility(View.GONE);
                                                    }
                                                    if(textBox  != null) {
                                                        textBox.setVisibility(View.VISIBLE);
                                                        textBox.setText(detailsForm.get("RegBuilding")); // use the user- entered figure
                                                    }
                                                } else {
                                                    editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                                    if(editBox  != null) {
                                                        editBox.setVisibility(View.GONE);
                                                    }
                                                    if(textBox  != null) {
                                                        textBox.setVisibility(View.GONE);
                                                    }

                                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                                    if (combo != null) {
                                                        String tmpString[] = new String[listAddress.get(0).length + 1];     // applies when more than one
                                                        tmpString[0] = "Select";
                                                        for (int i = 1; i < listAddress.get(0).length; i++) {
                                                            tmpString[i] = listAddress.get(0)[i];
                                                        }
                                                        tmpString[listAddress.get(0).length] = "Other";

                                                        ArrayAdapter adapter = new ArrayAdapter<String>(addressForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        combo.setAdapter(adapter);
                                                        combo.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                     }
                                } else {
                                    // street blank, building cannot be a combo
                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                    if(combo != null) {
                                        combo.setVisibility(View.GONE);
                                    }
                                    editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    if(editBox  != null) {
                                        editBox.setVisibility(View.GONE);
                                    }
                                    if(textBox  != null) {
                                        textBox.setText(detailsForm.get("RegBuilding"));
                                        textBox.setVisibility(View.VISIBLE);
                                    }
                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                    if(combo != null) {
                                        combo.setVisibility(View.GONE);
                                    }
                                    editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                    if(editBox  != null) {
                                        editBox.setVisibility(View.VISIBLE);
                                    }
                                    if(textBox  != null) {
                                         textBox.setVisibility(View.GONE);
                                    }
                                }
                             } else {
                                // no addresses returned, so we can't do a combo for building either!
                                combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                if(combo != null) {
                                    combo.setVisibility(View.GONE);
                                }
                                editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                if(editBox  != null) {
                                    editBox.setVisibility(View.GONE);
                                }
                                if(textBox  != null) {
                                    // set to what user entered
                                    textBox.setText(detailsForm.get("RegBuilding"));
                                    textBox.setVisibility(View.VISIBLE);
                                }
                                combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                if(combo != null) {
                                    combo.setVisibility(View.GONE);
                                }
                                editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                if(editBox  != null) {
                                    editBox.setVisibility(View.VISIBLE);
                                }
                                if(textBox  != null) {
                                    textBox.setVisibility(View.GONE);
                                }
                            }

                            // set the city, region, country now
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCountry);
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry);
                            if (country != null && country.length() > 0) {
                                if(editBox  != null) {
                                    editBox.setVisibility(View.GONE);
                                }
                                if(textBox  != null) {
                                    textBox.setText(country);
                                    textBox.setVisibility(View.VISIBLE);
                                }
                            }

                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCity);
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCity);
                            if (city != null && city.length() > 0) {
                                if(editBox  != null) {
                                    editBox.setVisibility(View.GONE);
                                }
                                if(textBox  != null) {
                                    textBox.setText(city);
                                    textBox.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // city not returned, so keep this as user input
                                 if(editBox  != null) {
                                    editBox.setVisibility(View.VISIBLE);
                                }
                                if(textBox  != null) {
                                    textBox.setVisibility(View.GONE);
                                }
                            }

                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextRegion);
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewRegion);
                            if (region != null && region.length() > 0) {
                                if(editBox  != null) {
                                    editBox.setVisibility(View.GONE);
                                }
                                if(textBox  != null) {
                                    textBox.setText(region);
                                    textBox.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // region not returned, so keep this as user input
                                if(editBox  != null) {
                                    editBox.setVisibility(View.VISIBLE);
                                }
                                if(textBox  != null) {
                                    textBox.setVisibility(View.GONE);
                                }
                            }

                            // all fields filled from the lookup: switch to the alternative header
                            if((((TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress)).getVisibility() == View.VISIBLE)
                                && (((TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding)).getVisibility() == View.VISIBLE)
                                && (((TextView) addressForm.findViewById(FormLayout.resIDTextViewCity)).getVisibility() == View.VISIBLE)
                                && (((TextView) addressForm.findViewById(FormLayout.resIDTextViewRegion)).getVisibility() == View.VISIBLE)
                                && (((TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry)).getVisibility() == View.VISIBLE)) {
                                // The second header replaces the normal one only when all five
                                // fields are fixed text; any editable field keeps the normal
                                // header.
                                TextView formHeaderTxt = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader);
                                TextView formHeaderTxt1 = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader1);
                                if(formHeaderTxt  != null) {
                                    formHeaderTxt.setVisibility(View.GONE);
                                }
                                if(formHeaderTxt1  != null) {
                                    formHeaderTxt1.setVisibility(View.VISIBLE);
                                }
                            } else {
                                TextView formHeaderTxt = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader);
                                TextView formHeaderTxt1 = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader1);
                                if(formHeaderTxt  != null) {
                                    formHeaderTxt.setVisibility(View.VISIBLE);
                                }
                                if(formHeaderTxt1  != null) {
                                    formHeaderTxt1.setVisibility(View.GONE);
                                }
                            }
                            // The flip happens after the filling, so page 3 appears already set
                            // up.
                            flipPage(1, 1);     // flip to address page
                            break;
                        case 3:         // finish
                            // Page 3 success: an analytics conversion call runs when it is
                            // enabled, with any failure ignored, and dismissing the message then
                            // finishes with RESULT_RETURN_TO_MENU.
                            if (GetJar.isEnabledGetJarAnalytics()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            GetJar.callConversionApi(getBaseContext(), GetJar.ConversionEvents.CONVERSION);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                            form.getPopup().setDismissAction(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_RETURN_TO_MENU);
                                    finish();
                                }
                            });
                            timeForPopup = 22000;
                            break;
                    }
                }  else {
                    // Failure code 10 returns to the menu without the popup; other failures fall
                    // through to the popup below.
                    if (lastResponseCode == 10) {
                        returnToMenu(details);
                        return;
                    }
                }
                // The shift multiplies by 4 and "| STYLE_TEMP" (0) leaves the value unchanged. For example,
                // 2000 becomes 8000 and 22000 becomes 88000. Pages other than 0 to 3, and failures
                // other than code 10, reach this line with the default time.
                form.showPopup(details, timeForPopup<<2 | PopupBox.STYLE_TEMP);
            }
        });

    }

	/**
	 * Answers the address confirmation steps.
	 */
	public void editRegistrationInfoResponse(boolean success, final String details, final int lastResponseCode, final String country,
			final String region, final String city, final String address, final List<String> addressList,
			final String postCode) {

		// The pages are captured before posting: page 0 holds personal details and page 1 the
		// address, and detailsForm holds page 0's values at this moment.
		final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();
		final FormLayout ageForm = (FormLayout) mFormFlipper.getChildAt(0);
		final FormLayout addressForm = (FormLayout) mFormFlipper.getChildAt(1);
		final HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(0)).getResult2();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				form.getPopup().run();
				int flipperPage = mFormFlipper.getDisplayedChild();

				if (success) {
					switch (flipperPage) {
						case 0:
							// Set POSTCODE;
							EditText editBox = (EditText) ageForm.findViewById(FormLayout.resIDEditTextPostcode);
							if (editBox != null) {
								editBox.setText(postCode);
							}
							// Reset filled address and visibility
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
							if (editBox != null) {
								editBox.setText("");
								editBox.setVisibility(View.VISIBLE);
							}
							TextView textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
							if (textBox != null) {
								textBox.setText("");
								textBox.setVisibility(View.GONE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
							if (editBox != null) {
								editBox.setText("");
								editBox.setVisibility(View.VISIBLE);
							}
							textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
							if (textBox != null) {
								textBox.setText("");
								textBox.setVisibility(View.GONE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCity);
							if (editBox != null) {
								editBox.setText("");
								editBox.setVisibility(View.VISIBLE);
							}
							textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCity);
							if (textBox != null) {
								textBox.setText("");
								textBox.setVisibility(View.GONE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextRegion);
							if (editBox != null) {
								editBox.setText("");
								editBox.setVisibility(View.VISIBLE);
							}
							textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewRegion);
							if (textBox != null) {
								textBox.setText("");
								textBox.setVisibility(View.GONE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCountry);
							if (editBox != null) {
								editBox.setText("");
								editBox.setVisibility(View.GONE);
							}
							textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry);
							if (textBox != null) {
								textBox.setText("");
								textBox.setVisibility(View.VISIBLE);
							}

							// Reset list address
							Spinner combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
							if (combo != null) {
								String initP[] = { "Select" };

								ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(addressForm.getContext(),
										android.R.layout.simple_spinner_item, initP);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

								combo.setAdapter(adapter);
								combo.setSelection(0);
								combo.setVisibility(View.GONE);
							}

							combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
							if (combo != null) {
								String initP[] = { "Select" };

								ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(addressForm.getContext(),
										android.R.layout.simple_spinner_item, initP);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

								combo.setAdapter(adapter);
								combo.setSelection(0);
								combo.setVisibility(View.GONE);
							}

							// The lines are split on '&' and decoded the same way as in
							// registrationResponse.
							listAddress.clear();
							if (null != addressList && !addressList.isEmpty()) {
								for (int i = 0; i < addressList.size(); i++) {
									String lineStreet[] = addressList.get(i).split("&");
									for (int j = 0; j < lineStreet.length; j++) {
										lineStreet[j] = MenuActivity.decodeURL(lineStreet[j]);
									}
									listAddress.add(lineStreet);
								}
							}

							// No lines or a blank first street: the street box shows the address
							// from the response and the building box shows page 0's building, both
							// editable.
							if (listAddress.isEmpty() || listAddress.get(0)[0].length() <= 0) {
								// If no address found... 
								combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
								if (combo != null)
									combo.setVisibility(View.GONE);

								editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
								if (editBox != null) {
									editBox.setText(detailsForm.get("RegBuilding"));
									editBox.setVisibility(View.VISIBLE);
								}

								combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
								if (combo != null)
									combo.setVisibility(View.GONE);

								editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
								if (editBox != null) {
									editBox.setText(address);
									editBox.setVisibility(View.VISIBLE);
								}
							} else {
								// Several streets: a spinner of "Select" plus the streets, with
								// the building hidden until a street is picked in the selection
								// handlers.
								if (listAddress.size() > 1) {
									editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
									if (editBox != null)
										editBox.setVisibility(View.GONE);

									combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
									if (combo != null) {
										String initP[] = new String[listAddress.size() + 1];
										initP[0] = "Select";

										for (int i = 0; i < listAddress.size(); i++) {
											initP[i + 1] = listAddress.get(i)[0];
										}

										ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(addressForm.getContext(),
												android.R.layout.simple_spinner_item, initP);
										adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										combo.setAdapter(adapter);
										combo.setSelection(0);
										combo.setVisibility(View.VISIBLE);
									}

									combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
									if (combo != null)
										combo.setVisibility(View.GONE);

								} else {
									// One street: its name goes in the editable box. The building
									// box stays empty with no options or takes the single option,
									// and several options bring a spinner of "Select", the options
									// and "Other".
									combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
									if (combo != null)
										combo.setVisibility(View.GONE);

									editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
									if (editBox != null) {
										editBox.setText(listAddress.get(0)[0]);
										editBox.setVisibility(View.VISIBLE);
									}

									if (listAddress.get(0).length == 1) {
										combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
										if (combo != null)
											combo.setVisibility(View.GONE);

										editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
										if (editBox != null) {
											editBox.setVisibility(View.VISIBLE);
										}
									} else if (listAddress.get(0).length > 1) {
										if (listAddress.get(0).length == 2) {
											combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
											if (combo != null)
												combo.setVisibility(View.GONE);

											editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
											if (editBox != null) {
												editBox.setText(listAddress.get(0)[1]);
												editBox.setVisibility(View.VISIBLE);
											}
										} else {
											editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
											if (editBox != null) {
												editBox.setVisibility(View.GONE);
											}
											combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
											if (combo != null) {
												String initP[] = new String[listAddress.get(0).length + 1];
												initP[0] = "Select";

												for (int i = 1; i < listAddress.get(0).length; i++) {
													initP[i] = listAddress.get(0)[i];
												}
												initP[listAddress.get(0).length] = "Other";

												ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(addressForm.getContext(),
														android.R.layout.simple_spinner_item, initP);
												adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

												combo.setAdapter(adapter);
												combo.setSelection(0);
												combo.setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}

							// Country, city and region from the response are written whether or
							// not they are empty; city and region stay editable.
							textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry);
							if (textBox != null) {
								textBox.setText(country);
								textBox.setVisibility(View.VISIBLE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCity);
							if (editBox != null) {
								editBox.setText(city);
								editBox.setVisibility(View.VISIBLE);
							}
							editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextRegion);
							if (editBox != null) {
								editBox.setText(region);
								editBox.setVisibility(View.VISIBLE);
							}

							flipPage(1, 1);
							break;
						// Page 1 success: the message is shown on mForm, which is page 1 as the
						// last page built, and dismissing it finishes with no result set. 88000
						// equals registration's final 22000 << 2.
						case 1:
							mForm.getPopup().setDismissAction(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							});
							mForm.showPopup(details, 88000);
							break;
						default:
							break;
					}
				} else {
					// 10: session expired
					if (lastResponseCode == 10) {
						returnToMenu(details);
					} else {
						mForm.showPopup(details, 12000);
					}
				}
			}
		};

		runOnUiThread(r);
	}

	/**
	 * Answers the lite registration request.
	 */
	public void registrationLiteResponse(boolean success, final String details, final int lastResponseCode, final String userName,
			final String email) {
		// The user name is saved to preferences on the calling thread before the UI work is
		// posted.
		if (success && null != userName && userName.length() > 0) {
			// save User and Email
			SaveUserName(this, userName);
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				int timeForPopup = 2000;

				mForm.getPopup().run();
				if (success) {
					// A returned user name and email overwrite the form fields when present, and
					// dismissing the success message finishes with RESULT_OK.
					if (null != userName && userName.length() > 0) {
						EditText et = (EditText) mForm.findViewById(FormLayout.resIDEditTextRegLiteUserName);
						if (null != et) {
							et.setText(userName);
						}
					}
					if (null != email && email.length() > 0) {
						EditText et = (EditText) mForm.findViewById(FormLayout.resIDEditTextRegLiteMail);
						if (null != et) {
							et.setText(email);
						}
					}
					mForm.getPopup().setDismissAction(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					});
					timeForPopup = 22000;
				} else {
					if (lastResponseCode == 10) {
						returnToMenu(details);
						return;
					}
				}

				// Multiplied by 4, so 2000 becomes 8000 and 22000 becomes 88000, the same values
				// as the shift gives in registrationResponse.
				mForm.showPopup(details, timeForPopup * 4);
			}
		};
		runOnUiThread(r);
	}

	/**
	 * Answers the gambling limit request sent by the OK handler.
	 */
	public void setResponsibleGamblingLimtsResponse(boolean success, final String details, final int lastResponseCode, final String rgMessage,
			final byte rgResult) {
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The text shown is rgMessage, not details.
					mForm.getPopup().run();
					String text = QualeZaApplication.replaceCurrency_TTF_FONT(rgMessage);
					// 110: the new limit was accepted
					if (rgResult == 110) {
						// Here only result 110 copies the value that the OK handler put in
						// mTempRGLimit into mRGLimit and makes dismissal finish the form. Any
						// other result keeps the form open for another try.
						QualeZaApplication.mRGLimit = QualeZaApplication.mTempRGLimit;
						mForm.getPopup().setDismissAction(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
						mForm.showPopup(text, 12000);
					} else {
						mForm.showPopup(text, 12000);
					}
				}
			});
		} else {
			// Code 10 returns to the menu; any other failure shows the server text.
			if (lastResponseCode == 10) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						returnToMenu(details);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mForm.getPopup().run();
						mForm.showPopup(details, 12000);
					}
				});
			}
		}
	}

	/**
	 * Answers a login that takes the NEXT extra as the destination.
	 */
	public void loginResponse(boolean success, final String details, final int lastResponseCode, QualeZaNetWorker.RegistrationInfo addressInfo,
			String loginMessage, final int rgMaxDeposit, final int rgMaxDepositDays) {
		if (success) {
			QualeZaApplication app = (QualeZaApplication) getApplication();
			// Marks the app logged in with the returned address info and sets the currency symbols
			// for both font types before routing.
			app.setLoggedIn(addressInfo);
			// server currency ids start at 101
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app.getNetworker().mLastBetSettings.currencyID
					- 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app.getNetworker().mLastBetSettings.currencyID
					- 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			// NEXT decides what follows: start the game for money or for chips, open the gambling
			// limits form, or return RESULT_OK with the server text for banking. Any other value
			// takes none of these branches.
			String next = getIntent().getCharSequenceExtra("NEXT").toString();
			if (next.equals("Game")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						intent.putExtra("DEMO", false);
						intent.putExtra("CHIPS", false);
						// With FLAG_ACTIVITY_FORWARD_RESULT the started activity's result goes to
						// whoever started this form rather than to this form, which finishes
						// straight after.
						intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						FormActivity.this.startActivityForResult(intent.setClass(FormActivity.this, MenuActivity.sGameActivity),
								MenuActivity.ID_PLAY_FOR_MONEY);
						FormActivity.this.finish();
					}
				});

			} else if (next.equals("Game_chips")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						intent.putExtra("CHIPS", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						FormActivity.this.startActivityForResult(intent.setClass(FormActivity.this, MenuActivity.sGameActivity),
								MenuActivity.ID_PLAY_FOR_CHIPS);
						FormActivity.this.finish();
					}
				});

			} else if (next.equals("GamblingLimits")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						intent.putExtra("FORM_TYPE", FormLayout.TYPE_RESPONSIBLE_GAMBLING);
						intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						FormActivity.this.startActivity(intent.setClass(FormActivity.this, FormActivity.class));
						FormActivity.this.finish();
					}
				});

			} else if (next.equals("Banking")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						intent.putExtra("RESULT", details);
						setResult(RESULT_OK, intent);
						FormActivity.this.finish();
					}
				});

			}
		} else {
			// Failure is posted through the form view rather than runOnUiThread, and shows the
			// server text after closing the busy popup.
			mForm.post(new Runnable() {

				@Override
				public void run() {
					mForm.getPopup().run();
					mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
				}
			});
		}
	}

/**
 * Answers a card list refresh requested from onActivityResult.
 */
@Override
public void cardDetailsOperationResponse(final boolean success, final String details, final int lastResponseCode,
										 final byte cardsCount, final String cardsIDs, final String cardsMaskedNOs, final byte providerID,
										 final String cardsNumbers, final String cardsHolders, final String cardsExpDates,
										 final String cardIssueNos, final String cardBrandsList, final String allCardsBrandsList) {
	if(success){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mForm.getPopup().run();
				// Success replaces the card spinner's items with the new masked numbers. The code
				// here acts only on success and on failure code 10.
				Spinner cards = (Spinner)mForm.findViewById(FormLayout.resIDSpinnerCardList);
				if(cards != null){
					ArrayAdapter<String> cardsArrayAdapter = new ArrayAdapter<>(FormActivity.this, android.R.layout.simple_spinner_item, cardsMaskedNOs.split(","));
					cardsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					cards.setAdapter(cardsArrayAdapter);
				}
			}
		});
	}
	else if(lastResponseCode == 10){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				returnToMenu(details);
			}
		});
	}
}

/**
 * Answers both inbox actions: 10 for a list page and 20 for one message, matching the requests
 * sent by the list listener and onWindowFocusChanged.
 */
@Override
public void inboxRequestResponse(final boolean success, final String details, final int lastResponseCode,
								 final byte requestActionID, final Object[] responseFields, final int noNewMessage) {
	if(success){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mForm.getPopup().run();
				RelativeLayout inboxNothing;
				if(requestActionID == 10){
					if(details != null && details.length() > 0){
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
					}
					String OldMessages = (String)responseFields[0];
					// Field 0 is the list text and field 1 the page count as a Byte; a null count
					// keeps the previous count.
					Byte NoOfPages= (Byte)responseFields[1];
					if(NoOfPages != null){
						messageListPageCount=NoOfPages;
					}
					if(OldMessages != null && OldMessages.length() > 0){
						String[] listM;
						int i;
						// On pages after the first, the last row is the Older row added with the
						// previous page, and it is removed before the new rows are appended.
						if(messageListPageCurrent > 1){
							//remove the entry for older messages
							listOfMessage.remove(listOfMessage.size()-1);
						}
						// Carriage returns and backslashes are removed literally before splitting.
						// The split pattern escapes '|' because split takes a regular expression.
						OldMessages = OldMessages.replace("\r", "");
						OldMessages = OldMessages.replace("\\", "");
						// count, then four fields per message: id, date, text, read flag
						listM = OldMessages.split("\\|");
						// Worked example: "2|11|d1|t1|1|12|d2|t2|0" gives message 11 from fields 1
						// to 4, read, type 0, and message 12 from fields 5 to 8, unread, type 1.
						// Titles go through replaceCurrency_TTF_FONT.
						for(i = 0; i < Integer.parseInt(listM[0]); i++){
							listOfMessage.add(new inboxMessage(listM[i * INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS + INBOX_INBOX_LIST_MESSAGES_ID], listM[i * INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS + INBOX_INBOX_LIST_MESSAGES_DATE], QualeZaApplication.replaceCurrency_TTF_FONT(listM[i * INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS + INBOX_INBOX_LIST_MESSAGES_TITLE]), (Integer.parseInt(listM[i * INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS + INBOX_INBOX_LIST_MESSAGES_READ]) == FLAG_INBOX_LIST_MESSAGES_READ)?(byte)0:(byte)1));
						}
						// An Older row of type 2 is appended while pages remain; its id text is
						// what the list listener checks.
						if(messageListPageCurrent < messageListPageCount){
							listOfMessage.add(new inboxMessage("Older",null,null,(byte)2));
						}
						adapter.notifyDataSetChanged(); // data set changed
						// set visibility of no messages label
						inboxNothing = (RelativeLayout)mForm.findViewById(FormLayout.resIDRelLayInboxNoMessages);
						// The no-messages label shows only when the adapter is empty; an empty
						// list text always shows it.
						if(adapter.isEmpty()){
							if(inboxNothing != null){
								inboxNothing.setVisibility(View.VISIBLE);
							}
						}
						else{
							if(inboxNothing != null){
								inboxNothing.setVisibility(View.GONE);
							}
						}
					}
					else{
						inboxNothing = (RelativeLayout)mForm.findViewById(FormLayout.resIDRelLayInboxNoMessages);
						if(inboxNothing != null){
							inboxNothing.setVisibility(View.VISIBLE);
						}
					}
					// The unread count from the server replaces the local count and is shown in
					// the title, so 3 gives "Inbox(3)".
					QualeZaApplication.sLastNewInboxMessagesCount = noNewMessage;
					String formTitle="Inbox";
					if(QualeZaApplication.sLastNewInboxMessagesCount > 0){
						formTitle +="("+QualeZaApplication.sLastNewInboxMessagesCount+")";
					}
					TextView tv = (TextView)mForm.findViewById(FormLayout.resIDFormTitle);
					if(tv != null){
						tv.setText(formTitle);
					}
				}
				else if(requestActionID == 20){
					if(details != null && details.length() > 0){
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
					}
					// Action 20 rebuilds the static message array. Title, subtitle and content get
					// the currency replacement and lose carriage returns and backslashes, while
					// the date is kept as sent.
					message = new String[INBOX_MESSAGE_COUNT_STRINGS];
					message[INBOX_MESSAGE_DATE] = (String)responseFields[0];
					message[INBOX_MESSAGE_TITLE] = (String)responseFields[1];

					message[INBOX_MESSAGE_TITLE] = QualeZaApplication.replaceCurrency_TTF_FONT(message[INBOX_MESSAGE_TITLE]);
					message[INBOX_MESSAGE_TITLE] = message[INBOX_MESSAGE_TITLE].replace("\r", "");
					message[INBOX_MESSAGE_TITLE] = message[INBOX_MESSAGE_TITLE].replace("\\", "");

					message[INBOX_MESSAGE_SUBTITLE] = (String)responseFields[2];
					message[INBOX_MESSAGE_SUBTITLE] = QualeZaApplication.replaceCurrency_TTF_FONT(message[INBOX_MESSAGE_SUBTITLE]);
					message[INBOX_MESSAGE_SUBTITLE] = message[INBOX_MESSAGE_SUBTITLE].replace("\r", "");
					message[INBOX_MESSAGE_SUBTITLE] = message[INBOX_MESSAGE_SUBTITLE].replace("\\", "");

					message[INBOX_MESSAGE_CONTENT] = (String)responseFields[3];
					message[INBOX_MESSAGE_CONTENT] = QualeZaApplication.replaceCurrency_TTF_FONT(message[INBOX_MESSAGE_CONTENT]);
					message[INBOX_MESSAGE_CONTENT] = message[INBOX_MESSAGE_CONTENT].replace("\r", "");
					message[INBOX_MESSAGE_CONTENT] = message[INBOX_MESSAGE_CONTENT].replace("\\", "");

					fbLikeShare = new boolean[INBOX_MESSAGE_COUNT_FLAGS];
					// Fields 4 and 5 are Byte flags, and only the value 1 makes like or share
					// available.
					fbLikeShare[INBOX_MESSAGE_LIKEME] = (((Byte)responseFields[4]) == FLAG_INBOX_MESSAGE_LIKEME)?true:false;
					fbLikeShare[INBOX_MESSAGE_SHAREME] = (((Byte)responseFields[5]) == FLAG_INBOX_MESSAGE_SHAREME)?true:false;
					// On the inbox, the first row matching the opened id becomes read if it was
					// unread, the unread count drops by one and the title updates. A message form
					// then opens and reads the static fields just set.
					if(mType == FormLayout.TYPE_INBOX_FORM)
					{
						for(int i = 0; i < listOfMessage.size();i++)
						{
							inboxMessage inboxMsg = listOfMessage.get(i);
							if(inboxMsg.getId().compareToIgnoreCase(mLastMessageID) == 0 && inboxMsg.getType() == (byte)1){
								inboxMsg.setType((byte)0);
								listOfMessage.set(i, inboxMsg);
								adapter.notifyDataSetChanged(); // data set changed
								QualeZaApplication.sLastNewInboxMessagesCount--;
								String formTitle="Inbox";
								if(QualeZaApplication.sLastNewInboxMessagesCount > 0){
									formTitle +="("+QualeZaApplication.sLastNewInboxMessagesCount+")";
								}
								TextView tv = (TextView)mForm.findViewById(FormLayout.resIDFormTitle);
								if(tv != null){
									tv.setText(formTitle);
								}
								break;
							}
						}
						// start inbox message form 25
						Intent in = new Intent();
						in.putExtra("FORM_TYPE", FormLayout.TYPE_MESSAGE_FORM);
						startActivity(in.setClass(FormActivity.this, FormActivity.class));
					}
					// On a message form, the refresh after a web form hides like or share when
					// they are no longer offered.
					if(mForm != null && mType == FormLayout.TYPE_MESSAGE_FORM){
						if(fbLikeShare[INBOX_MESSAGE_LIKEME] == false){
							Button but = (Button) mForm.findViewById(FormLayout.resIDButtonAction1);
							if (but != null) {
								but.setVisibility(View.GONE);
							}
						}

						if(fbLikeShare[INBOX_MESSAGE_SHAREME] == false){
							Button but = (Button) mForm.findViewById(FormLayout.resIDButtonAction2);
							if (but != null) {
								but.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}
	else{
		// Code 10 returns to the menu; other failures show the server text when there is one.
		if(lastResponseCode == 10){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					returnToMenu(details);
				}
			});

		}
		else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mForm.getPopup().run();
					if(details != null && details.length() > 0){
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
					}
				}
			});
		}
	}
}
/**
 * Answers the like, share and social refer requests.
 */
@Override
public void facebookRequestResponse(final boolean success, final String details, final int lastResponseCode,
        final byte requestActionID, final Object[] responseFields) {
	if(success){
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				mForm.getPopup().run();
				// Response code 141 carries a web form URL in field 0 and is checked before the
				// action id. With server text, the form opens when that message is dismissed;
				// without it, the form opens at once.
				if(lastResponseCode == 141){
					// Already on the UI thread here, so runOnUiThread runs the block immediately.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							urlWebForm = (String)responseFields[0];
							if(details != null && details.length() > 0){
								mForm.getPopup().setDismissAction(new Runnable() {
									@Override
									public void run() {
										Intent in = new Intent();
										// FROM names the message form so that the web form's back
										// button can ask for a refresh.
										String fromAct="";
										switch(mType){
											case FormLayout.TYPE_MESSAGE_FORM:
												fromAct="MessageForm";
												break;
										}
										in.putExtra("FROM", fromAct);
										in.putExtra("FORM_TYPE", FormLayout.TYPE_WEB_VIEW_FORM);
										startActivity(in.setClass(FormActivity.this, FormActivity.class));
									}
								});
								mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
							}
							else{
								Intent in = new Intent();
								String fromAct="";
								switch(mType){
									case FormLayout.TYPE_MESSAGE_FORM:
										fromAct="MessageForm";
										break;
								}
								in.putExtra("FROM", fromAct);
								in.putExtra("FORM_TYPE", FormLayout.TYPE_WEB_VIEW_FORM);
								startActivity(in.setClass(FormActivity.this, FormActivity.class));
							}
						}
					});

				}
				else if(requestActionID == 30){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(details != null && details.length() > 0){
								mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
							}
							if(mForm != null){
								Button but = (Button) mForm.findViewById(FormLayout.resIDButtonAction1);
								if (but != null) {
									but.setVisibility(View.GONE);
								}
							}
						}
					});
				}
				else if(requestActionID == 50){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(details != null && details.length() > 0){
								mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
							}
							if(mForm != null){
								Button but = (Button) mForm.findViewById(FormLayout.resIDButtonAction2);
								if (but != null) {
									but.setVisibility(View.GONE);
								}
							}
						}
					});
				}
				else if(requestActionID == (byte)60){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(details != null && details.length() > 0){
								mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
							}
						}
					});
				}
				else if(requestActionID == 20){
				}
			}
		});
	}
	else{
		if(lastResponseCode == 10){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					returnToMenu(details);
				}
			});
		}
		else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mForm.getPopup().run();
					if(details != null && details.length() > 0){
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
					}
				}
			});
		}
	}
}

	/**
	 * Answers the login sent by the login form; the NEXT extra names the destination.
	 */
	@Override
	public void loginExResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage, int rgMaxDeposit,int rgMaxDepositDays, String gameLatestVersion,
			String billingAmounts, String updateMessage,int bankingFlags, long bankingFlagsUI, QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource,int lastNewInboxMessagesCount) {
		final QualeZaApplication app = (QualeZaApplication) getApplication();
		if (isReqSuccess) {
			// Saves the user name kept when the login form was submitted, then stores the login
			// settings from the response in static application fields.
			SaveUserName(this,userName);
			QualeZaApplication.mRGLimit = rgMaxDeposit;
			QualeZaApplication.sGetGameSource = getGameSource;
			QualeZaApplication.sLastNewInboxMessagesCount = lastNewInboxMessagesCount;
			QualeZaApplication.mBankingFlags = bankingFlags;
			QualeZaApplication.mBankingFlagsUI = bankingFlagsUI;
			// The billing amounts arrive as one comma list and are stored split; null stays null.
			QualeZaApplication.sBillingAmounts = billingAmounts == null ? null
					: billingAmounts.split(",");
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			QualeZaApplication.sLoginUrlMessage = loginUrlMessage;
			final String next = getIntent().getCharSequenceExtra("NEXT")
					.toString();
			
			// Any difference from the installed VERSION forces an update: the update message is
			// shown, and its dismissal opens either the server's install page or the store page
			// for this package.
			if (!QualeZaApplication.VERSION.equals(gameLatestVersion)) {
                runOnUiThread(new Runnable() {
                	
                    public void run() {
                    	 
                    	mForm.getPopup().run();
                        mForm.getPopup().setDismissAction(new Runnable() {
                                
                        	@Override
                        	public void run() {
                                // Game source 0 opens a browser on the server's install page with
                                // the game id and account id, and finishes this form.
                                if (QualeZaApplication.sGetGameSource == 0) {
                                	String strGameUpdatePath = app.mServerAddress+"cgi-bin/beforeInstall.cgi?"+QualeZaApplication.sGameID+"d&"+app.getNetworker().mAccountID;
                                	Intent i = new Intent();
                                	i.setAction("android.intent.action.VIEW");
                                	i.addCategory("android.intent.category.BROWSABLE");
                                	i.setData(Uri.parse(strGameUpdatePath));				                
                                	startActivity(i);
                                	finish();
                                	return;
                                }
                                
                                String strGameUpdatePath = "market://details?id="+getApplicationContext().getPackageName();
                                Intent i = new Intent();
                                i.setAction("android.intent.action.VIEW");
                                i.addCategory("android.intent.category.BROWSABLE");
                                i.setData(Uri.parse(strGameUpdatePath));
                                try {
                                    // REQ_CODE_FOR_LAUNCH_MARKET marks the store launch. If no app can
                                    // handle the market URI, the exception is swallowed and the
                                    // user stays on the form.
                                    startActivityForResult(i, FormLayout.REQ_CODE_FOR_LAUNCH_MARKET);
                                }
                                catch (Exception ex) {}                    	
                        	}
                        });
                        if (updateMessage != null)
                        	mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(updateMessage), 20000);
                    }
                });			
			}
			else {
				// Versions match: log in with the returned info and route by NEXT.
				app.setLoggedIn(rinfo);
				
				// "Game" is a separate if, outside the chain below; one NEXT value matches at most
				// one name, so only one branch runs.
				if (next.equals("Game")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							
							Intent intent = new Intent();
	
							intent.putExtra("DEMO", false);
							intent.putExtra("CHIPS", false);
							// PREVIOUS_IS_TOP goes with starting the game while this form finishes
							// right after.
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// ID_PLAY_FOR_MONEY starts the game in non-demo mode without chips.
							// The form finishes immediately afterwards.
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), MenuActivity.ID_PLAY_FOR_MONEY);
							finish();
						}
					});
				}
				if (next.equals("Game_chips")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							Intent intent = new Intent();
	
							intent.putExtra("CHIPS", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// ID_PLAY_FOR_CHIPS starts the game with CHIPS set to true.
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), MenuActivity.ID_PLAY_FOR_CHIPS);
							finish();
						}
					});
	
				} else if (next.equals("Get_chips")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							// Here message is this method's String parameter, which hides the
							// static message array.
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
				else if (next.equals("GamblingLimits")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
							intent.putExtra("FORM_TYPE", FormLayout.TYPE_RESPONSIBLE_GAMBLING);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivity(intent.setClass(FormActivity.this,
									FormActivity.class));
							finish();
						}
					});
	
				}
	
				else if (next.equals("Banking")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
				else if (next.equals("Inbox")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
	
				else if (next.equals("ChangePasscode")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
							intent.putExtra("FORM_TYPE", FormLayout.TYPE_OPTIONS_CHANGE_PASSCODE);
							// The passcode form answers the menu, which started this login form
							// with request code REQ_CODE; a result sent to this finishing form
							// would be lost.
							intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
							startActivity(intent.setClass(FormActivity.this, FormActivity.class));
							finish();
						}
					});
	
				}
				else if (next.equals("CallMe")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							// CallMe returns RESULT_OK with this form's own starting intent as the
							// data.
							setResult(RESULT_OK, getIntent());
							finish();
						}
					});
				}
				else if (next.equals("MoreGames")) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
                            mForm.getPopup().run();
							
	                            // Game source 0 returns RESULT_OK with the server text. Other
	                            // sources open a store search chosen by brand index, ignoring a
	                            // failure to start it. The form finishes in both cases.
	                            if (QualeZaApplication.sGetGameSource == 0) {
	                            	Intent intent = new Intent();
	                            	if (message != null)
	                            		intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
		                            setResult(RESULT_OK, intent);
	                            }
	                            else 
	                            {
	                            	// Already on the UI thread, so this inner block runs at once,
	                            	// before finish.
	                            	runOnUiThread(new Runnable() {
	                                    public void run() {
	                                    	String str = "";
	
	            							switch (QualeZaApplication.INDEX_PORTING_BRAND)
	            							{
	            							case 3:
	            							{
	                							str = "market://search?q=\"branddelta\"";
	            								break;
	            							}
	            							case 1:
	            							{
	                							str = "market://search?q=\"brandbeta\"";
	            								break;
	            							}
	            							case 2:
	            							{
	                							str = "market://search?q=\"brandgamma\"";
	            								break;
	            							}
	            							case 0:
	            							{
	                							str = "market://search?q=\"brandalpha\"";
	            								break;
	            							}
	            							} 
	                                    	Intent i = new Intent();
	                                    	i.setAction("android.intent.action.VIEW");
	                                    	i.addCategory("android.intent.category.BROWSABLE");
	                                    	i.setData(Uri.parse(str));				                
	                                        try {
	                                            startActivity(i);
	                                        }
	                                        catch (Exception ex) {}
	                            		}
	                            	});
	                            }							
							finish();
						}
					});				
				}
				else if (next.equals("ReferToAFriend")) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
                            mForm.getPopup().run();
                            
                            // ReferToAFriend returns RESULT_OK with this form's starting intent,
                            // like CallMe, so the parent carries on with the referral.
                            setResult(RESULT_OK, getIntent());
                            finish();
						}
					});
				}
			}

		}
		else {
			// Failure closes the busy popup and shows the server text when there is one.
			runOnUiThread(new Runnable() {

				public void run() {
					mForm.getPopup().run();
					if (message != null)
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(message),
						8000);
				}
			});
		}
	}

	/**
	 * Answers a login made through the social network; NEXT routes it as in loginExResponse.
	 */
	@Override
	public void loginFBResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage,int rgMaxDeposit,int rgMaxDepositDays, String gameLatestVersion, String billingAmounts,String updateMessage,int bankingFlags, long bankingFlagsUI,
			QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource,int lastNewInboxMessagesCount) {
		// Same handling as loginExResponse, except that no user name is saved and ChangePasscode
		// starts the passcode form for a result.
		final QualeZaApplication app = (QualeZaApplication) getApplication();
		if (isReqSuccess) {
			QualeZaApplication.mRGLimit = rgMaxDeposit;
			QualeZaApplication.sGetGameSource = getGameSource;
			QualeZaApplication.sLastNewInboxMessagesCount = lastNewInboxMessagesCount;
			QualeZaApplication.mBankingFlags = bankingFlags;
			QualeZaApplication.mBankingFlagsUI = bankingFlagsUI;
			QualeZaApplication.sBillingAmounts = billingAmounts == null ? null
					: billingAmounts.split(",");
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			QualeZaApplication.sLoginUrlMessage = loginUrlMessage;
			final String next = getIntent().getCharSequenceExtra("NEXT")
					.toString();
            // Same update check as loginExResponse: a version difference shows the update message
            // and opens the install or store page when it is dismissed.
            if (!QualeZaApplication.VERSION.equals(gameLatestVersion)) {
                runOnUiThread(new Runnable() {
                	
                    public void run() {
                    	 
                    	mForm.getPopup().run();
                        mForm.getPopup().setDismissAction(new Runnable() {
                                
                        	@Override
                        	public void run() {
                                if (QualeZaApplication.sGetGameSource == 0) {
                                	String strGameUpdatePath = app.mServerAddress+"cgi-bin/beforeInstall.cgi?"+QualeZaApplication.sGameID+"d&"+app.getNetworker().mAccountID;
                                	Intent i = new Intent();
                                	i.setAction("android.intent.action.VIEW");
                                	i.addCategory("android.intent.category.BROWSABLE");
                                	i.setData(Uri.parse(strGameUpdatePath));				                
                                	startActivity(i);
                                	finish();
                                	return;
                                }
                                
                                String strGameUpdatePath = "market://details?id="+getApplicationContext().getPackageName();
                                Intent i = new Intent();
                                i.setAction("android.intent.action.VIEW");
                                i.addCategory("android.intent.category.BROWSABLE");
                                i.setData(Uri.parse(strGameUpdatePath));
                                try {
                                    startActivityForResult(i, FormLayout.REQ_CODE_FOR_LAUNCH_MARKET);
                                }
                                catch (Exception ex) {}                    	
                        	}
                        });
                        if (updateMessage != null)
                        	mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(updateMessage), 20000);
                    }
                });			
			}
			else {
				// Versions match: log in with the returned info and route by NEXT.
				app.setLoggedIn(rinfo);
				
				if (next.equals("Game")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							
							Intent intent = new Intent();
	
							intent.putExtra("DEMO", false);
							intent.putExtra("CHIPS", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), MenuActivity.ID_PLAY_FOR_MONEY);
							finish();
						}
					});
				}
				if (next.equals("Game_chips")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							Intent intent = new Intent();
	
							intent.putExtra("CHIPS", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), MenuActivity.ID_PLAY_FOR_CHIPS);
							finish();
						}
					});
	
				} else if (next.equals("Get_chips")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
				else if (next.equals("GamblingLimits")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
							intent.putExtra("FORM_TYPE", FormLayout.TYPE_RESPONSIBLE_GAMBLING);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivity(intent.setClass(FormActivity.this,
									FormActivity.class));
							finish();
						}
					});
	
				}
	
				else if (next.equals("Banking")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
				else if (next.equals("Inbox")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
	
							if (message != null)
								intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
							setResult(RESULT_OK, intent);
							finish();
						}
					});
	
				}
	
				else if (next.equals("ChangePasscode")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							Intent intent = new Intent();
							intent.putExtra("FORM_TYPE", FormLayout.TYPE_OPTIONS_CHANGE_PASSCODE);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// The passcode form starts with the REQ_CODE extra as its request
							// code, -1 when absent, together with PREVIOUS_IS_TOP, instead of
							// forwarding the result.
							startActivityForResult(intent.setClass(
									FormActivity.this, FormActivity.class), getIntent().getIntExtra("REQ_CODE", -1));							
							finish();
						}
					});
	
				}
				else if (next.equals("CallMe")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
	
							setResult(RESULT_OK, getIntent());
							finish();
						}
					});
				}
				else if (next.equals("MoreGames")) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
                            mForm.getPopup().run();
							
	                            // Game source 0 returns RESULT_OK with the server text; other
	                            // sources open the brand's store search. The form finishes either
	                            // way.
	                            if (QualeZaApplication.sGetGameSource == 0) {
	                            	Intent intent = new Intent();
	                            	if (message != null)
	                            		intent.putExtra("RESULT", QualeZaApplication.replaceCurrency_TTF_FONT(message));
		                            setResult(RESULT_OK, intent);
	                            }
	                            else 
	                            {
	                            	runOnUiThread(new Runnable() {
	                                    public void run() {
	                                    	String str = "";
	
	            							switch (QualeZaApplication.INDEX_PORTING_BRAND)
	            							{
	            							case 3:
	            							{
	                							str = "market://search?q=\"branddelta\"";
	            								break;
	            							}
	            							case 1:
	            							{
	                							str = "market://search?q=\"brandbeta\"";
	            								break;
	            							}
	            							case 2:
	            							{
	                							str = "market://search?q=\"brandgamma\"";
	            								break;
	            							}
	            							case 0:
	            							{
	                							str = "market://search?q=\"brandalpha\"";
	            								break;
	            							}
	            							} 
	                                    	Intent i = new Intent();
	                                    	i.setAction("android.intent.action.VIEW");
	                                    	i.addCategory("android.intent.category.BROWSABLE");
	                                    	i.setData(Uri.parse(str));				                
	                                        try {
	                                            startActivity(i);
	                                        }
	                                        catch (Exception ex) {}
	                            		}
	                            	});
	                            }							
							finish();
						}
					});					
				}
				else if (next.equals("ReferToAFriend")) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
                            mForm.getPopup().run();
                            
                            setResult(RESULT_OK, getIntent());
                            finish();
						}
					});
				}
			}

		}
		else {
			runOnUiThread(new Runnable() {

				public void run() {
					mForm.getPopup().run();
					if (message != null)
						mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(message),
						8000);
				}
			});
		}
	}
	
	/**
	 * Counterpart of spinnerListener for FormComboBox widgets: the registration page 0 prefix, the
	 * street and building combos on the address pages, and the gambling limit fields.
	 */
	@Override
	public void selectionChanged(FormComboBox comboBox) {
		switch (mType) {
		case FormLayout.TYPE_REGISTER_FORM: {
			if (mFormFlipper != null) {
				if (mFormFlipper.getDisplayedChild() == 0) {
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(0);
					if (tmpForm != null) {
						// fill in the phone prefix of the selected country
						FormEditBox editBox = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_PHONE_PREFIX);
						if (editBox != null) {
							// An unknown country leaves the prefix box unchanged.
							String prefix = mPrefixesForCountries.get(comboBox.getText());
							if (prefix != null) {
								editBox.setText(prefix);
							}
						}
					}
				}

				if (mFormFlipper.getDisplayedChild() == 3) {
					// Page 2's values, read through getResult rather than the getResult2 used by
					// the OK handler, supply the typed building.
					HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(2)).getResult();
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(3);
					if (tmpForm != null) {

						if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_ADDRESS)
								|| comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE)) {
							if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_ADDRESS) && comboBox.getVisibility() != View.GONE) {
								// A repeated event with the same street is ignored; break leaves
								// the whole switch.
								if(comboBox.getText().equals(lastAddressComboSeleted)){
									break;
								}
								lastAddressComboSeleted = comboBox.getText();
								FormComboBox combo = (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE);
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_PREMISE);
								FormEditBox editBoxAddress = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_ADDRESS);
								// "Select" hides and locks the building box and clears the street
								// field.
								if (comboBox.getText().compareTo("Select") == 0) {
									if (combo != null) {
										combo.setVisibility(View.GONE);
									}
									if (editBox != null) {
										editBox.setVisibility(View.GONE);
										editBox.setEditable(false);
										editBox.setFocusable(false);
									}
									if (editBoxAddress != null) {
										editBoxAddress.setText("");
									}
								} else {

									// The street field gets the chosen street, and the building
									// control follows the usual option count rules.
									int index = -1;
									for (int i = 0; i < listAddress.size(); i++) {
										if (comboBox.getText().equals(listAddress.get(i)[0])) {
											index = i;
											i = listAddress.size();
										}
									}

									if (index != -1) {
										if (editBoxAddress != null) {
											editBoxAddress.setText(listAddress.get(index)[0]);
										}
										if (listAddress.get(index).length == 1) {
											if (combo != null) {
												combo.setVisibility(View.GONE);
											}
											if (editBox != null) {
												editBox.setVisibility(View.VISIBLE);
												editBox.setFocusable(false);
												editBox.setEditable(false);
												// A fixed building is shown in a locked edit box
												// painted with the form panel colour in all five
												// colour slots.
												editBox.setEditBoxColor(MenuLayout.attrBackgroundColorFormPanel,
														MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel);
												editBox.setText(detailsForm.get("RegBuilding"));
											}
										} else if (listAddress.get(index).length > 1) {
											if (listAddress.get(index).length == 2 && listAddress.get(index)[1].equals(detailsForm.get("RegBuilding"))) {
												if (combo != null) {
													combo.setVisibility(View.GONE);
												}
												if (editBox != null) {
													editBox.setVisibility(View.VISIBLE);
													editBox.setFocusable(false);
													editBox.setEditable(false);
													editBox.setEditBoxColor(MenuLayout.attrBackgroundColorFormPanel,
															MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel, MenuLayout.attrBackgroundColorFormPanel);
													editBox.setText(detailsForm.get("RegBuilding"));
												}
											} else {
												if (editBox != null) {
													editBox.setVisibility(View.GONE);
													editBox.setEditable(false);
													editBox.setFocusable(false);
												}
												if (combo != null) {
													combo.setVisibility(View.VISIBLE);
												}
												// Several options: the building combo is reset to
												// "Select", then the options and "Other" are added
												// and the combo is redrawn.
												String[] tmpString = new String[1];
												tmpString[0] = "Select";
												combo.setOptions(tmpString, true);
												for (int i = 1; i < listAddress.get(index).length; i++) {
													combo.addOption(listAddress.get(index)[i]);

												}
												combo.addOption("Other");
												combo.invalidate();
											}
										}
									}
								}
							}
							if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE) && comboBox.getVisibility() != View.GONE) {
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_PREMISE);
								if (editBox != null) {
									// "Select" clears the building. "Other" hides the combo and
									// unlocks an empty edit box with focus. Any other choice is
									// copied into the box.
									if (comboBox.getText().compareTo("Select") == 0) {
										editBox.setText("");

									} else if (comboBox.getText().compareTo("Other") == 0) {
										comboBox.setVisibility(View.GONE);
										editBox.setVisibility(View.VISIBLE);
										editBox.setEditable(true);
										editBox.setFocusable(true);
										editBox.setFocusableInTouchMode(true);
										editBox.setText("");
										editBox.setEditBoxColor(-1, -1, -1, -1, -1);
										editBox.requestFocus();

									} else {
										editBox.setText(comboBox.getText());
									}
								}
							}

						}
					}

				}
			}
		}
			break;

		// Gambling limit: "No limits" hides the amount box and its three labels, and any other
		// choice shows them.
		case FormLayout.TYPE_RESPONSIBLE_GAMBLING:
		{
			FormEditBox editBox = (FormEditBox) mForm.findViewById(FormLayout.EDIT_GAMBLINGLIMITS);
			if (editBox != null){
				if (comboBox.getText().equals("No limits")){
					editBox.setVisibility(View.GONE);
					FormLabelView tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_UP);
					tv.setVisibility(View.GONE);
					tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_MIDDLE);
					tv.setVisibility(View.GONE);
					tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_DOWN);
					tv.setVisibility(View.GONE);
				} else{
					editBox.setVisibility(View.VISIBLE);
                    FormLabelView tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_UP);
					tv.setVisibility(View.VISIBLE);
					tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_MIDDLE);
					tv.setVisibility(View.VISIBLE);
					tv = (FormLabelView) mForm.findViewById(FormLayout.LABEL_GAMBLINGLIMITS_DOWN);
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
		break;

		// Address confirmation page 1: the same flow, except that a single-street building goes
		// into an unlocked, editable box holding page 0's building, and a single option is not
		// compared with it.
		case FormLayout.TYPE_EDIT_ADDRESS_CONFIRMATION_FORM: {
			if (mFormFlipper != null) {
				if (mFormFlipper.getDisplayedChild() == 1) {
					HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(0)).getResult();
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(1);
					if (tmpForm != null) {

						if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_ADDRESS)
								|| comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE)) {
							if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_ADDRESS) && comboBox.getVisibility() != View.GONE) {
								if(comboBox.getText().equals(lastAddressComboSeleted)){
									break;
								}
								lastAddressComboSeleted = comboBox.getText();
								FormComboBox combo = (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE);
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_PREMISE);
								FormEditBox editBoxAddress = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_ADDRESS);
								if (comboBox.getText().compareTo("Select") == 0) {
									if (combo != null) {
										combo.setVisibility(View.GONE);
									}
									if (editBox != null) {
										editBox.setVisibility(View.GONE);
										editBox.setEditable(false);
										editBox.setFocusable(false);
									}
									if (editBoxAddress != null) {
										editBoxAddress.setText("");
									}
								} else {

									int index = -1;
									for (int i = 0; i < listAddress.size(); i++) {
										if (comboBox.getText().equals(listAddress.get(i)[0])) {
											index = i;
											i = listAddress.size();
										}
									}

									if (index != -1) {
										if (editBoxAddress != null) {
											editBoxAddress.setText(listAddress.get(index)[0]);
										}
										if (listAddress.get(index).length == 1) {
											if (combo != null) {
												combo.setVisibility(View.GONE);
											}
											if (editBox != null) {
												editBox.setVisibility(View.VISIBLE);
												editBox.setText(detailsForm.get("RegBuilding"));
												editBox.setFocusable(true);
												editBox.setEditable(true);
												editBox.setEditBoxColor(-1, -1, -1, -1, -1);
											}
										} else if (listAddress.get(index).length > 1) {
											if (listAddress.get(index).length == 2) {
												if (combo != null) {
													combo.setVisibility(View.GONE);
												}
												if (editBox != null) {
													editBox.setVisibility(View.VISIBLE);
													editBox.setText(detailsForm.get("RegBuilding"));
													editBox.setFocusable(true);
													editBox.setEditable(true);
													editBox.setEditBoxColor(-1, -1, -1, -1, -1);
												}
											} else {
												if (editBox != null) {
													editBox.setVisibility(View.GONE);
													editBox.setEditable(false);
													editBox.setFocusable(false);
												}
												if (combo != null) {
													combo.setVisibility(View.VISIBLE);
												}
												String[] tmpString = new String[1];
												tmpString[0] = "Select";
												combo.setOptions(tmpString, true);
												for (int i = 1; i < listAddress.get(index).length; i++) {
													combo.addOption(listAddress.get(index)[i]);

												}
												combo.addOption("Other");
												combo.invalidate();
											}
										}
									}
								}
							}
							if (comboBox == (FormComboBox) tmpForm.findViewById(FormLayout.COMBO_PREMISE) && comboBox.getVisibility() != View.GONE) {
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(FormLayout.EDIT_PREMISE);
								if (editBox != null) {
									if (comboBox.getText().compareTo("Select") == 0) {
										editBox.setText("");

									} else if (comboBox.getText().compareTo("Other") == 0) {
										comboBox.setVisibility(View.GONE);
										editBox.setVisibility(View.VISIBLE);
										editBox.setText("");
										editBox.setEditable(true);
										editBox.setFocusable(true);
										editBox.setFocusableInTouchMode(true);
										editBox.setEditBoxColor(-1, -1, -1, -1, -1);
										editBox.requestFocus();

									} else {
										editBox.setText(comboBox.getText());
									}
								}
							}

						}
					}

				}
			}

		}
			break;

		default: {
		}
		break;
		}

	}



	/**
	 * Reads the saved user name for the login form.
	 */
	public static String ReadUserName(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_PRIVATE);
		// Returns the name saved under the brand key, or the empty default when none is saved.
		String user = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");

		if ("".equals(user)) {
			// look for a user name stored by another installed package of the same brand (its private
			// preferences open only to packages that share this one's user id)
			PackageManager pmPack = context.getPackageManager();
			List<PackageInfo> packinfo = pmPack.getInstalledPackages(0);

			// The first package whose name starts with the brand prefix and holds a name wins;
			// that name is copied into this app's preferences and returned. Packages that cannot
			// be opened are skipped, and with none found the empty string is returned.
			for (int i = 0; i < packinfo.size(); i++) {
				String namePackage = packinfo.get(i).packageName;
				if (namePackage.startsWith(Utils.PACKAGE_PREFIX[QualeZaApplication.INDEX_PORTING_BRAND])) {
					try {
						Context pkgContext = context.createPackageContext(namePackage, 0);
						preferences = pkgContext.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_PRIVATE);
						user = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");
						if (!"".equals(user)) {
							SharedPreferences prefs = context.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_PRIVATE);
							SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
							prefsPrivateEditor.putString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", user);
							prefsPrivateEditor.commit();
							return user;
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}

		}
		return user;
	}
	
	/**
	 * Stores the user name after a successful login or lite registration.
	 */
	public static void SaveUserName(Context context, String user) {
		SharedPreferences preferences = context.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_PRIVATE);
		// Writes only when the name differs from the one this app has stored.
		String userName = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");
		if (userName.compareTo(user) != 0) {
			// store the user name in every installed package of the same brand (private preferences:
			// other packages take it only when they share this one's user id)
			PackageManager pmPack = context.getPackageManager();
			List<PackageInfo> packinfo = pmPack.getInstalledPackages(0);

			// Writes to each installed package whose name starts with the brand prefix, skipping
			// packages that cannot be opened.
			for (int i = 0; i < packinfo.size(); i++) {
				String namePackage = packinfo.get(i).packageName;
				if (namePackage.startsWith(Utils.PACKAGE_PREFIX[QualeZaApplication.INDEX_PORTING_BRAND])) {
					try {
						Context pkgContext = context.createPackageContext(namePackage, 0);
						SharedPreferences prefs = pkgContext.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
						prefsPrivateEditor.putString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", user);
						prefsPrivateEditor.commit();
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		}
	}
}
