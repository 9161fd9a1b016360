/*
 * Loads a bitmap font from a raw text descriptor and a glyph-strip drawable, then measures and
 * draws text with it on an Android Canvas. The constructor fills width and offset tables indexed
 * by character code (0 to 255), plus an optional table of multi-character symbols cut from a
 * second bitmap. Every measure and draw method reads those tables and the shared charSpacing. A
 * glyph is drawn by clipping the canvas to its cell and drawing the whole strip shifted by the
 * glyph's offset, so each glyph draw sits inside a save/restore pair. Width methods supply the
 * alignment shifts of the draw methods, and the word-wrap methods share one greedy rule: at each
 * space the next word is measured, and a new line starts if that word would pass the field width.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.InputStream;

public class TextFont {

	/**
	 * The glyph strip: glyphs sit side by side, each a full-height column that starts at its entry
	 * in arrCharacterSetOffsets and is as wide as its entry in arrCharacterSetWidths. getHeight
	 * reads this bitmap, so every method that uses line height needs it loaded.
	 */
	private Bitmap image;

	// Line separator
	private static final int NEWLINE_PADDING = 0;
	private static final int LINE_DISTANCE = 5;

	// Font attributes tags
	private static final String TAG_FONT = "font";
	private static final String ATTR_FONT_NAME = "name";
	private static final String ATTR_CHAR_LIST = "list";
	private static final String TAG_CHARS = "Characters";
	private static final String TAG_CHARSWIDTH = "CharactersWidths";
	private static final String TAG_NCHAR = "NumberOfCharacters";
	// Font style
	public static final byte STYLE_PLAIN = 0;
	public static final byte STYLE_BOLD = 1;
	public static final byte STYLE_ITALIC = 2;
	public static final byte STYLE_UNDERLINED = 3;

	/**
	 * Alignment bits, which can be OR-ed. In drawStringAlFlags, RIGHT wins over CENTER_H and
	 * BOTTOM wins over CENTER_V. drawVerticalString applies CENTER_V and BOTTOM together if both
	 * are set.
	 */
	public static final int AL_LEFT		= (1<<0);
	public static final int AL_RIGHT	= (1<<1);
	public static final int AL_CENTER_H	= (1<<2);
	public static final int AL_CENTER_V	= (1<<3);
	public static final int AL_BOTTOM	= (1<<4);
	public static final int AL_TOP		= (1<<5);
	
	/**
	 * Bit flags read by drawCharInternal, which tests them with & against STYLE_BOLD (1) and
	 * STYLE_ITALIC (2).
	 */
	private byte style;

	private static final String TAG = "TextFont";

	/**
	 * Size of the per-character tables, which are indexed directly by char code; characters at or
	 * above it are skipped when measuring and drawing.
	 */
	public short	MAX_NO_OF_CHARS = 256;
	public byte		symbolsNo = 0;
	public byte		maxSymbolChars = 0;
	public String 	strAvailableCharacters = "";
	public short 	charactersNo = 0;
	/**
	 * Width by character code, 0 for characters the font does not list, so an unlisted character
	 * below 256 adds only charSpacing to a width sum.
	 */
	public byte[]	arrCharacterSetWidths;
	/**
	 * Left edge of each character's glyph in image, in pixels; it is the running sum of the widths
	 * listed before that character.
	 */
	public short[]	arrCharacterSetOffsets;
	/**
	 * Holds the background color for the color draw methods; it is shared, so each call overwrites
	 * the color set by the previous one.
	 */
	private Paint 	paint=new Paint();
	/**
	 * Extra pixels added after every glyph or symbol; width sums subtract one spacing at the end
	 * so the last glyph carries none. It is kept as a byte (-128..127).
	 */
	public  byte 	charSpacing = 0;

	public Bitmap imgSymbols;
	/**
	 * Symbols are matched against lower-cased text, so a stored symbol string containing
	 * upper-case letters never matches.
	 */
	public String[] arrSymbolsStrings;
	public byte[] arrSymbolsSetWidths;
	public short[] arrSymbolsSetOffsets;

	/**
	 * Parses the descriptor line by line. The first line is skipped; then come the glyph drawable
	 * name, the character count, the character list and the widths line. An optional symbols
	 * section follows with the symbol drawable name, symbol count, longest symbol length, symbol
	 * strings and symbol widths. Each field is taken between two newlines minus its last
	 * character, so every field line must carry one extra character before its '\n'. Any failure
	 * is logged and leaves the font with whatever was parsed up to that point.
	 */
	public TextFont(Context context, int resid)
	{
		arrCharacterSetWidths = 	new byte[MAX_NO_OF_CHARS];
		arrCharacterSetOffsets = 	new short[MAX_NO_OF_CHARS];
		for(int i=0; i < MAX_NO_OF_CHARS ;i++)
		{
			arrCharacterSetWidths[i]	= 0;
			arrCharacterSetOffsets[i]	= 0;
		}
		try {
			InputStream inputStream = context.getResources().openRawResource( resid );
			byte[] b = new byte[1]; 
			StringBuffer buffFileDescriptor = new StringBuffer();			
        	// The resource is read one byte at a time and each byte becomes the ISO-8859-1
        	// character of the same code (below MAX_NO_OF_CHARS), so only single-byte characters
        	// survive; multi-byte text in the descriptor would be split apart.
        	while ( inputStream.read(b) != -1)
        	{
        		buffFileDescriptor.append( new String(b, "ISO-8859-1"));
        	}
        	inputStream.close();
        	// now we must parse the file 
        	short separatorCurrentPosition = 0;
        	// Positions are held as short, so the descriptor must stay shorter than 32768
        	// characters for indexes to keep their values.
        	short nextSeparatorPosition = 0;
        	String strFileDescriptor = buffFileDescriptor.toString();        	
        	        	
        	// get the image path
        	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n', separatorCurrentPosition);
        	nextSeparatorPosition = (short) strFileDescriptor.indexOf('\n',
        			separatorCurrentPosition + 1);
        	
        	// Runs from just after the first newline to one character before the second: the glyph
        	// drawable's resource name, looked up by name in this package.
        	String strTemp = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);

        	// Initialize the image font
        	image = ( (BitmapDrawable) context.getResources().getDrawable( 
        			context.getResources().getIdentifier(strTemp, "drawable", context.getPackageName()) ) ).getBitmap();
        	
        	
        	// get the number of characters
        	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
        			nextSeparatorPosition + 1);
        	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
        			'\n', separatorCurrentPosition + 1);
        	strTemp = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1).trim();
        	// charactersNo sizes the width arrays and the loop below, so the character list must
        	// hold at least this many characters.
        	charactersNo = ( short )Integer.parseInt( strTemp );
        	
        	// get the available characters string
        	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
        			nextSeparatorPosition + 1);
        	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
        			'\n', separatorCurrentPosition + 1);        	
        	strAvailableCharacters = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);
        	
        	// get characters widths array
        	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
        			nextSeparatorPosition + 1);
        	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
        			'\n', separatorCurrentPosition + 1);
        	
        	String strCharactersWidths = "";
        	// The widths line may be the last line, with no newline after it; then it runs to the
        	// end of the text and keeps its last character.
        	if( nextSeparatorPosition == -1 )
        	{
        		strCharactersWidths = strFileDescriptor.substring(separatorCurrentPosition + 1);
        	}
        	else
        	{
        		strCharactersWidths = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);
        	}
        	short currCharsWidthsOffset = 0;

        	byte[] arrCharacterWidths = new byte[charactersNo];
        	short[] arrCharacterOffsets = new short[charactersNo];

        	final String separatorStr = " ";
        	short currPos = 0;
        	// Each width is read up to the next space, so every width, including the last, must be
        	// followed by a space. Offsets are running sums: widths "5 7 3 " for "abc" give
        	// offsets 0, 5 and 12, stored under the codes of 'a', 'b' and 'c'. A character listed
        	// twice keeps its last width and offset.
        	for(short j = 0 ; j < charactersNo ; j++)
	          {
        		
        		short nextSeparatorPos = (short) strCharactersWidths.indexOf( separatorStr, currPos );
        		String subStr = strCharactersWidths.substring( currPos, nextSeparatorPos );
        		arrCharacterWidths[j] = (byte)Integer.parseInt(subStr.trim());
        		arrCharacterOffsets[j] = currCharsWidthsOffset;
        		currCharsWidthsOffset += arrCharacterWidths[j];
        		currPos = (short) (nextSeparatorPos + 1);
        		char ch = strAvailableCharacters.charAt( j );
        		arrCharacterSetWidths[ch] = arrCharacterWidths[j];
        		arrCharacterSetOffsets[ch] = arrCharacterOffsets[j];
          }

        	// the symbols section is optional
        	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
        			nextSeparatorPosition + 1);
        	// The symbols section is skipped only when the widths line ends with a newline and no
        	// other newline follows it.
        	if( separatorCurrentPosition == -1 )
        		return;
        	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
        			'\n', separatorCurrentPosition + 1);
        	strTemp = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);
        	imgSymbols = ( (BitmapDrawable) context.getResources().getDrawable( 
        			context.getResources().getIdentifier(strTemp, "drawable", context.getPackageName()) ) ).getBitmap();
                    
    	// get the number symbols
    	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
    			nextSeparatorPosition + 1);
    	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
    			'\n', separatorCurrentPosition + 1);
    	String strNSymbols = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1).trim();
    	// symbolsNo and maxSymbolChars are bytes, so counts above 127 do not fit.
    	symbolsNo = (byte)Integer.parseInt( strNSymbols );

    	arrSymbolsStrings = new String[symbolsNo];
    	arrSymbolsSetWidths = new byte[symbolsNo];
    	arrSymbolsSetOffsets = new short[symbolsNo];

    	// max symbol chars no
    	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
    			nextSeparatorPosition + 1);
    	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
    			'\n', separatorCurrentPosition + 1);
    	strNSymbols = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1).trim();
    	maxSymbolChars = (byte)Integer.parseInt(strNSymbols);

    	// get the symbols strings, separated by spaces
    	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
    			nextSeparatorPosition + 1);
    	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
    			'\n', separatorCurrentPosition + 1);        	
    	// The symbol strings reuse strAvailableCharacters, so once symbols load, the field holds
    	// this line instead of the character list.
    	strAvailableCharacters = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);
    	
    	// get symbols widths array
    	separatorCurrentPosition = (short) strFileDescriptor.indexOf('\n',
    			nextSeparatorPosition + 1);
    	nextSeparatorPosition = (short) strFileDescriptor.indexOf(
    			'\n', separatorCurrentPosition + 1);
    	
    	strCharactersWidths = "";
    	if( nextSeparatorPosition == -1 )
    	{
    		strCharactersWidths = strFileDescriptor.substring(separatorCurrentPosition + 1);
    	}
    	else
    	{
    		strCharactersWidths = strFileDescriptor.substring(separatorCurrentPosition + 1, nextSeparatorPosition - 1);
    	}
    	currCharsWidthsOffset = 0;

    	byte currentChar = 0;
    	currPos = 0;

    	arrCharacterWidths = new byte[symbolsNo];
    	arrCharacterOffsets = new short[symbolsNo];
    	// Widths and offsets follow the character rule above, indexed by symbol number instead of
    	// char code. Each symbol's text is gathered from the strings line up to its closing space,
    	// so the line needs a space after every symbol, including the last; "<3 :) " gives "<3"
    	// and ":)".
    	for(byte j = 0 ; j < symbolsNo; j++)
        {
    		arrSymbolsStrings[j] = new String();

    		nextSeparatorPosition = (short) strCharactersWidths.indexOf( separatorStr, currPos );
        	strTemp = strCharactersWidths.substring( currPos, nextSeparatorPosition );
    		arrCharacterWidths[j] = (byte)Integer.parseInt(strTemp.trim());
    		arrCharacterOffsets[j] = currCharsWidthsOffset;
    		currCharsWidthsOffset += arrCharacterWidths[j];
    		currPos = (short) (nextSeparatorPosition + 1);
    		char ch;
    		do
    		{
    			ch = strAvailableCharacters.charAt( currentChar );
    			if( ch != ' ' )
    			{
    				arrSymbolsStrings[j] = arrSymbolsStrings[j] + ch;
    			}
        		currentChar++;
    		} while( ch != ' ');
    		arrSymbolsSetWidths[j] = arrCharacterWidths[j];
    		arrSymbolsSetOffsets[j] = arrCharacterOffsets[j];
        }
		} 
		catch (Exception e) 
		{
			// Errors of any kind end up here, such as a missing drawable or a malformed number;
			// the constructor still returns normally.
			Log.e( TAG, "font not loaded", e );
		}
	}

	/**
	 * Replaces the glyph strip without touching the width and offset tables, so the new bitmap
	 * must keep the same glyph layout.
	 */
	public void SetImageFont( Bitmap img )
	{
		image = img;
	}

	public Bitmap GetImageFont()
	{
		return image;
	}
	
	public byte getCharWidth( char character )
	{
		// Characters outside the table have no glyph and take no width, as in getStringWidth.
		return ( character < MAX_NO_OF_CHARS ) ? arrCharacterSetWidths[character] : 0;
	}

	/**
	 * Every method's line height comes from the glyph bitmap's height, cast to byte, so heights up
	 * to 127 pixels come back unchanged.
	 */
	public byte getHeight()
	{
		return (byte) image.getHeight();
	}

	/**
	 * Uses greedy longest match. At each position it tries substrings from maxSymbolChars
	 * characters down to 1 against every symbol; on a match it adds that symbol's width plus
	 * spacing and jumps past it, and otherwise it adds the single character's width. Example:
	 * symbol ":)" of width 12, 'a' of width 6, spacing 1, maxSymbolChars 2. "a:)" gives 7 + 13 =
	 * 20, minus one spacing, which is 19.
	 */
	public int getSymbolsStringWidth(String text) {

		short width = 0;
		for( short i = 0 ; i < text.length() ; i++ )
		{
			boolean bSymbolFound = false;
			for( byte j = maxSymbolChars ; j > 0 ; j-- )
			{
				if( i <= text.length() - j )
				{
					String szTemp = text.substring( i, i + j);
					for( byte k = 0 ; k < symbolsNo ; k++ )
					{
						// Lower-cased as the drawing methods do, so the measured and drawn widths
						// agree.
						if( szTemp.toLowerCase().compareTo( arrSymbolsStrings[k] ) == 0 )
						{
							bSymbolFound = true;
							width += arrSymbolsSetWidths[k] + charSpacing;
							// Skips the rest of the matched symbol; the loop's own i++ supplies
							// the last step.
							i += j - 1;
							break;
						}
					}
					if( bSymbolFound )
						break;
				}
			}
			if(!bSymbolFound)
			{
				final char ch = text.charAt( i );
				if( ( ch >= 0 ) && ( ch < MAX_NO_OF_CHARS ) )
				{
					width += (arrCharacterSetWidths[ch] + charSpacing);
				}
			}
		}
		if( text.length() > 0 ) 
		{
			width -= charSpacing;
		}
		return width;
	}
	/**
	 * Sums each listed character's width plus charSpacing, then subtracts one spacing at the end;
	 * characters of 256 or above add nothing. With widths 5 and 7 and spacing 1, "ab" measures 6 +
	 * 8 - 1 = 13. The sum is held in a short.
	 */
	public int getStringWidth(String text) {
		short width = 0;
        
		for (short i = 0; i < text.length(); i++) {
			final char ch = text.charAt(i);
			if ((ch >= 0) && (ch < MAX_NO_OF_CHARS)) {
				width += (arrCharacterSetWidths[ch] + charSpacing);
			}
		}
		if( text.length() > 0 )
			width -= charSpacing;
        return width;
    }
	/**
	 * Uses the same longest-match rule as getSymbolsStringWidth, so the advance at each step
	 * agrees with the measured width that RIGHT and CENTER subtract from x. Symbols are drawn from
	 * imgSymbols, clipped to their own width, and raised by half the height difference between the
	 * two strips so they sit centered on the text line.
	 */
	public void drawStringWithSymbols(final Canvas canvas, final String text, int x, int y, final Paint.Align anchor)
	{
		if (anchor.equals(Paint.Align.RIGHT)) {
			x -= this.getSymbolsStringWidth(text);
        } else if (anchor.equals(Paint.Align.CENTER)) {
			x -= this.getSymbolsStringWidth(text) / 2;
        }
	   			for(int i = 0 ; i < text.length() ; i++)
			   	{
	   				// Each glyph or symbol clips inside its own save, so the clips do not add up.
	   				canvas.save(Canvas.CLIP_SAVE_FLAG);
	   				final char ch = text.charAt( i );
	   				boolean bSymbolFound = false;
	   				for( byte j = maxSymbolChars ; j > 0 ; j-- )
	   				{
	   					if( i <= text.length() - j )
	   					{
	   						String szTemp = text.substring( i, i + j);
	   						for( byte k = 0 ; k < symbolsNo ; k++ )
	   						{
	   							if( szTemp.toLowerCase().compareTo( arrSymbolsStrings[k] ) == 0 )
	   							{
	   								bSymbolFound = true;
	   								// If the symbol strip is 20 pixels tall and the glyph strip
	   								// 12, the symbol starts 4 pixels above y.
	   								int yoffset = ( imgSymbols.getHeight() - image.getHeight() ) / 2;
	   					        	canvas.clipRect( x, y - yoffset, x + arrSymbolsSetWidths[k], y + imgSymbols.getHeight(), Region.Op.INTERSECT );
	   					        	canvas.drawBitmap( imgSymbols, x - arrSymbolsSetOffsets[k], y - yoffset, null );			   				
	   								x += arrSymbolsSetWidths[k] + charSpacing;
	   								i += ( j - 1 );
	   								break;
	   							}
	   						}
	   						if( bSymbolFound )
	   							break;
	   					}
	   				}
	   				if(!bSymbolFound)
	   				{
	   					if( ( ch >= 0 ) && ( ch < MAX_NO_OF_CHARS ) )
		   				{
	   						drawCharInternal(canvas, ch, x, y, Paint.Align.LEFT);
							x += (arrCharacterSetWidths[ch] + charSpacing);
	   					}
	   				}
	   				canvas.restore();
			   	}
	 }
	
	   	/**
	   	 * Paints an opaque rectangle in the given color behind each glyph or symbol, then draws
	   	 * the text over the rectangles through drawStringWithSymbols with the same anchor. off_x
	   	 * holds the alignment shift, so x stays unshifted for that second call, which applies the
	   	 * shift itself.
	   	 */
	   	public void drawColorStringWithSymbols(final Canvas canvas, final String text, int x, int y, 
	   			final Paint.Align anchor, final int r, final int g, final int b)
	{
	   		int drawto = 0;
			int w;
	   		int off_x = 0;
	   		int off_y = 0;
	   		
	   		// r, g and b are each expected in 0..255; the top byte of 255 makes the color opaque.
	   		paint.setColor((255 << 24) | (r << 16) | (g << 8) | b );

			if( anchor.equals(Paint.Align.RIGHT) ) {
				off_x += this.getSymbolsStringWidth(text);
			} else if (anchor.equals(Paint.Align.CENTER)) {
				off_x += this.getSymbolsStringWidth(text) / 2;
			}
		   	for(int i = 0 ; i < text.length() ; i++)
			{
				   // Characters outside the table get neither a rectangle nor an advance here, and
				   // are never tried as the start of a symbol.
				   if((text.charAt(i) < 0) || (text.charAt(i) >= MAX_NO_OF_CHARS))
					   continue;
		   		boolean  bSymbolFound = false;
		   		for( byte j = maxSymbolChars ; j > 0 ; j-- )
		   		{
		   			if( i <= text.length() - j )
		   			{
		   				String szTemp = text.substring( i, i + j);
		   				for( byte k = 0 ; k < symbolsNo ; k++ )
		   				{
		   					if( szTemp.toLowerCase().compareTo( arrSymbolsStrings[k] ) == 0 )
		   					{
		   						bSymbolFound = true;
		   						int yoffset = ( imgSymbols.getHeight() - image.getHeight() ) / 2;
		   						w = arrSymbolsSetWidths[k];
				   		        canvas.drawRect( ( x + drawto ) - off_x, ( y - off_y ) - yoffset, 
				   		        		( x + drawto ) - off_x + w,
				   		        		( y - off_y ) - yoffset + imgSymbols.getHeight(), 
				   		        		paint);
			
				   		        drawto += ( arrSymbolsSetWidths[k] + charSpacing );
		   						i += ( j - 1) ;								
		   						break;
		   					}
	   					}
	   					if( bSymbolFound )
	   						break;
	   				}
	   			}
	   			if( !bSymbolFound )
	   			{
		   			// A plain character's rectangle spans getHeight from y, while a symbol's
		   			// rectangle spans the symbol strip height.
		   			w = arrCharacterSetWidths[ text.charAt( i ) ];
			        canvas.drawRect( ( x + drawto ) - off_x, y - off_y, ( x + drawto ) - off_x + w, ( y - off_y ) + getHeight(), paint);
			
	   				drawto += ( charSpacing + w );
	   			}
			}
			drawStringWithSymbols(canvas, text,  x,  y, anchor);
	}

	
	/**
	 * For each character it fills the glyph cell with the color, then draws the glyph over it at
	 * the same position and advances drawto by width plus spacing. No symbol matching is done, so
	 * the alignment width comes from getStringWidth.
	 */
	public void drawColorString( final Canvas canvas, final String text, int x, int y, final Paint.Align anchor,
			final int r, final int g, final int b)
	{
		int drawto = 0;
		int w;
		int off_x = 0;
		int off_y = 0;

		paint.setColor((255 << 24) | (r << 16) | (g << 8) | b );

		if( anchor.equals(Paint.Align.RIGHT) ) {
			// off_x is subtracted later, so RIGHT and CENTER move the drawing left, as in the
			// other draw methods.
			off_x += this.getStringWidth(text);
		} else if (anchor.equals(Paint.Align.CENTER)) {
			off_x += this.getStringWidth(text) / 2;
		}

		for (int i = 0 ; i < text.length(); i++)
		{
			final char ch = text.charAt(i);
			if ((ch >= 0) && (ch < MAX_NO_OF_CHARS)) {
				w = arrCharacterSetWidths[ch];
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.drawRect( ( x + drawto ) - off_x , ( y - off_y), 
						( x + drawto ) - off_x + w, ( y - off_y ) + getHeight(), paint );
				drawCharInternal(canvas,ch, ( x + drawto ) - off_x, ( y - off_y ), Paint.Align.LEFT);

				drawto += ( charSpacing + w );
				canvas.restore();
			}
		}
	}

	/**
	 * Shifts x by the full or half measured width for RIGHT or CENTER, then draws glyphs left to
	 * right. Each glyph gets its own save and restore because drawCharInternal leaves its clip on
	 * the canvas.
	 */
	public void drawString(final Canvas canvas, final String text, int x, int y, final Paint.Align anchor) 
	{

		if (anchor.equals(Paint.Align.RIGHT)) {
			x -= this.getStringWidth(text);
        } else if (anchor.equals(Paint.Align.CENTER)) {
			x -= this.getStringWidth(text) / 2;
        }
	   for(int i = 0 ; i < text.length() ; i++)
	   {
			final char ch = text.charAt(i);
		   if((ch >= 0) && (ch < MAX_NO_OF_CHARS)) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			drawCharInternal(canvas, ch, x, y, Paint.Align.LEFT);
			x += (arrCharacterSetWidths[ch] + charSpacing);
			canvas.restore();
			}
	   }
	} 

	/**
	 * Works like drawString but is driven by the AL_ bit flags, which also move y: BOTTOM puts the
	 * bottom of the line at y, and CENTER_V puts its middle there. Without either flag, y is the
	 * top; AL_LEFT and AL_TOP cause no shift.
	 */
	public void drawStringAlFlags(final Canvas canvas, final String text, int x, int y, int alignFlags) 
	{
		if( ( alignFlags & AL_RIGHT ) != 0)
			x -= this.getStringWidth(text);
		else if( ( alignFlags & AL_CENTER_H ) != 0)
			x -= this.getStringWidth(text) / 2;
		
		if( ( alignFlags & AL_BOTTOM ) != 0)
			y -= this.getHeight();
		else if( ( alignFlags & AL_CENTER_V ) != 0)
			y -= this.getHeight() / 2;
			
	   for(int i = 0 ; i < text.length() ; i++)
	   {
			final char ch = text.charAt(i);
		   if((ch >= 0) && (ch < MAX_NO_OF_CHARS)) {
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			drawCharInternal(canvas, ch, x, y, Paint.Align.LEFT);
			x += (arrCharacterSetWidths[ch] + charSpacing);
			canvas.restore();
			}
	   }
	} 

	/**
	 * Stacks the characters top to bottom, one line height apart, each centered horizontally on x
	 * by half its width. With CENTER_V and a height of 10, four characters start 20 pixels above
	 * y; BOTTOM moves up the full 40, and with both flags the two shifts add up.
	 */
	public void drawVerticalString(final Canvas canvas, final String text, int x, int y, int alignFlags) 
	{
		if( ( alignFlags & AL_CENTER_V ) != 0)
			y -= this.getHeight() * text.length() / 2;
		
		if( ( alignFlags & AL_BOTTOM ) != 0)
			y -= this.getHeight() * text.length();

		// AL_LEFT moves the center column left by the width of '9', whatever characters the text
		// holds.
		if( ( alignFlags & AL_LEFT ) != 0)
			x -= arrCharacterSetWidths['9'];			// shift by the width of '9'
		for(int i = 0 ; i < text.length() ; i++)
		{
			final char ch = text.charAt(i);
			int p_x = x - getCharWidth(ch) / 2;	// center character horizontally
			canvas.save(Canvas.CLIP_SAVE_FLAG);
			drawCharInternal(canvas, ch, p_x, y, Paint.Align.LEFT);
			canvas.restore();
			y += getHeight();
		}
	} 
	
    /**
     * Walks the text, keeping the current line's width in xLine. At each space not followed by a
     * newline, it measures the next word, up to the next space or, when none is left, up to but
     * not including the last character. If that word plus xLine passes fieldWidth, a new line
     * starts. A newline also starts one, and a tab adds six space widths on top of its own. The
     * result is the number of lines started times the line height, plus one line.
     */
    public short getWrappedStringHeight(String text, short fieldWidth ) 
    {
        short yLine = 0;
        short xLine = 0;
        for( int i = 0 ; i < text.length() ; i++ )
        {
	        final char ch = text.charAt( i );
	        char nextCh;
	        if( i < text.length() - 1 )
	        	nextCh = text.charAt( i + 1 );
	        else
	        	nextCh = text.charAt( i );
	        
	        xLine += ( getCharWidth(ch) + charSpacing );
	        
	        if( ch == ' ' && nextCh != '\n' ) 
	        {
	        	int pos = text.indexOf( " ", i + 1 );
	        	if( pos == -1 )
	        		pos = text.length() - 1;
	        	try
	        	{
	        		String strTemp = text.substring( i + 1, pos );
	        		if( getStringWidth(strTemp) + xLine > fieldWidth) 
	        		{
	        			xLine = 0;
	        			// getHeight() * 3 / 3 is just one line height.
	        			yLine += ( getHeight() * 3 / 3 );
	        		}
	        	}
	        	catch (Exception e)
	        	{
	        		// substring may be out of range at the end of the text; ignored
	        	}
	        }
        
	        if( ch == '\n' ) 
	        {
	    		xLine = 0;
		        yLine += ( ( getHeight() * 3 ) / 3 );
	        }

	        if( ch == '\t' )
	        	xLine += (arrCharacterSetWidths[' '] * 6);
	    } // end for
        
        return (short) (yLine + getHeight() );
    }


    /**
     * Counts lines with the same wrapping rule as getWrappedStringHeight and returns lines times
     * (height + line_spacing). The last line counts only if xLine is above zero, so empty text
     * returns 0 and a trailing newline adds no extra line. Example: height 12, spacing 2 and two
     * lines give 28.
     */
    public int getCenteredStringWrappedTextHeight(String text, int fieldWidth, byte line_spacing ) 
    {
        short lines = 0;
        int xLine = 0;
        for( int i = 0 ; i < text.length() ; i++ )
        {
	        final char ch = text.charAt( i );
	        char nextCh;
	        if( i < text.length() - 1 )
	        	nextCh = text.charAt( i + 1 );
	        else
	        	nextCh = text.charAt( i );
	        
	        xLine += ( getCharWidth(ch) + charSpacing );
	        
	        if( ch == ' ' && nextCh != '\n' ) 
	        {
	        	int pos = text.indexOf( " ", i + 1 );
	        	if( pos == -1 )
	        		pos = text.length() - 1;
        		try
        		{
        			String strTemp = text.substring( i + 1, pos );
        			if( getStringWidth(strTemp) + xLine > fieldWidth) 
		            {
		                lines += 1;
		                xLine = 0;
        			}
        		}
                catch (Exception e)
                {
                	// substring may be out of range at the end of the text; ignored
                }
        	}
	        
	        if( ch == '\n' ) 
	        {
		        lines += 1;
	    		xLine = 0;
	        }

	        if( ch == '\t' )
	        	xLine += (arrCharacterSetWidths[' '] * 6);
	    } // end for
        
        if( xLine > 0 )
		    lines += 1;

        return ( getHeight() + line_spacing ) * lines;
    }

    /**
     * Splits str into lines with the shared wrapping rule, then draws each line centered on x +
     * fieldWidth / 2, with the whole block centered vertically in fieldHeight. The space where a
     * wrap happens is left out of both lines. A newline stays at the end of the line it closes,
     * and a tab is followed by six spaces in the line text.
     */
    public void drawCenteredStringWordWrapped(final Canvas canvas, final String str, final int x, int y, 
    		final int fieldWidth, final int fieldHeight, byte line_spacing) 
    {
   		canvas.save(Canvas.CLIP_SAVE_FLAG);
        int xLine = x;
        short lines = 0;
        int originalY = y;
        int i;
        String strLine = "";
        // Every line but the last ends at a character of str, so str.length() slots hold all the
        // lines and one more stays null to end the drawing loop.
        String strLines[] = new String[str.length() + 1];
        for(i = 0 ; i < strLines.length ; i++ )
        	strLines[i] = null;
        
        // split the text into lines
        for( i = 0 ; i < str.length() ; i++ )
        {
	        final char ch = str.charAt( i );
	        char nextCh;
	        if( i < str.length() - 1 )
	        	nextCh = str.charAt( i + 1 );
	        else
	        	nextCh = str.charAt( i );
	        
	        xLine += (getCharWidth(ch) + charSpacing);
	        
	        if( ch == ' ' && nextCh != '\n' ) 
	        { 
	        	int pos = str.indexOf( " ", i + 1 );
	        	if( pos == -1 )
	        		pos = str.length() - 1;
        		
        		try
        		{
		        	String strTemp = str.substring( i + 1, pos );
	            if( getStringWidth(strTemp) + xLine > x + fieldWidth) 
	            {
	                strLines[lines] = strLine;
	                strLine = "";
	                lines++;
       				xLine = x;
			        y += ( ( getHeight() * 3 ) / 3 );
			    }
			    else
			 	strLine+=ch;
        		}catch(Exception ex){
        			strLine+=ch;// substring out of range: keep the character
        		}
			}
			else
				strLine+=ch;
        
	        if( ch == '\n' ) 
	        {
		        // make new line
		        strLines[lines] = strLine;
		        strLine = "";
				lines++;
			    xLine = x;
		        y += ( ( getHeight() * 3 ) / 3 );
	        }
        
	        if( ch == '\t' )
			{
				strLine+="      ";
				xLine += (arrCharacterSetWidths[' '] * 6);
			}
	    } // end for
        
        if( strLine.length() > 0 )
        	strLines[lines++]  = strLine;

        // vertical margin that centers the lines in the field
	    short centeredMargin = (short) ( ( fieldHeight - (getHeight()+line_spacing)*lines) / 2 );
        i = 0;
	    // Stops at the first empty slot.
	    while( strLines[i] != null )
	    {
	    	// Line i's top is originalY + margin + i line pitches; drawString re-measures each
	    	// line to apply the CENTER anchor.
	    	drawString( canvas, strLines[i], x + fieldWidth / 2, originalY + centeredMargin + ( getHeight() + line_spacing ) * i, Paint.Align.CENTER );
	        i++;    
        }
	    canvas.restore();
	    for(i = 0 ; i < strLines.length ; i++ ) 
	    {
	    	strLines[i] = null;
	    }
	}

	/**
	 * Draws each character first and then decides on a wrap, using the same rule as
	 * getWrappedStringHeight, so a word moves to the next line before its first character is
	 * drawn. The check at a space runs after the space itself is drawn, so the space stays at the
	 * end of the old line. Each wrap or newline moves y down one line height.
	 */
	public void drawStringWordWrapped(final Canvas canvas, final String str, final int x, int y, final int fieldWidth) {
        int xLine = x;
        
        for( int i = 0 ; i < str.length() ; i++ )
		{
	        final char ch = str.charAt( i );
	        char nextCh;
	        if( i < str.length() - 1 )
	        	nextCh = str.charAt( i + 1 );
	        else
	        	nextCh = str.charAt( i );
	        canvas.save(Canvas.CLIP_SAVE_FLAG);
	        // drawCharInternal does not read its anchor, so this glyph is placed with its left
	        // edge at xLine like the others.
	        drawCharInternal(canvas,ch, xLine, y, Paint.Align.CENTER);        
	        canvas.restore();
	        xLine += (getCharWidth(ch) + charSpacing);
        
	        if( ch == ' ' && nextCh != '\n' ) 
	        { 
	        	int pos = str.indexOf( " ", i + 1 );
	        	if( pos == -1 )
	        		pos = str.length() - 1;
	        	try
	        	{
	        		String strTemp = str.substring( i + 1, pos );
	
	        		if( getStringWidth(strTemp) + xLine > x + fieldWidth) 
	        		{
	        			xLine = x;
	        			y += ( ( getHeight() * 3 ) / 3 );
	        		}
	        	}
	        	catch (Exception e)
	        	{
	        		// substring may be out of range at the end of the text; ignored
	        	}
			}
        
	        if( ch == '\n' ) 
	        {
	    		xLine = x;
		        y += ( ( getHeight() * 3 ) / 3 );
	        }

	        if( ch == '\t' )
	        	xLine += (arrCharacterSetWidths[' '] * 6);
	    }
	}
	    
	/**
	 * Draws one glyph by clipping to its cell, w wide and getHeight() tall at (mp_x, mp_y), and
	 * drawing the whole strip shifted left by the glyph's offset so only that glyph shows. The
	 * clip is intersected into the canvas and not undone here, so callers wrap each call in save
	 * and restore. The anchor argument is not read.
	 */
	private void drawCharInternal(final Canvas canvas,final char ch, final int mp_x, final int mp_y, final Paint.Align anchor) {
		// Characters of 256 or above have no entry and are left to the range check below.
		short deltaCharX = ( ch < MAX_NO_OF_CHARS ) ? arrCharacterSetOffsets[ch] : 0;
        short deltaCharY = 0;
        if (deltaCharX != -1) {
            if ((ch >= 0) && (ch < MAX_NO_OF_CHARS)) {
		            byte w = arrCharacterSetWidths[ch];
		            byte h = getHeight();
	            // Italic clips to the top half of the cell and draws the strip one pixel to the
	            // right, then clips to the bottom half and draws it unshifted; both clips are
	            // intersected within the caller's single save.
	            if ((style & STYLE_ITALIC) != 0) {

	                canvas.clipRect(mp_x + 1, mp_y, mp_x + 1 + w, (h / 2) + mp_y, Region.Op.INTERSECT);
	                canvas.drawBitmap( image, mp_x - deltaCharX + 1, (mp_y - deltaCharY), null);
	                canvas.clipRect(mp_x, (h / 2) + mp_y, mp_x + w, mp_y + h, Region.Op.INTERSECT);
	                canvas.drawBitmap( image, mp_x - deltaCharX, ( mp_y - deltaCharY), null);

	                if ((style & STYLE_BOLD) != 0) {
	                    canvas.clipRect(mp_x, mp_y, mp_x + w, (h / 2) + mp_y, Region.Op.INTERSECT);
	                    canvas.drawBitmap( image, ( mp_x - deltaCharX + 2), ( mp_y - deltaCharY), null);
	                    canvas.clipRect(mp_x, (h / 2) + mp_y, mp_x + w, mp_y + h, Region.Op.INTERSECT);
	                    canvas.drawBitmap( image, mp_x - deltaCharX + 1, ( mp_y - deltaCharY), null);
	                }
	            } else {
	                canvas.clipRect(mp_x, mp_y, mp_x + w, mp_y + h, Region.Op.INTERSECT);
	                canvas.drawBitmap( image, ( mp_x - deltaCharX ), mp_y - deltaCharY, null);

	                // Bold draws the glyph a second time, one pixel to the right inside the same
	                // clip, which thickens its strokes by a pixel.
	                if ((style & STYLE_BOLD) != 0) {
	                    canvas.drawBitmap( image, (mp_x - deltaCharX + 1), ( mp_y - deltaCharY), null);
	                }
	            }
	        }
	    }
	}

	/**
	 * Records a fieldWidth by fieldHeight field into offscreenImage, with a striped background and
	 * the word-wrapped text, then plays it back at (x, y). currYPos is the text's top inside the
	 * field, so a caller can scroll the text by changing it.
	 */
	public void drawStringClippedWrapped(final Canvas canvas, final Picture offscreenImage, final String text, final int x, final int y, 
						int fieldWidth, int fieldHeight, final int currYPos, 
						final int color1_r, final int color1_g, final int color1_b,
				final int color2_r, final int color2_g, final int color2_b)
	{
		Canvas offscreenCanvas = offscreenImage.beginRecording(fieldWidth, fieldHeight);
		offscreenCanvas.drawColor((255 << 24) | (color2_r << 16) | (color2_g << 8) | color2_b );
		// Stripes repeat every 3 rows: one row of color1, then two of color2. With fieldHeight 8,
		// rows 0 and 3 get color1 in the loop, and the leftover two rows start at row 6, which
		// also gets color1.
		int	times = fieldHeight / 3;
		int	rest = fieldHeight % 3;
		for(int j=0; j < times; j++)		// striped background
		{
			// Each clipRect is undone by its restore, so the clips do not intersect.
			offscreenCanvas.save();
			offscreenCanvas.clipRect( 0, 3 * j, fieldWidth, 3 * j + 1, Region.Op.INTERSECT );
			offscreenCanvas.drawColor((255 << 24) | (color1_r << 16) | (color1_g << 8) | color1_b );
			offscreenCanvas.restore();
			
			offscreenCanvas.save();
			offscreenCanvas.clipRect( 0, 3 * j + 1, fieldWidth, 3 * j + 3, Region.Op.INTERSECT );
			offscreenCanvas.drawColor((255 << 24) | (color2_r << 16) | (color2_g << 8) | color2_b );			
			offscreenCanvas.restore();
		}
		
		if( rest > 0 )
		{
			offscreenCanvas.save();
			offscreenCanvas.clipRect( 0, fieldHeight - rest, fieldWidth, fieldHeight - rest + 1, Region.Op.INTERSECT );
			offscreenCanvas.drawColor((255 << 24) | (color1_r << 16) | (color1_g << 8) | color1_b );			
			offscreenCanvas.restore();
		}
		
		drawStringWordWrapped(offscreenCanvas, text, 0, currYPos, fieldWidth);

		offscreenImage.endRecording();
		// The destination rect has the field's own size, so the recording plays back unscaled at
		// (x, y).
		canvas.drawPicture(offscreenImage, new Rect(x, y, x+fieldWidth, y+fieldHeight));		
	}

    /**
     * The int is cast to byte, so values outside -128..127 wrap.
     */
    public void setCharSpacing( int inSpacing )
    {
    	charSpacing = (byte)inSpacing;
	}

    public int getCharSpacing( )
    {
    	return charSpacing;
    }
}
