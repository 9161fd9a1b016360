package com.qualeza.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import java.util.HashMap;

public class FormActivity extends Activity implements QualeZaFormListener,
        FormComboBox.OnSelectionChangedListener {

    public static String userName;
    private boolean mConfirmState;
    private FormLayout mForm;
    private ViewFlipper mFormFlipper;
    private int mState;
    private int mType;
    private String phoneNoComplete;
    private boolean mConfirmAddressState = false;

    /**
     * Shared OK handler for every form type. The switch on mType checks the fields of that form
     * and either shows an error popup or sends one network request. A break inside a nested block
     * leaves the whole switch, so nothing after a failed check runs.
     */
    private View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (SoundManager.resSound != null)
                SoundManager.playSound(MenuLayout.mSoundSelect, false);
            hideKeyboard();

            // If the activity uses a flipper, the visible page is the form the user is on.
            // Otherwise the single mForm is used. Popups for multi-page types are shown on this
            // page.
            QualeZaApplication app = (QualeZaApplication) getApplication();
            FormLayout currentForm;
            if (mFormFlipper != null)
                currentForm = (FormLayout) mFormFlipper.getCurrentView();
            else
                currentForm = mForm;
            // This branch handles the OK press after the address prompt. It opens a type 23 form
            // (the edit-registration flow further down) under request code 6735. mState is set to
            // -1 so a second press does not open it again.
            if (mConfirmAddressState && mState == 6) {
                mConfirmAddressState = false;
                currentForm.getPopup().run();
                Intent formIntent = new Intent();
                formIntent.putExtra("FORM_TYPE", 23);
                startActivityForResult(formIntent.setClass(FormActivity.this,
                        FormActivity.class), 6735);
                mState = -1;
            } else {
                HashMap<String, String> response = null;
                switch (mType) {
                case 1: {
                    response = mForm.getResult2();
                    // Each passcode must be exactly 4 characters. These length checks run on every
                    // press, even when the confirm prompt is already up.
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
                    // Two-step confirmation. The first valid press only asks "Are you sure" and
                    // sets mConfirmState. The second press clears it and sends the request.
                    // Clearing it first means a third press asks again instead of sending twice.
                    if (mConfirmState == true) {
                        mConfirmState = false;
                        mForm.getPopup().run();
                        mForm.showPopup("Sending request...", 1);
                        app.getNetworker().changePlayerPasscode(
                                app.getNetworker().mAccountID,
                                response.get("OldPass"),
                                response.get("NewPass"));

                    } else {
                        // The mismatch check runs only on the first press. Once confirmed, the
                        // request sends OldPass and NewPass as they are at that moment.
                        if (!response.get("NewPass").equals(
                                response.get("ConfirmPass"))) {
                            mForm.showPopup("The passcodes do not match", 12000);
                        } else {
                            mConfirmState = true;
                            mForm.showPopup(
                                    "Are you sure you want to change the passcode?",
                                    2, "No",
                                    "Yes");
                        }
                    }
                }
                    break;
                case 5: {
                    response = mForm.getResult2();
                    String scratchCode = response.get("ScratchCode");

                    // Only the length is checked here, and it must be exactly 16 characters.
                    // Content is passed through unchanged.
                    if (scratchCode.length() != 16) {
                        mForm.showPopup("The scratch code must have 16 digits",
                                8000);
                    } else {
                        // mState records which request is outstanding. Scratch card deposits use
                        // 1, card deposits 2 and voucher deposits 4.
                        mState = 1;
                        mForm.showPopup("Processing your request\nPlease wait...",
                                1);
                        app.getNetworker().sendBankingScratchCardDepositRequest(scratchCode);
                    }
                }
                    break;
                case 3:
                case 4: {
                    response = mForm.getResult2();
                    int cardIndex = 0;
                    String cardResult = response.get("CardList");
                    // mLastCardDetailsMaskedNOs and mLastCardDetailsIDs are parallel
                    // comma-separated lists. The position of the chosen masked number selects the
                    // card ID at the same position. For example, choosing the second masked number
                    // gives index 1, which picks the second ID.
                    String[] tmp = app.getNetworker().mLastCardDetailsMaskedNOs
                            .split(",");
                    while (cardIndex < tmp.length
                            && !cardResult.equals(tmp[cardIndex]))
                        cardIndex++;
                    // If the loop runs off the end, cardIndex equals tmp.length, meaning the
                    // selection matched no listed card. An empty selection is also rejected.
                    if (cardIndex == tmp.length || cardResult.equals("")) {
                        mForm.showPopup("Please select a card from the list",
                                8000);
                    } else {
                        // CVV2 must be exactly 3 characters.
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
                                // getAmount may throw on text it cannot read. That is reported as
                                // an invalid amount, and the break stops the request.
                                amountDeposited = getAmount(response.get("AmountDeposit"));
                            } catch (Exception e) {
                                mForm.showPopup(
                                        "Please insert a valid deposit amount",
                                        8000);
                                break;
                            }
                            mState = 2;
                            mForm.showPopup("Processing your request\nPlease wait...",
                                    1);
                            app.getNetworker().sendBankingCCDepositRequest(
                                    app.getNetworker().mLastProviderID,
                                    app.getNetworker().mLastCardDetailsIDs
                                            .split(",")[cardIndex],
                                    response.get("CVV2"), amountDeposited);
                        }
                    }
                }
                    break;
                case 6: {
                    response = mForm.getResult2();
                    // The voucher number must be exactly 19 characters.
                    if (response.get("VoucherNumber").length() != 19) {
                        mForm.showPopup("Please insert a valid voucher number",
                                8000);
                    } else if (response.get("VoucherValue").equals("")) {
                        mForm.showPopup("Please insert a valid voucher value",
                                8000);
                    } else {
                        int voucherAmount = 0;
                        // mState is already 4 here, so it stays 4 even when the amount below fails
                        // to parse.
                        mState = 4;
                        try {
                            voucherAmount = getAmount(response
                                    .get("VoucherValue"));
                        } catch (Exception e) {
                            mForm.showPopup("Please insert a valid amount",
                                    8000);
                            break;
                        }
                        mForm
                                .showPopup("Processing your request\nPlease wait...",
                                        1);
                        app.getNetworker().sendBankingUkashDepositRequest(
                                response.get("VoucherNumber"), voucherAmount);
                    }
                }
                    break;
                case 0:
                case 22: {

                    // Card registration (type 0) and card update (type 22) use a two-page flipper.
                    // Both pages are merged into one map. A key present on both pages takes its
                    // page-1 value, because putAll overwrites.
                    FormLayout[] forms = new FormLayout[] {
                            (FormLayout) mFormFlipper.getChildAt(0),
                            (FormLayout) mFormFlipper.getChildAt(1) };
                    response = forms[0].getResult2();
                    response.putAll(forms[1].getResult2());
                    // This starts from a copy built from the application's stored registration
                    // info, so fields not set below keep their stored values.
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
                        // Maestro/Switch and Solo cards accept 16, 18 or 19 digits and carry the
                        // entered issue number. All other card types need exactly 16 digits and
                        // always send issue number "00".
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
                        // If the year fails to parse, the month is never parsed, so both stay 0.
                        // The year is reset to 0 explicitly, and isValidDate then decides.
                        int year = 0, month = 0;
                        try {
                            year = Integer.parseInt(response.get("ExpiryYear"));
                            month = Integer
                                    .parseInt(response.get("ExpiryMonth"));
                        } catch (NumberFormatException e) {
                            year = 0;
                        }
                        if (!isValidDate(-1, month, year)) {
                            currentForm.showPopup(
                                    "Please insert a valid expiry date", 8000);
                        } else {
                            // The expiry is sent as month-year without padding. For example, month
                            // 7 and year 27 give "7-27".
                            regInfo.setRegistrationField("CardExpDate", ""
                                    + month + "-" + year);
                            // On the first page a valid card only moves the flipper to page 1. The
                            // address checks and the network request happen only from page 1.
                            if (mFormFlipper.getDisplayedChild() == 0)
                                flipPage(1, 1);
                            else {
                                // The address fields are checked one at a time in this order:
                                // address, city, region, postcode. Only the first empty one is
                                // reported.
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
                                                // Type 0 registers a new card. The CARD_TYPE extra
                                                // picks the popup wording, with 1 (the default)
                                                // meaning credit and anything else meaning debit.
                                                if (mType == 0)
                                                    currentForm
                                                            .showPopup(
                                                                    "Registering the new "
                                                                            + (getIntent()
                                                                                    .getIntExtra(
                                                                                            "CARD_TYPE",
                                                                                            1) == 1 ? "credit"
                                                                                    : "debit")
                                                                            + " card",
                                                                    1);
                                                else if (mType == 22) {
                                                    // For an update, CARD_INDEX is the position that the
                                                    // type 21 form found in the masked-number list. It
                                                    // is used here to index the parallel ID list.
                                                    String tmp2 = app
                                                            .getNetworker().mLastCardDetailsIDs;
                                                    String[] tmp3 = tmp2.split(",");
                                                    tmp2 = tmp3[getIntent()
                                                            .getIntExtra(
                                                                    "CARD_INDEX",
                                                                    0)];
                                                    regInfo.setRegistrationField(
                                                            "CardID", tmp2);
                                                    currentForm.showPopup(
                                                            "Updating card details",
                                                            1);
                                                }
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
                case 9: {
                    response = mForm.getResult2();
                    // Withdrawal by card. An empty selection or an empty amount is rejected before
                    // the amount is parsed.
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
                                            1);
                            // The card is found again by its masked number, and the ID at the same
                            // position in mLastCardDetailsIDs is sent.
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
                            // The currency symbol array is indexed from currency ID 101. For
                            // example, currencyID 101 reads element 0 and 103 reads element 2. The
                            // amount is shown exactly as the user typed it.
                            mForm.showPopup("Do you want to withdraw "
                                    + QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
                                            .getNetworker().mLastBetSettings.currencyID
                                            - 101]
                                    + response.get("AmountWithdraw") + "?",
                                    2, "No",
                                    "Yes");
                        }
                    }
                }
                    break;
                // Cheque withdrawal (10) and direct transfer withdrawal (11) share the two-page
                // flipper and the personal-details checks below. Only the page-0 checks differ
                // between them.
                case 10:
                case 11: {
                    FormLayout[] forms = new FormLayout[] {
                            (FormLayout) mFormFlipper.getChildAt(0),
                            (FormLayout) mFormFlipper.getChildAt(1) };
                    response = forms[0].getResult2();
                    response.putAll(forms[1].getResult2());
                    QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo(
                            app.getRegistrationInfo());
                    // for cheque withdraw validate the amount
                    if (mType == 10) {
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
                    else if (mType == 11) {
                        // The bank detail layout comes from the UI flags. Bit 0x100000 is tested
                        // after bit 0x80000, so when both are set the layout is type 2 (account
                        // number and swift code). When neither is set, IBAN is used.
                        long bankingFlags = QualeZaNetWorker.mLastBankingUIFlags;
                        // 0: IBAN, 1: account number and sort code, 2: account number and swift code
                        int typeTrans = 0;
                        if ((bankingFlags & 0x80000L) != 0L) {
                            typeTrans = 1;
                        }
                        if ((bankingFlags & 0x100000L) != 0L) {
                            typeTrans = 2;
                        }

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
                            // The sort code is entered as three separate fields, each of exactly 2
                            // characters.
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
                    // As with card registration, page 0 only moves to page 1. The name and address
                    // checks and the confirm-then-send sequence run from page 1.
                    if (mFormFlipper.getDisplayedChild() == 0)
                        flipPage(1, 1);
                    else {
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
                                                // The amount is parsed only after every personal
                                                // field has passed. A parse failure is logged and
                                                // stops the request.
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
                                                // This uses the same two-press confirmation as the
                                                // other requests. The amount is parsed again on the
                                                // confirming press.
                                                if (mConfirmState == true) {
                                                    mConfirmState = false;
                                                    currentForm.getPopup()
                                                            .run();
                                                    currentForm
                                                            .showPopup("Processing your request\nPlease wait...",
                                                                    1);
                                                    if (mType == 10) {
                                                        app
                                                                .getNetworker()
                                                                .sendBankingChequeWithdrawRequest(
                                                                        amount,
                                                                        regInfo);
                                                    } else if (mType == 11) {
                                                        // The sort code parts are joined without separators.
                                                        // For example, "12", "34" and "56" are sent as
                                                        // "123456". Fields that do not apply to the chosen
                                                        // layout are still read and passed along.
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
                                                            2,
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
                case 7: {
                    response = mForm.getResult2();
                    mForm.showPopup("Processing your request\nPlease wait...", 1);
                    // The shop search address is built as "address building city, region,
                    // country". Empty fields leave their separators in place.
                    app.getNetworker().locateUkashShop(
                            response.get("RegAddress") + " "
                                    + response.get("RegBuilding") + " "
                                    + response.get("RegCity") + ", "
                                    + response.get("RegRegion") + ", "
                                    + response.get("Country"));
                }
                    break;
                case 14: {
                    response = mForm.getResult2();
                    // A username made only of spaces is rejected, but the untrimmed value is the
                    // one stored and sent.
                    if (response.get("RegUsername").trim().length() == 0) {
                        mForm.showPopup("Please enter a valid username", 8000);
                    } else {
                        if (response.get("LoginPass").length() != 4)
                            mForm.showPopup("Please enter a valid passcode",
                                    8000);
                        else {
                            // The static userName is set before login is attempted, so it holds
                            // the entered name even if the login later fails.
                            userName = response.get("RegUsername");
                            mForm.showPopup("Connecting to server...", 1);
                            app.getNetworker().loginEx(
                                    response.get("RegUsername"),
                                    response.get("LoginPass"));
                        }
                    }
                }
                    break;
                case 30: {
                    response = mForm.getResult2();
                    // Quick registration checks the fields in order. Both passcodes must be 4
                    // characters and must match. The email must be at least 6 characters, and the
                    // country must not be empty.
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
                        QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                        // The affiliate ID is added only when one was recorded.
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
                        currentForm.showPopup("Connecting to server...", 1);
                    }
                }
                    break;

                case 20: {
                    response = mForm.getResult2();
                    mForm.showPopup("Connecting to server...", 1);
                    int buf = 0;
                    // Choosing "No limits" sends -1. mLastRGMaxDeposit is updated only when a
                    // numeric limit parses.
                    if (response.get("GamblingCombo").equals("No limits"))
                        buf = -1;
                    else {
                        try {
                            buf = getAmount(response.get("GambLimits"));
                            app.getNetworker().mLastRGMaxDeposit = buf;
                        } catch (Exception e) {
                            mForm.showPopup("Invalid value for gambling limits",
                                    8000);
                            break;
                        }
                    }

                    // The limit is stored in mTempRGLimit before the request is sent.
                    QualeZaApplication.mTempRGLimit = buf;
                    app.getNetworker().setResponsibleGamblingLimits(buf, 1);
                }
                    break;
                case 12: {

                    // State 5 is the licence step. It completes once the user has confirmed, or
                    // when the licence was already accepted. It then records acceptance, resets
                    // the state to -1 and shows the welcome text for the current brand.
                    if (mState == 5
                            && (mConfirmState == true || app.isLicenseAccepted())) {
                        app.setAcceptLicense(true);

                        mConfirmState = false;
                        mState = -1;
                        currentForm.getPopup().run();
                        String messagePopUp = "";
                        // A brand index outside 0 to 3 leaves the message empty.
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
                        // Full registration is four flipper pages. Each page that passes
                        // validateFormPage sends its own registerEx call with a page-specific
                        // byte, 5, 6, 1 or 2 in page order. The request is sent from that page
                        // without moving the flipper.
                        if (validateFormPage(
                                (FormLayout) mFormFlipper.getCurrentView(),
                                mFormFlipper.getDisplayedChild())) {
                            int page = mFormFlipper.getDisplayedChild();
                            if (page == 0) {
                                response = ((FormLayout) mFormFlipper
                                        .getChildAt(0)).getResult2();
                                QualeZaNetWorker.RegistrationInfo regInfo = new QualeZaNetWorker.RegistrationInfo();
                                if (QualeZaApplication.sAffiliateID != null)
                                    regInfo.setRegistrationField("AffiliateID",
                                            QualeZaApplication.sAffiliateID);
                                regInfo.setRegistrationField("Country", response
                                        .get("Country"));
                                // The phone number is kept in phoneNoComplete so that later pages,
                                // which do not show the phone fields, can send it again.
                                phoneNoComplete = response.get("RegPhonePrefix")
                                        + response.get("RegPhoneSuffix");
                                regInfo.setRegistrationField("Phoneno",
                                        phoneNoComplete);
                                app.getNetworker().registerEx(regInfo,
                                        (byte) 5);
                                currentForm.showPopup("Validating phone number...",
                                        1);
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
                                                "Validating login details...", 1);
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
                                // The birth date is sent as year-month-day, each part exactly as
                                // entered.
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
                                        1);
                            } else if (page == 3) {
                                // The last page merges all four pages. Where keys repeat, later
                                // pages override earlier ones.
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
                                        1);
                            }
                        }
                    }
                    break;
                }
                case 29: {
                    response = mForm.getResult2();
                    if (response.get("ReferMail").length() < 6)
                        mForm.showPopup("Please enter a valid email address", 8000);
                    else {
                        mForm.showPopup("Please wait...", 1);
                        // For the email referral, the request is type 2 and carries the account,
                        // the target email and the game ID in that order.
                        Object[] tmp = new Object[] {
                                app.getNetworker().mAccountID,
                                response.get("ReferMail"),
                                QualeZaApplication.sGameID };
                        app.getNetworker().referToAFriendRequest(
                                (byte) 2, tmp);
                    }
                }
                    break;
                case 15: {
                    response = mForm.getResult2();
                    // A phone referral needs at least 6 characters and uses request type 1.
                    if (response.get("ReferPhone").length() < 6)
                        mForm
                                .showPopup(
                                        "The phone number must be at least 6 digits long.",
                                        8000);
                    else {
                        mForm.showPopup("Please wait...", 1);
                        Object[] tmp = new Object[] {
                                app.getNetworker().mAccountID,
                                response.get("ReferPhone"),
                                QualeZaApplication.sGameID };
                        app.getNetworker().referToAFriendRequest(
                                (byte) 1, tmp);
                    }
                }
                    break;
                case 28: {
                    mForm.showPopup("Please wait...", 1);
                    String id = "";
                    // The ID sent depends on the brand. Brand 2, and any brand not listed, sends
                    // an empty string.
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
                case 23: {
                    // The registration edit flow has two pages. Page 0 sends the personal fields
                    // with byte 1. Page 1 merges both pages and also sends the address, with byte
                    // 3.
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
                            currentForm.showPopup("Connecting to server...", 1);
                        } else if (page == 1) {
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
                            currentForm.showPopup("Connecting to server...", 1);
                        }
                    }
                }
                    break;
                case 21: {
                    response = mForm.getResult2();
                    // Selecting the card to update. The position of the chosen masked number is
                    // passed as CARD_INDEX to a type 22 form, which uses it to look up the card
                    // ID.
                    if (response.get("CardList").length() == 0) {
                        mForm.showPopup("Please select a card from the list",
                                8000);
                        break;
                    }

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
                                    22);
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

}
