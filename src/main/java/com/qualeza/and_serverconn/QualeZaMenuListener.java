package com.qualeza.and_serverconn;

/**
 * Answers of QualeZaNetWorker requests made by the menu. Every method is called on the
 * networker thread, never on the UI thread.
 */
public interface QualeZaMenuListener {

	void retrieveGameListResponse(boolean success, String details, int lastResponseCode,
			String gameNames, String gameLinks);

	void supportRequestResponse(boolean success, String details, int lastResponseCode);

	void retrievePendingWithdrawalsResponse(boolean success, String details, int lastResponseCode,
			String transactionsIDs, String transactionsDetails);

	void cardDetailsOperationResponse(boolean success, String details, int lastResponseCode, byte cardsCount,
			String cardsIDs, String cardsMaskedNOs, byte providerID, String cardsNumbers,
			String cardsHolders, String cardsExpDates, String cardIssueNos,
			String cardBrandsList, String allCardsBrandsList);

	void bankingOperationResponse(boolean success, String details, int lastResponseCode, int transactionAmount,
			int transactionResult);

	void loginFBResponse(boolean success, String details, int lastResponseCode, QualeZaNetWorker.RegistrationInfo addressInfo,
			String loginMessage, String loginUrlMessage, int rgMaxDeposit, int rgMaxDepositDays,
			String gameLatestVersion, String billingAmounts, String updateMessage,
			int bankingFlags, long bankingFlagsUI, QualeZaNetWorker.PlayerBetSettings betSettings,
			byte getGameSource, int lastNewInboxMessagesCount);

	void pingAuthResponse(boolean success, String details, int lastResponseCode);
}
