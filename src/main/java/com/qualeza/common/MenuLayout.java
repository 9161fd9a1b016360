/*
 * Builds a menu screen inside a RelativeLayout: an inflated layout with icon buttons, a title and
 * a scroll view holding a vertical list of MenuButton entries, plus a PopupBox for messages and
 * confirmations. The static loaders must run before construction, since initViews and the button
 * constructors read the resource ids, fonts and colors they store. Callers add entries with
 * addButton and move between screens with pushMenu, resetMenu and the pop methods, which keep a
 * stack of MenuState snapshots of the entry views. redrawMenu then shows the top state's title and
 * replays the slide-in. A confirm popup adds a dim overlay and two ConfirmButtons and disables the
 * menu until onDismiss undoes both.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Stack;

/**
 * Serves as the popup's dismiss listener, registered in initViews, and as a touch listener whose
 * release triggers the back action. Its own children are the inflated menu root plus, while a
 * confirm popup shows, a dim overlay and two ConfirmButtons.
 */
public class MenuLayout extends RelativeLayout implements PopupWindow.OnDismissListener, View.OnTouchListener {

	/**
	 * Indices into iconButtons; BUTTON_ICONS_COUNT is that array's length.
	 */
	public static final int BUTTON_INBOX = 0;
	public static final int BUTTON_OPTIONS = 1;
	public static final int BUTTON_HELP = 2;
	public static final int BUTTON_BACK_EXIT = 3;
	public static final int BUTTON_ICONS_COUNT = 4;

	
	public static final int ICON_HEADER_UP = 0;
	public static final int ICON_BUTTON = 1;
	public static final int ICON_HEADER_RIGHT = 2;
	
	
	/**
	 * Values for MenuState.backTitle. performBackOperation pops on BACK_BACK, asks to exit on
	 * BACK_EXIT and does nothing more on BACK_NONE. goToMainMenu and resetMenuToMain unwind the
	 * stack down to the first BACK_EXIT state.
	 */
	public static final int BACK_BACK = 0;
	public static final int BACK_EXIT = 1;
	public static final int BACK_NONE = 2;	


	/**
	 * Sound id handed to SoundManager.playSound on each press and back action; -1 until the caller
	 * assigns it.
	 */
	public static int mSoundSelect = -1;

	/**
	 * Slide-in timing in milliseconds. The delay is a fraction of the duration, so successive
	 * children start 0.4 × 700 = 280 ms apart.
	 */
	private static final int ANIMATION_DURATION = 700;
	private static final float ANIMATION_DELAY = 0.4f;
	/**
	 * Duration in milliseconds of the normal-to-pressed fade of the button backgrounds.
	 */
	private static int attrFadeTime = 300;
	/**
	 * Shared by every button instance. MenuButton rewrites the button pair on each measure and
	 * ConfirmButton rewrites the confirm pair in its constructor, so the last writer wins.
	 */
	private static int attrButtonHeight;
	private static int attrButtonWidth;
	private static int attrConfirmHeight;
	private static int attrConfirmWidth;
	
	/**
	 * Set by loadResIdUrlPanel; resIDUrlPanelRelativeLayout stays -1 and the page count 1 until
	 * that runs.
	 */
	public static int resIDUrlPanelRelativeLayout = -1;
	public static int resIDUrlPanelImageLoad;
	public static int resIDUrlPanelDrawableLoad;
	public static int resIDUrlPanelButtonClose;
	public static int resIDUrlPanelRelativeLayoutUrl;
	public static int resIDUrlPanelSizePage = 1;

	/**
	 * Filled by loadMenuResID, which must run before any MenuLayout or button is built, since
	 * initViews and the button constructors read these ids.
	 */
	public static int resIDMainMenu;
	public static int resIDButtonInbox;
	public static int resIDButtonOptions;
	public static int resIDButtonHelp;
	public static int resIDButtonBack;
	public static int resIDScrollViewMenu;
	public static int resIDTextViewTitle;
	public static int resIDRelativeLayoutPortrait;
	public static int resIDRelativeLayoutLandscape;
	public static int resIDLayoutButtonIcons;
	public static int resIDMenuButtonFontSize;
	public static int resIDButtonNormal;
	public static int resIDButtonPressed;
	public static int resPopupAnim;
	private static int resMenuPopupTheme;
	public static TextFontTTF menuFont;
	public static TextFontTTF formFont;
	public static int resIDColorBkg;
	public static Typeface mFont;
	public static int mSizeFont;

	/**
	 * ARGB defaults that setMenuColors replaces position by position.
	 */
	public static int attrBackgroundColorFormScrollableLabel = 0xFF440000;
	public static int attrBorderColorFormScrollableLabel = 0xFF990000;
	public static int attrBkgndColorFormComboBox = 0xFFAA0000;
	public static int attrBackgroundColorFormButton = 0xFF7D0000;
	public static int attrClickedColorFormButton = 0xFF970000;
	public static int attrBackgroundColorFormPanel = 0xFF4D0000;
	public static int attrBackColorFormLayout = 0xFF4D0000;
	public static int attrattrBorderColorFormPanel = 0xFFFFFF00;


	
    /**
     * Only indices present in the array are copied, in the order of the fields above. For example,
     * an array of length 3 replaces the first three colors and keeps the other five. A null array
     * changes nothing.
     */
    public static void setMenuColors(int[] colorArray) {
    	if(colorArray != null){
    		if(colorArray.length > 0) attrBackgroundColorFormScrollableLabel = colorArray[0];
        	if(colorArray.length > 1) attrBorderColorFormScrollableLabel = colorArray[1];
        	if(colorArray.length > 2) attrBkgndColorFormComboBox = colorArray[2];
        	if(colorArray.length > 3) attrBackgroundColorFormButton = colorArray[3];
        	if(colorArray.length > 4) attrClickedColorFormButton = colorArray[4];
        	if(colorArray.length > 5) attrBackgroundColorFormPanel = colorArray[5];
        	if(colorArray.length > 6) attrBackColorFormLayout = colorArray[6];
        	if(colorArray.length > 7) attrattrBorderColorFormPanel = colorArray[7];
    	}
    }
	
	
	/**
	 * Plain assignment of every id with no checks, so a wrong id only fails later, when a view is
	 * inflated or a drawable loaded.
	 */
	public static void loadMenuResID(int resMainMenu, int resButtonInbox, int resButtonOptions, int resButtonHelp, int resButtonBack,
			int resScrollViewMenu, int resTextViewTitle, int resRelativeLayoutPortrait, int resRelativeLayoutLandscape, int resLayoutButtonIcons,
			int resMenuButtonFontSize, int resButtonNormal, int resButtonPressed, int resPopupAnim,
			int resMenuPopupTheme, int resIDColorBkg) {
		
		resIDMainMenu = resMainMenu;
		resIDButtonInbox = resButtonInbox;
		resIDButtonOptions = resButtonOptions;
		resIDButtonHelp = resButtonHelp;
		resIDButtonBack = resButtonBack;
		resIDScrollViewMenu = resScrollViewMenu;
		resIDTextViewTitle = resTextViewTitle;
		resIDRelativeLayoutPortrait = resRelativeLayoutPortrait;
		resIDRelativeLayoutLandscape = resRelativeLayoutLandscape;
		resIDLayoutButtonIcons = resLayoutButtonIcons;
		resIDMenuButtonFontSize = resMenuButtonFontSize;
		resIDButtonNormal = resButtonNormal;
		resIDButtonPressed = resButtonPressed;
		MenuLayout.resPopupAnim = resPopupAnim;
		MenuLayout.resMenuPopupTheme = resMenuPopupTheme;
		MenuLayout.resIDColorBkg = resIDColorBkg;
	}
	
	
	/**
	 * Builds two TextFontTTF objects from the same asset, one at the menu size and one at the form
	 * size. It also keeps a Typeface for MenuButton and ConfirmButton and records the menu size.
	 * This must precede construction, since initViews passes formFont to PopupBox.
	 */
	public static void loadMenuFonts(Context context, String fontName, int fontColor, int mainMenuFontSize, int formFontSize) {
		menuFont = new TextFontTTF(context, fontName, mainMenuFontSize, fontColor, true, true);
		formFont = new TextFontTTF(context, fontName, formFontSize, fontColor, false, true);
		mFont = Typeface.createFromAsset(context.getAssets(), fontName);
		mSizeFont = mainMenuFontSize;
		// Replaces the public static Typeface.DEFAULT and DEFAULT_BOLD through reflection, so
		// views that fall back to the default typeface draw with this asset font. Any exception is
		// swallowed and the platform defaults stay.
		try {
			Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
			java.lang.reflect.Field defaultField = Typeface.class.getField("DEFAULT");
			java.lang.reflect.Field defaultBoldField = Typeface.class.getField("DEFAULT_BOLD");
			defaultField.setAccessible(true);
			defaultBoldField.setAccessible(true);
			defaultField.set(null, myTypeface);
			defaultBoldField.set(null, myTypeface);
		} catch (Exception e) { }
	}


	public static void loadResIdUrlPanel(int imageResID, int relativeLayoutResID, int drawableResID, int closeResID, int relativeLayoutUrl, int numberSizePage) {
		resIDUrlPanelImageLoad = imageResID;
		resIDUrlPanelRelativeLayout = relativeLayoutResID;
		resIDUrlPanelDrawableLoad = drawableResID;
		resIDUrlPanelButtonClose = closeResID;
		resIDUrlPanelRelativeLayoutUrl = relativeLayoutUrl;
		resIDUrlPanelSizePage = numberSizePage;
	}
	

	/**
	 * Returns null after flushStaticObjects until loadMenuFonts runs again.
	 */
	public static TextFontTTF getFormFont() {
		return formFont;
	}

	
	/**
	 * One navigation step. pushMenu fills it with a title, a back mode and a snapshot of the entry
	 * views in buttonsLayout at that moment; a pop re-adds that snapshot.
	 */
	private static class MenuState {
		public String headerTitle;
		/**
		 * One of the BACK_ constants.
		 */
		public int backTitle;
		/**
		 * The views themselves are kept, not recreated, so restoring them keeps their listeners,
		 * ids and lock state.
		 */
		public MenuButton[] buttons;
	}
	
	
	/**
	 * A menu entry that draws its own normal/pressed TransitionDrawable behind the text instead of
	 * using a view background. The drawable is inset by attrButtonPadding on every side.
	 */
	static class MenuButton extends TextView {

		private Drawable clicked;
		private Drawable notClicked;
		private TransitionDrawable background;
		private boolean isLocked;
		private String text;
		/**
		 * Padding on every side, in pixels from FormLayout.dpi(5); also the inset of the drawable
		 * bounds.
		 */
		private static int attrButtonPadding = FormLayout.dpi(5);

		public MenuButton(Context context, String caption, OnClickListener listener, boolean isLocked) {
			super(context);
			// The listener may be null, for example the default listener before
			// setDefaultMenuListener; the view stays clickable either way.
			this.setOnClickListener(listener);
			this.isLocked = isLocked;

		    this.clicked = this.getResources().getDrawable(resIDButtonPressed);
			this.notClicked = this.getResources().getDrawable(resIDButtonNormal);

	        // Layer 0 is the normal image and layer 1 the pressed one, so startTransition fades
	        // toward pressed and resetTransition returns to normal.
	        background = new TransitionDrawable(new Drawable[] { notClicked, clicked });
	        // The callback routes the drawable's invalidations to this view; verifyDrawable below
	        // accepts them so the fade animates.
	        background.setCallback(this);

	        text = caption;
	        setClickable(true);

	        // Locked entries get grey text without shadow. They stay clickable, so their listener
	        // still fires and can check isLocked().
	        if(isLocked) {
	        	this.setTextColor(0xFFC0C0C0);
	        } else {
	        	this.setTextColor(0xFFFFFEF2);
	        	this.setShadowLayer(FormLayout.dpi(2), FormLayout.dpi(2), FormLayout.dpi(2), 0xFF330202);
	        }

	        this.setTypeface(mFont);
    	    this.setTextSize(ScaleRes.getScaleDimensionPixelSize(context.getResources(), ScaleRes.needScale(), resIDMenuButtonFontSize));

	        this.setText(caption);
	        this.setGravity(Gravity.CENTER);
	        this.getPaint().setFakeBoldText(true);

		}
		
	    /**
	     * Only forwards to the View implementation.
	     */
	    @Override
	    public void scheduleDrawable(Drawable who, Runnable what, long when) {
	        super.scheduleDrawable(who, what, when);
	    }
		
		
		
		/**
		 * The transition drawable is not the view background, so View would reject its
		 * invalidation requests. Returning true for it lets each fade frame redraw.
		 */
		@Override
		protected boolean verifyDrawable(Drawable who) {
			boolean retVal;
		    if (who == background) {
			    retVal = true;
		    } else {
			    retVal = super.verifyDrawable(who);
		    }
		    return retVal;
		}

		
		/**
		 * Declaring a solid color lets the view system draw fading edges over this view against
		 * that color.
		 */
		@Override
		public int getSolidColor() {
	        return getResources().getColor(resIDColorBkg); 	
		}		

		/**
		 * The background is drawn first so the text drawn by TextView lands on top of it.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			background.draw(canvas);
			super.onDraw(canvas);
		}

		
		/**
		 * Size comes from the pressed drawable's intrinsic height and the current width, each plus
		 * padding on both sides, unless the parent gives an exact nonzero size. For example,
		 * intrinsic height 60 and padding 5 give h = 70 and drawable bounds (5, 5, w-5, 65). On
		 * the first pass getWidth() is 0, so a non-exact width gives w = 10.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			attrButtonHeight = clicked.getIntrinsicHeight();
			attrButtonWidth = getWidth();

			int h = MeasureSpec.getSize(heightMeasureSpec);
			int hMode = MeasureSpec.getMode(heightMeasureSpec);
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int wMode = MeasureSpec.getMode(widthMeasureSpec);

			if (h == 0 || hMode != MeasureSpec.EXACTLY) {
				h = attrButtonHeight + 2 * attrButtonPadding;
			}

			if (w == 0 || wMode != MeasureSpec.EXACTLY) {
				w = attrButtonWidth + 2 * attrButtonPadding;
			}

			Rect bounds = new Rect(MenuButton.attrButtonPadding, MenuButton.attrButtonPadding, w
					- MenuButton.attrButtonPadding, h
					- MenuButton.attrButtonPadding);

			clicked.setBounds(bounds);
			notClicked.setBounds(bounds);
			background.setBounds(bounds);
			
			// Once laid out wider than the measured width, the difference goes to the left
			// padding. For example, getWidth() 320 and w 300 add 20 px on the left, and with
			// centered gravity the text moves right by 10.
			int offsetPaddingLeft = 0;
			if(getWidth() != 0) offsetPaddingLeft = getWidth() - w;
			
			this.setMeasuredDimension(w, h);
			this.setPadding(MenuButton.attrButtonPadding + offsetPaddingLeft, MenuButton.attrButtonPadding,
					MenuButton.attrButtonPadding, MenuButton.attrButtonPadding);
			this.setGravity(Gravity.CENTER);
		}
		
		
		
	    /**
	     * After the first sizing, a width change is added to the left padding; for example, going
	     * from 300 to 340 adds 40 px. The first sizing (oldw 0) leaves the padding as onMeasure
	     * set it.
	     */
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        if (oldw > 0) {
	            int left = this.getPaddingLeft();
	            int top = this.getPaddingTop();
	            int right = this.getPaddingRight();
	            int bottom = this.getPaddingBottom();

	            this.setPadding(left + (w - oldw), top, right, bottom);
	            this.requestLayout();
	            this.invalidate();
	        }
	    }

		/**
		 * Locked and non-clickable entries skip the sound and highlight but still reach TextView
		 * handling; setUIEnabled(false) is what clears clickable. For the rest, a press plays the
		 * select sound when SoundManager.resSound is set, fades to the pressed image over
		 * attrFadeTime and turns the text yellow. Release, cancel or outside restores both before
		 * TextView processes the click.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			boolean retVal = false;

			if (isLocked) {
				retVal = super.onTouchEvent(e);
			} else if (!isClickable()) {
				retVal = super.onTouchEvent(e);
			} else {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					if(SoundManager.resSound != null){
						SoundManager.playSound(mSoundSelect, false);
					}
					background.startTransition(attrFadeTime);
					this.setTextColor(0xFFF9E597);
				}
	
				if ((e.getAction() == MotionEvent.ACTION_UP)
						|| (e.getAction() == MotionEvent.ACTION_CANCEL)
						|| (e.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					background.resetTransition();
					this.setTextColor(0xFFFFFEF2);
				}
	
				retVal = super.onTouchEvent(e);
			}

			return retVal;
		}

		/**
		 * Keeps the text field in step with the shown text.
		 */
		void setCaption(String caption) {
			text = caption;
			setText(text);
			invalidate();
		}

		public boolean isLocked() {
			return isLocked;
		}
	}


	/**
	 * Unlike MenuButton, it has no lock, reacts to touches even when the menu is disabled, and
	 * measures from the pressed drawable's intrinsic width and height.
	 */
	public static class ConfirmButton extends TextView {

		private Drawable clicked;
		private Drawable notClicked;
		private TransitionDrawable background;
		/**
		 * The popup run on release. When it is null, a release is handled as a normal TextView
		 * click.
		 */
		private PopupBox popup;
		private String text;
		private static int attrButtonPadding = FormLayout.dpi(5);

		public ConfirmButton(Context context, String caption, OnClickListener listener, PopupBox popup) {
			super(context);

			this.setOnClickListener(listener);

			this.popup = popup;

		    this.clicked = this.getResources().getDrawable(resIDButtonPressed);
			this.notClicked = this.getResources().getDrawable(resIDButtonNormal);
	        background = new TransitionDrawable(new Drawable[] { notClicked, clicked });
	        background.setCallback(this);
	        
	        // Written on every construction into the shared statics that onMeasure reads.
	        attrConfirmHeight = clicked.getIntrinsicHeight();
			attrConfirmWidth = clicked.getIntrinsicWidth();
	
	        this.setTextColor(0xFFFFFEF2);
	        this.setShadowLayer(FormLayout.dpi(2), FormLayout.dpi(2), FormLayout.dpi(2), 0xFF330202);
	        this.setTypeface(mFont);
    	    this.setTextSize(ScaleRes.getScaleDimensionPixelSize(context.getResources(), ScaleRes.needScale(), resIDMenuButtonFontSize));
	        this.setText(caption);
	        this.setGravity(Gravity.CENTER);
	        this.getPaint().setFakeBoldText(true);

	        text = caption;
	        this.setClickable(true);
		}

		public void setCaption(String caption) {
			text = caption;
			this.setText(text);
			invalidate();
		}
		
		/**
		 * Reads the shown text rather than the text field; the two match because they are set
		 * together.
		 */
		public String getCaption(){
			return this.getText().toString();
		}
		
		
		@Override
		protected boolean verifyDrawable(Drawable who) {
			boolean retVal;
		    if (who == background) {
			    retVal = true;
		    } else {
			    retVal = super.verifyDrawable(who);
		    }
		    return retVal;
		}

		
		@Override
		public int getSolidColor() {
	        return getResources().getColor(resIDColorBkg); 	
		}		

		@Override
		public void onDraw(Canvas canvas) {
			background.draw(canvas);
			super.onDraw(canvas);
		}

		
		/**
		 * Same scheme as MenuButton, but both sizes come from the drawable's intrinsic size and
		 * the padding stays equal on all sides. For example, intrinsic 200 × 60 with padding 5
		 * gives 210 × 70 when the parent does not fix the size.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int h = MeasureSpec.getSize(heightMeasureSpec);
			int hMode = MeasureSpec.getMode(heightMeasureSpec);
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int wMode = MeasureSpec.getMode(widthMeasureSpec);

			if (h == 0 || hMode != MeasureSpec.EXACTLY) {
				h = attrConfirmHeight + 2 * attrButtonPadding;
			}

			if (w == 0 || wMode != MeasureSpec.EXACTLY) {
				w = attrConfirmWidth + 2 * attrButtonPadding;
			}

			Rect bounds = new Rect(ConfirmButton.attrButtonPadding, ConfirmButton.attrButtonPadding, 
					w - ConfirmButton.attrButtonPadding, h - ConfirmButton.attrButtonPadding);

			clicked.setBounds(bounds);
			notClicked.setBounds(bounds);
			background.setBounds(bounds);

			this.setMeasuredDimension(w, h);
			this.setPadding(ConfirmButton.attrButtonPadding, ConfirmButton.attrButtonPadding,
					ConfirmButton.attrButtonPadding, ConfirmButton.attrButtonPadding);
		}

	
		/**
		 * A press plays the sound and starts the fade. A release with a popup returns right after
		 * performClick, so TextView never sees that release. Without a popup, release, cancel and
		 * outside restore the look and the event goes on to TextView.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent e) {
			boolean retVal = false;
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				if(SoundManager.resSound != null){
					SoundManager.playSound(mSoundSelect, false);
				}
				background.startTransition(attrFadeTime);
				this.setTextColor(0xFFF9E597);
			}

			if (e.getAction() == MotionEvent.ACTION_UP) {
				background.resetTransition();
				this.setTextColor(0xFFFFFEF2);
				// Runs the popup before the ok or cancel listener fires. run() takes this button off
				// the layout, and Android (4.1 on) drops the click a view posts as it is taken off,
				// so the click is made here.
				if (popup != null) {
					popup.run();
					return performClick();
				}
			}

			if ((e.getAction() == MotionEvent.ACTION_CANCEL)
					|| (e.getAction() == MotionEvent.ACTION_OUTSIDE)) {
				background.resetTransition();
				this.setTextColor(0xFFFFFEF2);
			}

			this.invalidate();
			retVal = super.onTouchEvent(e);
			
			return retVal;
		}
		
	}
	
	
    // Members
	
	private Stack<MenuState> mMenuStack;
	
	/**
	 * Each new ConfirmButton gets one of these: ok gets mOkListener and cancel gets
	 * mCancelListener. mDefaultMenuListener is read at each three-argument addButton call, so it
	 * must be set before those calls.
	 */
	private View.OnClickListener mDefaultMenuListener;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;
	
	/**
	 * May be null when the layout has no title view; every use checks for that.
	 */
	private TextView titleTextView;
	private ScrollView menuItemsContainer;
	private LinearLayout buttonsLayout;
	private Button[] iconButtons;
	private LayoutAnimationController layoutAnim;

	/**
	 * These exist only while a confirm popup shows; onDismiss removes them and sets them back to
	 * null.
	 */
	private View darkGlass;
	private ConfirmButton okButton;
	private ConfirmButton cancelButton;
	private PopupBox popupWnd;
	private PopupBox.PopupTheme menuPopupTheme;
    

	/**
	 * Builds all views first through initViews, which needs the static resource ids and fonts
	 * already loaded. The stack starts empty, so a state must be pushed before any back, pop or
	 * redraw call.
	 */
	public MenuLayout(Context context, boolean showBackButton, OnClickListener okListener, OnClickListener cancelListener, OnClickListener iconListener) {
		super(context);
		initViews(iconListener);
		mMenuStack = new Stack<MenuLayout.MenuState>();
		mDefaultMenuListener = null;
		mOkListener = okListener;
		mCancelListener = cancelListener;
	}

	/**
	 * Applies only to entries added later through the three-argument addButton.
	 */
	public void setDefaultMenuListener(OnClickListener listener) {
		mDefaultMenuListener = listener;
	}


	
    /**
     * Inflates the main menu layout into a new RelativeLayout root and adds that root to this
     * view. It then wires the icon buttons, styles their labels and places a vertical LinearLayout
     * for menu entries inside the scroll view.
     */
    private void initViews(View.OnClickListener iconListener) {
    	LayoutInflater inflater;
    	RelativeLayout myRoot;
    	View itemView;
    	Context context = getContext();

    	// Creating the PopupBox needs this theme, formFont and resPopupAnim, all of which come
    	// from the static loaders.
    	menuPopupTheme = PopupBox.loadThemeFromFile(this.getResources(), resMenuPopupTheme);
    	
   		popupWnd = new PopupBox(this.getContext(), formFont, resPopupAnim, menuPopupTheme);
		popupWnd.setOnDismissListener(this);

    	iconButtons = new Button[BUTTON_ICONS_COUNT];
    	
        inflater = LayoutInflater.from(context);
		myRoot = new RelativeLayout(this.getContext());
        // With a non-null root, inflate attaches the layout and returns that root, so itemView is
        // myRoot.
        itemView = inflater.inflate(resIDMainMenu, myRoot);
        
        
        // Find and init icon buttons; the tag tells the listener which one was clicked
        iconButtons[BUTTON_INBOX] = (Button)itemView.findViewById(resIDButtonInbox);
        // Each lookup may fail; icon buttons the layout lacks stay null in the array.
        if (iconButtons[BUTTON_INBOX] != null) {
        	iconButtons[BUTTON_INBOX].setOnClickListener(iconListener);
        	iconButtons[BUTTON_INBOX].setTag(MenuActivity.ID_INBOX);
        	iconButtons[BUTTON_INBOX].setText("");
        }
        iconButtons[BUTTON_OPTIONS] = (Button)itemView.findViewById(resIDButtonOptions);
        if (iconButtons[BUTTON_OPTIONS] != null) {
        	iconButtons[BUTTON_OPTIONS].setOnClickListener(iconListener);
        	iconButtons[BUTTON_OPTIONS].setTag(MenuActivity.ID_OPTIONS);
        }
        iconButtons[BUTTON_HELP] = (Button)itemView.findViewById(resIDButtonHelp);
        if (iconButtons[BUTTON_HELP] != null) {
        	iconButtons[BUTTON_HELP].setOnClickListener(iconListener);
        	iconButtons[BUTTON_HELP].setTag(MenuActivity.ID_HELP_SUPPORT);
        }
        iconButtons[BUTTON_BACK_EXIT] = (Button)itemView.findViewById(resIDButtonBack);
        
        if (iconButtons[BUTTON_BACK_EXIT] != null) {
        	iconButtons[BUTTON_BACK_EXIT].setOnClickListener(iconListener);
        	iconButtons[BUTTON_BACK_EXIT].setTag(MenuActivity.ID_BACK);
      	  	// The back button starts with focus, so key navigation begins there.
      	  	iconButtons[BUTTON_BACK_EXIT].requestFocus();
        }

        // Each child of the icon layout is cast to a LinearLayout row whose child 0 and child 2
        // are TextViews; child 1 is left alone. In demo mode the third row (i == 2) gets grey
        // text.
        LinearLayout iconsLayout = (LinearLayout)itemView.findViewById(resIDLayoutButtonIcons);
        
        LinearLayout childLayout;
        if (iconsLayout != null) {
        	iconsLayout.setOrientation(LinearLayout.VERTICAL);
        	for (int i = 0; i < iconsLayout.getChildCount(); i++) {
        		childLayout = (LinearLayout)iconsLayout.getChildAt(i);
        		childLayout.setOrientation(LinearLayout.HORIZONTAL);
        		if(childLayout.getChildAt(0) != null) {
        			((TextView)childLayout.getChildAt(0)).setTypeface(mFont);
	        		if (QualeZaApplication.bIsDemo && i == 2) ((TextView)childLayout.getChildAt(0)).setTextColor(0xFFC0C0C0);
        		}
        		if(childLayout.getChildAt(2) != null) {
        			((TextView)childLayout.getChildAt(2)).setTypeface(mFont);
	        		if (QualeZaApplication.bIsDemo && i == 2) ((TextView)childLayout.getChildAt(2)).setTextColor(0xFFC0C0C0);
        		}
        	}
        }
        
        
        titleTextView = (TextView)itemView.findViewById(resIDTextViewTitle);
        if (titleTextView != null) titleTextView.setTypeface(mFont);

        buttonsLayout = new LinearLayout(context);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
		// Each animated child moves from one parent height above its slot down into place (Y from
		// -1 to 0, relative to the parent), with X fixed.
		TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
		ta.setDuration(ANIMATION_DURATION);
		layoutAnim = new LayoutAnimationController(ta, ANIMATION_DELAY);
		// Reverse order starts the last child first.
		layoutAnim.setOrder(LayoutAnimationController.ORDER_REVERSE);
		
		menuItemsContainer = (ScrollView)itemView.findViewById(resIDScrollViewMenu);
		if(menuItemsContainer != null){
			// ScrollView is a FrameLayout, hence these params. fillViewport stretches the list to
			// the viewport height when the list is shorter.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			menuItemsContainer.addView(buttonsLayout, frameParams);
			menuItemsContainer.setHorizontalScrollBarEnabled(false);
			menuItemsContainer.setVerticalScrollBarEnabled(false);
			menuItemsContainer.setFillViewport(true);
		}

		// The animation sits on the scroll view, whose only child is buttonsLayout, so redrawMenu
		// slides the whole list in as one.
		menuItemsContainer.setLayoutAnimation(layoutAnim);

		this.addView(myRoot);


		
		// Confirm buttons are created on demand by showPopup.
		cancelButton = null;
		okButton = null;
    }
    
    /**
     * PopupBox is handled as a Runnable here. Any pending post of it is removed and run() is
     * called at once, so it is not left to fire on a detached view.
     */
    @Override
	protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
	    removeCallbacks(popupWnd);
	    popupWnd.run();

	}


	/**
	 * Makes this layout focusable, including in touch mode, so key events reach it, then moves
	 * focus to the menu scroll view.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
    	ScrollView menu = (ScrollView)findViewById(resIDScrollViewMenu);
    	if (menu != null) menu.requestFocus();
	}

	
	public void addButton(String caption, int tag, boolean isLocked) {
		addButton(caption, tag, mDefaultMenuListener, isLocked);
	}

    
    /**
     * The tag becomes the view id, so a shared listener tells entries apart by v.getId(). New
     * entries go at the bottom of the current list and belong to no saved state until the next
     * pushMenu.
     */
    public void addButton(String caption, int tag, OnClickListener listener, boolean isLocked) {
		MenuButton button = new MenuButton(this.getContext(), caption, listener, isLocked);
		buttonsLayout.addView(button);
		button.setId(tag);
	}

	
	public static int getPopupThemeId(){
		return resMenuPopupTheme;
	}

	
	/**
	 * Behaviour follows the state at the top of the stack. BACK_BACK pops it and restores its
	 * buttons. BACK_EXIT asks for confirmation with a STYLE_CONFIRM popup. BACK_NONE does
	 * nothing, though the sound still plays.
	 */
	public void performBackOperation() {
		MenuState menu;
        if(SoundManager.resSound != null){
            SoundManager.playSound(mSoundSelect, false);
        }

		// peek throws EmptyStackException if nothing was pushed.
		menu = mMenuStack.peek();
		if (menu.backTitle == BACK_BACK) {
			menu = mMenuStack.pop();
			// clearDisappearingChildren drops children still animating out, so they do not draw
			// over the restored entries.
			buttonsLayout.removeAllViews();
			buttonsLayout.clearDisappearingChildren();			
			for (int i = 0; i < menu.buttons.length; i++) {
				buttonsLayout.addView(menu.buttons[i]);
			}

			// Shows the rows holding help and options again; both icon buttons must exist and sit
			// in LinearLayout parents.
			LinearLayout buttonView = (LinearLayout)iconButtons[BUTTON_HELP].getParent();
        	if (buttonView != null) buttonView.setVisibility(View.VISIBLE);
        	buttonView = (LinearLayout)iconButtons[BUTTON_OPTIONS].getParent();
        	if (buttonView != null) buttonView.setVisibility(View.VISIBLE);
			
        	// The title comes from the new top state after the pop.
        	redrawMenu();
		} else if (menu.backTitle == BACK_EXIT) {
			showPopup("Are you sure you want to exit?", PopupBox.STYLE_CONFIRM, "Yes", "No");
		}		
	}


	/**
	 * Pops until it finds a BACK_EXIT state, shows that state's saved entries and pushes it back
	 * so it stays on top. If no such state exists, the stack runs empty and pop throws
	 * EmptyStackException. Passing false skips the title update, scroll reset and animation.
	 */
	public void goToMainMenu(boolean resetTextHeader) {
		MenuState menu = mMenuStack.pop();
		while (menu.backTitle != BACK_EXIT) {
			menu = mMenuStack.pop();
		}

		// Refresh main menu from stack
		buttonsLayout.removeAllViews();
        for (int i = 0; i < (menu.buttons.length); i++) {
            buttonsLayout.addView(menu.buttons[i]);
        }

        mMenuStack.push(menu);
        
        if(resetTextHeader) redrawMenu();
	}

	
	/**
	 * Drops the two TextFontTTF objects; mFont and the Typeface defaults replaced in loadMenuFonts
	 * stay. A MenuLayout built after this needs loadMenuFonts to run again, since initViews hands
	 * formFont to PopupBox.
	 */
	public static void flushStaticObjects() {
	    menuFont = null;
	    formFont = null;
	}

	

	
	public void startLayoutAnimation() {
		buttonsLayout.startLayoutAnimation();
	}

	
	/**
	 * Returning false leaves the event to the touched view. The back action runs on release only
	 * when no popup is showing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(!getPopup().isShown()){
				performBackOperation();
			}
		}
		return false;
	}

	
	/**
	 * Snapshots the entries now in buttonsLayout under the given title and back mode; the views
	 * stay in the list.
	 */
	public void pushMenu(String menuTitle, int backTitle) {
		
		MenuState state = new MenuState();
		state.headerTitle = menuTitle;
		state.backTitle = backTitle;
		
        MenuButton[] buttons = new MenuButton[buttonsLayout.getChildCount()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = (MenuButton)buttonsLayout.getChildAt(i);
        }
        
		state.buttons = buttons;
		
		mMenuStack.push(state);
	}

	
	/**
	 * Saves the current entries and empties the list so the caller can add the next screen's
	 * entries; call redrawMenu afterwards to show the title.
	 */
	public void resetMenu(String menuTitle, int backTitle) {
		pushMenu(menuTitle, backTitle);

		buttonsLayout.removeAllViews();
		buttonsLayout.clearDisappearingChildren();
	}
	
	
	/**
	 * Works like the BACK_BACK branch of performBackOperation, without the sound, icon rows or
	 * redraw. Popping an empty stack throws EmptyStackException.
	 */
	public void popMenu() {
		MenuState menu;

		menu = mMenuStack.pop();
		buttonsLayout.removeAllViews();
		buttonsLayout.clearDisappearingChildren();
		for (int i = 0; i < menu.buttons.length; i++) {
			buttonsLayout.addView(menu.buttons[i]);
		}
	}

	
	/**
	 * Unwinds to the BACK_EXIT state as goToMainMenu does, then saves its entries under the new
	 * title and back mode and empties the list. The new screen then sits directly above the main
	 * one, so one back step returns to it.
	 */
	public void resetMenuToMain(String menuTitle, int backTitle) {
		MenuState menu = mMenuStack.pop();
		
		while (menu.backTitle != BACK_EXIT) {
			menu = mMenuStack.pop();
		}

		// Refresh main menu from stack
		buttonsLayout.removeAllViews();
        for (int i = 0; i < (menu.buttons.length); i++) {
            buttonsLayout.addView(menu.buttons[i]);
        }

        mMenuStack.push(menu);

        pushMenu(menuTitle, backTitle);
		buttonsLayout.removeAllViews();
		buttonsLayout.clearDisappearingChildren();		
	}
	
	
	

	/**
	 * Needs a non-empty stack. Shows the top state's title, scrolls to the start and replays the
	 * slide-in.
	 */
	public void redrawMenu() {
		MenuState menu;
		menu = mMenuStack.peek();
		if (titleTextView != null) titleTextView.setText(menu.headerTitle);
		menuItemsContainer.scrollTo(0, 0);
		menuItemsContainer.startLayoutAnimation();

	}

	
	/**
	 * Toggles clickable on the icons, every current entry and the scroll view, and every icon slot
	 * must be non-null. ConfirmButtons are children of this layout, not of buttonsLayout, so they
	 * stay active; entries added while disabled start clickable.
	 */
	private void setUIEnabled(boolean value) {
		int buttonsCount = iconButtons.length;
		for(int i = 0; i < buttonsCount; i++) {
			iconButtons[i].setClickable(value);
		}
		
		buttonsCount = buttonsLayout.getChildCount();
		for(int i = 0; i < buttonsCount; i++) {
			buttonsLayout.getChildAt(i).setClickable(value);
		}
		
		menuItemsContainer.setClickable(value);
	}

	
	/**
	 * Without labels, any confirm buttons created here get null captions.
	 */
	public void showPopup(String message, int popupType) {
		showPopup(message, popupType, null, null);
	}

	/**
	 * Ignored while a popup is already showing. Confirm popups, with the low two bits equal to
	 * STYLE_CONFIRM, add a dim overlay and ok/cancel buttons. The labels are used only when those
	 * buttons are created, which happens once per showing.
	 */
	public void showPopup(String message, int popupType, String okButtonLabel, String cancelButtonLabel) {
		if (!this.popupWnd.isShown()) {
			this.popupWnd.showPopupBox(this, popupType, message);
			this.setUIEnabled(false);
			// confirm-type popups get a dimmed background and ok/cancel buttons
			if ((popupType & 3) == PopupBox.STYLE_CONFIRM) {
				// The overlay is added after the menu root so it draws over it; the confirm
				// buttons come after it so they draw above the overlay.
				darkGlass = new View(this.getContext());
				darkGlass.setBackgroundColor(0x44000000);
				this.addView(darkGlass, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				if (okButton == null) {
					// The popup is passed so the button runs it on release, before the listener.
					okButton = new ConfirmButton(this.getContext(), okButtonLabel, mOkListener, popupWnd);
					RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					this.addView(okButton, params);
				}
				if (cancelButton == null) {
					cancelButton = new ConfirmButton(this.getContext(), cancelButtonLabel, mCancelListener, popupWnd);
					RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					this.addView(cancelButton, params);
				}
			}
    	}
	}


	/**
	 * Called through the dismiss listener set in initViews. Re-enables input, removes the overlay
	 * and confirm buttons and nulls them, so the next confirm popup builds new ones with its own
	 * labels. It then asks the runtime for a garbage collection.
	 */
	public void onDismiss() {
        this.setUIEnabled(true);
		if (darkGlass != null) this.removeView(darkGlass);
		if (okButton != null) this.removeView(okButton);
		if (cancelButton != null) this.removeView(cancelButton);
		cancelButton = null;
		okButton = null;
		darkGlass = null;
    	System.gc();
	}


	public PopupBox getPopup() {
		return popupWnd;
	}
	
}
