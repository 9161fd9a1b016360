package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FormEditBox creates a single-line edit box drawn as a rectangle containing
 * alphanumeric characters.
 * 
 */

public class FormEditBox extends View implements Runnable, FormItem {
	/** Alphanumeric input type. */
	public static final int						TYPE_ALPHANUMERIC		= 1;
	/** Masked input type flag, the characters are drawn as *. */
	public static final int						TYPE_MASKED				= 4;
	/** Numeric input type. */
	public static final int						TYPE_NUMERIC			= 0;

	/** Max width of the borders padding of the edit box. */
	private final static int					attrWidthPadding		= FormLayout.dpi(10);
	/** Max height of the borders padding of the edit box. */
	private final static int					attrHeightPading		= FormLayout.dpi(8);
	
	
	/** Current value of the touch color. */
	private int									attrTouchColor;
	/** Current value of the general background color. */
	private int									attrNotTouchColor;
	/** Current value of the non-editable state color. */
	private int									attrNotEditableColor;
	/** Current value of the border color. */
	private int									attrBorderColor;
	/** Current value of the cursor color. */
	private int									attrCursorColor;

	/** The expected type of input (numeric or alphanumeric or masked). */
	private int									mType;
	/** True if the keyboard should always start in capitalized mode. */
	private boolean								mStartsWithCaps			= false;
	/** The text inside the edit box. */
	private SpannableStringBuilder				mText;
	/** The maximum length of the text that can be inserted into the edit box. */
	private int									mMaxLen;
	/** The maximum width of the text that can be inserted into the edit box. */
	private int									mMaxSize;
	/** The alignment of the text. */
	private Paint.Align							mAlign;
	/** Key listener that handles the typed keys for the current input type. */
	private KeyListener							mKeyListener;
	/** Flag if the touch padding is enabled for soft keyboard or not. */
	private boolean								bEnableTouchPadding		= true;
	/**Flag to check if border is enable for drawing or not*/
	private boolean isEnabledrawing = true;		
	
	
	/** The key of the parent form hashmap value */
	private String mKey;

	
	/** The shown character position, used for password inputs. */
	public int									mShownCharsPos;
	/** The offset of the text inside the edit box (default value is zero). */
	private int									mStringOffset;
	/** Flag to indicate if the edit box is editable or just fixed. */
	private boolean								mIsEditable;
	/** Initial color for the touch attribute. */
	private int									attrTouchColorDefault	= 0xffebf34e;
	/** Initial color for the general background attribute. */
	private int									attrNotTouchColorDefault= Color.WHITE;
	/** Initial color for the non-editable state attribute. */
	private int									attrNotEditableColorDefault= Color.GRAY;
	/** Initial color for the border attribute. */
	private int									attrBorderColorDefault	= Color.BLACK;
	/** Initial color for the cursor attribute. */
	private int									attrCursorColorDefault	= Color.BLACK;
	
	/** Used to draw the edit box. */
	private Paint								mPaint;
	/** The text font of the edit box. */
	private static TextFont						sTextFont;

	/** This class is the subclass of the base class, used for saving and restoring the state of the view.  */
	private static class SavedState extends BaseSavedState {
		/**
		 * Written in the order selStart, selEnd, text, and read back in that order by the
		 * Parcel constructor.
		 */
		public int			selStart;
		public int			selEnd;
		public CharSequence text;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			selStart = in.readInt();
			selEnd = in.readInt();
			text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The base View state goes first, so it comes before this class's fields in the
			// parcel.
			super.writeToParcel(out, flags);
			out.writeInt(selStart);
			out.writeInt(selEnd);
			TextUtils.writeToParcel(text, out, flags);
		}
	}

	/**
	 * Interface definition for a callback to be invoked when the text has been
	 * changed.
	 */
	public interface OnTextChangeListener {
		void onTextChanged(FormEditBox field);
	}

	/**
	 * Constructor that instantiates a FormEditBox and initialize its attributes.
	 * 
	 * @param context
	 *            the context of the parent layout.
	 * @param width
	 *            the width of the edit box.
	 * @param type
	 *            numeric or alphanumeric input.
	 * @param maxLen
	 *            maximum input length allowed.
	 */
	public FormEditBox(Context context, int width, int type, int maxLen) {
		// sTextFont is static and must be set through setTextFont before any instance is built.
		// The width calculation reads it when width is 0. For example, a 'W' of 9 px and maxLen 8
		// give mMaxSize (9 + 1) * 8 = 80.
		super(context);
		
		// Start with the default colors
		attrTouchColor = attrTouchColorDefault;
		attrNotTouchColor = attrNotTouchColorDefault;
		attrNotEditableColor = attrNotEditableColorDefault;
		attrBorderColor = attrBorderColorDefault;
		attrCursorColor = attrCursorColorDefault;
		
		mType = type;
		mShownCharsPos = -1;
		mStringOffset = 0;
		mIsEditable = true;
		
		// Initialize the empty string and the selection start at the beginning
		mText = new SpannableStringBuilder();
		// Puts a cursor on the empty text, so getSelectionStart returns 0 instead of -1. onDraw
		// uses it as a substring index.
		Selection.setSelection(mText, 0);
		
		// Initialize the ExtractedText
		mExtracted = new ExtractedText();
		
		// Width is calculated based on the length and the size of the font
		if (width == 0)
			mMaxSize = (sTextFont.getCharWidth('W') + 1) * maxLen;
		else
			mMaxSize = width;
		mPaint = new Paint();
		mAlign = Paint.Align.LEFT;
		mMaxLen = maxLen;
		
		// Create a length filter that limits the length of the string if a maximum length has been set
		InputFilter.LengthFilter lengthFilter = null;
		// A maxLen of -1 means no length limit, so no LengthFilter is added.
		if (maxLen != -1)
			lengthFilter = new InputFilter.LengthFilter(maxLen);
		
		// Create a list of filters that handle the data inside the edit box
		switch (mType & TYPE_ALPHANUMERIC) {
		// Only bit 0 picks the key listener. TYPE_MASKED (bit 2) is ignored here, so 4 is masked
		// numeric and 5 is masked alphanumeric.
		case TYPE_NUMERIC:
			// This is an unsigned, decimal digits listener. It is also used as the first
			// InputFilter, so characters it rejects are dropped before the length filter counts
			// them.
			mKeyListener = DigitsKeyListener.getInstance(false, true);
			AmountInputFilter amountFilter = new AmountInputFilter();
			if (lengthFilter != null)
				mText.setFilters(new InputFilter[] { (InputFilter) mKeyListener, lengthFilter, amountFilter });			
			else
				mText.setFilters(new InputFilter[] { (InputFilter) mKeyListener, amountFilter });
			break;
		// The length filter runs before the charset filter on every edit of mText.
		case TYPE_ALPHANUMERIC:
			mKeyListener = TextKeyListener.getInstance();
			CharsetInputFilter charsFilter = new CharsetInputFilter();
			if (lengthFilter != null)
				mText.setFilters(new InputFilter[] { lengthFilter, charsFilter });
			else
				mText.setFilters(new InputFilter[] { charsFilter });
			break;
		}
	
		// Focus on the field to set the cursor
		setFocusableInTouchMode(true);
		// Being clickable makes the view receive ACTION_UP, which onTouchEvent uses to open the
		// soft keyboard.
		setClickable(true);
	}
	
	/**
	 * Constructor that instantiates a FormEditBox.
	 * 
	 * @param context
	 *            the context of the parent layout.
	 * @param width
	 *            the width of the edit box.
	 * @param type
	 *            numeric or alphanumeric input.
	 */
	public FormEditBox(Context context, int width, int type) {
		this(context, width, type, -1);
	}

	/**
	 * Sets the capitalization. If true, the keyboard will always start in
	 * capitalized mode.
	 * 
	 * @param caps
	 *            specifies if the keyboard should always start in capitalized
	 *            mode.
	 */
	public void setCaps(boolean caps) {
		mStartsWithCaps = caps;
	}

	/**
	 * Sets the content to show of the EditBox.
	 * 
	 * @param text
	 *            the CharSequence that specifies the content to add, or null to
	 *            keep the current content. Characters outside the allowed set
	 *            are replaced by spaces. The listener is notified in both
	 *            cases.
	 */
	public void setText(CharSequence text) {
		// A null text only notifies the listener
		if (text != null) {
			// Erase the values saved in the StringBuilder
			mText.clear();

			// Pattern of the characters allowed in the field
			Pattern p = Pattern.compile("[ 0-9A-Za-z\\Q$.,:;_-=+*/\\?!%&()@\\E]*");

			// Replace "\n" by spaces
			String cleaned = text.toString().replaceAll("\n", " ");

			// Check every character of the string
			for (int i = 0; i < text.length(); i++) {

				// This method takes a character to compare with the pattern and
				// returns if this pattern if matched or not
				Matcher m = p.matcher(text.subSequence(i, i + 1));

				// If the character does not respect the pattern, replace it by
				// a space
				if (!m.matches())
					cleaned = cleaned.replace(text.charAt(i), ' ');
			}


			// Continue processing the actual string taking into account the CRs
			CharSequence sequence = cleaned.subSequence(0, cleaned.length());

			// Append the string to the SpannableStringBuilder
			mText.insert(0, sequence);
			
			// Set the new position of the selection
			Selection.setSelection(mText, sequence.length());
		}

		// The listener is notified even when text is null and nothing changed.
		if (mListener != null)
			mListener.onTextChanged(this);
		
		invalidate();
	}

	/**
	 * Gets the current text inserted into the edit text.
	 * 
	 * @return the {@link String} that contains the inserted text.
	 */
	public String getText() {
		// Convert the StringBuilder to String
		return mText.toString();
	}

	/**
	 * Checks if the text of the edit box is the actual editor text.
	 * 
	 * @return true if the text of the edit box is the info editor text.
	 * @see android.view.View#onCheckIsTextEditor()
	 */
	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true lets the input method attach to this plain View through
		// onCreateInputConnection.
		return true;
	}

	/**
	 * Instantianes a new InputConnection for the EditBox.
	 * 
	 * @param outAttrs
	 *            carries the attributes for the resulting InputConnection.
	 * @see android.view.View#onCreateInputConnection(android.view.inputmethod.EditorInfo)
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Create the new connection
		EditorInputConnection eic = new EditorInputConnection(this, true);

		// Initialize the flag of the full screen
		bIsTypeFullscreen = false;
		
		// Set the input type according to if the user can type numbers or text
		switch (mType & TYPE_ALPHANUMERIC) {
		// The masked flag does not change the input type; only bit 0 of mType is checked.
		case TYPE_NUMERIC:
			// 8194 = 8192 | 2
			outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case TYPE_ALPHANUMERIC:
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
			if (mStartsWithCaps)
				outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		}
		
		// The normal text
		outAttrs.hintText = "Please insert the information";
		outAttrs.label = "Editor";
		
		// "Done" if there is no field below, "Next" otherwise
		if (focusSearch(View.FOCUS_DOWN) == null)
			outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		else
			outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
		
		// Set the internal parameters to capitalize the text or not
		if (mStartsWithCaps)
			outAttrs.initialCapsMode = TextUtils.CAP_MODE_CHARACTERS;
		else
			outAttrs.initialCapsMode = 0;
		
		// A null actionLabel leaves the action key label to the input method.
		outAttrs.actionLabel = null;
		
		// No mark or selection
		outAttrs.initialSelStart = -1;
		// Reports no initial selection to the input method, whatever the cursor position in mText
		// is.
		outAttrs.initialSelEnd = -1;
		return eic;
	}
	
	/** Used to create an ExtractedText that contains the text of the edit box. */
	private ExtractedText mExtracted;
	
	/**
	 * Used by the InputConnection to get the current value of typed text, the
	 * start and the end of the current word if any.
	 * 
	 * @param request
	 *            represents a request to extract inserted text from an editor.
	 * @param et
	 *            used to move the modified text from a Editable to the IME.
	 */
	public boolean extractText(ExtractedTextRequest request, ExtractedText et) {
		// Prepare the text to pass to the input method
		et.partialStartOffset = -1;
		et.partialEndOffset = -1;
		et.startOffset = 0;
		
		// The extracted text always starts at offset 0 and covers the whole of mText, so the
		// selection indices are absolute.
		et.selectionEnd = Selection.getSelectionEnd(mText);
		et.selectionStart = Selection.getSelectionStart(mText);
		
		// Add the message (CharSequence) according to the flag of the request
		if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0)
			et.text = mText.subSequence(0, mText.length());
		else
			et.text = TextUtils.substring(mText, 0, mText.length());
		
		et.flags = 0;
	
		et.flags |= ExtractedText.FLAG_SINGLE_LINE;

		// Indicate that we are trying to add text the ExtractedText
		bIsTypeFullscreen = true;
		return true;
	}
	
	/**
	 * Sets the request for the specific InputConnection (only one per thread
	 * can pass the keyboard).
	 * 
	 * @param request
	 *            the request to be attached to the thread.
	 */
	public void setExtracting(ExtractedTextRequest request) {
		// While mRequest is non-null, every onDraw pushes the current text to the input method.
		mRequest = request;
	}
	
	/** The extract request for the thread. */
	private ExtractedTextRequest mRequest;
	
	/**
	 * Saves the type of text passed by the EditorInfo inside the TextView.
	 * <code>bIsTypeFullscreen</code> is true if the ExtractedText has been filled
	 * with a request, or false otherwise.
	 */
	private boolean				bIsTypeFullscreen	= false;
	/**
	 * Saves the last key meta activated, because it is deleted when the next
	 * letter without meta keys is pressed.
	 */
	private static boolean bIsLastKeyMeta		= false;

	/**
	 * Sets the alignment of the text to the specified value.
	 * 
	 * @param align
	 *            the left, right or center alignment values.
	 */
	public void setAlign(Paint.Align align) {
		mAlign = align;
	}

	/**
	 * Sets the used font to display the text.
	 * 
	 * @param tf
	 *            the {@link TextFont} object that specifies the general text
	 *            font.
	 */
	public static void setTextFont(TextFont tf) {
		sTextFont = tf;
	}

	/**
	 * Gets the defined type of the FormEditBox.
	 * 
	 * @return the type of the FormEditBox.
	 */
	public int getType() {
		return mType;
	}

	/**
	 * The listener that will be notified when this view will change its text.
	 */
	private OnTextChangeListener	mListener;

	/**
	 * Exposes the editable text of the edit box.
	 * 
	 * @return the Editable content of this edit box.
	 */
	public Editable getEditable() {
		return mText;
	}
	
	/**
	 * Sets the maximum length for the inserted text into the edit box.
	 * 
	 * @param maxLength
	 *            the maximum length in characters.
	 */
	public void setMaxLength(int maxLength) {
		// If the current string is larger than selected, the string is cut to the wanted size.
		if (maxLength < mText.length())
			mText.delete(maxLength, mText.length()); 
		
		// Get the current list of filters applied to the edit box
		InputFilter[] filters = mText.getFilters();
		// The text is trimmed first, because the length filter only limits later inserts and does
		// not shorten existing text.
		boolean bFound = false;

		// Replace the previous LengthFilter if any, setting the flag to true
		for (int i = 0; i < filters.length; i++) {
			// Search for the LengthFilter
			if (filters[i] instanceof InputFilter.LengthFilter) {
				// The filter array is changed in place, and setFilters is still called below so
				// the change takes effect.
				filters[i] = new InputFilter.LengthFilter(maxLength);
				bFound = true;
				break;
			}
		}
		
		// If the length was not found, another filter is added to the list
		if (!bFound) {
			// Increase the length of the list by one
			InputFilter[] newFilters = new InputFilter[filters.length + 1];

			// Copy the array content and add a new element with the value of the maximum length
			System.arraycopy(filters, 0, newFilters, 0, filters.length);
			newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);

			// Set the value to the filters
			mText.setFilters(newFilters);
		}
		else
			// Set the new length
			mText.setFilters(filters);

		invalidate();
	}

	/**
	 * Registers a callback to be invoked when the text has changed.
	 * 
	 * @param listener
	 *            The callback that will run
	 * @see FormEditBox.OnTextChangeListener
	 */
	public void setOnTextChangedListener(OnTextChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Enables touch padding that makes sure that user keeps touching the editbox in any part except the padding and
	 * hides the soft input if clicked on padding area
	 * 
	 * @param bEnableTouchPadding if to enable the touch padding
	 */
	public void setEnableTouchPadding(boolean bEnableTouchPadding) {
		this.bEnableTouchPadding  = bEnableTouchPadding;
	}
	
	/**
	 * Enables the border for drawing or disable it. 
	 * @param isEnabledrawing
	 */
	public void setEnableDrawing(boolean isEnabledrawing) {
		this.isEnabledrawing  = isEnabledrawing;
	}
	
	/**
	 * Sets the editable status of the edit box to the specified value.
	 * 
	 * @param status
	 *            the editable status of the field.
	 */
	public void setEditable(boolean status) {
		mIsEditable = status;
		setEnabled(status);
		invalidate();
	}

	/**
	 * Sets the color attributes for the edit box.
	 * 
	 * @param TouchColor
	 *            the color selected when the user touches the edit box.
	 * @param NotTouchColor
	 *            the general background color (editable color).
	 * @param NotEditableColor
	 *            the not editable state color.
	 * @param BorderColor
	 *            the color used to draw the border of the edit box.
	 * @param CursorColor
	 *            the cursor color.
	 */
	public void setEditBoxColor(int TouchColor, int NotTouchColor, int NotEditableColor, int BorderColor,
			int CursorColor) {
		// -1 selects the default color. -1 is also opaque white (0xffffffff), so white passed for
		// any color here gives that color's default instead.
		if (TouchColor != -1)
			attrTouchColor = TouchColor;
		else
			attrTouchColor = attrTouchColorDefault;
		
		if (NotTouchColor != -1)
			attrNotTouchColor = NotTouchColor;
		else
			attrNotTouchColor = attrNotTouchColorDefault;
		
		if (NotEditableColor != -1)
			attrNotEditableColor = NotEditableColor;
		else
			attrNotEditableColor = attrNotEditableColorDefault;
		
		if (BorderColor != -1)
			attrBorderColor = BorderColor;
		else
			attrBorderColor = attrBorderColorDefault;

		if (CursorColor != -1)
			attrCursorColor = CursorColor;
		else
			attrCursorColor = attrCursorColorDefault;
	}

	/**
	 * Called on any type of touch event.
	 * 
	 * @param event
	 *            the event object that contains the action information.
	 * @return a boolean value that indicates if the event was consumed or not.
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super runs first so focus and click handling happen before the early returns below.
		boolean res = super.onTouchEvent(event);
		
		// With touch padding disabled, a touch below the bottom padding line is not consumed, so
		// it passes on to views behind.
		if(!bEnableTouchPadding && isEnabled() && event.getY() > (getHeight() - getPaddingBottom())) {			
			return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && mIsEditable) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Runs only on release, and only while the box is enabled and editable.
			imm.showSoftInput(this, 0);
			res = true;
		} else
			invalidate();
		return res;
	}

	/**
	 * This function is called when the EditBox receives the focus.
	 * 
	 * @param focused
	 *            true if the field has gained focus.
	 * @param direction
	 *            the direction focus has moved when requestFocus() is called to
	 *            give this view focus. Values are View.FOCUS_UP, FOCUS_DOWN,
	 *            FOCUS_LEFT, FOCUS_RIGHT, or 0 for not applicable.
	 * @param previouslyFocusedRect
	 *            The rectangle of the view that had focus prior in this View's
	 *            coordinate system.
	 * @see android.widget.TextView#onFocusChanged(boolean, int,
	 *      android.graphics.Rect)
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		invalidate();
	}

	/**
	 * This function is called when a new key is pressed. In fact the internal
	 * mKeyListener will handle it, but it can be canceled if it is needed.
	 * 
	 * @param keyCode
	 *            the key code value generated from the key press.
	 * @param event
	 *            describes the key action.
	 * @see android.widget.TextView#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isEnabled() && mIsEditable) {
			// No more characters
			boolean bPreviewChar = true;
			
			// When the field is full, a key adds nothing, so no character preview is started. With
			// mMaxLen at -1 this never matches.
			if (mMaxLen == mText.length())
				bPreviewChar = false;

			// Get start position of the selection
			int selPos = Selection.getSelectionStart(mText);

			// If the key Left is pressed
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				// Selection already at the first position
				if (selPos == 0) {
					// At either edge the key goes to super, so focus can move to the neighbouring
					// view.
					return super.onKeyDown(keyCode, event);
				}

				// Decrease a position
				Selection.setSelection(mText, selPos - 1);
				invalidate();
				return true;
			}
			// If the key Right is pressed
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Selection already at the last position
				if (selPos == mText.length())
					return super.onKeyDown(keyCode, event);

				// Increase a position
				Selection.setSelection(mText, selPos + 1);
				invalidate();
				return true;
			}

			// The key listener edits mText directly, so the filters set in the constructor apply
			// to typed keys too.
			boolean handled = mKeyListener.onKeyDown(this, mText, keyCode, event);
			if (handled) {
				// Enable the character preview except when DEL is pressed or the field is full
				if (keyCode != KeyEvent.KEYCODE_DEL && bPreviewChar) {
					if (bIsLastKeyMeta) {
						mKeyListener.clearMetaKeyState(this, getEditable(),
								KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON);
					}

					// Register if the key modifier is pressed
					if (event.isAltPressed() || event.isShiftPressed() || event.isSymPressed())
						bIsLastKeyMeta = true;
					else
						bIsLastKeyMeta = false;

					// Show the typed character for a moment
					mShownCharsPos = Selection.getSelectionStart(mText) - 1;
					// Removes any pending preview timer so only the newest one runs. run() hides
					// the preview after 1000 ms.
					removeCallbacks(this);
					postDelayed(this, 1000);
				}

				if (mListener != null) {
					mListener.onTextChanged(this);
				}
			}
			invalidate();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This function is called when a new key is released. In fact the internal
	 * mKeyListener will handle it, but it can be canceled if it is needed.
	 * 
	 * @param keyCode
	 *            the key code value generated from the key press.
	 * @param event
	 *            describes the key action.
	 * @see android.widget.TextView#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isEnabled() && mIsEditable) {
			// No more characters
			boolean bPreviewChar = true;
			
			if (mMaxLen == mText.length())
				bPreviewChar = false;

			boolean handled = mKeyListener.onKeyUp(this, mText, keyCode, event);
			if (handled) {
				// Show the typed character for a moment
				if (bPreviewChar) {
					// Previews the character just before the cursor, the same way onKeyDown does.
					mShownCharsPos = Selection.getSelectionStart(mText) - 1;
					removeCallbacks(this);
					postDelayed(this, 1000);
				}
				if (mListener != null) {
					mListener.onTextChanged(this);
				}
			}
			invalidate();
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Saves the state of the view.
	 * 
	 * @see android.view.View#onSaveInstanceState()
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState myState = new SavedState(superState);
		// Selection and text are saved as a pair so the cursor can be restored into the same
		// string.
		myState.selStart = Selection.getSelectionStart(mText);
		myState.selEnd = Selection.getSelectionEnd(mText);
		myState.text = mText.toString();
		return myState;
	}

	/**
	 * Restores the state of the view.
	 * 
	 * @param state
	 *            the state to be restored.
	 * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		mText.clear();
		mText.append(myState.text);

		// The selection is set after the text is appended, so the indices fall within the restored
		// string.
		Selection.setSelection(mText, myState.selStart, myState.selEnd);
	}

	/**
	 * Posted by the FormEditBox when a key in the keyboard is pressed. It runs
	 * once the delay has elapsed.
	 */
	
	public void run() {
		// Hide the symbol after one second
		mShownCharsPos = -1;
		// Resets the preview index so the masked text is drawn as all '*' again.
		invalidate();
	}

	/**
	 * Measures the specified measure specification for this view.
	 * 
	 * @param widthMeasureSpec
	 *            the horizontal space passed from the parent.
	 * @param heightMeasureSpec
	 *            the vertical space passed from the parent.
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// In EXACTLY mode the parent's sizes are used as they are, with no padding added.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Define the default size of the view
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		if (wMode != MeasureSpec.EXACTLY) {
			// Under AT_MOST the content is kept within the offered width less the padding added
			// below, so the measured width stays within the size the parent offered.
			if (wMode == MeasureSpec.AT_MOST) {

				// Width depending on the minimum value of the parent view and
				// the current view
				w = Math.min(w - getPaddingLeft() - getPaddingRight() - (attrWidthPadding * 2), mMaxSize);
			} else
				// Default width that depends on the number of characters
				w = mMaxSize;

			// Take into account the padding
			w += getPaddingLeft() + getPaddingRight() + (attrWidthPadding * 2);
		}

		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		if (hMode != MeasureSpec.EXACTLY) {
			// Same rule as the width: content height is min(offered less padding, font height), and
			// the padding is added afterwards.
			if (hMode == MeasureSpec.AT_MOST) {

				// Height depending on the minimum value of the parent view and
				// the current view
				h = Math.min(h - getPaddingBottom() - getPaddingTop() - (attrHeightPading * 2), sTextFont.getHeight());
			} else
				h = sTextFont.getHeight();

			// Take into account the padding
			h += getPaddingBottom() + getPaddingTop() + (attrHeightPading * 2);
		}
		
		setMeasuredDimension(w, h);
	}

	/**
	 * Draws the representation of the edit box. It draws the text inside with
	 * the *'s for the needed. The edit box mIsEditable has a different color
	 * for every state: editable, not editable and user focus.
	 * 
	 * @param canvas
	 *            the canvas object to draw onto.
	 * @see android.widget.TextView#onDraw(Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getPaddingRight();
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		
		// One pixel spacing between characters
		int charSpacing = sTextFont.getCharSpacing();
		// sTextFont is shared by all instances. The spacing is forced to 1 for this draw and put
		// back at the end of onDraw.
		sTextFont.setCharSpacing(1);

		// If the field is mIsEditable paint it
		if (mIsEditable) {
			if (isFocused())
				mPaint.setColor(attrTouchColor);
			else
				mPaint.setColor(attrNotTouchColor);
		} else
			mPaint.setColor(attrNotEditableColor);
		
		//Enable border drawing
		if(isEnabledrawing){
			mPaint.setStyle(Paint.Style.FILL);
			// The fill is inset by 2 px and the 2 px stroke by 1 px, so the border covers the
			// fill's edge.
			canvas.drawRect(left, top, getWidth() - right - 2, getHeight() - bottom - 2, mPaint);
			mPaint.setColor(attrBorderColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			canvas.drawRect(left, top, getWidth() - right - 1, getHeight() - bottom - 1, mPaint);		
		}		

		String drawableString;
		
		// Check the mark for the *
		if ((mType & TYPE_MASKED) == 0)
			drawableString = mText.toString();
		else {
			// Replace values with *
			int length = mText.length();
			// In masked mode only the character at mShownCharsPos is shown; every other character
			// is drawn as '*'.
			drawableString = new String();
			for (int i = 0; i < length; i++)
				if (i == mShownCharsPos)
					drawableString += mText.charAt(i);
				else
					drawableString += "*";
		}
		
		// Get the current position of the selection
		int selIndex = Selection.getSelectionStart(mText);

		// Set the new starting point according to the current position of the index
		if (selIndex < mStringOffset)
			mStringOffset = selIndex;
		else if (sTextFont.getStringWidth(drawableString.substring(mStringOffset, selIndex)) > getWidth() - FormLayout.dpi(12))
			mStringOffset++;

		// If not editable the string starts at 0
		if (!mIsEditable)
			mStringOffset = 0;

		// Set the pivot drawing values of the x-axis
		int drawX = 0;
		// mStringOffset is the first character visible in the box. It moves left at once to follow
		// the cursor, but moves right by only one character per draw.
		int cursorX = 0;

		// Leftwards
		if (mAlign == Paint.Align.LEFT) {
			// LEFT alignment shifts the text left by the width of the hidden prefix. The cursor
			// sits after the visible part up to selIndex.
			drawX = attrWidthPadding + left - sTextFont.getStringWidth(drawableString.substring(0, mStringOffset));
			cursorX = attrWidthPadding + left
					+ sTextFont.getStringWidth(drawableString.substring(mStringOffset, selIndex));
		}
	
		// Rightwards
		if (mAlign == Paint.Align.RIGHT) {
			// RIGHT alignment keeps the cursor at the right edge whatever the selection is.
			drawX = getWidth() - right - attrWidthPadding;
			cursorX = getWidth() - right - attrWidthPadding;
		}

		// Centered
		if (mAlign == Paint.Align.CENTER) {
			drawX = (getWidth() - left - right) / 2 + left;
			// CENTER alignment places the cursor from the middle of the whole string plus the
			// prefix up to selIndex, ignoring mStringOffset.
			cursorX = getWidth() / 2 - sTextFont.getStringWidth(drawableString) / 2
					+ sTextFont.getStringWidth(drawableString.substring(0, selIndex)) + 1;
		}

		// Draw the text and the cursor
		if (isEnabledrawing) {
			// The clip keeps scrolled text inside the padded area.
			canvas.clipRect(left, top, getWidth() - right, getHeight() - bottom);
			sTextFont.drawString(canvas, drawableString, drawX, attrHeightPading + top, mAlign);
			
			if (isFocused() && mIsEditable) {
				mPaint.setColor(attrCursorColor);
				canvas.drawLine(cursorX, attrHeightPading +  top, cursorX,
						( attrHeightPading +  top) + (getHeight() - (attrHeightPading * 2) - bottom - top), mPaint);
			}
		}
		
		// Update the InputConnection field with the content of the EditBox
		if (mRequest != null) {
			// Setup the ExtractedText object
			ExtractedText mExtracted = this.mExtracted;
			// No ranges
			mExtracted.partialStartOffset = -1;
			mExtracted.partialEndOffset = -1;
			mExtracted.startOffset = 0;
			
			// Set the starting point of the selection the current position
			mExtracted.selectionEnd = Selection.getSelectionEnd(mText);
			mExtracted.selectionStart = Selection.getSelectionStart(mText);
			
			// Add the message (CharSequence) according to the flag of the request
			if ((mRequest.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0)
				// Reflect the current InputType status
				if (bIsTypeFullscreen)
					mExtracted.text = mText.subSequence(0, mText.length());
				else
					mExtracted.text = drawableString.subSequence(0, drawableString.length());
			else 
				// Reflect the current InputType status
				if (bIsTypeFullscreen)
					mExtracted.text = TextUtils.substring(mText, 0, mText.length());
				else
					mExtracted.text = TextUtils.substring(drawableString, 0, drawableString.length());
			
			mExtracted.flags = 0;
			
			mExtracted.flags |= ExtractedText.FLAG_SINGLE_LINE;
			
			// Update the text of the mText
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Sends the same single-line text on every draw. Unless extractText has run, the
			// masked drawableString is sent instead of the real text.
			imm.updateExtractedText(this, mRequest.token, this.mExtracted);
		}
		
		// Set the normal character spacing
		sTextFont.setCharSpacing(charSpacing);
	}

	@Override
	public void setResult(HashMap<String, String> resultMap) {
		// The value goes under whatever key setResultKey stored, or under null if it was never
		// called.
		resultMap.put(mKey, mText.toString());
	}

	@Override
	public void setResultKey(String key) {
		mKey = key;
	}
}
