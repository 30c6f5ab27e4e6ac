/*
 * Holds one browser input or focus event in public, mutable fields: a type code from the kEvent
 * constants, the typed character, an integer payload and the platform Event it came from.
 */
package apps.browser;

import danger.app.Event;

public class BrowserEvent
{
	public static final int kEvent_OnKeyDown 				= 1;
	public static final int kEvent_OnKeyUp					= 2;
	public static final int kEvent_OnClick					= 3;
	public static final int kEvent_OnScrollUp				= 4;
	public static final int kEvent_OnScrollDown			= 5;
	public static final int kEvent_OnScrollLeft			= 6;
	public static final int kEvent_OnScrollRight			= 7;
	public static final int kEvent_OnPageUp				= 8;
	public static final int kEvent_OnPageDown				= 9;
	public static final int kEvent_OnBlur					= 10;
	public static final int kEvent_OnFocus					= 11;
    public static final int kEvent_Back						= 12;

	public int 			mEventType;
	public char			mChar;
	public int 			mData;
	public Event	mNativeEvent;
}
