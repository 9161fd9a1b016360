package com.qualeza.common;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import java.util.HashMap;
import java.util.List;

/**
 * Multi-page registration form held in a ViewFlipper. Server replies arrive through
 * QualeZaFormListener, and street selections arrive through
 * FormComboBox.OnSelectionChangedListener.
 */
public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener {

    private ViewFlipper mFormFlipper;
    /**
     * Address lookup rows, one String[] per street. Element 0 is the street name and any later
     * elements are its buildings, already decoded. The list is cleared and rebuilt on every
     * successful age-screen response.
     */
    private List<String[]> listAddress;
    messagesAdapter adapter;

    /**
     * Handles a registration reply for whichever page is showing. All view work is posted to the
     * UI thread, so this may be called from any thread. On success, page 2 fills the address page
     * from the lookup data and page 3 finishes the activity. On failure, response code 10 returns
     * to the menu and any other code only shows the details popup.
     */
    @Override
    public void registrationResponse(boolean success, final String details, final int lastResponseCode, final String country, final String region, final String city, final String address, final List<String> mLastListAddress, final String postCode) {
        // Captured on the calling thread, before the runnable runs. The popup used below belongs
        // to the page that was current when the reply arrived.
        final FormLayout form = (FormLayout) mFormFlipper.getCurrentView();

        // The flipper children are fixed by position: child 2 is the age/details page and child 3
        // is the address page. Reordering the pages breaks every lookup below.
        final FormLayout addressForm = (FormLayout) mFormFlipper.getChildAt(3), ageForm = (FormLayout) mFormFlipper.getChildAt(2);
        // These are the values the user entered on the details page. RegBuilding is read from them
        // whenever the lookup gives no usable building list.
        final HashMap<String,String> detailsForm = ((FormLayout) mFormFlipper.getChildAt(2)).getResult2();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The default popup time. Only the finish page raises it, and the value is shifted
                // before use at the end.
                int timeForPopup = 2000;
                // The current page's popup is run before any page-specific handling.
                form.getPopup().run();
                // The displayed page is read inside the UI runnable, so it reflects the flipper at
                // the time the reply is handled.
                int flipperPage = mFormFlipper.getDisplayedChild();

                if(success) {
                    switch (flipperPage) {
                        case 0:
                        case 1:
                            // Pages 0 and 1 both just advance with no extra handling.
                            flipPage(1, 1);
                        break;
                        case 2:      // age screen
                            TextView textBox;
                            EditText editBox;
                            Spinner combo;
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDFormHeader);
                            editBox = (EditText) ageForm.findViewById(FormLayout.resIDEditTextPostcode);
                            // A postcode from the server replaces the user's entry only when it is
                            // non-empty. A null or empty postcode leaves the typed value in place.
                            if(editBox != null && postCode!=null && postCode.length() > 0)
                                editBox.setText(postCode);
                            // clear all address fields
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                            // Reset step: every address field goes back to an empty, visible edit
                            // box. Nothing from an earlier lookup survives into this one.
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

                            // The read-only text views used for looked-up values start hidden and
                            // empty.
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
                            // Both spinners are reset to a single "Select" entry and hidden. This
                            // keeps stale street or building lists from showing when this lookup
                            // returns fewer rows.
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
                            if (mLastListAddress != null && !mLastListAddress.isEmpty()) {
                                for (int i = 0; i < mLastListAddress.size(); i++) {
                                    // Each entry is split on "&" into a street followed by its
                                    // buildings. For example, "A&1&2" gives street "A" with
                                    // buildings "1" and "2". Every part goes through
                                    // MenuActivity.decodeURL, so the "&" separators must not be
                                    // encoded inside the parts.
                                    String[] lineStreet = ((String) mLastListAddress.get(i)).split("&");
                                    for(int j=0; j < lineStreet.length; j++)
                                        lineStreet[j] = MenuActivity.decodeURL(lineStreet[j]);
                                    listAddress.add(lineStreet);
                                }
                            }
                            // An empty or null list from the server falls to the "no addresses"
                            // branch. There, the street is typed by the user and the building
                            // shows the user's entry.
                            if (!listAddress.isEmpty()) {
                                // some address found
                                if(listAddress.get(0)[0].length() > 0) {
                                    // Several streets means the user must pick one from a spinner.
                                    // Both the street and building fields stay hidden, and the
                                    // building spinner stays hidden too, because buildings depend
                                    // on which street is chosen.
                                    if(listAddress.size() > 1) {
                                        // show combo for streets
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                        editBox = (EditText) editBox;
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                        textBox = (TextView) textBox;
                                        if(editBox  != null) {
                                            editBox.setVisibility(View.GONE);
                                        }
                                        if(textBox  != null) {
                                            textBox.setVisibility(View.GONE);
                                        }
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        editBox = (EditText) editBox;
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                        textBox = (TextView) textBox;
                                        if(editBox  != null) {
                                            editBox.setVisibility(View.GONE);
                                        }
                                        if(textBox  != null) {
                                            textBox.setVisibility(View.GONE);
                                        }
                                        combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                        combo = (Spinner) combo;
                                        if(combo != null) {
                                            // Position 0 holds "Select", so street i appears at
                                            // position i+1. For example, 3 streets give 4 spinner
                                            // items. Only element 0 of each row is used here.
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
                                        combo = (Spinner) combo;
                                        if(combo != null) {
                                            combo.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // only one street returned
                                        combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                        combo = (Spinner) combo;
                                        if(combo != null) {
                                            combo.setVisibility(View.GONE);
                                        }
                                        editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                        editBox = (EditText) editBox;
                                        textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                        textBox = (TextView) textBox;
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

                                        // A row of length 1 is a street with no buildings. The
                                        // building is shown read-only, using what the user typed
                                        // on the details page.
                                        if(listAddress.get(0).length == 1) {
                                            combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                            combo = (Spinner) combo;
                                            if(combo != null) {
                                                combo.setVisibility(View.GONE);
                                            }
                                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                            editBox = (EditText) editBox;
                                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                            textBox = (TextView) textBox;
                                            if(editBox  != null) {
                                                editBox.setVisibility(View.GONE);
                                            }
                                            if(textBox  != null) {
                                                textBox.setVisibility(View.VISIBLE);
                                                textBox.setText(detailsForm.get("RegBuilding")); // use the user details
                                            }
                                        } else {
                                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                            editBox = (EditText) editBox;
                                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                            textBox = (TextView) textBox;
                                            if(listAddress.get(0).length > 1) {
                                                // buildings returned for the street
                                                if (listAddress.get(0).length == 2 && listAddress.get(0)[1].equals(detailsForm.get("RegBuilding"))) {
                                                    // only option corresponds to user input
                                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                                    combo = (Spinner) combo;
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
                                                    editBox = (EditText) editBox;
                                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                                    textBox = (TextView) textBox;
                                                    if(editBox  != null) {
                                                        editBox.setVisibility(View.GONE);
                                                    }
                                                    if(textBox  != null) {
                                                        textBox.setVisibility(View.GONE);
                                                    }

                                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                                    combo = (Spinner) combo;
                                                    if (combo != null) {
                                                        // The building list is built as "Select", then the
                                                        // row's buildings, then "Other". For example, row
                                                        // {"A","1","2"} has length 3 and gives
                                                        // {"Select","1","2","Other"}. The array is length+1
                                                        // so that index length can hold "Other".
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
                                    combo = (Spinner) combo;
                                    if(combo != null) {
                                        combo.setVisibility(View.GONE);
                                    }
                                    editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    editBox = (EditText) editBox;
                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    textBox = (TextView) textBox;
                                    if(editBox  != null) {
                                        editBox.setVisibility(View.GONE);
                                    }
                                    if(textBox  != null) {
                                        textBox.setText(detailsForm.get("RegBuilding"));
                                        textBox.setVisibility(View.VISIBLE);
                                    }
                                    combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                    combo = (Spinner) combo;
                                    if(combo != null) {
                                        combo.setVisibility(View.GONE);
                                    }
                                    editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                    editBox = (EditText) editBox;
                                    textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                    textBox = (TextView) textBox;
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
                                combo = (Spinner) combo;
                                if(combo != null) {
                                    combo.setVisibility(View.GONE);
                                }
                                editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextBuilding);
                                editBox = (EditText) editBox;
                                textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewBuilding);
                                textBox = (TextView) textBox;
                                if(editBox  != null) {
                                    editBox.setVisibility(View.GONE);
                                }
                                if(textBox  != null) {
                                    // set to what user entered
                                    textBox.setText(detailsForm.get("RegBuilding"));
                                    textBox.setVisibility(View.VISIBLE);
                                }
                                combo = (Spinner) addressForm.findViewById(FormLayout.resIDSpinnerAddress);
                                combo = (Spinner) combo;
                                if(combo != null) {
                                    combo.setVisibility(View.GONE);
                                }
                                editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextAddress);
                                editBox = (EditText) editBox;
                                textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewAddress);
                                textBox = (TextView) textBox;
                                if(editBox  != null) {
                                    editBox.setVisibility(View.VISIBLE);
                                }
                                if(textBox  != null) {
                                    textBox.setVisibility(View.GONE);
                                }
                            }

                            // set the city, region, country now
                            editBox = (EditText) addressForm.findViewById(FormLayout.resIDEditTextCountry);
                            editBox = (EditText) editBox;
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCountry);
                            textBox = (TextView) textBox;
                            // Country is only switched to read-only when the server returns it.
                            // Otherwise it keeps the visible, empty edit box from the reset above.
                            // City and region set their edit boxes visible again explicitly.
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
                            editBox = (EditText) editBox;
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewCity);
                            textBox = (TextView) textBox;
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
                            editBox = (EditText) editBox;
                            textBox = (TextView) addressForm.findViewById(FormLayout.resIDTextViewRegion);
                            textBox = (TextView) textBox;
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
                            // The address page is shown only after every field on it has been set.
                            // This happens on the UI thread, within the same runnable as the
                            // setup.
                            flipPage(1, 1);     // flip to address page
                            break;
                        case 3:         // finish
                            // The analytics conversion call is posted as its own UI runnable, and
                            // any exception it throws is swallowed. A failure there cannot stop
                            // the finish popup below.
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
                            // The activity closes only when the popup is dismissed, returning
                            // result code 127 to the caller.
                            form.getPopup().setDismissAction(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(127);
                                    finish();
                                }
                            });
                            // The closing popup stays up much longer than the default. After the
                            // shift below, this becomes 88000, against 8000 for other pages.
                            timeForPopup = 22000;
                            break;
                    }
                }  else {
                    // Code 10 leaves the form at once and shows no popup here. The return skips
                    // the showPopup call below.
                    if (lastResponseCode == 10) {
                        returnToMenu(details);
                        return;
                    }
                }
                // The shift multiplies by 4 and "| 0" leaves the value unchanged. For example,
                // 2000 becomes 8000 and 22000 becomes 88000. Pages other than 0 to 3, and failures
                // other than code 10, reach this line with the default time.
                form.showPopup(details, timeForPopup<<2 | 0);
            }
        });

    }
}
