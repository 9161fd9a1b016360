package com.qualeza.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Allows at most two characters after the first dot; edits before the dot, or with no dot present,
 * pass unchanged.
 */
class AmountInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int len = dest.length();
		
		/* search for decimal dot */
		int dotPos;
		for (dotPos = 0; dotPos < len; ++dotPos)
			if (dest.charAt(dotPos)=='.')
				break;
		
		// if there's no dot yet, there is no restriction
		// if the cursor is before the dot, there is no restriction
		if (dotPos==len || dotPos>dend || dotPos >= dstart)
			return null;
		
		// Example: dest "12.3" with "4" typed at the end gives (4-2)-0+1-1 = 2 and is accepted;
		// one more digit gives 3 and is rejected.
		int numchars = (len - dotPos) - (dend - dstart) + (end - start);
		// decrement because we count the decimal dot as part of the length
		numchars = numchars - 1;
		
		// if there are too many digits after the dot, reject the change
		int maxcharsAfterDot = 2;
		if (numchars>maxcharsAfterDot) {
			// An empty string drops the input; null keeps it as typed.
			return "";
		}
		
		return null; // keep original
	}
}
