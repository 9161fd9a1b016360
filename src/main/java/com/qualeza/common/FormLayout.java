/*
 * Builds a set of data-entry and information screens inside one RelativeLayout, each from a layout
 * resource whose id was registered earlier through loadResIDForm. Every buildXxx method follows
 * the same path: it inflates the layout into a fresh RelativeLayout, applies MenuLayout.mFont,
 * gives each EditText the shared editor-action listener, binds the back and action buttons to the
 * OK, cancel or generic button listeners passed to the constructor, and adds that subtree as a
 * child of this layout. getResult2 later walks the tree and collects visible, String-tagged field
 * values into a map keyed by tag. Each instance owns a PopupBox: showPopup re-captions and
 * attaches the confirm buttons and disables the form, and onDismiss undoes all of that. The
 * resource ids and the popup theme are static, so setPopupTheme and loadResIDForm must run before
 * any instance is constructed or built, and every instance shares those values.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A RelativeLayout that hosts the screens built below. It registers itself as the popup's dismiss
 * listener. Its combo-box, edit-box and check-box callbacks have empty bodies, so selecting,
 * typing or checking in those widgets has no effect on this class.
 */
public class FormLayout extends RelativeLayout
    implements
        PopupWindow.OnDismissListener,
        FormComboBox.OnSelectionChangedListener,
        FormEditBox.OnTextChangeListener,
        FormCheckBox.OnCheckListener
{

    /**
     * Integer codes that name each screen variant. The values run consecutively from -1 to 30, so
     * a new type should take the next free number to stay distinct from the others.
     */
    public static final int TYPE_TEST = -1;
    public static final int TYPE_REGISTER_NEW_CARD = 0;
    public static final int TYPE_OPTIONS_CHANGE_PASSCODE = 1;
    public static final int TYPE_OPTIONS_GAMBLING_LIMITS = 2;
    public static final int TYPE_DEPOSIT_CREDIT_CARD_FORM = 3;
    public static final int TYPE_DEPOSIT_DEBIT_CARD_FORM = 4;
    public static final int TYPE_DEPOSIT_SCRATCH_CARD_FORM = 5;
    public static final int TYPE_DEPOSIT_UKASH_FORM = 6;
    public static final int TYPE_FIND_UKASH_SHOP_LOCATION = 7;
    public static final int TYPE_UKASH_SHOP_LOCATIONS = 8;
    public static final int TYPE_WITHDRAW_CARD_FORM = 9;
    public static final int TYPE_WITHDRAW_CHEQUE_FORM = 10;
    public static final int TYPE_WITHDRAW_BANK_TRANSFER_FORM = 11;
    public static final int TYPE_REGISTER_FORM = 12;
    public static final int TYPE_REGISTER_MORE_DETAILS_FORM = 13;
    public static final int TYPE_LOGIN_FORM = 14;
    public static final int TYPE_REFER_FRIEND_BY_PHONE = 15;
    public static final int TYPE_GAME_RULES = 16;
    public static final int TYPE_ABOUT_US = 17;
    public static final int TYPE_PAYOUT = 18;
    public static final int TYPE_SUPPORT = 19;
    public static final int TYPE_RESPONSIBLE_GAMBLING = 20;
    public static final int TYPE_CHANGE_CARD_DETAILS = 21;
    public static final int TYPE_EDIT_CARD_FORM = 22;
    public static final int TYPE_EDIT_ADDRESS_CONFIRMATION_FORM = 23;
    public static final int TYPE_INBOX_FORM = 24;
    public static final int TYPE_MESSAGE_FORM = 25;
    public static final int TYPE_WEB_VIEW_FORM = 26;
    public static final int TYPE_FUN_LOGIN_FORM = 27;
    public static final int TYPE_REFER_FRIEND_BY_FACEBOOK = 28;
    public static final int TYPE_REFER_FRIEND_BY_MAIL = 29;
    public static final int TYPE_REGISTER_LITE_FORM = 30;

    /**
     * Map keys for reported field values. getResult2 keys each value by the view's String tag, so
     * a field can be found under one of these constants only if its view carries exactly that
     * string as its tag.
     */
    public static final String KEY_EDIT_REG_FIRSTNAME        = "RegFirstName";
    public static final String KEY_EDIT_REG_LASTNAME         = "RegLastName";
    public static final String KEY_EDIT_REG_ADDRESS         = "RegAddress";
    public static final String KEY_EDIT_REG_REGION         = "RegRegion";
    public static final String KEY_EDIT_REG_COUNTRY         = "RegCountry";
    public static final String KEY_EDIT_REG_CITY         = "RegCity";
    public static final String KEY_EDIT_REG_POSTCODE          = "RegPostcode";
    public static final String KEY_EDIT_REG_MAIL             = "RegMail";
    public static final String KEY_EDIT_REG_PHONENUMBER     = "RegPhoneNumber";
    public static final String KEY_EDIT_REG_BIRTH_DAY        = "RegBirthDay";
    public static final String KEY_EDIT_REG_BIRTH_MONTH      = "RegBirthMonth";
    public static final String KEY_EDIT_REG_BIRTH_YEAR       = "RegBirthYear";
    public static final String KEY_COMBO_COUNTRY = "Country";
    public static final String KEY_COMBO_REG_CURRENCY = "RegCurrency";
    public static final String KEY_COMBO_REG_GENDER = "RegGender";
    public static final String KEY_EDIT_REG_PASSCODE = "RegPasscode";
    public static final String KEY_EDIT_CONFIRM_PASS = "ConfirmPass";
    public static final String KEY_EDIT_CARD_NUMBER = "CardNumber";
    public static final String KEY_EDIT_CARD_HOLDER_NAME = "CardHolder";
    public static final String KEY_COMBO_CARD_TYPE = "CardType";
    public static final String KEY_EDIT_CARD_EXPIRY_MONTH = "ExpiryMonth";
    public static final String KEY_EDIT_CARD_EXPIRY_YEAR = "ExpiryYear";
    public static final String KEY_EDIT_CARD_ISSUE_NUMBER = "IssueNumber";
    public static final String KEY_EDIT_CVV2_CODE = "CVV2";
    public static final String KEY_COMBO_CARD_LIST = "CardList";
    public static final String KEY_EDIT_REFER_PHONE = "ReferPhone";
    public static final String KEY_EDIT_REFER_MAIL = "ReferMail";
    public static final String KEY_COMBO_GAMBLING_LIMITS = "GamblingCombo";
    public static final String KEY_EDIT_GAMBLING_LIMITS = "GambLimits";
    public static final String KEY_EDIT_OLD_PASS = "OldPass";
    public static final String KEY_EDIT_NEW_PASS = "NewPass";
    public static final String KEY_EDIT_LOGIN_PASS = "LoginPass";
    public static final String KEY_EDIT_AMOUNT_DEPOSIT = "AmountDeposit";
    public static final String KEY_EDIT_VOUCHER_NUMBER = "VoucherNumber";
    public static final String KEY_EDIT_VOUCHER_VALUE = "VoucherValue";
    public static final String KEY_EDIT_SCRATCH_CODE = "ScratchCode";
    public static final String KEY_EDIT_AMOUNT_WITHDRAW = "AmountWithdraw";
    public static final String KEY_EDIT_BANK_SORT1 = "BankSort1";
    public static final String KEY_EDIT_BANK_SORT2 = "BankSort2";
    public static final String KEY_EDIT_BANK_SORT3 = "BankSort3";
    public static final String KEY_EDIT_ACCOUNT_NUMBER = "AccountNumber";
    public static final String KEY_EDIT_SWIFTCODE = "SwiftCode";
    public static final String KEY_EDIT_IBAN = "IBAN";
    public static final String KEY_EDIT_BANK_NAME = "BankName";
    public static final String KEY_EDIT_REG_BUILDING = "RegBuilding";
    public static final String KEY_EDIT_REG_PHONEPREFIX = "RegPhonePrefix";
    public static final String KEY_EDIT_REG_PHONESUFFIX = "RegPhoneSuffix";
    public static final String KEY_EDIT_REG_USERNAME = "RegUsername";

    /**
     * Ids and button tags in the 67xx range. The build methods attach the BUTTON_ values with
     * setTag, so buttons that share mButtonListener carry distinct tags. Both public and private
     * constants draw on the same range, so a new value must avoid every number already listed
     * here.
     */
    public static final int EDIT_PHONE_NUMBER              = 6701;
    public static final int BUTTON_REGISTER_NEW_CREDIT_CARD = 6702;
    public static final int COMBO_CARD_LIST = 6703;
    public static final int BUTTON_REGISTER_NEW_DEBIT_CARD = 6704;
    public static final int BUTTON_FIND_UKASH_SHOP          = 6705;
    public static final int BUTTON_OPTIONAL_DETAILS         = 6711;
    public static final int BUTTON_REGISTER_ACCOUNT         = 6716;
    public static final int BUTTON_FB_LIKE_ME               = 6740;
    public static final int BUTTON_FB_SHARE_ME              = 6741;
    public static final int BUTTON_BACK                     = 6742;
    public static final int BUTTON_FB_LOGIN                 = 6743;
    public static final int BUTTON_FB_LOGOUT                = 6744;
    public static final int BUTTON_LITE_REGISTER_ACCOUNT = 6745;
    private static final int EDIT_ISSUE_NUMBER = 6706;
    private static final int EDIT_CARD_NUMBER = 6707;
    private static final int COMBO_CARD_TYPE = 6708;
    private static final int LABEL_ISSUE_NUMBER = 6709;
    private static final int LABEL_CARD_NUMBER = 6710;
    private static final int CHECKBOX_MALE = 6712;
    private static final int CHECKBOX_FEMALE = 6713;
    public static final int EDIT_POSTCODE_3 = 6715;
    public static final int EDIT_PHONE_PREFIX = 6717;
    public static final int LABEL_ADDRESS_TITLE = 6718;
    public static final int EDIT_PASSCODE_LOGIN             = 6721;
    public static final int EDIT_USERNAME_LOGIN             = 6720;
    public static final int EDIT_ADDRESS = 6722;
    public static final int EDIT_CITY = 6723;
    public static final int EDIT_REGION = 6724;
    public static final int EDIT_COUNTRY = 6725;
    public static final int EDIT_GAMBLINGLIMITS = 6726;
    public static final int LABEL_GAMBLINGLIMITS_UP = 6727;
    public static final int LABEL_GAMBLINGLIMITS_MIDDLE = 6728;
    public static final int LABEL_GAMBLINGLIMITS_DOWN = 6729;
    public static final int EDIT_PREMISE = 6730;
    public static final int COMBO_PREMISE = 6731;
    public static final int COMBO_ADDRESS = 6732;

    /**
     * Request codes kept in the same 67xx range as the ids above, so they stay distinct from them.
     */
    public static final int REQ_CODE_FOR_LAUNCH_MARKET = 6733;
    public static final int LIST_MESSAGE_MENU_HEADER_ID = 6734;
    public static final int REQ_CODE_FOR_RETURN_TO_PREV_ACT = 6735;

    /**
     * Resource ids used by the build methods. They stay 0 until set. loadResIDForm sets most of
     * them. Public fields that are not among its parameters, such as resIDFormFunLogin, must be
     * assigned directly before the matching build method runs.
     */
    private static int resIDForm;
    static int resIDFormReg1PrefixNumber;
    static int resIDScrollViewForm;
    static int resIDFormRegisterCard1SpinnerCardType;
    static int resIDFormRegisterCard1TextViewLabel16;
    static int resIDFormRegisterCard1TextViewLabel16_18_19;
    static int resIDFormRegisterCard1CardNumber;
    static int resIDFormRegisterCard1HolderName;
    static int resIDFormRegisterCard1LayoutIssueNumber;
    private static int resIDFormRegisterCard1IssueNumber;

    private static int resIDMonth;
    public static int resIDButtonAction2;
    private static int resIDFormDepositScratchCard;
    private static int resIDFormDepositScratchCardSerialNo;
    public static int resIDButtonBack;
    private static int resIDFormRegisterCard1;
    private static int resIDFormReg2;

    /**
     * Fixed ids for the two popup confirm buttons, applied in the constructor before the buttons
     * are ever added to this layout.
     */
    private static final int CANCEL_ID = 5001;
    private static final int OK_ID = 5000;

    private static int resIDFormResponsibleGamblingArryaySpinner;
    private static int resIDFormHelp;
    public static int resIDFormGameRulesTitle;
    public static int resIDFormGameRulesContent;
    public static int resIDFormAboutUsContent;
    public static int resIDFormAboutUsTitle;
    public static int resIDFormPayoutTitle;
    public static int resIDFormPayoutContent;
    public static int resIDFormSupportTitle;
    public static int resIDFormSupportContent;
    public static int resIDFormUkashShopLocationsTitle;
    private static int resIDFormHelpContent;

    /**
     * Scratch map that getResultFromChild fills. getResult2 replaces it with a new map on each
     * call, so a map returned earlier is not changed by later calls.
     */
    HashMap<String, String> result;
    public static int resIDFormTitle1;
    private static int resIDFormFooter;

    private static int resIDFormWithdrawCheque1Bonus;
    private static int resIDFormWithdrawCheque1Cashable;
    private static int resIDFormWithdrawCheque1;
    private static int resIDFormWithdrawCheque2;
    private static int resIDFormWithdrawCard;
    private static int resIDFormChangeCardsDetails;
    private static int resIDYear;
    private static int resIDIBAN;
    private static int resIDSwiftCode;
    private static int resIDSortCode;
    private static int resIDAccountNumber;
    private static int resIDFormWithdrawBank1;

    /**
     * Theme handed to each PopupBox when it is created. Instances read it only in the constructor,
     * so setPopupTheme must be called before the form is constructed.
     */
    private static PopupBox.PopupTheme sPopupTheme;
    private static int resIDFormFooter1;
    public static int resIDFormHeader1;
    private static int resIDFormDepositUkash;
    public static int resIDFormDepositXXXCardLabelSelect;
    public static int resIDFormDepositXXXCard;
    private static int resIDFormReferFriendByPhone;
    private static int resIDFormReferFriendByMail;
    private static int resIDFormLogin;
    private static int resIIFormOptionsChangePasscode;
    public static int resIDFormResponsibleGamblingLimit;
    public static int resIDFormResponsibleGamblingLayoutLimit;
    private static int resIDFormResponsibleGamblingSpinnerType;
    private static int resIDFormResponsibleGambling;
    private static int resIDFormFindUkashShop;
    public static int resIDCurrency;
    public static int resIDFormDepositXXXCardSpinner;
    private static int resIDFormReferFriendByFacebook;
    public static int resIDFacebookFormTitle;
    private static int resIDFormReg3;
    private static int resIDFormReg4;
    private static int resIDFormRegisterCard2;
    private static int resIDEditTextFirstName;
    private static int resIDTextViewFirstName;
    private static int resIDEditTextLastName;
    private static int resIDTextViewLastName;
    public static int resIDSpinnerAddress;
    public static int resIDSpinnerCountry;
    private static int resIDBonusCredit;
    private static int resIDCashableCredit;
    public static int resIDButtonAction1;
    public static int resIDEditTextCity;
    public static int resIDEditTextAddress;
    public static int resIDEditTextRegion;
    public static int resIDEditTextPostcode;
    public static int resIDEditTextBuilding;
    public static int resIDEditTextCountry;
    public static int resIDEditTextUsername;
    public static int resIDSpinnerBuilding;
    public static int resIDTextViewBuilding;
    public static int resIDTextViewCity;
    public static int resIDTextViewAddress;
    public static int resIDTextViewRegion;
    public static int resIDTextViewPoscode;
    public static int resIDTextViewCountry;
    public static int resIDSpinnerCardList;
    public static int resIDEditTextRegLiteUserName;
    public static int resIDEditTextRegLiteMail;

    private static int resIDFormRelativeLayout;
    public static int resIDRelativeLayoutLogged;
    public static int resIDRelativeLayoutNotLogged;
    public static int resIDTextViewFbName;
    public static int resIDButtonFbLogin;
    public static int resIDButtonFbLogout;
    public static int resIDButtonRegisterAccount;

    public static int resIDInboxMessageTitle;
    public static int resIDInboxMessageDate;
    public static int resIDInboxMessageUnread;
    public static int resIDInboxMessageRead;
    public static int resIDInboxOlder;
    public static int resIDRelLayInboxNoMessages;
    public static int resIDListInboxMessages;
    private static int resIDFormInbox;
    public static int resIDButtonClose;

    public static int resIDMessageTitle;
    public static int resIDMessageDate;
    public static int resIDMessageSubtitle;
    public static int resIDMessageText;
    private static int resIDFormReg1;
    public static int resIDInboxMessageListSelectorColor;
    public static int resIDFormMessage;
    public static int resIDFormHeader;
    public static int resIDFormTitle;
    private static int resIDDay;

    private static int resIDFormLiteReg;

    public static int resIDFormFunLogin;

    /**
     * Stores the four listeners that the build methods wire onto buttons and edit fields later,
     * and creates this form's own popup. A confirm button is created only when its listener is
     * non-null. With a null OK or cancel listener that button stays null, and showPopup and
     * onDismiss then skip it. Both buttons start with empty captions, which showPopup can replace
     * for a single popup.
     */
    public FormLayout(Context context, OnClickListener obOK, OnClickListener onCancel, OnClickListener onButton, TextView.OnEditorActionListener onEditText, TextFontTTF font) {
        super(context);
        mOkListener = obOK;
        mCancelListener = onCancel;
        mEditTextListener = onEditText;
        mButtonListener = onButton;
        mPopup = new PopupBox(context, font, MenuLayout.resPopupAnim, sPopupTheme);
        // Registering this instance means onDismiss runs whenever the popup closes, which is what
        // restores the form after showPopup.
        mPopup.setOnDismissListener(this);
        if (obOK != null) {
            mOkButton = new MenuLayout.ConfirmButton(getContext(), "", obOK, null);
            mOkButton.setId(OK_ID);
        }
        if (onCancel != null) {
            mCancelButton = new MenuLayout.ConfirmButton(getContext(), "", onCancel, null);
            mCancelButton.setId(CANCEL_ID);
        }
        // The background color comes from MenuLayout's static attribute as it stands at
        // construction time, so later changes to that attribute do not affect existing forms.
        setBackgroundColor(MenuLayout.attrBackColorFormLayout);
    }

    public static void setPopupTheme(PopupBox.PopupTheme theme) {
        sPopupTheme = theme;
    }

    /**
     * Collects values only from direct children that implement FormItem. Each such child writes
     * its own entries into one shared map. The subtrees added by the build methods are plain
     * RelativeLayouts, so their fields are reached by getResult2, not by this method. If no child
     * is a FormItem, an empty map is returned.
     */
    public HashMap<String, String> getResult() {
        HashMap<String, String> result = new HashMap<String, String>();
        int count = getChildCount();
        FormItem item;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof FormItem) {
                item = (FormItem) getChildAt(i);
                item.setResult(result);
            }
        }
        return result;
    }

    /**
     * Rebuilds the field map by walking every view below this layout. Example: a form holding a
     * visible EditText tagged CardNumber that contains 4111 and a visible spinner tagged CardType
     * showing Select returns {CardNumber=4111, CardType=}.
     */
    public HashMap<String, String> getResult2() {
        result = new HashMap<String, String>();
        getResultFromChild(this);
        return result;
    }

    /**
     * Depth-first walk that adds one entry per visible, String-tagged field, keyed by its tag. The
     * order of the instanceof tests matters. EditText and Button are both TextView subclasses, so
     * they must be tested before TextView. The empty Button branch keeps button captions out of
     * the map. When two visible views share a tag, the one visited later in child order overwrites
     * the earlier value.
     */
    public void getResultFromChild(ViewGroup root) {
        // A null root adds nothing. This check also ends recursion for a null child group.
        if (root == null)
            return;
        int count = root.getChildCount();
        Object tag;
        String value;
        for (int i = 0; i < count; i++) {
            if (root.getChildAt(i) instanceof EditText) {
                final EditText edit = (EditText)root.getChildAt(i);
                // INVISIBLE and GONE fields are left out. This is how the forms that pair a
                // read-only TextView with an EditText report only the member of the pair that is
                // currently shown.
                if (edit.getVisibility() == View.VISIBLE) {
                    tag = edit.getTag();
                    // The tag must be a non-empty String. Views that carry Integer tags, or no
                    // tag, are never reported.
                    if ((tag != null) && (tag instanceof String) && (((String) tag).length() > 0)) {
                        result.put((String)edit.getTag(), edit.getText().toString());
                    }
                }
            } else if (root.getChildAt(i) instanceof Button) {
                // buttons carry no form values
            } else if (root.getChildAt(i) instanceof TextView) {
                final TextView text = (TextView)root.getChildAt(i);
                if (text.getVisibility() == View.VISIBLE) {
                    tag = text.getTag();
                    // Unlike the EditText branch, this branch accepts an empty String tag. An
                    // Integer tag, such as the BUTTON_ constants, is skipped.
                    if ((tag != null) && !(tag instanceof Integer) && (tag instanceof String)) {
                        result.put((String)text.getTag(), text.getText().toString());
                    }
                }
            } else if (root.getChildAt(i) instanceof Spinner) {
                final Spinner sp = (Spinner)root.getChildAt(i);
                if (sp.getVisibility() == View.VISIBLE) {
                    tag = sp.getTag();
                    if ((tag != null) && !(tag instanceof Integer) && (tag instanceof String)) {
                        // The cast requires the adapter's items to be Strings, as every
                        // ArrayAdapter<String> built in this class provides. A spinner with an
                        // empty adapter has no selected item, so null is stored under its tag.
                        value = (String) sp.getSelectedItem();
                        if (value != null) {
                            // The placeholder choices Select and None, matched in any letter case,
                            // are reported as an empty string. For example, a spinner showing NONE
                            // yields "" and one showing Gold yields Gold.
                            if (value.equalsIgnoreCase("Select") || value.equalsIgnoreCase("None"))
                                value = "";
                        }
                        result.put((String)sp.getTag(), value);
                    }
                }
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                // Other containers are searched recursively, including hidden ones. A hidden
                // parent does not change its children's own visibility, so a visible field inside
                // a GONE container is still collected.
                getResultFromChild((ViewGroup) root.getChildAt(i));
            }
        }
    }

    /**
     * Deposit form whose currency label shows the given text. Back cancels, Action1 goes to the
     * generic button listener tagged with the find-shop constant, and Action2 submits through the
     * OK listener.
     */
    public void buildDepositUkash(String currency) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new wrapper is created for each call, and the whole wrapper becomes one child of this
        // layout. Calling two build methods on one instance adds both screens, and the second is
        // stacked over the first at the top-left.
        RelativeLayout myRoot  = new RelativeLayout(context);
        // Passing a non-null root attaches the inflated views to myRoot directly, which is why
        // myRoot, not the inflate result, is what gets searched and added.
        inflater.inflate(resIDFormDepositUkash, myRoot);
        // Only the views in this new subtree get the font. Views added to this layout in other
        // ways, such as the popup confirm buttons, keep their own typeface.
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        // Each button lookup is null-checked, so a layout that lacks a given button id still
        // builds. The matching listener is simply not attached.
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mButtonListener);
            // The tag lets the shared generic listener tell this button apart from the others that
            // use the same listener.
            btn.setTag(BUTTON_FIND_UKASH_SHOP);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction2);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }

        TextView labelCurrency = (TextView) myRoot.findViewById(resIDCurrency);
        if ( labelCurrency != null ) {
            labelCurrency.setText(currency);
        }

        // The subtree is added only after it is fully wired, so it is never on screen without its
        // listeners.
        addView( myRoot );
    }

    /**
     * Simple form with two actions: back runs the cancel listener and Action1 submits through the
     * OK listener. The three refer-a-friend builders differ only in the layout resource they
     * inflate.
     */
    public void buildReferFriendByPhoneForm() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReferFriendByPhone, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        addView( myRoot );
    }

    /**
     * Same wiring as the phone variant, over its own layout: back cancels and Action1 submits.
     */
    public void buildReferFriendByFacebookForm() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReferFriendByFacebook, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        addView( myRoot );
    }

    /**
     * Same wiring as the phone variant, over the mail layout: back cancels and Action1 submits.
     */
    public void buildReferFriendByMailForm() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReferFriendByMail, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        addView( myRoot );
    }

    /**
     * Login form whose username box is prefilled. A null user becomes an empty string, so setText
     * always receives text. Action1 submits, back cancels, and Action2 goes to the generic
     * listener tagged BUTTON_REGISTER_ACCOUNT.
     */
    public void buildLoginExForm(String user) {
        if (user == null) {
            user = "";
        }
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormLogin, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btnA2;
        btnA2 = (Button) myRoot.findViewById(resIDButtonAction2);
        if (btnA2 != null) {
            btnA2.setOnClickListener(mButtonListener);
            btnA2.setTag(BUTTON_REGISTER_ACCOUNT);
        }
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        final EditText userName = (EditText) myRoot.findViewById(resIDEditTextUsername);
        if (userName != null) {
            userName.setText(user);
        }
        addView( myRoot );
    }

    /**
     * Shows one of two panels from the same layout. When isLogged is true, the logged panel is
     * visible and shows user as the name. Otherwise the not-logged panel is visible with user
     * prefilled in the username box. Buttons in both panels are wired whatever the state, so the
     * hidden panel's buttons already work if it is shown later. Both panels must be present in the
     * layout, because the button lookups below call findViewById on them directly.
     */
    public void buildFunLoginForm(boolean isLogged, String user, String labelBtn) {

        if (user == null) {
            user = "";
        }

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormFunLogin, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        RelativeLayout relLayLogged = (RelativeLayout)myRoot.findViewById(resIDRelativeLayoutLogged);
        RelativeLayout relLayNotLogged = (RelativeLayout)myRoot.findViewById(resIDRelativeLayoutNotLogged);

        if ( isLogged ) {

            if ( relLayLogged != null ) {
                relLayLogged.setVisibility(View.VISIBLE);
            }
            if ( relLayNotLogged != null ) {
                // INVISIBLE, unlike GONE, keeps the panel's space in the layout. Either way, the
                // hidden panel's own fields stay VISIBLE, so getResult2 still reports any tagged
                // fields inside it.
                relLayNotLogged.setVisibility(View.INVISIBLE);
            }
            TextView name = (TextView)relLayLogged.findViewById(resIDTextViewFbName);
            if ( name != null ) {
                name.setText( user );
            }

        }
        else {

            if ( relLayLogged != null )
                relLayLogged.setVisibility(View.INVISIBLE);
            if ( relLayNotLogged != null )
                relLayNotLogged.setVisibility(View.VISIBLE);

            // The username box is searched from myRoot, so the first view with that id in the
            // whole layout is the one filled.
            final EditText userName = (EditText) myRoot.findViewById(resIDEditTextUsername);
            if (userName != null) {
                userName.setText(user);
            }

        }

        Button btn;
        // Searching inside a panel returns that panel's button even when the other panel holds a
        // view with the same id.
        btn = (Button)relLayNotLogged.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        btn = (Button)relLayLogged.findViewById(resIDButtonAction2);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
            // In the logged panel, Action2 submits through the OK listener and its caption comes
            // from labelBtn. A null labelBtn is passed straight to setText.
            btn.setText(labelBtn);
        }

        // The register, log-in and log-out buttons all share the generic listener and differ only
        // by their BUTTON_ tags.
        btn = (Button)relLayNotLogged.findViewById(resIDButtonRegisterAccount);
        if (btn != null) {
            btn.setOnClickListener(mButtonListener);
            btn.setTag(BUTTON_LITE_REGISTER_ACCOUNT);
        }
        btn = (Button)relLayNotLogged.findViewById(resIDButtonFbLogin);
        if (btn != null) {
            btn.setOnClickListener(mButtonListener);
            btn.setTag(BUTTON_FB_LOGIN);
        }
        btn = (Button)relLayLogged.findViewById(resIDButtonFbLogout);
        if (btn != null) {
            btn.setOnClickListener(mButtonListener);
            btn.setTag(BUTTON_FB_LOGOUT);
        }

        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        addView( myRoot );
    }

    /**
     * A negative initialValue means no limit is set. In that case the type spinner selects item 1
     * and the limit row is hidden. Any value of zero or more selects item 0, shows the row and
     * prints the value. The item-selected listener is supplied by the caller, so it can show or
     * hide the row as the type changes.
     */
    public void buildResponsibleGambling(int initialValue, String currency, AdapterView.OnItemSelectedListener listener) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormResponsibleGambling, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        boolean bSetLimits = true;
        if ( initialValue < 0 ) bSetLimits = false;

        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }

        Spinner spinnerType = (Spinner)myRoot.findViewById(resIDFormResponsibleGamblingSpinnerType);
        if ( spinnerType != null ) {
            // The choices come from the string array registered as
            // resIDFormResponsibleGamblingArryaySpinner. It needs at least two entries, because
            // item 1 is selected when there is no limit.
            final String[] typeArray = context.getResources().getStringArray(resIDFormResponsibleGamblingArryaySpinner);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, typeArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerType.setAdapter(adapter);
            if ( bSetLimits ) spinnerType.setSelection(0 );
            else spinnerType.setSelection(1 );
            spinnerType.setOnItemSelectedListener(listener);
        }

        LinearLayout rel_lay_limit = (LinearLayout)myRoot.findViewById(resIDFormResponsibleGamblingLayoutLimit);
        if ( rel_lay_limit != null ) {
            // GONE removes the row from the layout. Any fields inside it keep their own visibility
            // and are still collected by getResult2.
            if ( bSetLimits ) rel_lay_limit.setVisibility(View.VISIBLE);
            else rel_lay_limit.setVisibility(View.GONE);
        }

        TextView currencyText = (TextView) myRoot.findViewById(resIDCurrency);
        if ( currencyText != null )
            currencyText.setText( currency );

        // limit is given in cents; show it as units with two decimals
        TextView limitValue = (TextView)myRoot.findViewById(resIDFormResponsibleGamblingLimit);
        if ( ( limitValue != null ) && ( bSetLimits ) )
            limitValue.setText( "" + initialValue/100 + "." + ( initialValue%100 < 10 ? "0" : "" ) + initialValue%100);

        addView( myRoot );
    }

    /**
     * Passcode change form: back cancels and Action1 submits.
     */
    public void buildOptionsChangePasscode() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIIFormOptionsChangePasscode, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        addView( myRoot );
    }

    /**
     * Card deposit form for the given cardType. cardType must be non-empty, because the title is
     * built from substring(0, 1). Back cancels and Action2 submits. Action1 goes to the generic
     * listener, but only "credit" and "debit", matched case-sensitively, give it a register tag.
     * Any other type leaves it untagged. Each cardIds entry becomes one spinner item.
     */
    public void buildDepositXXXCard(String cardType, String[] cardIds, String currency) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormDepositXXXCard, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button) myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mButtonListener);
            if ( cardType.equals("credit") ) {
                btn.setTag(BUTTON_REGISTER_NEW_CREDIT_CARD);
            }
            else if ( cardType.equals("debit") ) {
                btn.setTag(BUTTON_REGISTER_NEW_DEBIT_CARD);
            }
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction2);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        TextView header = (TextView) myRoot.findViewById(resIDFormHeader);
        if ( header != null ) {
            String text = header.getText().toString();
            // replaceAll takes a regular expression and a replacement, so each literal xxxxxx in
            // the layout text is replaced. A $ or backslash in cardType would be read as
            // replacement syntax.
            text = text.replaceAll("xxxxxx", cardType);
            header.setText(text);
        }
        TextView footer = (TextView) myRoot.findViewById(resIDFormFooter);
        if ( footer != null ) {
            String text = footer.getText().toString();
            text = text.replaceAll("xxxxxx", cardType);
            footer.setText(text);
        }
        TextView title = (TextView) myRoot.findViewById(resIDFormTitle);
        if ( title != null ) {
            // Capitalizes only the first letter for the title. For example, debit becomes Debit
            // and CREDIT becomes Credit.
            String typeCard = cardType.substring(0, 1).toUpperCase() + cardType.substring(1).toLowerCase();
            String text = title.getText().toString();
            text = text.replaceAll("xxxxxx", typeCard);
            title.setText(text);
        }
        TextView labelSelect = (TextView) myRoot.findViewById(resIDFormDepositXXXCardLabelSelect);
        if ( labelSelect != null ) {
            String text = labelSelect.getText().toString();
            text = text.replaceAll("xxxxxx", cardType);
            labelSelect.setText(text);
        }

        TextView labelCurrency = (TextView) myRoot.findViewById(resIDCurrency);
        if ( labelCurrency != null ) {
            labelCurrency.setText(currency);
        }

        Spinner spinnerType = (Spinner)myRoot.findViewById(resIDSpinnerCardList);
        if ( spinnerType != null ) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardIds);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerType.setAdapter(adapter);
            // The first card is preselected. With an empty cardIds the spinner has no selection,
            // and getResult2 reports null for it.
            spinnerType.setSelection(0);
        }

        addView( myRoot );
    }


    /**
     * Read-only help screen that sets a title and a body text. The only wired control is back,
     * which runs the cancel listener.
     */
    public void buildHelpForm( String title, String text ) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormHelp, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        TextView titleView = (TextView) myRoot.findViewById(resIDFormTitle);
        if ( titleView != null ) {
            titleView.setText(title);
        }

        TextView contentView = (TextView) myRoot.findViewById(resIDFormHelpContent);
        if ( contentView != null ) {
            contentView.setText(text);
        }

        Button btn;
        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        addView( myRoot );
    }

    /**
     * Scratch-card deposit form: back cancels and Action1 submits.
     */
    public void buildDepositScratchCard() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot = new RelativeLayout(context);
        inflater.inflate(resIDFormDepositScratchCard, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        addView( myRoot );
    }

    /**
     * Shop search form. A null address, city, region or building becomes an empty string, so each
     * box starts blank. The country spinner always starts at item 0, unlike buildRegForm1, which
     * searches for a default country. countries must be non-null, because it becomes the adapter's
     * backing data.
     */
    public void buildFindUkashShop(String[] countries, String address, String city, String region, String building) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormFindUkashShop, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button) myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button) myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        if ( address == null ) address = "";
        if ( city == null ) city = "";
        if ( region == null ) region = "";
        if ( building == null ) building = "";

        Spinner spinnerCountry = (Spinner)myRoot.findViewById(resIDSpinnerCountry);
        if ( spinnerCountry != null ) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);
            spinnerCountry.setSelection(0);
        }
        EditText addressEditText = (EditText) myRoot.findViewById(resIDEditTextAddress);
        if ( addressEditText != null ) addressEditText.setText(address);
        EditText cityEditText = (EditText) myRoot.findViewById(resIDEditTextCity);
        if ( cityEditText != null ) cityEditText.setText(city);
        EditText regionEditText = (EditText) myRoot.findViewById(resIDEditTextRegion);
        if ( regionEditText != null ) regionEditText.setText(region);
        EditText buildingEditText = (EditText) myRoot.findViewById(resIDEditTextBuilding);
        if ( buildingEditText != null ) buildingEditText.setText(building);

        addView( myRoot );
    }

    /**
     * First step of card registration. When cardType is null, the alternate title1 and header1 are
     * shown. Otherwise title and header are shown, with the placeholder in header replaced by
     * cardType. Null text arguments become empty strings before they are shown. The label and
     * issue-number visibility is fixed here and does not depend on the chosen brand.
     */
    public void buildRegisterCard1(String cardType, String[] cardBrands, String cardBrand, String number, String holder,
                                   String month, String year, String cardIssue, AdapterView.OnItemSelectedListener spinnerList,
                                   TextWatcher watcherEdit) {
        if ( number == null ) number = "";
        if ( holder == null ) holder = "";
        if ( month == null ) month = "";
        if ( year == null ) year = "";
        if ( cardIssue == null ) cardIssue = "";

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormRegisterCard1, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button buttonBack = (Button) myRoot.findViewById(resIDButtonBack);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(mCancelListener);
        }
        Button buttonNext = (Button) myRoot.findViewById(resIDButtonAction1);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(mOkListener);
        }
        TextView title = (TextView) myRoot.findViewById(resIDFormTitle);
        TextView title1 = (TextView) myRoot.findViewById(resIDFormTitle1);
        if ( cardType != null ) {
            if ( title != null ) title.setVisibility(View.VISIBLE);
            if ( title1 != null ) title1.setVisibility(View.GONE);
        }
        else {
            if ( title != null ) title.setVisibility(View.GONE);
            if ( title1 != null ) title1.setVisibility(View.VISIBLE);
        }
        TextView header = (TextView) myRoot.findViewById(resIDFormHeader);
        TextView header1 = (TextView) myRoot.findViewById(resIDFormHeader1);
        if (cardType != null) {
            if ( header != null ) {
                header.setVisibility(View.VISIBLE);
                String text = header.getText().toString();
                text = text.replaceAll("xxxxxx", cardType);
                header.setText(text);
            }
            if ( header1 != null ) header1.setVisibility(View.GONE);
        }
        else {
            if ( header != null ) header.setVisibility(View.GONE);
            if ( header1 != null ) header1.setVisibility(View.VISIBLE);
        }
        Spinner spinnerType = (Spinner) myRoot.findViewById(resIDFormRegisterCard1SpinnerCardType);
        if (spinnerType != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardBrands);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerType.setAdapter(adapter);
            // Preselects the first brand equal to cardBrand, ignoring case. For example,
            // {"Alpha","Beta"} with cardBrand "beta" selects position 1. With no match, or with a
            // null cardBrand, the spinner stays at position 0. The listener is attached after this
            // loop.
            for ( int i = 0; i < cardBrands.length; i++ ) {
                if ( (cardBrands[i]!=null) && (cardBrand!=null) && (cardBrands[i].compareToIgnoreCase(cardBrand) == 0) ) {
                    spinnerType.setSelection(i);
                    break;
                }
            }
            spinnerType.setOnItemSelectedListener(spinnerList);
        }
        EditText holderName = (EditText) myRoot.findViewById(resIDFormRegisterCard1HolderName);
        if (holderName != null) {
            holderName.setText(holder);
        }
        TextView label16 = (TextView) myRoot.findViewById(resIDFormRegisterCard1TextViewLabel16);
        if (label16 != null) {
            label16.setVisibility(View.VISIBLE);
        }
        TextView label16_18_19 = (TextView) myRoot.findViewById(resIDFormRegisterCard1TextViewLabel16_18_19);
        if (label16_18_19 != null) {
            label16_18_19.setVisibility(View.GONE);
        }
        EditText cardNumber = (EditText) myRoot.findViewById(resIDFormRegisterCard1CardNumber);
        if (cardNumber != null) {
            cardNumber.setText(number);
            // The watcher is added after setText, so prefilling the number does not trigger it.
            // Later edits do.
            cardNumber.addTextChangedListener(watcherEdit);
            // maximum of 16 characters in this field
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(16);
            // setFilters replaces the whole filter array, so any filters the layout defined for
            // this field are dropped in favour of the 16-character limit.
            cardNumber.setFilters(filter);
        }
        EditText monthText = (EditText) myRoot.findViewById(resIDMonth);
        if (monthText != null) {
            monthText.setText(month);
        }
        EditText yearText = (EditText) myRoot.findViewById(resIDYear);
        if (yearText != null) {
            yearText.setText(year);
        }
        LinearLayout layout = (LinearLayout) myRoot.findViewById(resIDFormRegisterCard1LayoutIssueNumber);
        if (layout != null) {
            // The issue-number container is always hidden here. The issue field inside it is still
            // prefilled and keeps its own visibility.
            layout.setVisibility(View.GONE);
        }
        EditText issueText = (EditText) myRoot.findViewById(resIDFormRegisterCard1IssueNumber);
        if (issueText != null) {
            issueText.setText(cardIssue);
        }
        addView(myRoot);
    }


    /**
     * Address step of card registration. edit chooses between title and title1. header and footer
     * are shown only when all four address parts are empty; otherwise header1 and footer1 are
     * shown. For each part, a non-empty value is shown as read-only text with its EditText hidden,
     * and an empty value hides the text and shows the EditText for entry. For example, address "1
     * High St" with the rest empty shows the address as text, leaves city, region and postcode
     * editable, and uses header1 and footer1.
     */
    public void buildRegisterCard2(String address, String city, String region, String postcode, boolean edit) {
        final Context context = getContext();
        if ( address == null ) address = "";
        if ( city == null ) city = "";
        if ( region == null ) region = "";
        if ( postcode == null ) postcode = "";
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormRegisterCard2, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        TextView title = (TextView) myRoot.findViewById(resIDFormTitle);
        TextView title1 = (TextView) myRoot.findViewById(resIDFormTitle1);
        if ( !edit ) {
            if ( title != null ) {
                title.setVisibility(View.VISIBLE);
            }
            if ( title1 != null ) {
                title1.setVisibility(View.GONE);
            }
        }
        else {
            if ( title != null ) {
                title.setVisibility(View.GONE);
            }
            if ( title1 != null ) {
                title1.setVisibility(View.VISIBLE);
            }
        }
        TextView header = (TextView) myRoot.findViewById(resIDFormHeader);
        TextView header1 = (TextView) myRoot.findViewById(resIDFormHeader1);
        TextView footer = (TextView) myRoot.findViewById(resIDFormFooter);
        TextView footer1 = (TextView) myRoot.findViewById(resIDFormFooter1);
        // The four parts were set to empty strings above when null, so every length() call here is
        // safe.
        if ( ( address.length() == 0 ) && ( city.length() == 0 ) && ( region.length() == 0 ) && ( postcode.length() == 0 ) ) {
            if ( header != null ) header.setVisibility(View.VISIBLE);
            if ( header1 != null ) header1.setVisibility(View.GONE);
            if ( footer != null ) footer.setVisibility(View.VISIBLE);
            if ( footer1 != null ) footer1.setVisibility(View.GONE);
        }
        else {
            if ( header != null ) header.setVisibility(View.GONE);
            if ( header1 != null ) header1.setVisibility(View.VISIBLE);
            if ( footer != null ) footer.setVisibility(View.GONE);
            if ( footer1 != null ) footer1.setVisibility(View.VISIBLE);
        }
        TextView addressTextView = (TextView) myRoot.findViewById(resIDTextViewAddress);
        EditText addressEditText = (EditText) myRoot.findViewById(resIDEditTextAddress);
        // Because getResult2 skips GONE views, each part is reported from whichever member of the
        // pair is visible, provided both carry the same String tag.
        if ( address.length() > 0 ) {
            if ( addressTextView != null ) {
                addressTextView.setText( address );
                addressTextView.setVisibility(View.VISIBLE);
            }
            if ( addressEditText != null ) addressEditText.setVisibility(View.GONE);
        }
        else {
            if ( addressTextView != null ) addressTextView.setVisibility(View.GONE);
            if ( addressEditText != null ) addressEditText.setVisibility(View.VISIBLE);
        }
        TextView cityTextView = (TextView) myRoot.findViewById(resIDTextViewCity);
        EditText cityEditText = (EditText) myRoot.findViewById(resIDEditTextCity);
        if ( city.length() > 0 ) {
            if ( cityTextView != null ) {
                cityTextView.setText( city );
                cityTextView.setVisibility(View.VISIBLE);
            }
            if ( cityEditText != null ) cityEditText.setVisibility(View.GONE);
        }
        else {
            if ( cityTextView != null ) cityTextView.setVisibility(View.GONE);
            if ( cityEditText != null ) cityEditText.setVisibility(View.VISIBLE);
        }
        TextView regionTextView = (TextView) myRoot.findViewById(resIDTextViewRegion);
        EditText regionEditText = (EditText) myRoot.findViewById(resIDEditTextRegion);
        if ( region.length() > 0 ) {
            if ( regionTextView != null ) {
                regionTextView.setText(region);
                regionTextView.setVisibility(View.VISIBLE);
            }
            if ( regionEditText != null ) regionEditText.setVisibility(View.GONE);
        }
        else {
            if ( regionTextView != null ) regionTextView.setVisibility(View.GONE);
            if ( regionEditText != null ) regionEditText.setVisibility(View.VISIBLE);
        }
        TextView poscodeTextView = (TextView) myRoot.findViewById(resIDTextViewPoscode);
        EditText poscodeEditText = (EditText) myRoot.findViewById(resIDEditTextPostcode);
        if ( postcode.length() > 0 ) {
            if ( poscodeTextView != null ) {
                poscodeTextView.setText(postcode);
                poscodeTextView.setVisibility(View.VISIBLE);
            }
            if ( poscodeEditText != null ) poscodeEditText.setVisibility(View.GONE);
        }
        else {
            if ( poscodeTextView != null ) poscodeTextView.setVisibility(View.GONE);
            if ( poscodeEditText != null ) poscodeEditText.setVisibility(View.VISIBLE);
        }

        addView(myRoot);
    }

    /**
     * Cheque withdrawal form showing the balances with the currency prepended. For example,
     * currency "$" and cashable "12.50" display as $12.50. String concatenation turns a null
     * amount into the text null. Back cancels and Action1 submits.
     */
    public void buildWithdrawCheque1(String currency, String cashable, String bonus) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormWithdrawCheque1, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        TextView cashableView = (TextView) myRoot.findViewById(resIDFormWithdrawCheque1Cashable);
        if ( cashableView != null ) {
            cashableView.setText( currency + cashable );
        }
        TextView bonusView = (TextView) myRoot.findViewById(resIDFormWithdrawCheque1Bonus);
        if ( bonusView != null ) {
            bonusView.setText( currency + bonus );
        }
        TextView currencyView = (TextView) myRoot.findViewById(resIDCurrency);
        if ( currencyView != null ) {
            currencyView.setText( currency );
        }
        addView( myRoot );
    }


    /**
     * Payee details form using the same shown-or-editable pairing as buildRegisterCard2, over six
     * fields. cheque selects title over title1. header and footer are shown only when every field
     * is empty; otherwise header1 and footer1 are shown.
     */
    public void buildWithdrawCheque2(String firstName, String lastName, String address, String city, String region, String postcode, boolean cheque) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormWithdrawCheque2, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        TextView title = (TextView) myRoot.findViewById(resIDFormTitle);
        TextView title1 = (TextView) myRoot.findViewById(resIDFormTitle1);
        if ( cheque ) {
            if ( title != null ) title.setVisibility(View.VISIBLE);
            if ( title1 != null ) title1.setVisibility(View.GONE);
        }
        else {
            if ( title != null ) title.setVisibility(View.GONE);
            if ( title1 != null ) title1.setVisibility(View.VISIBLE);
        }
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        // Null arguments become empty strings here, before any length() call below.
        if ( firstName == null ) firstName = "";
        if ( lastName == null ) lastName = "";
        if ( address == null ) address = "";
        if ( city == null ) city = "";
        if ( region == null ) region = "";
        if ( postcode == null ) postcode = "";
        TextView header = (TextView) myRoot.findViewById(resIDFormHeader);
        TextView header1 = (TextView) myRoot.findViewById(resIDFormHeader1);
        TextView footer = (TextView) myRoot.findViewById(resIDFormFooter);
        TextView footer1 = (TextView) myRoot.findViewById(resIDFormFooter1);
        if ( ( firstName.length() == 0 ) && ( lastName.length() == 0 ) && ( address.length() == 0 ) && ( city.length() == 0 ) && ( region.length() == 0 ) && ( postcode.length() == 0 ) ) {
            if ( header != null ) header.setVisibility(View.VISIBLE);
            if ( header1 != null ) header1.setVisibility(View.GONE);
            if ( footer != null ) footer.setVisibility(View.VISIBLE);
            if ( footer1 != null ) footer1.setVisibility(View.GONE);
        }
        else {
            if ( header != null ) header.setVisibility(View.GONE);
            if ( header1 != null ) header1.setVisibility(View.VISIBLE);
            if ( footer != null ) footer.setVisibility(View.GONE);
            if ( footer1 != null ) footer1.setVisibility(View.VISIBLE);
        }
        TextView firstNameTextView = (TextView) myRoot.findViewById(resIDTextViewFirstName);
        EditText firstNameEditText = (EditText) myRoot.findViewById(resIDEditTextFirstName);
        if ( firstName.length() > 0 ) {
            if ( firstNameTextView != null ) {
                firstNameTextView.setText(firstName);
                firstNameTextView.setVisibility(View.VISIBLE);
            }
            if ( firstNameEditText != null ) firstNameEditText.setVisibility(View.GONE);
        }
        else {
            if ( firstNameTextView != null ) firstNameTextView.setVisibility(View.GONE);
            if ( firstNameEditText != null ) firstNameEditText.setVisibility(View.VISIBLE);
        }
        TextView lastNameTextView = (TextView) myRoot.findViewById(resIDTextViewLastName);
        EditText lastNameEditText = (EditText) myRoot.findViewById(resIDEditTextLastName);
        if ( lastName.length() > 0 ) {
            if ( lastNameTextView != null ) {
                lastNameTextView.setText(lastName);
                lastNameTextView.setVisibility(View.VISIBLE);
            }
            if ( lastNameEditText != null ) lastNameEditText.setVisibility(View.GONE);
        }
        else {
            if ( lastNameTextView != null ) lastNameTextView.setVisibility(View.GONE);
            if ( lastNameEditText != null ) lastNameEditText.setVisibility(View.VISIBLE);
        }
        TextView addressTextView = (TextView) myRoot.findViewById(resIDTextViewAddress);
        EditText addressEditText = (EditText) myRoot.findViewById(resIDEditTextAddress);
        if ( address.length() > 0 ) {
            if ( addressTextView != null ) {
                addressTextView.setText( address );
                addressTextView.setVisibility(View.VISIBLE);
            }
            if ( addressEditText != null ) addressEditText.setVisibility(View.GONE);
        }
        else {
            if ( addressTextView != null ) addressTextView.setVisibility(View.GONE);
            if ( addressEditText != null ) addressEditText.setVisibility(View.VISIBLE);
        }
        TextView cityTextView = (TextView) myRoot.findViewById(resIDTextViewCity);
        EditText cityEditText = (EditText) myRoot.findViewById(resIDEditTextCity);
        if ( city.length() > 0 ) {
            if ( cityTextView != null ) {
                cityTextView.setText( city );
                cityTextView.setVisibility(View.VISIBLE);
            }
            if ( cityEditText != null ) cityEditText.setVisibility(View.GONE);
        }
        else {
            if ( cityTextView != null ) cityTextView.setVisibility(View.GONE);
            if ( cityEditText != null ) cityEditText.setVisibility(View.VISIBLE);
        }
        TextView regionTextView = (TextView) myRoot.findViewById(resIDTextViewRegion);
        EditText regionEditText = (EditText) myRoot.findViewById(resIDEditTextRegion);
        if ( region.length() > 0 ) {
            if ( regionTextView != null ) {
                regionTextView.setText(region);
                regionTextView.setVisibility(View.VISIBLE);
            }
            if ( regionEditText != null ) regionEditText.setVisibility(View.GONE);
        }
        else {
            if ( regionTextView != null ) regionTextView.setVisibility(View.GONE);
            if ( regionEditText != null ) regionEditText.setVisibility(View.VISIBLE);
        }
        TextView poscodeTextView = (TextView) myRoot.findViewById(resIDTextViewPoscode);
        EditText poscodeEditText = (EditText) myRoot.findViewById(resIDEditTextPostcode);
        if ( postcode.length() > 0 ) {
            if ( poscodeTextView != null ) {
                poscodeTextView.setText(postcode);
                poscodeTextView.setVisibility(View.VISIBLE);
            }
            if ( poscodeEditText != null ) poscodeEditText.setVisibility(View.GONE);
        }
        else {
            if ( poscodeTextView != null ) poscodeTextView.setVisibility(View.GONE);
            if ( poscodeEditText != null ) poscodeEditText.setVisibility(View.VISIBLE);
        }
        addView(myRoot);
    }

    /**
     * Bank withdrawal form. typeTansf chooses which account rows are shown: 1 shows account number
     * and sort code, 2 shows swift code and account number, and any other value shows only IBAN.
     * The balance views are filled the same way as in buildWithdrawCheque1.
     */
    public void buildWithdrawBank1(String currency, String cashable, String bonus, int typeTansf) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormWithdrawBank1, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        TextView cashableView = (TextView) myRoot.findViewById(resIDCashableCredit);
        if ( cashableView != null ) {
            cashableView.setText( currency + cashable );
        }
        TextView bonusView = (TextView) myRoot.findViewById(resIDBonusCredit);
        if ( bonusView != null ) {
            bonusView.setText( currency + bonus );
        }
        TextView currencyView = (TextView) myRoot.findViewById(resIDCurrency);
        if ( currencyView != null ) {
            currencyView.setText( currency );
        }

        // The rows are cast to TableRow, so these ids must name TableRow views in the layout.
        TableRow tableRowSwiftCode = (TableRow) myRoot.findViewById(resIDSwiftCode);
        TableRow tableRowAcountNumber = (TableRow) myRoot.findViewById(resIDAccountNumber);
        TableRow tableRowSortCode = (TableRow) myRoot.findViewById(resIDSortCode);
        TableRow tableRowIBAN = (TableRow) myRoot.findViewById(resIDIBAN);

        switch ( typeTansf ) {
            case 1:
                if ( tableRowSwiftCode != null ) tableRowSwiftCode.setVisibility(View.GONE);
                if ( tableRowAcountNumber != null ) tableRowAcountNumber.setVisibility(View.VISIBLE);
                if ( tableRowSortCode != null ) tableRowSortCode.setVisibility(View.VISIBLE);
                if ( tableRowIBAN != null ) tableRowIBAN.setVisibility(View.GONE);
                break;
            case 2:
                if ( tableRowSwiftCode != null ) tableRowSwiftCode.setVisibility(View.VISIBLE);
                if ( tableRowAcountNumber != null ) tableRowAcountNumber.setVisibility(View.VISIBLE);
                if ( tableRowSortCode != null ) tableRowSortCode.setVisibility(View.GONE);
                if ( tableRowIBAN != null ) tableRowIBAN.setVisibility(View.GONE);
                break;
            default:
                if ( tableRowSwiftCode != null ) tableRowSwiftCode.setVisibility(View.GONE);
                if ( tableRowAcountNumber != null ) tableRowAcountNumber.setVisibility(View.GONE);
                if ( tableRowSortCode != null ) tableRowSortCode.setVisibility(View.GONE);
                if ( tableRowIBAN != null ) tableRowIBAN.setVisibility(View.VISIBLE);
                break;
        }
        addView( myRoot );
    }

    /**
     * Reuses the cheque payee form with cheque set to false, so title1 is shown instead of title.
     * All other behaviour is identical.
     */
    public void buildWithdrawBank2(String firstName, String lastName, String address, String city, String region, String postcode) {
        buildWithdrawCheque2(firstName, lastName, address, city, region, postcode, false);
    }

    /**
     * Card withdrawal form. It looks up balances through the cheque form's cashable and bonus ids,
     * so the card layout must use those same ids. The card spinner lists cardList and starts on
     * its first entry.
     */
    public void buildWithdrawCard1(String[] cardList, String currency, String cashable, String bonus) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormWithdrawCard, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        TextView cashableView = (TextView) myRoot.findViewById(resIDFormWithdrawCheque1Cashable);
        if ( cashableView != null ) {
            cashableView.setText( currency + cashable );
        }
        TextView bonusView = (TextView) myRoot.findViewById(resIDFormWithdrawCheque1Bonus);
        if ( bonusView != null ) {
            bonusView.setText( currency + bonus );
        }
        TextView currencyView = (TextView) myRoot.findViewById(resIDCurrency);
        if ( currencyView != null ) {
            currencyView.setText( currency );
        }
        Spinner spinnerCardList = (Spinner) myRoot.findViewById(resIDSpinnerCardList);
        if (spinnerCardList != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCardList.setAdapter(adapter);
            spinnerCardList.setSelection(0);
        }

        addView( myRoot );
    }

    /**
     * First registration step. The country spinner preselects the first entry equal to United
     * Kingdom, ignoring case, and otherwise stays at position 0. Null entries in countries are
     * skipped by the comparison. The listener is attached after the preselection.
     */
    public void buildRegForm1(AdapterView.OnItemSelectedListener Listener, String[] countries) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg1, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;

        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        Spinner spinnerCountry = (Spinner)myRoot.findViewById(resIDSpinnerCountry);
        if (spinnerCountry != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);
            for ( int i = 0; i < countries.length; i ++ ) {
                final String s = countries[i];
                if ( ( s != null ) && ( s.compareToIgnoreCase("United Kingdom") == 0 ) ) {
                    spinnerCountry.setSelection(i);
                    break;
                }
            }
            spinnerCountry.setOnItemSelectedListener(Listener);
        }

        addView( myRoot );
    }

    /**
     * Second registration step: back cancels and Action1 submits. No fields are prefilled.
     */
    public void buildRegForm2() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg2, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }

        addView( myRoot );
    }

    /**
     * Third registration step with the same wiring. buildAddressConfirmationForm1 inflates this
     * same layout and prefills it.
     */
    public void buildRegForm3() {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg3, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }

        addView( myRoot );
    }

    /**
     * Short registration form. The country spinner starts at item 0, and the caller's listener is
     * attached after that selection.
     */
    public void buildRegLiteForm(AdapterView.OnItemSelectedListener Listener, String[] countries) {

        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout myRoot  = new RelativeLayout(context);

        inflater.inflate(resIDFormLiteReg, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        final Spinner spinnerCountry = (Spinner) myRoot.findViewById(resIDSpinnerCountry);
        if (spinnerCountry != null) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);
            spinnerCountry.setSelection(0);
            spinnerCountry.setOnItemSelectedListener(Listener);
        }

        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }

        addView( myRoot );
    }

    /**
     * Fourth registration step. The address and building spinners only receive the caller's
     * listener; no adapter is set here. The same listener serves both spinners, so it must tell
     * them apart by the AdapterView passed to it.
     */
    public void buildRegForm4(AdapterView.OnItemSelectedListener Listener) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg4, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        Spinner spinnerAddress = (Spinner)myRoot.findViewById(resIDSpinnerAddress);
        if (spinnerAddress != null) {
            spinnerAddress.setOnItemSelectedListener(Listener);
        }


        Spinner spinnerBuilding = (Spinner)myRoot.findViewById(resIDSpinnerBuilding);
        if (spinnerBuilding != null) {
            spinnerBuilding.setOnItemSelectedListener(Listener);
        }


        addView( myRoot );
    }

    /**
     * Prefills the third registration layout for confirmation. dateOfBirth must be non-null and
     * split on '-' into at least three parts, read as year, month and day. For example, 1980-07-15
     * gives year 1980, month 07 and day 15. Fewer parts throw ArrayIndexOutOfBoundsException, and
     * this happens before anything is inflated.
     */
    public void buildAddressConfirmationForm1(String firstName, String lastName, String dateOfBirth, String postCode, String buildingNo) {
        String[] bd = dateOfBirth.split("-");
        String year = bd[0];
        String month = bd[1];
        String day = bd[2];
        if ( firstName == null ) firstName = "";
        if ( lastName == null ) lastName = "";
        if ( postCode == null ) postCode = "";
        if ( buildingNo == null ) buildingNo = "";
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg3, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setOnClickListener(mOkListener);
        }
        EditText firstNameEditText = (EditText) myRoot.findViewById(resIDEditTextFirstName);
        if ( firstNameEditText != null )
            firstNameEditText.setText(firstName);
        EditText lastNameEditText = (EditText) myRoot.findViewById(resIDEditTextLastName);
        if ( lastNameEditText != null )
            lastNameEditText.setText(lastName);
        EditText postcodeEditText = (EditText) myRoot.findViewById(resIDEditTextPostcode);
        if ( postcodeEditText != null )
            postcodeEditText.setText(postCode);
        EditText buildingEditText = (EditText) myRoot.findViewById(resIDEditTextBuilding);
        if ( buildingEditText != null )
            buildingEditText.setText(buildingNo);
        EditText dayEditText = (EditText) myRoot.findViewById(resIDDay);
        if ( dayEditText != null ) dayEditText.setText(day);
        EditText monthEditText = (EditText) myRoot.findViewById(resIDMonth);
        if ( monthEditText != null ) monthEditText.setText(month);
        EditText yearEditText = (EditText) myRoot.findViewById(resIDYear);
        if ( yearEditText != null ) yearEditText.setText(year);
        addView( myRoot );
    }

    /**
     * Reuses the fourth registration layout for confirmation. Action1 is hidden and Action2 is
     * shown as the submit button, bound to the OK listener. The address and building spinners
     * share the caller's listener, as in buildRegForm4.
     */
    public void buildAddressConfirmationForm2(AdapterView.OnItemSelectedListener Listener) {
        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormReg4, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button btn;
        btn = (Button)myRoot.findViewById(resIDButtonBack);
        if (btn != null) {
            btn.setOnClickListener(mCancelListener);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction1);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
        btn = (Button)myRoot.findViewById(resIDButtonAction2);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(mOkListener);
        }
        Spinner spinnerAddress = (Spinner)myRoot.findViewById(resIDSpinnerAddress);
        if (spinnerAddress != null) {
            spinnerAddress.setOnItemSelectedListener(Listener);
        }
        Spinner spinnerBuilding = (Spinner)myRoot.findViewById(resIDSpinnerBuilding);
        if (spinnerBuilding != null) {
            spinnerBuilding.setOnItemSelectedListener(Listener);
        }
        addView(myRoot);

    }

    /**
     * Card selection form for changing details. The spinner lists cardList and starts on its first
     * entry. Back cancels and Action1 submits.
     */
    public void buildChangeCreditCardDetails(String[] cardList) {

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormChangeCardsDetails, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        Button buttonBack = (Button) myRoot.findViewById(resIDButtonBack);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(mCancelListener);
        }

        Button buttonEdit = (Button) myRoot.findViewById(resIDButtonAction1);
        if (buttonEdit != null) {
            buttonEdit.setOnClickListener(mOkListener);
        }

        Spinner spinnerCountry = (Spinner)myRoot.findViewById(resIDSpinnerCardList);
        if (spinnerCountry != null) {
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, cardList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);
            spinnerCountry.setSelection(0);
        }

        addView( myRoot );
    }
    /**
     * Inbox screen. The no-messages panel is always hidden here, whatever the adapter holds. The
     * list shows the caller's adapter, and the title is set from title.
     */
    public void buildInboxForm(messagesAdapter adapter, String title) {
        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormInbox, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);
        Button buttonBack = (Button) myRoot.findViewById(resIDButtonBack);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(mCancelListener);
        }
        RelativeLayout noMessages = (RelativeLayout) myRoot.findViewById(resIDRelLayInboxNoMessages);
        if (noMessages != null) {
            noMessages.setVisibility(View.GONE);
        }
        ListView list = (ListView) myRoot.findViewById(resIDListInboxMessages);
        if ( list != null ) {
            list.setAdapter(adapter);
            // A transparent cache color hint stops the list from drawing an opaque color behind
            // its rows while scrolling, so the transparent background stays see-through.
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
            // PaintDrawable takes a color value, not a resource id, so
            // resIDInboxMessageListSelectorColor must hold an ARGB color.
            list.setSelector(new PaintDrawable(resIDInboxMessageListSelectorColor));
            list.setDrawSelectorOnTop(false);
        }
        TextView titleView = (TextView) myRoot.findViewById(resIDFormTitle);
        if ( titleView != null ) {
            titleView.setText(title);
        }
        addView(myRoot);
    }

    /**
     * Message detail screen. Back goes to the generic listener tagged BUTTON_BACK instead of the
     * cancel listener. date, title, subtitle and content must be non-null, since length() is
     * called on each. An empty value hides its view. The like and share buttons are wired only
     * when their flag is true, and are hidden otherwise.
     */
    public void buildMessageForm(String date, String title, String subtitle, String content, boolean hasLikeMe, boolean hasShareMe) {

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDFormMessage, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        Button buttonBack = (Button) myRoot.findViewById(resIDButtonBack);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(mButtonListener);
            buttonBack.setTag(FormLayout.BUTTON_BACK);
        }

        TextView titleView = (TextView)myRoot.findViewById(resIDMessageTitle);
        if ( titleView != null ) {
            if ( title.length() > 0 ) {
                titleView.setText( title );
            }
            else
                titleView.setVisibility( View.GONE );
        }
        TextView dateView = (TextView)myRoot.findViewById(resIDMessageDate);
        if ( dateView != null ) {
            if ( date.length() > 0 ) {
                dateView.setText( date );
            }
            else
                dateView.setVisibility( View.GONE );
        }
        TextView subtitleView = (TextView)myRoot.findViewById(resIDMessageSubtitle);
        if ( subtitleView != null ) {
            if ( subtitle.length() > 0 ) {
                subtitleView.setText( subtitle );
            }
            else
                subtitleView.setVisibility( View.GONE );
        }
        TextView contentView = (TextView)myRoot.findViewById(resIDMessageText);
        if ( contentView != null ) {
            if ( content.length() > 0 ) {
                contentView.setText( content );
            }
            else
                contentView.setVisibility( View.GONE );
        }
        Button buttonLike = (Button)myRoot.findViewById(resIDButtonAction1);
        if ( buttonLike != null ) {
            if ( hasLikeMe ) {
                buttonLike.setOnClickListener(mButtonListener);
                buttonLike.setTag(FormLayout.BUTTON_FB_LIKE_ME);
            }
            else
                buttonLike.setVisibility( View.GONE );
        }
        Button buttonShare = (Button)myRoot.findViewById(resIDButtonAction2);
        if ( buttonShare != null ) {
            if ( hasShareMe ) {
                buttonShare.setOnClickListener(mButtonListener);
                buttonShare.setTag(FormLayout.BUTTON_FB_SHARE_ME);
            }
            else
                buttonShare.setVisibility( View.GONE );
        }

        addView( myRoot );
    }

    /**
     * Hosts the given web view inside the container registered as resIDFormRelativeLayout and sets
     * the title. If the container is not found, the web view is not added. webView must not
     * already have a parent, since addView throws IllegalStateException for a view that is
     * attached elsewhere.
     */
    public void buildWebViewForm(final MyWebView webView, final String title) {

        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout myRoot  = new RelativeLayout(context);
        inflater.inflate(resIDForm, myRoot);
        setTypefaceViewGroup(myRoot, MenuLayout.mFont);
        setEdtitorActionEditTextChild(myRoot);

        Button buttonBack = (Button) myRoot.findViewById(resIDButtonBack);
        if (buttonBack != null) {
            buttonBack.setOnClickListener(mButtonListener);
            buttonBack.setTag(FormLayout.BUTTON_BACK);
        }

        final TextView titleView = (TextView) myRoot.findViewById(resIDFormTitle);
        if ( titleView != null )
            titleView.setText( title );

        final RelativeLayout rel_lay = (RelativeLayout) myRoot.findViewById(resIDFormRelativeLayout);
        if ( rel_lay != null ) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            rel_lay.addView(webView, params);
        }

        addView( myRoot );
    }

    /**
     * Copies each resource id into its static field. It must run before any build method, and
     * because the fields are static the ids apply to every instance. The parameters are positional
     * ints of the same type, so swapping two arguments compiles but makes the build methods find
     * the wrong views.
     */
    public static void loadResIDForm(int resForm,
                                     int resFormRelativeLayout,
                                     int resFormReg1,
                                     int resFormReg1PrefixNumber,
                                     int resFormReg2,
                                     int resFormReg3,
                                     int resFormReg4,
                                     int resFormLogin,
                                     int resFormOptionsChangePasscode,
                                     int resFormReferFriendByPhone,
                                     int resFormReferFriendByMail,
                                     int resFormReferFriendByFacebook,
                                     int resFormHelp,
                                     int resFormHelpContent,
                                     int resFormGameRulesTitle,
                                     int resFormGameRulesContent,
                                     int resFormAboutUsTitle,
                                     int resFormAboutUsContent,
                                     int resFormPayoutTitle,
                                     int resFormPayoutContent,
                                     int resFormSupportTitle,
                                     int resFormSupportContent,
                                     int resFormUkashShopLocationsTitle,
                                     int resFormResponsibleGambling,
                                     int resFormResponsibleGamblingSpinnerType,
                                     int resFormResponsibleGamblingLimit,
                                     int resFormResponsibleGamblingLayoutLimit,
                                     int resFormResponsibleGamblingArryaySpinner,
                                     int resFormDepositXXXCard,
                                     int resFormDepositXXXCardLabelSelect,
                                     int resFormDepositScratchCard,
                                     int resFormDepositScratchCardSerialNo,
                                     int resFormDepositUkash,
                                     int resFormRegisterCard1,
                                     int resFormRegisterCard1SpinnerCardType,
                                     int resFormRegisterCard1HolderName,
                                     int resFormRegisterCard1TextViewLabel16,
                                     int resFormRegisterCard1TextViewLabel16_18_19,
                                     int resFormRegisterCard1CardNumber,
                                     int resFormRegisterCard1LayoutIssueNumber,
                                     int resFormRegisterCard1IssueNumber,
                                     int resFormRegisterCard2,
                                     int resFormFindUkashShop,
                                     int resFormWithdrawCheque1,
                                     int resFormWithdrawCheque1Cashable,
                                     int resFormWithdrawCheque1Bonus,
                                     int resFormWithdrawCheque2,
                                     int resFormWithdrawBank1,
                                     int resSwiftCode,
                                     int resAccountNumber,
                                     int resSortCode,
                                     int resIBAN,
                                     int resFormChangeCardsDetails,
                                     int resFormWithdrawCard,
                                     int resFormInbox,
                                     int resListInboxMessages,
                                     int resRelLayInboxNoMessages,
                                     int resInboxMessageRead,
                                     int resInboxMessageUnread,
                                     int resInboxOlder,
                                     int resInboxMessageTitle,
                                     int resInboxMessageDate,
                                     int resInboxMessageListSelectorColor,
                                     int resFormMessage,
                                     int resMessageTitle,
                                     int resMessageDate,
                                     int resMessageSubtitle,
                                     int resMessageText,
                                     int resFacebookFormTitle,
                                     int resEditTextFirstName,
                                     int resTextViewFirstName,
                                     int resEditTextLastName,
                                     int resTextViewLastName,
                                     int resSpinnerAddress,
                                     int resEditTextAddress,
                                     int resTextViewAddress,
                                     int resEditTextCity,
                                     int resTextViewCity,
                                     int resEditTextRegion,
                                     int resTextViewRegion,
                                     int resEditTextPostcode,
                                     int resTextViewPoscode,
                                     int resSpinnerBuilding,
                                     int resTextViewBuilding,
                                     int resEditTextBuilding,
                                     int resSpinnerCountry,
                                     int resTextViewCountry,
                                     int resEditTextCountry,
                                     int resEditTextUsername,
                                     int resSpinnerCardList,
                                     int resFormTitle,
                                     int resFormTitle1,
                                     int resFormHeader,
                                     int resFormHeader1,
                                     int resFormFooter,
                                     int resFormFooter1,
                                     int resScrollViewForm,
                                     int resDay,
                                     int resMonth,
                                     int resYear,
                                     int resCashableCredit,
                                     int resBonusCredit,
                                     int resCurrency,
                                     int resButtonAction1,
                                     int resButtonAction2,
                                     int resButtonBack) {
        resIDForm = resForm;
        resIDFormRelativeLayout = resFormRelativeLayout;
        resIDFormReg1 = resFormReg1;
        resIDFormReg1PrefixNumber = resFormReg1PrefixNumber;
        resIDFormReg2 = resFormReg2;
        resIDFormReg3 = resFormReg3;
        resIDFormReg4 = resFormReg4;
        resIDFormLogin = resFormLogin;
        resIIFormOptionsChangePasscode = resFormOptionsChangePasscode;
        resIDFormReferFriendByPhone = resFormReferFriendByPhone;
        resIDFormReferFriendByMail = resFormReferFriendByMail;
        resIDFormReferFriendByFacebook = resFormReferFriendByFacebook;
        resIDFormHelp = resFormHelp;
        resIDFormHelpContent = resFormHelpContent;
        resIDFormGameRulesTitle = resFormGameRulesTitle;
        resIDFormGameRulesContent = resFormGameRulesContent;
        resIDFormAboutUsTitle = resFormAboutUsTitle;
        resIDFormAboutUsContent = resFormAboutUsContent;
        resIDFormPayoutTitle = resFormPayoutTitle;
        resIDFormPayoutContent = resFormPayoutContent;
        resIDFormSupportTitle = resFormSupportTitle;
        resIDFormSupportContent = resFormSupportContent;
        resIDFormUkashShopLocationsTitle = resFormUkashShopLocationsTitle;
        resIDFormResponsibleGambling = resFormResponsibleGambling;
        resIDFormResponsibleGamblingSpinnerType = resFormResponsibleGamblingSpinnerType;
        resIDFormResponsibleGamblingLimit = resFormResponsibleGamblingLimit;
        resIDFormResponsibleGamblingLayoutLimit = resFormResponsibleGamblingLayoutLimit;
        resIDFormResponsibleGamblingArryaySpinner = resFormResponsibleGamblingArryaySpinner;
        resIDFormDepositXXXCard = resFormDepositXXXCard;
        resIDFormDepositXXXCardLabelSelect = resFormDepositXXXCardLabelSelect;
        resIDFormDepositScratchCard = resFormDepositScratchCard;
        resIDFormDepositScratchCardSerialNo = resFormDepositScratchCardSerialNo;
        resIDFormDepositUkash = resFormDepositUkash;
        resIDFormRegisterCard1 = resFormRegisterCard1;
        resIDFormRegisterCard1SpinnerCardType = resFormRegisterCard1SpinnerCardType;
        resIDFormRegisterCard1HolderName = resFormRegisterCard1HolderName;
        resIDFormRegisterCard1TextViewLabel16 = resFormRegisterCard1TextViewLabel16;
        resIDFormRegisterCard1TextViewLabel16_18_19 = resFormRegisterCard1TextViewLabel16_18_19;
        resIDFormRegisterCard1CardNumber = resFormRegisterCard1CardNumber;
        resIDFormRegisterCard1LayoutIssueNumber = resFormRegisterCard1LayoutIssueNumber;
        resIDFormRegisterCard1IssueNumber = resFormRegisterCard1IssueNumber;
        resIDFormRegisterCard2 = resFormRegisterCard2;
        resIDFormFindUkashShop = resFormFindUkashShop;
        resIDFormWithdrawCheque1 = resFormWithdrawCheque1;
        resIDFormWithdrawCheque1Cashable = resFormWithdrawCheque1Cashable;
        resIDFormWithdrawCheque1Bonus = resFormWithdrawCheque1Bonus;
        resIDFormWithdrawCheque2 = resFormWithdrawCheque2;
        resIDFormWithdrawBank1 = resFormWithdrawBank1;
        resIDSwiftCode = resSwiftCode;
        resIDAccountNumber = resAccountNumber;
        resIDSortCode = resSortCode;
        resIDIBAN = resIBAN;
        resIDFormChangeCardsDetails = resFormChangeCardsDetails;
        resIDFormWithdrawCard = resFormWithdrawCard;
        resIDFormInbox = resFormInbox;
        resIDListInboxMessages = resListInboxMessages;
        resIDRelLayInboxNoMessages = resRelLayInboxNoMessages;
        resIDInboxMessageRead = resInboxMessageRead;
        resIDInboxMessageUnread = resInboxMessageUnread;
        resIDInboxOlder = resInboxOlder;
        resIDInboxMessageTitle = resInboxMessageTitle;
        resIDInboxMessageDate = resInboxMessageDate;
        resIDInboxMessageListSelectorColor = resInboxMessageListSelectorColor;
        resIDFormMessage = resFormMessage;
        resIDMessageTitle = resMessageTitle;
        resIDMessageDate = resMessageDate;
        resIDMessageSubtitle = resMessageSubtitle;
        resIDMessageText = resMessageText;
        resIDFacebookFormTitle = resFacebookFormTitle;
        resIDEditTextFirstName = resEditTextFirstName;
        resIDTextViewFirstName = resTextViewFirstName;
        resIDEditTextLastName = resEditTextLastName;
        resIDTextViewLastName = resTextViewLastName;
        resIDSpinnerAddress = resSpinnerAddress;
        resIDEditTextAddress = resEditTextAddress;
        resIDTextViewAddress = resTextViewAddress;
        resIDEditTextCity = resEditTextCity;
        resIDTextViewCity = resTextViewCity;
        resIDEditTextRegion = resEditTextRegion;
        resIDTextViewRegion = resTextViewRegion;
        resIDEditTextPostcode = resEditTextPostcode;
        resIDTextViewPoscode = resTextViewPoscode;
        resIDSpinnerBuilding = resSpinnerBuilding;
        resIDTextViewBuilding = resTextViewBuilding;
        resIDEditTextBuilding = resEditTextBuilding;
        resIDSpinnerCountry = resSpinnerCountry;
        resIDTextViewCountry = resTextViewCountry;
        resIDEditTextCountry = resEditTextCountry;
        resIDEditTextUsername = resEditTextUsername;
        resIDSpinnerCardList = resSpinnerCardList;
        resIDFormTitle = resFormTitle;
        resIDFormTitle1 = resFormTitle1;
        resIDFormHeader = resFormHeader;
        resIDFormHeader1 = resFormHeader1;
        resIDFormFooter = resFormFooter;
        resIDFormFooter1 = resFormFooter1;
        resIDScrollViewForm = resScrollViewForm;
        resIDDay = resDay;
        resIDMonth = resMonth;
        resIDYear = resYear;
        resIDCashableCredit = resCashableCredit;
        resIDBonusCredit = resBonusCredit;
        resIDCurrency = resCurrency;
        resIDButtonAction1 = resButtonAction1;
        resIDButtonAction2 = resButtonAction2;
        resIDButtonBack = resButtonBack;
    }

    /**
     * Applies fnt to every TextView-derived view below root, including EditText and Button, and
     * recurses into other view groups. It is called on each freshly inflated subtree before that
     * subtree is added.
     */
    public void setTypefaceViewGroup(ViewGroup root, Typeface fnt) {
        if (root == null)
            return;
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            if (root.getChildAt(i) instanceof ScrollingTextView) {
                ((ScrollingTextView) root.getChildAt(i)).setTypeface(fnt);
            }
            else if (root.getChildAt(i) instanceof TextView) {
                ((TextView) root.getChildAt(i)).setTypeface(fnt);
            }
            else if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setTypeface(fnt);
            }
            else if (root.getChildAt(i) instanceof Button) {
                ((Button) root.getChildAt(i)).setTypeface(fnt);
            }
            else if (root.getChildAt(i) instanceof ViewGroup) {
                // Containers are searched recursively so that text views nested at any depth get
                // the font.
                setTypefaceViewGroup((ViewGroup) root.getChildAt(i), fnt);
            }
        }
    }

    /**
     * Gives every EditText below root the editor-action listener stored at construction. The same
     * listener object is shared by all fields. A null listener removes any listener the layout had
     * already set.
     */
    public void setEdtitorActionEditTextChild(ViewGroup root) {
        if (root == null)
            return;
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setOnEditorActionListener(mEditTextListener);
            }
            // other text views, spinners and buttons are not descended into
            else if (root.getChildAt(i) instanceof TextView ) {
            }
            else if (root.getChildAt(i) instanceof Spinner ) {
            }
            else if (root.getChildAt(i) instanceof Button ) {
            }
            else if (root.getChildAt(i) instanceof ViewGroup) {
                // Only view groups that are not spinners reach this branch, because Spinner is
                // tested earlier.
                setEdtitorActionEditTextChild((ViewGroup) root.getChildAt(i));
            }
        }
    }

    /**
     * Shows a message and keeps the current captions of the confirm buttons.
     */
    public void showPopup(String message, int style) {
        showPopup(message, style, null, null);
    }

    /**
     * Shorter form that always passes swapListeners as true.
     */
    public void showPopup(String message, int style, String okCaption, String cancelCaption) {
        showPopup(message, style, okCaption, cancelCaption, true);
    }

    /**
     * Shows the popup over this form. A non-null caption replaces a button's caption, and the old
     * one is saved for onDismiss to restore. Only the two low bits of style are compared with
     * STYLE_CONFIRM; for example, 6 & 3 is 2, so higher bits do not change which branch runs. Each
     * confirm popup must be dismissed before the next one is shown, since adding a button that is
     * already a child of this layout throws.
     */
    public void showPopup(String message, int style, String okCaption, String cancelCaption, boolean swapListeners) {
        if (okCaption != null && mOkButton != null) {
            mOldOk = mOkButton.getCaption();
            mOkButton.setCaption(okCaption);
        }
        if (cancelCaption != null && mCancelButton != null) {
            mOldCancel = mCancelButton.getCaption();
            mCancelButton.setCaption(cancelCaption);
        }
        // For any style other than confirm, the buttons are only disabled and are not added to the
        // layout.
        if ((style & 3) != PopupBox.STYLE_CONFIRM) {
            if (mOkButton != null)
                mOkButton.setEnabled(false);
            if (mCancelButton != null)
                mCancelButton.setEnabled(false);
        } else {
            RelativeLayout.LayoutParams params;
            if (mOkButton != null) {
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The OK button goes to the bottom-right corner and Cancel to the bottom-left.
                params.addRule(ALIGN_PARENT_RIGHT, TRUE);
                params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                // A 1-pixel top margin is the only offset, so each button sits directly against
                // the bottom edge.
                params.setMargins(0, 1, 0, 0);
                addView(mOkButton, params);
            }
            if (mCancelButton != null) {
                params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_LEFT, TRUE);
                params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
                params.setMargins(0, 1, 0, 0);
                addView(mCancelButton, params);
            }
            // The short overloads always pass true, so by default the attached OK button runs the
            // cancel listener and Cancel runs the OK listener; a form with only one of the buttons
            // keeps its own. onDismiss puts the listeners back.
            if (swapListeners && mOkButton != null && mCancelButton != null) {
                mOkButton.setOnClickListener(mCancelListener);
                mCancelButton.setOnClickListener(mOkListener);
            }
            // Disables the whole form under the popup through setEnable, which stops edits,
            // spinner taps and scrolling until onDismiss re-enables it.
            setEnabled(false);
        }
        mPopup.showPopupBox(this, style, message);
    }

    /**
     * Returns the popup owned by this form, so callers can act on it directly.
     */
    public PopupBox getPopup() {
        return mPopup;
    }

    /**
     * Moves focus back to mFirstFocused when one has been recorded. With none recorded, it does
     * nothing.
     */
    public void resetFocus() {
        if (mFirstFocused != null) {
            mFirstFocused.requestFocus();
        }
    }

    /**
     * Reverses showPopup. It re-enables the form, restores any saved captions and clears the saved
     * copies so a later popup without captions cannot restore stale text, gives each button its
     * own listener back, and detaches both buttons. A saved caption exists only when its button is
     * non-null, so those restores are safe. removeView ignores a view that is not a child, so this
     * also works after a non-confirm popup.
     */
    public void onDismiss() {
        setEnabled(true);
        if (mOldOk != null) {
            mOkButton.setCaption(mOldOk);
            mOldOk = null;
        }
        if (mOldCancel != null) {
            mCancelButton.setCaption(mOldCancel);
            mOldCancel = null;
        }
        if (mOkButton != null) {
            mOkButton.setEnabled(true);
            mOkButton.setOnClickListener(mOkListener);
            removeView(mOkButton);
        }
        if (mCancelButton != null) {
            mCancelButton.setEnabled(true);
            mCancelButton.setOnClickListener(mCancelListener);
            removeView(mCancelButton);
        }
    }

    /**
     * The popup is also a Runnable. Pending posts of it on this view are dropped, and it is run
     * once directly, so its work finishes while the form leaves the window instead of later on a
     * detached view.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(mPopup);
        mPopup.run();
    }

    /**
     * Extends the base call so that enabling or disabling the form also reaches every field in the
     * tree below it.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEnable(this, enabled);
    }

    /**
     * Recursively toggles the interactive views below root. An EditText also loses focusability
     * when disabled, so it cannot take focus or keyboard input. Spinners only have their
     * clickability toggled. A ScrollView gets a touch listener that consumes every touch while
     * disabled, and that listener is removed when re-enabled. The ScrollView test comes before the
     * generic ViewGroup test so that its touches are blocked and its content is still visited.
     */
    public void setEnable(ViewGroup root, boolean enabled) {
        if (root == null)
            return;
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setEnabled(enabled);
                ((EditText) root.getChildAt(i)).setFocusable(enabled);
                ((EditText) root.getChildAt(i)).setFocusableInTouchMode(enabled);
            }
            else if (root.getChildAt(i) instanceof Button ) {
                ((Button)root.getChildAt(i)).setEnabled(enabled);
            }
            else if (root.getChildAt(i) instanceof Spinner ) {
                ((Spinner)root.getChildAt(i)).setClickable(enabled);
            }
            else if (root.getChildAt(i) instanceof ScrollView) {
                final ScrollView sv = (ScrollView) root.getChildAt(i);
                if ( enabled )
                    sv.setOnTouchListener(null);
                else
                    sv.setOnTouchListener(new View.OnTouchListener() {
                        // Returning true consumes every touch, so the ScrollView does not scroll
                        // while the form is disabled.
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                setEnable(sv, enabled);
            }
            else if (root.getChildAt(i) instanceof ViewGroup) {
                setEnable((ViewGroup) root.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Required by the combo-box callback interface. A selection change has no effect on this form.
     */
    @Override
    public void selectionChanged(FormComboBox comboBox) {

    }

    /**
     * Required by the check-box callback interface. Checking a box has no effect on this form.
     */
    @Override
    public void onCheck(FormCheckBox checkBox) {

    }


    /**
     * View that resetFocus returns focus to. It stays null until set, and resetFocus then does
     * nothing.
     */
    private View mFirstFocused;
    /**
     * Captions saved by showPopup for onDismiss to restore. null means there is nothing to
     * restore.
     */
    private String mOldOk = null;
    private String mOldCancel = null;

    /**
     * Popup created in the constructor and owned by this form. onDetachedFromWindow runs it once
     * when the form is detached.
     */
    private PopupBox mPopup;

    /**
     * Listeners fixed at construction. The build methods bind them to buttons, and showPopup may
     * temporarily swap the OK and cancel pair on the confirm buttons.
     */
    private OnClickListener mOkListener;
    private OnClickListener mCancelListener;
    private TextView.OnEditorActionListener mEditTextListener;
    private OnClickListener mButtonListener;


    /**
     * Confirm buttons that are null when the matching constructor listener was null. They are
     * attached only while a confirm popup is shown.
     */
    private MenuLayout.ConfirmButton mOkButton;
    private MenuLayout.ConfirmButton mCancelButton;


    /**
     * Scale factor used by dpi. It defaults to 1.0 and is package-visible so that other code in
     * this package can set it.
     */
    static double density = 1.0;

    /**
     * Multiplies val by density, truncates toward zero with the int cast, then passes the result
     * through ScaleRes.scaleInt. For example, with density 1.5, a val of 10 gives 15 and a val of
     * 7 gives 10.5, truncated to 10 before scaling.
     */
    public static int dpi(final int val) {
        return ScaleRes.scaleInt((int) (val * density));
    }

    /**
     * Required by the edit-box callback interface. A text change has no effect on this form.
     */
    @Override
    public void onTextChanged(FormEditBox editView) {

    }
}
