package com.qualeza.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;

/**
 * This activity hosts the login and account forms. After a successful login it routes to the
 * screen named by the NEXT extra.
 */
public class FormActivity extends Activity implements QualeZaFormListener,
		FormComboBox.OnSelectionChangedListener {

	private FormLayout mForm;
	
	public static String userName;

	/**
	 * This callback can arrive off the UI thread, so all view work and navigation below is posted
	 * with runOnUiThread. The static application fields are written directly from the calling
	 * thread.
	 */
	@Override
	public void loginExResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage, int rgMaxDeposit,int rgMaxDepositDays, String gameLatestVersion,
			String billingAmounts, String updateMessage,int bankingFlags, long bankingFlagsUI, QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource,int lastNewInboxMessagesCount) {
		final QualeZaApplication app = (QualeZaApplication) getApplication();
		if (isReqSuccess) {
			// The user name is stored only on success. The static userName must already hold the
			// value that was entered before the request was sent.
			SaveUserName(this,userName);
			QualeZaApplication.mRGLimit = rgMaxDeposit;
			QualeZaApplication.sGetGameSource = getGameSource;
			QualeZaApplication.sLastNewInboxMessagesCount = lastNewInboxMessagesCount;
			QualeZaApplication.mBankingFlags = bankingFlags;
			QualeZaApplication.mBankingFlagsUI = bankingFlagsUI;
			// A null billing list stays null rather than becoming an empty array. Callers must
			// check for null.
			QualeZaApplication.sBillingAmounts = billingAmounts == null ? null
					: billingAmounts.split(",");
			// The currency index is currencyID minus 101, so currencyID 101 picks entry 0 and 103
			// picks entry 2. Any currencyID below 101, or past the end of either symbol array,
			// throws ArrayIndexOutOfBoundsException here, before any navigation happens.
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			QualeZaApplication.sLoginUrlMessage = loginUrlMessage;
			// NEXT must be present in the starting intent, or toString throws
			// NullPointerException. It is read before the version check even though only the
			// logged-in branch uses it.
			final String next = getIntent().getCharSequenceExtra("NEXT")
					.toString();
			
			// Any difference from the server's latest version string, including a null one, sends
			// the user down the update path. In that case setLoggedIn is never called and no NEXT
			// target is handled.
			if (!QualeZaApplication.VERSION.equals(gameLatestVersion)) {
                runOnUiThread(new Runnable() {
                	
                    public void run() {
                    	 
                    	// Every UI branch first runs the form popup's runnable before showing
                    	// anything new. It is always called ahead of showPopup or finish.
                    	mForm.getPopup().run();
                        // The dismiss action is set before the update popup is shown, so closing
                        // the popup always triggers the update. If updateMessage is null no popup
                        // is shown here, and the action waits for whatever popup is dismissed
                        // next.
                        mForm.getPopup().setDismissAction(new Runnable() {
                                
                        	@Override
                        	public void run() {
                                // Source 0 opens the server's install page in a browser and
                                // finishes this activity. Other sources go to the store listing
                                // for this package, and the form stays open.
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
                                
                                String packageN = getApplicationContext().getPackageName();
                                String strGameUpdatePath = "market://details?id="+packageN;
                                Intent i = new Intent();
                                i.setAction("android.intent.action.VIEW");
                                i.addCategory("android.intent.category.BROWSABLE");
                                i.setData(Uri.parse(strGameUpdatePath));
                                try {
                                    // Request code 6733 marks the store launch. If no app can
                                    // handle the market URI, the exception is swallowed and the
                                    // user stays on the form.
                                    startActivityForResult(i, 6733);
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
				app.setLoggedIn(rinfo);
				
				// This is a separate if, not part of the else-if chain below. It works because
				// each NEXT value matches at most one branch. A NEXT value that matches no branch
				// leaves the form open after login.
				if (next.equals("Game")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							
							boolean demo = false;
							
							Intent intent = new Intent();
	
							intent.putExtra("DEMO", demo);
							intent.putExtra("CHIPS", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// Request code 7000 starts the game in non-demo mode without chips.
							// The form finishes immediately afterwards.
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), 7000);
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
							// Request code 7034 starts the game with CHIPS set to true.
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), 7034);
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
							// FORM_TYPE 20 reopens this activity as a different form. It is
							// started without a result, so the caller receives no reply from it.
							intent.putExtra("FORM_TYPE", 20);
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
							// FORM_TYPE 1 reopens this activity as the passcode form.
							intent.putExtra("FORM_TYPE", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// The follow-up passcode form reuses the caller's REQ_CODE extra, or
							// -1 when the extra is absent. With -1, startActivityForResult expects
							// no result.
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
	
							// The original starting intent is returned unchanged as the result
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
							
	                            // With source 0 the caller gets RESULT_OK and the message.
	                            // Otherwise a store search for the brand is opened, and no result
	                            // is set.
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
	
	            							// A brand index outside 0 to 3 leaves str empty, which
	            							// produces an intent with an empty URI. Any launch
	            							// failure is ignored.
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
							// finish runs right after the nested post is queued, so the store
							// search is started from an activity that is already finishing.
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
			// On failure the user stays on the form. The server message is shown for 8000 ms when
			// one is given.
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

	@Override
	public void loginFBResponse(boolean isReqSuccess, String message,
			int lastResponseCode, QualeZaNetWorker.RegistrationInfo rinfo,
			String loginMessage, String loginUrlMessage,int rgMaxDeposit,int rgMaxDepositDays, String gameLatestVersion, String billingAmounts,String updateMessage,int bankingFlags, long bankingFlagsUI,
			QualeZaNetWorker.PlayerBetSettings playerBetSettings, byte getGameSource,int lastNewInboxMessagesCount) {
		final QualeZaApplication app = (QualeZaApplication) getApplication();
		if (isReqSuccess) {
			QualeZaApplication.mRGLimit = rgMaxDeposit;
			QualeZaApplication.sGetGameSource = getGameSource;
			QualeZaApplication.sLastNewInboxMessagesCount = lastNewInboxMessagesCount;
			QualeZaApplication.mBankingFlags = bankingFlags;
			QualeZaApplication.mBankingFlagsUI = bankingFlagsUI;
			// A null billingAmounts stays null rather than becoming an empty array.
			QualeZaApplication.sBillingAmounts = billingAmounts == null ? null
					: billingAmounts.split(",");
			// The currency index is currencyID minus 101, so currencyID 101 picks entry 0 and 105
			// picks entry 4. The same bounds rule applies to both symbol arrays as in
			// loginExResponse.
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app
					.getNetworker().mLastBetSettings.currencyID - 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			QualeZaApplication.sLoginUrlMessage = loginUrlMessage;
			// NEXT must be present in the starting intent, otherwise toString throws
			// NullPointerException.
			final String next = getIntent().getCharSequenceExtra("NEXT")
					.toString();
            // Any difference from gameLatestVersion, including null, skips setLoggedIn and every
            // NEXT branch and offers only the update.
            if (!QualeZaApplication.VERSION.equals(gameLatestVersion)) {
                runOnUiThread(new Runnable() {
                	
                    public void run() {
                    	 
                    	mForm.getPopup().run();
                        // The dismiss action is set before the update message is shown, so
                        // dismissing the popup launches the update. With a null updateMessage only
                        // the action is registered.
                        mForm.getPopup().setDismissAction(new Runnable() {
                                
                        	@Override
                        	public void run() {
                                // Source 0 uses the server's install page and finishes the
                                // activity. Any other source opens the store listing for this
                                // package instead.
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
                                
                                String packageN = getApplicationContext().getPackageName();
                                String strGameUpdatePath = "market://details?id="+packageN;
                                Intent i = new Intent();
                                i.setAction("android.intent.action.VIEW");
                                i.addCategory("android.intent.category.BROWSABLE");
                                i.setData(Uri.parse(strGameUpdatePath));
                                try {
                                    startActivityForResult(i, 6733);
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
				app.setLoggedIn(rinfo);
				
				// This is a separate if from the chain below, and each NEXT value matches at most
				// one branch. An unmatched value leaves the form open.
				if (next.equals("Game")) {
					runOnUiThread(new Runnable() {
	
						public void run() {
							mForm.getPopup().run();
							
							boolean demo = false;
	
							Intent intent = new Intent();
	
							intent.putExtra("DEMO", demo);
							intent.putExtra("CHIPS", false);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							startActivityForResult(intent.setClass(
									FormActivity.this, MenuActivity.sGameActivity), 7000);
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
									FormActivity.this, MenuActivity.sGameActivity), 7034);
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
							intent.putExtra("FORM_TYPE", 20);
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
							intent.putExtra("FORM_TYPE", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
							// REQ_CODE comes from the starting intent and defaults to -1, in which
							// case no result is expected.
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
							
	                            // Source 0 returns RESULT_OK with the message. Any other source
	                            // opens a brand store search without setting a result.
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
	
	            							// An INDEX_PORTING_BRAND outside 0 to 3 leaves str
	            							// empty, and the launch exception is swallowed.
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
							// finish runs before the queued store launch executes.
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
			// On failure the form stays open, and a non-null message is shown for 8000 ms.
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

}
