package apps.telephone;

import danger.ui.Font;
import danger.ui.StaticText;

class CallTimerView extends StaticText implements Resources {

	public boolean eventPeriodicPulse (int nCounter) {
		// The counter cycles 0 to 3. Bit 1 is set for 2 and 3, so those texts alternate every two
		// pulses, while bit 0 alternates every pulse.
		mBlinkCounter = ((mBlinkCounter + 1) & 3);
		return true;
	}

	void UpdateTimerText(BaseCall call)
	{
		// call may be null

		if (call == null) return;

		// Nothing is drawn for a null call; the previous text stays.
		if (call.mCallState == 1) {
			// TIMER SHOW CALL PROGRESS
			setText(Telephone.sMe.getString(154));
		} else if (call.mCallState == 3) {
			// blink between the status text and the duration
			if ((mBlinkCounter & 2) == 2) {
				setText(Telephone.sMe.getString(156));
			} else {
				setText(call.GetDurationAsString());
			}
		} else if (call.mCallState == 2) {
			// TIMER SHOW TIME, blinking with the muted text while muted
			if ((mBlinkCounter & 2) == 2 && call.IsMuted()) {
				setText(Telephone.sMe.getString(157));
			} else {
				setText(call.GetDurationAsString());
			}
		} else {
			// blink the duration with a status suffix
			if ((mBlinkCounter & 1) == 0) {
				setText(new StringBuffer().append(call.GetDurationAsString()).append(" - ").append(Telephone.sMe.getString(96)).toString());
			} else {
				setText("");
			}
		}

		this.invalidate();
	}

	int mBlinkCounter;


	public CallTimerView(Font hFont)
	{
		super("", hFont);
		setText("");
	}

}
