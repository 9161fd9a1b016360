package com.qualeza.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import java.util.HashMap;
import java.util.List;

public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

	private ViewFlipper mFormFlipper;
	private List<String[]> listAddress;
	private FormLayout mForm;

	messagesAdapter adapter;

	public void editRegistrationInfoResponse(boolean success, final String details, final int lastResponseCode, final String country,
			final String region, final String city, final String address, final List<String> mLastListAddress,
			final String mLastPostCode) {

		final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();
		final FormLayout ageForm = (FormLayout) mFormFlipper.getChildAt(0);
		final FormLayout addressForm = (FormLayout) mFormFlipper.getChildAt(1);
		// Values the user typed on page 0, read now so the building field can be restored when no
		// address list comes back.
		final HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(0)).getResult2();
		// Network callbacks may arrive off the main thread, so all view changes are posted to the
		// UI thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Presumably dismisses the pending popup before the outcome is shown; every
				// response handler does this first.
				form.getPopup().run();
				int flipperPage = mFormFlipper.getDisplayedChild();

				if (success) {
					switch (flipperPage) {
						// Page 0 success copies the returned postcode back, clears every address
						// field to its default state, refills it from the server lists and then
						// moves on to page 1; the clearing must come first so that no stale value
						// or visibility from an earlier lookup survives.
						case 0:
							// Set POSTCODE;
							EditText editBox = (EditText) ageForm.findViewById(FormLayout.resIDEditTextPostcode);
							if (editBox != null) {
								editBox.setText(mLastPostCode);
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
							// The country is shown read-only, so its edit box stays hidden while
							// its text view is visible.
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

							// listAddress is rebuilt from scratch on every successful response on
							// page 0, so the spinner indexes below always refer to the latest
							// server list.
							listAddress.clear();
							if (null != mLastListAddress && !mLastListAddress.isEmpty()) {
								for (int i = 0; i < mLastListAddress.size(); i++) {
									// Each server entry is an '&'-separated line whose first field
									// is the street and whose remaining fields are buildings, each
									// URL-encoded; for "High+St&1&2" this yields {street, "1",
									// "2"} after decoding.
									String lineStreet[] = mLastListAddress.get(i).split("&");
									for (int j = 0; j < lineStreet.length; j++) {
										lineStreet[j] = MenuActivity.decodeURL(lineStreet[j]);
									}
									listAddress.add(lineStreet);
								}
							}

							// Only the first entry is checked: an empty list, or a first entry
							// whose first field is empty, counts as no address found, and the
							// free-text address and building boxes are shown instead of spinners.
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
								if (listAddress.size() > 1) {
									editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
									if (editBox != null)
										editBox.setVisibility(View.GONE);

									combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
									if (combo != null) {
										// Slot 0 holds the "Select" prompt, so spinner position p
										// maps to listAddress entry p - 1; e.g. 3 streets give a
										// 4-item spinner.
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
									combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
									if (combo != null)
										combo.setVisibility(View.GONE);

									editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
									if (editBox != null) {
										editBox.setText(listAddress.get(0)[0]);
										editBox.setVisibility(View.VISIBLE);
									}

									// With only one street, a lone field means no building is
									// known, exactly two fields fill the building box with the
									// single building, and three or more switch to the building
									// spinner.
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
												// For a single street with n fields, the spinner
												// holds "Select", the n - 1 buildings and a trailing
												// "Other": fields {street, "1", "2"} give {"Select",
												// "1", "2", "Other"}.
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

							// Only reached after the address page has been fully prepared, so it
							// is already populated when it becomes visible.
							flipPage(1, 1);
							break;
						case 1:
							// On the last page a successful response closes the activity once the
							// confirmation popup is dismissed.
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

	public void registrationLiteResponse(boolean success, final String details, final int lastResponseCode, final String userName,
			final String email) {
		// The user name is saved on the calling thread before the UI update is queued, and only
		// when it is non-empty.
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
					// Success keeps the popup up for 22000 * 4 = 88000; failures other than
					// session expiry use 2000 * 4 = 8000.
					timeForPopup = 22000;
				} else {
					if (lastResponseCode == 10) {
						returnToMenu(details);
						// Returning here skips the popup so the expired-session path does not also
						// show details.
						return;
					}
				}

				mForm.showPopup(details, timeForPopup * 4);
			}
		};
		runOnUiThread(r);
	}

	public void setResponsibleGamblingLimtsResponse(boolean success, final String details, final int lastResponseCode, final String rgMessage,
			final byte rgResult) {
		if (success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mForm.getPopup().run();
					String tmps = QualeZaApplication.replaceCurrency_TTF_FONT(rgMessage);
					// 110: the new limit was accepted
					if (rgResult == 110) {
						// Only an accepted limit (result 110) commits the pending limit and closes
						// the form on dismissal; any other result just shows the message and
						// leaves the form open.
						QualeZaApplication.mRGLimit = QualeZaApplication.mTempRGLimit;
						mForm.getPopup().setDismissAction(new Runnable() {

							@Override
							public void run() {
								finish();
							}
						});
						mForm.showPopup(tmps, 12000);
					} else {
						mForm.showPopup(tmps, 12000);
					}
				}
			});
		} else {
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

	public void loginResponse(boolean success, final String details, final int lastResponseCode, QualeZaNetWorker.RegistrationInfo addressInfo,
			String loginMessage, final int rgMaxDeposit, final int rgMaxDepositDays) {
		if (success) {
			QualeZaApplication app = (QualeZaApplication) getApplication();
			app.setLoggedIn(addressInfo);
			// server currency ids start at 101
			QualeZaApplication.sCurrency = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_PNG_FONT[app.getNetworker().mLastBetSettings.currencyID
					- 101];
			QualeZaApplication.sCurrency_TTF_FONT = QualeZaApplication.CURRENCY_SYMBOL_ARRAY_TTF_FONT[app.getNetworker().mLastBetSettings.currencyID
					- 101];
			QualeZaApplication.sLoginMessage = QualeZaApplication.replaceCurrency_TTF_FONT(loginMessage);
			// Throws NullPointerException when the starting intent carries no NEXT extra; a NEXT
			// value matching none of the branches below leaves the form open with its popup
			// untouched.
			String next = getIntent().getCharSequenceExtra("NEXT").toString();
			if (next.equals("Game")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						intent.putExtra("DEMO", false);
						intent.putExtra("CHIPS", false);
						// 16777216 is 0x01000000, the Intent.FLAG_ACTIVITY_FORWARD_RESULT bit, so
						// the started activity's result goes to whoever started this form rather
						// than to this form, which finishes straight after.
						intent.setFlags(16777216);
						FormActivity.this.startActivityForResult(intent.setClass(FormActivity.this, MenuActivity.sGameActivity),
								7000);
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
						intent.setFlags(16777216);
						FormActivity.this.startActivityForResult(intent.setClass(FormActivity.this, MenuActivity.sGameActivity),
								7034);
						FormActivity.this.finish();
					}
				});

			} else if (next.equals("GamblingLimits")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mForm.getPopup().run();
						Intent intent = new Intent();
						// Reopens this activity as form type 20 once login has succeeded.
						intent.putExtra("FORM_TYPE", 20);
						intent.setFlags(16777216);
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
						// The server details travel back to the caller as the RESULT extra of a
						// RESULT_OK result.
						intent.putExtra("RESULT", details);
						setResult(RESULT_OK, intent);
						FormActivity.this.finish();
					}
				});

			}
		} else {
			// The failure path is queued with View.post, which also lands on the UI thread but
			// only once mForm is attached.
			mForm.post(new Runnable() {

				@Override
				public void run() {
					mForm.getPopup().run();
					mForm.showPopup(QualeZaApplication.replaceCurrency_TTF_FONT(details), 8000);
				}
			});
		}
	}
}
