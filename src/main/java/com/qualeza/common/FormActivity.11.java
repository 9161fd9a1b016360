package com.qualeza.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_utils.Utils;
import java.util.HashMap;
import java.util.List;

// Handles combo box selection changes in the forms and the storing and reading of the user name
// across installed packages.
public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

	private FormLayout mForm;
	private int mType;
	private ViewFlipper mFormFlipper;
	private String lastAddressComboSeleted = "";
	private List<String[]> listAddress;

	static HashMap<String, String> mPrefixesForCountries = null;
	
	@Override
	public void selectionChanged(FormComboBox comboBox) {
		switch (mType) {
		case 12: {
			if (mFormFlipper != null) {
				if (mFormFlipper.getDisplayedChild() == 0) {
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(0);
					if (tmpForm != null) {
						// fill in the phone prefix of the selected country
						FormEditBox editBox = (FormEditBox) tmpForm.findViewById(6717);
						if (editBox != null) {
							String tmps = mPrefixesForCountries.get(comboBox.getText());
							if (tmps != null) {
								editBox.setText(tmps);
							}
						}
					}
				}

				if (mFormFlipper.getDisplayedChild() == 3) {
					HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(2)).getResult();
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(3);
					if (tmpForm != null) {

						if (comboBox == (FormComboBox) tmpForm.findViewById(6732)
								|| comboBox == (FormComboBox) tmpForm.findViewById(6731)) {
							if (comboBox == (FormComboBox) tmpForm.findViewById(6732) && comboBox.getVisibility() != View.GONE) {
								if(comboBox.getText().equals(lastAddressComboSeleted)){
									break;
								}
								lastAddressComboSeleted = comboBox.getText();
								FormComboBox combo = (FormComboBox) tmpForm.findViewById(6731);
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(6730);
								FormEditBox editBoxAddress = (FormEditBox) tmpForm.findViewById(6722);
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
												editBox.setFocusable(false);
												editBox.setEditable(false);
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
							if (comboBox == (FormComboBox) tmpForm.findViewById(6731) && comboBox.getVisibility() != View.GONE) {
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(6730);
								if (editBox != null) {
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

		case 20:
		{
			FormEditBox editBox = (FormEditBox) mForm.findViewById(6726);
			if (editBox != null){
				if (comboBox.getText() == "No limits"){
					editBox.setVisibility(View.GONE);
					FormLabelView tv = (FormLabelView) mForm.findViewById(6727);
					tv.setVisibility(View.GONE);
					tv = (FormLabelView) mForm.findViewById(6728);
					tv.setVisibility(View.GONE);
					tv = (FormLabelView) mForm.findViewById(6729);
					tv.setVisibility(View.GONE);
				} else{
					editBox.setVisibility(View.VISIBLE);
                    FormLabelView tv = (FormLabelView) mForm.findViewById(6727);
					tv.setVisibility(View.VISIBLE);
					tv = (FormLabelView) mForm.findViewById(6728);
					tv.setVisibility(View.VISIBLE);
					tv = (FormLabelView) mForm.findViewById(6729);
					tv.setVisibility(View.VISIBLE);
				}
			}
		}
		break;

		case 23: {
			if (mFormFlipper != null) {
				if (mFormFlipper.getDisplayedChild() == 1) {
					HashMap<String, String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(0)).getResult();
					FormLayout tmpForm = (FormLayout) mFormFlipper.getChildAt(1);
					if (tmpForm != null) {

						if (comboBox == (FormComboBox) tmpForm.findViewById(6732)
								|| comboBox == (FormComboBox) tmpForm.findViewById(6731)) {
							if (comboBox == (FormComboBox) tmpForm.findViewById(6732) && comboBox.getVisibility() != View.GONE) {
								if(comboBox.getText().equals(lastAddressComboSeleted)){
									break;
								}
								lastAddressComboSeleted = comboBox.getText();
								FormComboBox combo = (FormComboBox) tmpForm.findViewById(6731);
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(6730);
								FormEditBox editBoxAddress = (FormEditBox) tmpForm.findViewById(6722);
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
							if (comboBox == (FormComboBox) tmpForm.findViewById(6731) && comboBox.getVisibility() != View.GONE) {
								FormEditBox editBox = (FormEditBox) tmpForm.findViewById(6730);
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



	public static String ReadUserName(Context cnt) {
		SharedPreferences preferences = cnt.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		String user = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");

		if ("".equals(user)) {
			// look for a user name stored by another installed package of the same brand
			PackageManager pmPack = cnt.getPackageManager();
			List<PackageInfo> packinfo = pmPack.getInstalledPackages(0);

			for (int i = 0; i < packinfo.size(); i++) {
				String namePackage = packinfo.get(i).packageName;
				if (namePackage.startsWith(Utils.PACKAGE_PREFIX[QualeZaApplication.INDEX_PORTING_BRAND])) {
					try {
						Context pkgContext = cnt.createPackageContext(namePackage, 0);
						preferences = pkgContext.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
						user = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");
						if (!"".equals(user)) {
							SharedPreferences prefs = cnt.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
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
	
	public static void SaveUserName(Context cnt, String user) {
		SharedPreferences preferences = cnt.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		String userName = preferences.getString(QualeZaApplication.PORTING_BRAND_NAME + "UserName", "");
		if (userName.compareTo(user) != 0) {
			// store the user name in every installed package of the same brand
			PackageManager pmPack = cnt.getPackageManager();
			List<PackageInfo> packinfo = pmPack.getInstalledPackages(0);

			for (int i = 0; i < packinfo.size(); i++) {
				String namePackage = packinfo.get(i).packageName;
				if (namePackage.startsWith(Utils.PACKAGE_PREFIX[QualeZaApplication.INDEX_PORTING_BRAND])) {
					try {
						Context pkgContext = cnt.createPackageContext(namePackage, 0);
						SharedPreferences prefs = pkgContext.getSharedPreferences(QualeZaApplication.PORTING_BRAND_NAME, Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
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
