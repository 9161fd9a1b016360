package com.qualeza.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualeza.and_serverconn.QualeZaFormListener;
import java.util.List;

/**
 * Form screen driven by server responses. Every callback posts its UI work with runOnUiThread, and
 * each one first runs the form popup's own runnable before updating views.
 */
public class FormActivity extends Activity implements
		QualeZaFormListener, FormComboBox.OnSelectionChangedListener{
/**
 * Static, so the values outlive the activity and are shared between the form instances this class
 * starts for itself.
 */
private static String[] message;
private static boolean[] fbLikeShare;
private static String mLastMessageID="";
private int mType;
private FormLayout mForm;
messagesAdapter adapter;
List<inboxMessage> listOfMessage;
/**
 * Inbox paging state, counting from page 1. The page count is set from each inbox response.
 */
static byte messageListPageCount = 0;
static byte messageListPageCurrent = 1;
private static String urlWebForm = "";

/**
 * On success, fills the card spinner with the comma-separated masked card numbers. A failure with
 * code 10 returns to the menu; other failures do nothing here.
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
				Spinner cards = (Spinner)mForm.findViewById(FormLayout.resIDSpinnerCardList);
				if(cards != null){
					// One spinner entry per comma-separated item. An empty string gives a single
					// empty entry.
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
 * Handles inbox responses: action 10 loads a page of the message list, and action 20 loads one
 * message.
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
					Byte NoOfPages= (Byte)responseFields[1];
					if(NoOfPages != null){
						messageListPageCount=NoOfPages;
					}
					if(OldMessages != null && OldMessages.length() > 0){
						String[] listM;
						int i;
						// After the first page, the last list entry is the "Older" row added by
						// the previous page, and it is dropped here so new messages go before it
						// and it is added again at the end only if more pages remain.
						if(messageListPageCurrent > 1){
							//remove the entry for older messages
							listOfMessage.remove(listOfMessage.size()-1);
						}
						// Carriage returns and backslashes are stripped before the "|" split so
						// they never appear in the message fields.
						OldMessages = OldMessages.replace("\r", "");
						OldMessages = OldMessages.replace("\\", "");
						// count, then four fields per message: id, date, text, read flag
						listM = OldMessages.split("\\|");
						// The first field is the message count N, and message k (from 0) uses
						// fields 4k+1 to 4k+4, so two messages need at least nine fields after
						// splitting. A count larger than the fields present throws
						// ArrayIndexOutOfBoundsException.
						for(i = 0; i < Integer.parseInt(listM[0]); i++){
							// The server read flag is inverted into the row type: a flag of 1
							// gives type 0 and anything else gives type 1. Type 2 is used only for
							// the "Older" paging row.
							listOfMessage.add(new inboxMessage(listM[i * 4 + 1], listM[i * 4 + 2], QualeZaApplication.replaceCurrency_TTF_FONT(listM[i * 4 + 3]), (Integer.parseInt(listM[i * 4 + 4]) == 1)?(byte)0:(byte)1));
						}
						// With a page count of 3 and page 1 shown, the "Older" row is added; on
						// page 3 it is not.
						if(messageListPageCurrent < messageListPageCount){
							inboxMessage iMb = new inboxMessage("Older",null,null,(byte)2);
							listOfMessage.add(iMb);
						}
						adapter.notifyDataSetChanged(); // data set changed
						// set visibility of no messages label
						inboxNothing = (RelativeLayout)mForm.findViewById(FormLayout.resIDRelLayInboxNoMessages);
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
					// The unread count comes from the server on every inbox page, replacing the
					// local count that opening a message decrements.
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
					// The message and the two share flags are kept in static fields, so the form
					// 25 instance started below can read what this response stored.
					message = new String[4];
					message[0] = (String)responseFields[0];
					message[1] = (String)responseFields[1];

					message[1] = QualeZaApplication.replaceCurrency_TTF_FONT(message[1]);
					message[1] = message[1].replace("\r", "");
					message[1] = message[1].replace("\\", "");

					message[2] = (String)responseFields[2];
					message[2] = QualeZaApplication.replaceCurrency_TTF_FONT(message[2]);
					message[2] = message[2].replace("\r", "");
					message[2] = message[2].replace("\\", "");

					message[3] = (String)responseFields[3];
					message[3] = QualeZaApplication.replaceCurrency_TTF_FONT(message[3]);
					message[3] = message[3].replace("\r", "");
					message[3] = message[3].replace("\\", "");

					fbLikeShare = new boolean[2];
					// A byte of 1 turns the option on; any other value hides the matching action
					// button on form 25.
					fbLikeShare[0] = (((Byte)responseFields[4]) == 1)?true:false;
					fbLikeShare[1] = (((Byte)responseFields[5]) == 1)?true:false;
					// Only a type 24 form updates the list row: the matching unread row (type 1)
					// becomes read (type 0), the count goes down by one and the title is rebuilt,
					// then form 25 is opened to show the message.
					if(mType == 24)
					{
						for(int i = 0; i < listOfMessage.size();i++)
						{
							inboxMessage inboxMsg = listOfMessage.get(i);
							// The id match ignores case, and only the first matching unread row is
							// changed.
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
						in.putExtra("FORM_TYPE", 25);
						startActivity(in.setClass(FormActivity.this, FormActivity.class));
					}
					// Buttons are hidden only on form 25, because only that form shows the message
					// action buttons.
					if(mForm != null && mType == 25){
						if(fbLikeShare[0] == false){
							Button but = (Button) mForm.findViewById(FormLayout.resIDButtonAction1);
							if (but != null) {
								but.setVisibility(View.GONE);
							}
						}

						if(fbLikeShare[1] == false){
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
 * Handles social share responses. Response code 141 is checked before the action id and opens form
 * 26, recording which form started it.
 */
@Override
public void facebookRequestResponse(final boolean success, final String details, final int lastResponseCode,
        final byte requestActionID, final Object[] responseFields) {
	if(success){
		runOnUiThread(new Runnable () {
			@Override
			public void run() {
				mForm.getPopup().run();
				if(lastResponseCode == 141){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String token = (String)responseFields[0];

							// The first response field is stored as the web form URL, kept static
							// so the form 26 instance can read it.
							urlWebForm = (String)responseFields[0];
							if(details != null && details.length() > 0){
								// When there is text to show, form 26 opens only after the popup
								// is dismissed; otherwise it opens at once.
								mForm.getPopup().setDismissAction(new Runnable() {
									@Override
									public void run() {
										Intent in = new Intent();
										String fromAct="";
										switch(mType){
											case 25:
												fromAct="MessageForm";
												break;
										}
										in.putExtra("FROM", fromAct);
										in.putExtra("FORM_TYPE", 26);
										startActivity(in.setClass(FormActivity.this, FormActivity.class));
									}
								});
								mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
							}
							else{
								Intent in = new Intent();
								String fromAct="";
								switch(mType){
									case 25:
										fromAct="MessageForm";
										break;
								}
								in.putExtra("FROM", fromAct);
								in.putExtra("FORM_TYPE", 26);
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
}
