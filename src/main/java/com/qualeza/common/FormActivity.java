package com.qualeza.common;

import android.app.Activity;
import android.os.PowerManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import java.util.HashMap;
import java.util.List;

public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

    static final byte INBOX_MESSAGE_DATE = 0;
    static final byte INBOX_MESSAGE_TITLE = 1;
    static final byte INBOX_MESSAGE_SUBTITLE = 2;
    static final byte INBOX_MESSAGE_CONTENT = 3;
    /**
     * Indexes into the flags array, which is separate from the string array, so reusing 0 and 1
     * alongside INBOX_MESSAGE_DATE and INBOX_MESSAGE_TITLE is intended.
     */
    static final byte INBOX_MESSAGE_LIKEME = 0;
    static final byte INBOX_MESSAGE_SHAREME = 1;
    static final byte INBOX_MESSAGE_COUNT_STRINGS = 4;
    static final byte INBOX_MESSAGE_COUNT_FLAGS = 2;
    static final byte INBOX_LIST_MESSAGES_COUNT_PER_PAGE = 10;
    static final byte INBOX_LIST_MESSAGES_FIRST_PAGE = 1;
    static final byte FLAG_INBOX_MESSAGE_LIKEME = 1;
    /**
     * Has the same value as FLAG_INBOX_MESSAGE_LIKEME; each flag is read from its own slot in the
     * flags array, so the shared value of 1 does not clash.
     */
    static final byte FLAG_INBOX_MESSAGE_SHAREME = 1;
    static final String BUTTON_OLDER = "Older";
    /**
     * Static, so paging state is shared by every FormActivity instance and persists across
     * recreations of the activity.
     */
    static byte messageListPageCount = 0;
    static byte messageListPageCurrent = INBOX_LIST_MESSAGES_FIRST_PAGE;
    private FormLayout mForm;

    static HashMap<String, String> mPrefixesForCountries;

    private PowerManager.WakeLock mBrightScreenLock;
    private ViewFlipper mFormFlipper;

    /**
     * Result codes 125 to 128 are kept in one block so they do not overlap each other.
     */
    public static final int RESULT_BANKING_RETURN = 125;
    public static final int RESULT_EXIT = 126;
    private static final int RESULT_RETURN_TO_MENU = 127;
    public static final int RESULT_RETURN_TO_MAIN_MENU = 128;

    private int mType, mCardType;

    private boolean mHasWelcomeMsg;
    private String passCode;
    private String phoneNoComplete;

    private static boolean[] fbLikeShare;

    private static final int STATE_BEFORE_SCRATCH_CARD_DEPOSIT = 1;
    private static final int STATE_BEFORE_CREDITDEBIT_CARD_DEPOSIT = 2;
    private static final int STATE_BEFORE_UKASH_DEPOSIT = 4;
    private static final int STATE_BEFORE_REGISTER_LICENSE = 5;
    private static final int STATE_BEFORE_CONFIRM_EDIT_ADDRESS = 6;
    private int mState;
    public static String userName;
    private static final long sAnimDuration = 500;
    private static String[] message;
    private boolean mConfirmState;
    private boolean mConfirmAddressState = false;
    private List<String[]> listAddress;
    private boolean mNeedListMessage = false;
    private boolean mNeedMessageRefresh = false;
    messagesAdapter adapter;
    List<inboxMessage> listOfMessage;
    private String lastAddressComboSeleted = "";

    private static String mLastMessageID = "";

    private static String urlWebForm = "";

    /**
     * Inbox list fields start at 1, while the message string fields start at 0; any code that
     * indexes these must match the base it uses.
     */
    static final byte INBOX_INBOX_LIST_MESSAGES_ID = 1;
    static final byte INBOX_INBOX_LIST_MESSAGES_DATE = 2;
    static final byte INBOX_INBOX_LIST_MESSAGES_TITLE = 3;
    static final byte INBOX_INBOX_LIST_MESSAGES_READ = 4;
    static final byte INBOX_INBOX_LIST_MESSAGES_COUNT_STRINGS = 4;
    static final byte FLAG_INBOX_LIST_MESSAGES_READ = 1;

    /**
     * Slides in from the right: starts one full view width to the right of its own position
     * (RELATIVE_TO_SELF 1.0) and ends at its resting position, with no vertical movement.
     */
    private static final Animation sInLeftAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
            TranslateAnimation.ABSOLUTE, 0.0f,
            TranslateAnimation.ABSOLUTE, 0.0f,
            TranslateAnimation.ABSOLUTE, 0.0f);
    private static final Animation sInRightAnimation;
    private static final Animation sOutLeftAnimation;
    private static final Animation sOutRightAnimation;

}
