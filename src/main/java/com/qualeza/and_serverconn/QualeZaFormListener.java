package com.qualeza.and_serverconn;

import java.util.List;

/**
 * Answers of QualeZaNetWorker requests made by the forms. Every method is called on the
 * networker thread, never on the UI thread.
 */
public interface QualeZaFormListener {

	void loginExResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage, int rgMaxDeposit, int rgMaxDepositDays, String gameLatestVersion,
			String billingAmounts, String updateMessage, int bankingFlags, long bankingFlagsUI,
			QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource, int lastNewInboxMessagesCount);

	void loginFBResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage, int rgMaxDeposit, int rgMaxDepositDays, String gameLatestVersion,
			String billingAmounts, String updateMessage, int bankingFlags, long bankingFlagsUI,
			QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource, int lastNewInboxMessagesCount);

	void loginResponse(boolean success, String details, int lastResponseCode, QualeZaNetWorker.RegistrationInfo addressInfo,
			String loginMessage, int rgMaxDeposit, int rgMaxDepositDays);

	void bankingOperationResponse(boolean success, String details, int lastResponseCode, int transactionAmount, int transactionResult);

	void countriesListResponse(boolean success, String details, int lastResponseCode, String countriesList);

	void cardBrandsResponse(boolean success, String details, int lastResponseCode, String brandsList);

	void changePasscodeResponse(boolean success, String details, int lastResponseCode);

	void locateUkashShopResponse(boolean success, String details, int lastResponseCode);

	void referAFriendResponse(boolean success, String details, int lastResponseCode, byte lastReferActionType);

	void registerNewCardResponse(boolean success, String details, int lastResponseCode);

	void registrationResponse(boolean success, String details, int lastResponseCode, String country, String region,
			String city, String address, List<String> addressList, String postCode);

	void editRegistrationInfoResponse(boolean success, String details, int lastResponseCode, String country,
			String region, String city, String address, List<String> addressList, String postCode);

	void registrationLiteResponse(boolean success, String details, int lastResponseCode, String userName, String email);

	void setResponsibleGamblingLimtsResponse(boolean success, String details, int lastResponseCode, String rgMessage,
			byte rgResult);

	void cardDetailsOperationResponse(boolean success, String details, int lastResponseCode,
			byte cardsCount, String cardsIDs, String cardsMaskedNOs, byte providerID,
			String cardsNumbers, String cardsHolders, String cardsExpDates,
			String cardIssueNos, String cardBrandsList, String allCardsBrandsList);

	void inboxRequestResponse(boolean success, String details, int lastResponseCode,
			byte requestActionID, Object[] responseFields, int noNewMessage);

	void facebookRequestResponse(boolean success, String details, int lastResponseCode,
			byte requestActionID, Object[] responseFields);
}
