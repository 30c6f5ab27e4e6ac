package apps.launcher;

import danger.util.TextInputFilter;

/**
 *  An input filter that just passes characters to be appended to the
 *  auto-replacement prefix search.
 */
class AutoTextKeyFilter extends TextInputFilter {

    public char processChar( char c ) {
	// We *know* we can't have spaces in our text, so we don't
	// even bother trying to do any reconstruction if one comes
	// though.
	if (c == ' ') {
	    // Returning 0 drops the space instead of passing it on.
	    return 0;
	}
	else {
	    if (Character.isUpperCase(c)) {
		// Letters are lowercased before reaching the rest of the filter chain.
		c = Character.toLowerCase(c);
	    }

	    if (mNext != null) {
		return mNext.processChar(c);
	    }
	}
	// With no next filter, the lowercased character is returned directly.
	return c;
    }

}
