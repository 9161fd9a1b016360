package com.qualeza.common;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualeza.and_serverconn.QualeZaFormListener;
import com.qualeza.and_serverconn.QualeZaNetWorker;
import java.util.HashMap;
import java.util.List;

/**
 * This activity hosts the server-driven forms. mType selects which form's rules apply in the
 * shared listeners below, and the flipper holds multi-page forms.
 */
public class FormActivity extends Activity implements QualeZaFormListener, FormComboBox.OnSelectionChangedListener{

    private FormLayout mForm;

    private ViewFlipper mFormFlipper;

    private int mType;
    private int mState;

    private boolean mConfirmState;
	private boolean mConfirmAddressState = false;
  	private List<String[]> listAddress;

    messagesAdapter adapter;

    /**
     * These page counters are static, so they are shared by every instance of this activity and
     * survive its recreation. Paging starts at page 1.
     */
    static byte messageListPageCount = 0;
    static byte messageListPageCurrent = 1;

    //Hashmap with key as country name and value as the phone prefix for that country.
    static HashMap<String, String> mPrefixesForCountries;
    /**
     * This is static so the last opened message id outlives the activity instance that requested
     * it.
     */
    private static String mLastMessageID = "";

	private View.OnClickListener mCancelListener = new View.OnClickListener() {
	
        @Override
        public void onClick(View v) {
            hideKeyboard();

            ((QualeZaApplication)getApplication()).getNetworker();

            // A pending confirmation is handled first. Cancel only clears it and reruns the form's
            // popup instead of leaving the screen.
            if(mConfirmState) {

                mConfirmState = false;
                // In state 5, cancelling the confirmation also ends the activity with
                // RESULT_CANCELED. The popup is still run afterwards.
                if(mState == 5) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                mForm.getPopup().run();
            }else if(mConfirmAddressState && mState == 6){
            	mConfirmAddressState = false;
            	mState = -1;
               	mForm.getPopup().run();
            }else if(mFormFlipper != null && mFormFlipper.getDisplayedChild() != 0){
                flipPage(-1, 1);
            }else if(mType == 24){
                setResult(128);
                finish();
            }else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch(mType){
                case 20:
                    FormLayout tmpLayout = (FormLayout) mForm;
                    LinearLayout rel_lay_limit = (LinearLayout) tmpLayout.findViewById(FormLayout.resIDFormResponsibleGamblingLayoutLimit);
                    if(rel_lay_limit != null){
                        // Position 0 shows the limit row. Every other choice hides it.
                        if(position == 0)
                            rel_lay_limit.setVisibility(View.VISIBLE);
                        else
                            rel_lay_limit.setVisibility(View.GONE);
                    }
                    break;
                case 0:
                case 22:
                    // For types 0 and 22 the card widgets are looked up on flipper page 0 whatever
                    // page is showing.
                    EditText edit = (EditText)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1CardNumber);
                    if(edit != null){
                        int editLen = edit.getText().length();
                        String comboSel = parent.getItemAtPosition(position).toString();
                        TextView label16;
                        TextView label16_18_19;
                        LinearLayout layout;
                        label16 = (TextView)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1TextViewLabel16);
                        label16_18_19 = (TextView)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1TextViewLabel16_18_19);
                        layout = (LinearLayout)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1LayoutIssueNumber);

                        if(comboSel.equals("Maestro/Switch") || comboSel.equals("Solo")){
                            if(label16 != null)
                                label16.setVisibility(View.GONE);
                            if(label16_18_19 != null)
                                label16_18_19.setVisibility(View.VISIBLE);

                            // setFilters replaces every filter on the field, so this length filter
                            // is the only one left. Maestro/Switch and Solo allow up to 19 digits.
                            InputFilter FilterArray[] = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(19);
                            edit.setFilters(FilterArray);
                        }else{
                            if(label16 != null)
                                label16.setVisibility(View.VISIBLE);
                            if(label16_18_19 != null)
                                label16_18_19.setVisibility(View.GONE);

                            // Other card types are capped at 16 characters. A number typed longer
                            // under a 19-digit type keeps its extra text, because the filter
                            // limits only new input.
                            InputFilter FilterArray[] = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(16);
                            edit.setFilters(FilterArray);
                        }
                        // The issue-number row is shown only when both hold: the card type is
                        // Maestro/Switch or Solo and the number already has 18 or 19 characters.
                        // Any other type or length hides it.
                        if((editLen == 18 || editLen == 19) && (comboSel.equals("Maestro/Switch") || comboSel.equals("Solo"))){
                            if(layout != null)
                                layout.setVisibility(View.VISIBLE);
                        }else if(layout != null)
                            layout.setVisibility(View.GONE);
                    }
                    break;
                case 12:
                    if(mFormFlipper != null){
                        if(mFormFlipper.getDisplayedChild() == 0){
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(0);
                            if(tmpForm == null)
                                break;
                            String comboSel = parent.getItemAtPosition(position).toString();
                            TextView prefixNo = (TextView)tmpForm.findViewById(FormLayout.resIDFormReg1PrefixNumber);
                            if(prefixNo != null){
                                // If the country has no entry in the prefix map, the prefix field
                                // keeps its previous text.
                                String tmps = mPrefixesForCountries.get(comboSel);
                                if(tmps != null)
                                    prefixNo.setText(tmps);
                            }
                        }
                        // Page 0 and page 3 are checked independently, so a selection on any other
                        // page does nothing here.
                        if(mFormFlipper.getDisplayedChild() == 3){
                            // The building value shown on page 3 comes from the details entered on
                            // page 2 (child index 2).
                            HashMap<String, String> detailsForm = ((FormLayout)mFormFlipper.getChildAt(2)).getResult2();
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(3);
                            if(tmpForm != null){
                                // Only the address and building spinners on page 3 drive this
                                // logic. Other spinners on that page fall through.
                                if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) || parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding)){
                                    Spinner combo;
                                    EditText editBox;
                                    TextView textBox;
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) && parent.getVisibility() != View.GONE){
                                    	combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                    	editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    	textBox = (TextView)tmpForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    	// "Select" is the placeholder, so every building widget is
                                    	// hidden until a real address is picked.
                                    	if(parent.getItemAtPosition(position).toString().compareTo("Select") == 0){
                                    		if(combo != null)
                                                combo.setVisibility(View.GONE);
                                    		if(editBox != null)
                                                editBox.setVisibility(View.GONE);
                                    		if(textBox != null)
                                                textBox.setVisibility(View.GONE);
                                    	}else{
                                            // This is a linear search for the address entry whose
                                            // first element matches the chosen label. index stays
                                            // -1 when nothing matches, and then the building
                                            // widgets are left as they were.
                                            int index = -1;
                                            for(int i = 0 ; i < listAddress.size() ; i++){
                                            	if(parent.getItemAtPosition(position).toString().equals(listAddress.get(i)[0])){
                                            		index = i;
                        	                        // Setting i to the size ends the loop at the first
                        	                        // match, so a duplicate label later in the list is
                        	                        // never used.
                        	                        i = listAddress.size();
                                            	}
                                            }
                                            if(index != -1){
                                            	// A one-element entry has an address but no building
                                            	// choices. The building from the details page is
                                            	// shown as read-only text.
                                            	if(listAddress.get(index).length == 1){
                                            		if(combo != null)
                                            			combo.setVisibility(View.GONE);
                                            		if(editBox != null)
                                            			editBox.setVisibility(View.GONE);
                                            		if(textBox != null){
                                            			textBox.setVisibility(View.VISIBLE);
                                            			textBox.setText(detailsForm.get("RegBuilding"));
                                            		}
                                            	}else if(listAddress.get(index).length > 1){
                                            		// A two-element entry whose single building equals
                                            		// the RegBuilding value from the details page needs
                                            		// no choice. It is shown as text instead of a
                                            		// spinner.
                                            		if(listAddress.get(index).length == 2 && listAddress.get(index)[1].equals(detailsForm.get("RegBuilding"))){
                                            			if(combo != null)
                                            				combo.setVisibility(View.GONE);
                                            			if(editBox != null)
                                            				editBox.setVisibility(View.GONE);
                                            			if(textBox != null){
                                            				textBox.setVisibility(View.VISIBLE);
                                            				textBox.setText(detailsForm.get("RegBuilding"));
                                            			}
                                            		}else{
                                            			if(editBox != null)
                                            				editBox.setVisibility(View.GONE);
                                            			if(textBox != null)
                                            				textBox.setVisibility(View.GONE);
                                            			if(combo != null){
                                            				//insert in a temp array the wole list of the selected address with "select" at first place and "Other" at the last one
                                            				String[] tmpString = new String[listAddress.get(index).length + 1];
                                            				tmpString[0] = "Select";
                                            				// The copy starts at 1 because element 0 of an
                                            				// address entry is the address label itself, not a
                                            				// building.
                                            				for(int i = 1 ; i < listAddress.get(index).length ; i++){
                                            					tmpString[i] = listAddress.get(index)[i];
                                            				}
                                            				tmpString[listAddress.get(index).length] = "Other";

                                            				//create the adapter for spinner and make it visible
                                            				ArrayAdapter<String> adapter = new ArrayAdapter<String>(tmpForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                            combo.setAdapter(adapter);
                                                            combo.setVisibility(View.VISIBLE);
                                            			}
                                            		}
                                            	}
                                            }
                                        }
                                    }
                                    // This is checked separately from the address branch because a
                                    // selection may come from either spinner. A hidden spinner's
                                    // callback is ignored.
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding) && parent.getVisibility() != View.GONE){
                                    	combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                    	editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                    	textBox = (TextView)tmpForm.findViewById(FormLayout.resIDTextViewBuilding);
                                    	// Picking "Other" swaps the building spinner for an empty
                                    	// edit box so the user can type a building not in the
                                    	// list.
                                    	if(parent.getItemAtPosition(position).toString().compareTo("Other") == 0){
                                    		if(combo != null)
                                    			combo.setVisibility(View.GONE);
                                    		if(editBox != null){
                                    			editBox.setVisibility(View.VISIBLE);
                                    			editBox.setText("");
                                    		}
                                    		if(textBox != null)
                                    			textBox.setVisibility(View.GONE);
                                    	}
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 23:
                    if(mFormFlipper != null){
                        if(mFormFlipper.getDisplayedChild() == 1){
                            // For type 23 the details come from page 0 and the address page is
                            // child 1.
                            HashMap<String, String> detailsForm = ((FormLayout)mFormFlipper.getChildAt(0)).getResult2();
                            FormLayout tmpForm = (FormLayout)mFormFlipper.getChildAt(1);
                            if(tmpForm != null && tmpForm != null){
                                if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) || parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding)){
                                    Spinner combo;
                                    EditText editBox;
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerAddress) && parent.getVisibility() != View.GONE){
                                        combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                        editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        if(parent.getItemAtPosition(position).toString().compareTo("Select") == 0){
                                            if(combo != null)
                                                combo.setVisibility(View.GONE);
                                            if(editBox != null)
                                                editBox.setVisibility(View.GONE);
                                        }else{
                                            int index = -1;
                                            for(int i = 0 ; i < listAddress.size() ; i++){
                                                if(parent.getItemAtPosition(position).toString().equals(listAddress.get(i)[0])){
                                                    index = i;
                                                    i = listAddress.size();
                                                }
                                            }
                                            if(index != -1){
                                                if(listAddress.get(index).length == 1){
                                                    if(combo != null)
                                                        combo.setVisibility(View.GONE);
                                                    if(editBox != null){
                                                        editBox.setText(detailsForm.get("RegBuilding"));
                                                        editBox.setVisibility(View.VISIBLE);
                                                    }
                                                }else if(listAddress.get(index).length > 1){
                                                    // Unlike the flow for type 12, any two-element entry
                                                    // here shows an editable box prefilled with
                                                    // RegBuilding, whether or not it matches the listed
                                                    // building.
                                                    if(listAddress.get(index).length == 2 ){
                                                        if(combo != null)
                                                            combo.setVisibility(View.GONE);
                                                        if(editBox != null){
                                                            editBox.setText(detailsForm.get("RegBuilding"));
                                                            editBox.setVisibility(View.VISIBLE);
                                                        }
                                                    }else{
                                                        if(editBox != null)
                                                            editBox.setVisibility(View.GONE);
                                                        if(combo != null){
                                                            //insert in a temp array the wole list of the selected address with "select" at first place and "Other" at the last one
                                                            String[] tmpString = new String[listAddress.get(index).length + 1];
                                                            tmpString[0] = "Select";
                                                            for(int i = 1 ; i < listAddress.get(index).length ; i++){
                                                                tmpString[i] = listAddress.get(index)[i];
                                                            }
                                                            tmpString[listAddress.get(index).length] = "Other";

                                                            //create the adapter for spinner and make it visible
                                                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(tmpForm.getContext(), android.R.layout.simple_spinner_item, tmpString);
                                                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                            combo.setAdapter(adapter);
                                                            combo.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if(parent == (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding) && parent.getVisibility() != View.GONE){
                                        combo = (Spinner)tmpForm.findViewById(FormLayout.resIDSpinnerBuilding);
                                        editBox = (EditText)tmpForm.findViewById(FormLayout.resIDEditTextBuilding);
                                        if(parent.getItemAtPosition(position).toString().compareTo("Other") == 0){
                                            if(combo != null)
                                                combo.setVisibility(View.GONE);
                                            if(editBox != null){
                                                editBox.setVisibility(View.VISIBLE);
                                                editBox.setText("");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private TextWatcher cardNumberWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch(mType){
                case 0:
                    Spinner spinner = (Spinner)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1SpinnerCardType);
                    EditText edit = (EditText)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1CardNumber);
                    if(spinner != null && edit != null){
                        int editLen = edit.getText().length();
                        // getSelectedItem reads the spinner's current choice. This handler assumes
                        // the spinner holds at least one item.
                        String spinnerSel = spinner.getSelectedItem().toString();
                        LinearLayout layout;
                        layout = (LinearLayout)((FormLayout)mFormFlipper.getChildAt(0)).findViewById(FormLayout.resIDFormRegisterCard1LayoutIssueNumber);
                        // This repeats the rule in the card-type spinner listener so the
                        // issue-number row follows whichever changes last: the typed length or the
                        // selected type.
                        if((editLen == 18 || editLen == 19)			&&
                           (spinnerSel.equals("Maestro/Switch") 	||
                            spinnerSel.equals("Solo"))){
                            if(layout != null)
                                layout.setVisibility(View.VISIBLE);
                        }else if(layout != null)
                            layout.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener mListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            QualeZaNetWorker networker = ((QualeZaApplication)getApplication()).getNetworker();

            switch(mType){
                case 24:
                    String idMessage = (String)v.getTag();
                    // A row tagged "Older" asks for the next page. Nothing is sent once the
                    // current page reaches the known page count.
                    if(idMessage.compareToIgnoreCase("Older") == 0){
                        if(messageListPageCurrent < messageListPageCount){
                            // The page is advanced before the request, so the request asks for the
                            // new page with 10 items per page.
                            messageListPageCurrent++;
                            Byte[] params = {messageListPageCurrent, (byte)10};
                            networker.sendInboxRequest((byte)10, params);
                            // The wait popup is shown only when a request was actually sent.
                            mForm.showPopup("Processing your request\nPlease wait...", 1);
                        }
                    }else{
                        String[] params = {idMessage};
                        // The id is stored before sending so the reply can be matched to the
                        // message that was opened.
                        mLastMessageID = idMessage;
                        networker.sendInboxRequest((byte)20, params);
                        mForm.showPopup("Processing your request\nPlease wait...", 1);
                    }
                    break;
            }
        }
    };

}
