package com.qualeza.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Drops typed characters outside the set FormEditBox.setText allows; input made only of allowed
 * characters passes unchanged.
 */
class CharsetInputFilter implements InputFilter {
	// the same pattern as FormEditBox.setText, one character at a time
	private static final Pattern sAllowed = Pattern.compile("[ 0-9A-Za-z\\Q$.,:;_-=+*/\\?!%&()@\\E]");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		for (int i = start; i < end; i++) {
			// The pattern matches exactly one character, so each typed character is tested on its
			// own. "ab#" keeps "ab".
			if (sAllowed.matcher(source.subSequence(i, i + 1)).matches())
				kept.append(source.charAt(i));
		}
		// Null tells Android to accept the source as typed, so unchanged input is not replaced.
		if (kept.length() == end - start)
			return null; // keep original
		return kept;
	}
}
