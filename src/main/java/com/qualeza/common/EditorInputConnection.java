/*
 * Connects the input method to a FormEditBox by handing out its Editable and handling the Done and
 * Next actions. After a commit or composing change that alters the text length, it records the
 * index of the last typed character in mEditor.mShownCharsPos. It then schedules the editor, which
 * is posted as a Runnable, to run after one second. Batch edit calls are accepted and do nothing.
 */
package com.qualeza.common;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputMethodManager;

class EditorInputConnection extends BaseInputConnection {
    private FormEditBox mEditor;
    
    public EditorInputConnection(FormEditBox targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        mEditor = targetView;
    }

    @Override
    public Editable getEditable() {
        // The view is invalidated each time the input method fetches the buffer, so edits made
        // through it are redrawn.
        mEditor.invalidate();
        return mEditor.getEditable();
    }

    @Override
    public boolean beginBatchEdit() {
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        return true;
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        // Returns null when there is no editor or extraction fails. When the monitor flag is set,
        // the editor also records the request through setExtracting.
        if (mEditor != null) {
            ExtractedText text = new ExtractedText();
            if (mEditor.extractText(request, text)) {
                if ((flags&GET_EXTRACTED_TEXT_MONITOR) != 0) {
                    mEditor.setExtracting(request);
                }
                return text;
            }
        }
        return null;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // Every action code returns true. Codes other than Done and Next are consumed without
        // effect. Next moves focus to the nearest focusable view below, if there is one.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager)mEditor.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);
        }
        else if (actionCode == EditorInfo.IME_ACTION_NEXT) {
            // The next button on the form was pressed
        	// Find the next FormEditBox below on the page and put focus to it
        	
        	View v = mEditor.focusSearch(View.FOCUS_DOWN);
        	if (v!=null) {
        		// Set focus to the next editbox object. And scroll window accordingly
        		v.requestFocus(View.FOCUS_DOWN);
        	}
        }
        return true;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
    	int initialLength = mEditor.getText().length();
    	boolean result = super.commitText(text, newCursorPosition);
        int finalLength = mEditor.getText().length();
        // A change is detected by comparing the text length before and after. If the cursor ends
        // at 4 after typing, mShownCharsPos becomes 3. removeCallbacks before postDelayed keeps
        // only one pending run and restarts the one-second wait.
        if (result && initialLength != finalLength) {
            /* show last char for 1 second */
            mEditor.mShownCharsPos = Selection.getSelectionStart(mEditor.getEditable()) - 1;
            mEditor.removeCallbacks(mEditor);
            mEditor.postDelayed(mEditor, 1000);
            mEditor.invalidate();
            mEditor.setText(null);
        }
        return result;
    }
    
    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
    	int initialLength = mEditor.getText().length();
    	boolean result = super.setComposingText(text, newCursorPosition);
        int finalLength = mEditor.getText().length();
        // Same timing logic as commitText, but without the setText(null) call.
        if (result && initialLength != finalLength) {
            /* show last char for 1 second */
            mEditor.mShownCharsPos = Selection.getSelectionStart(mEditor.getEditable()) - 1;
            mEditor.removeCallbacks(mEditor);
            mEditor.postDelayed(mEditor, 1000);
            mEditor.invalidate();
        }
        return result;
    }
}
