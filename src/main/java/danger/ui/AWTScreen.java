/*
 * Makes an AWT frame act as the simulator's screen and keyboard. paint scales a kWidth by kHeight
 * back buffer by SimScreen.sZoomFactor. processKeyEvent turns each key press and release into
 * numeric kind, modifier and flag codes and passes them to EventManager.processEvent. Static
 * fields hold which characters are down, which button modifiers are held, and the step each caps
 * and alt cycle has reached, so every instance shares them. The constructor shows the frame before
 * it creates the back buffer, because createImage needs a displayable component.
 */
package danger.ui;

import danger.app.Event;
import danger.io.SimSocketImpl;
import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.BitUtils;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

/**
    Implements the window that we draw into.
*/

class AWTScreen
    extends Frame
{
    /**
     * Calls paint directly, so the default background clear is skipped and the scaled image is
     * drawn over the old one.
     */
    public void update(Graphics g)  { paint(g); }
	public void paint(Graphics g)
	{
		// paint can run before the constructor creates the buffer, because setVisible(true) comes
		// first.
		if (mBackBuffer != null)
            g.drawImage(mBackBuffer, mDeltaX, mDeltaY,
                kWidth * SimScreen.sZoomFactor, kHeight * SimScreen.sZoomFactor, this);
	}

	protected void processWindowEvent(WindowEvent event)
    {
        // Only closing is handled: the hardware is powered off, the frame is hidden and the
        // process exits.
        if (event.getID() == WindowEvent.WINDOW_CLOSING)
        {
            Hardware.powerOff();
            setVisible(false);
            System.exit(0);
        }
    }

    /**
        Ugly AWT key event mapping.
    */
    protected void processKeyEvent(KeyEvent event)
    {
        char keyChar = event.getKeyChar();
        int keyCode = event.getKeyCode();

		int kind = 0;
		int modifier = 0;
		char tempKey = (char)0;
		int flags = 0;
        int modifiers = event.getModifiers();
        
        int commandMask = (modifiers & KeyEvent.META_MASK) != 0 ? 1 : 0;
        int shiftMask = (modifiers & KeyEvent.SHIFT_MASK) != 0 ? 1 : 0;
        boolean ctrlDown = (modifiers & KeyEvent.CTRL_MASK) != 0;
        int altMask = (modifiers & KeyEvent.ALT_MASK) != 0 ? 1 : 0;
        
        int additionalKind = -1;
        
        // Enter is delivered as a carriage return.
        if (keyChar == '\n')
        	keyChar = '\r';
   		
		boolean pressed = false;
		// KEY_TYPED and any other id return early, so each physical key gives at most one press
		// and one release.
		if (KeyEvent.KEY_PRESSED == event.getID())
			pressed = true;
		else if (KeyEvent.KEY_RELEASED == event.getID())
            pressed = false;
		else
			return;
		
		int k = keyCode;
		switch (k)
		{
			// Tab acts only on press and sends kind -11 and modifier -12 with flag 0x10 already
			// set.
			case KeyEvent.VK_TAB:
				if (!pressed)
					return;
				kind = -11;
				modifier = -12;
				flags |= 0x10;
				break;

			// Shift steps through the caps states: one-shot, locked, off.
			case KeyEvent.VK_SHIFT:
				if (!pressed)
					return;
				kind = -13;
				// Each press advances the count: 1 gives -2 (one-shot), 2 gives -4 (locked), 3
				// resets it to 0 and gives -1 (off).
				switch (++sCapsBoinkCount)
				{
					case 1:
						modifier = -2;
						break;
					case 2:
						modifier = -4;
						break;
					case 3:
						sCapsBoinkCount = 0;
						modifier = -1;
						break;
				}
				break;

			case KeyEvent.VK_CONTROL:
				return;

			// Alt steps through the alt states: one-shot, locked, off.
			case KeyEvent.VK_ALT:
				if (!pressed)
					return;
				kind = -13;
				switch (++sAltBoinkCount)
				{
					case 1:
						modifier = -3;
						break;
					case 2:
						modifier = -5;
						break;
					case 3:
						sAltBoinkCount = 0;
						modifier = -1;
						break;
				}
				break;

			case KeyEvent.VK_CAPS_LOCK:
				kind = -13;
				modifier = pressed ? -4 : -1;
				// Caps Lock jumps straight to the locked step on press and clears it on release,
				// keeping the Shift cycle in step.
				sCapsBoinkCount = pressed ? 2 : 0;
				break;

			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_F11:
				if (!pressed)
					return;
				kind = -10;
				// With Ctrl held, page-up keys send -11 instead of -1.
				modifier = ctrlDown ? -11 : -1;
				break;

			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_F12:
				if (!pressed)
					return;
				kind = -11;
				modifier = ctrlDown ? -12 : -1;
				break;

			case KeyEvent.VK_END:
			case KeyEvent.VK_NUMPAD5:
			case KeyEvent.VK_F9:
				// With Ctrl held, only the press is sent, as kind -12. Without Ctrl, a press gives
				// -11 and a release gives -10.
				if (ctrlDown)
				{
					if (!pressed)
						return;
					kind = -12;
				}
				else
					kind = -10 - (pressed ? 1 : 0);
				modifier = -2;
				break;

			case KeyEvent.VK_HOME:
			case KeyEvent.VK_NUMPAD3:
			case KeyEvent.VK_NUMPAD9:
			case KeyEvent.VK_F10:
				if (!pressed && ctrlDown)
					return;
				if (ctrlDown)
					kind = -12;
				else
					kind = -10 - (pressed ? 1 : 0);
				modifier = -3;
				break;
			
			case KeyEvent.VK_LEFT:	// left
				// For arrows and the keys below, a press gives kind -11 and a release gives -10.
				// updateButtonModifiers uses these two kinds.
				kind = -10 - (pressed ? 1 : 0);
				modifier = -5;
				break;
			case KeyEvent.VK_UP:	// up
				kind = -10 - (pressed ? 1 : 0);
				modifier = ctrlDown ? -11 : -6;
				break;
			case KeyEvent.VK_RIGHT:	// right
				kind = -10 - (pressed ? 1 : 0);
				modifier = -7;
				break;
			case KeyEvent.VK_DOWN:	// down
				kind = -10 - (pressed ? 1 : 0);
				modifier = ctrlDown ? -12 : -8;
				break;
			case KeyEvent.VK_NUMPAD1:
			case KeyEvent.VK_F8:
            case KeyEvent.VK_DELETE:
				kind = -10 - (pressed ? 1 : 0);
				modifier = -9;
				break;
			case KeyEvent.VK_NUMPAD7:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_INSERT:
				kind = -10 - (pressed ? 1 : 0);
				modifier = -4;
				break;

            // Cycle zoom factor.
            case KeyEvent.VK_F1:
            {
                if (pressed)
                {
                    cycleZoomFactor();
                    return;
                }
                break;
            }

            case KeyEvent.VK_F2:
            {
                if (pressed)
                {
                    WindowManager.dumpWindowInfo(!ctrlDown);
                    return;
                }
                break;
            }

            case KeyEvent.VK_F3:
            {
                if (pressed)
                {
                    SimSocketImpl.simulateRadioLoss(20, ctrlDown ? 40 : 10);
                    return;
                }
                break;
            }

			default:
                tempKey = keyChar;
				if (pressed)
				{
					// A press of a character already marked down is sent as -49. Otherwise it is
					// marked down and sent as -9.
					if (isKeyDown(keyChar))
						kind = -49;
					else
					{
						keyDown(keyChar);
						kind = -9;
					}
				}
				else
				{
					keyUp(keyChar);
					kind = -8;
				}
				if (KeyEvent.VK_ESCAPE == k && pressed)	// escape
				{
					System.exit(0);
				}
                else
                {
                    // Letters become uppercase only in the locked caps step (count 2), not in
                    // one-shot. The modifier then carries the character code.
                    keyChar = (sCapsBoinkCount > 1) ? Character.toUpperCase(keyChar) : keyChar;
                    modifier = (int)keyChar;
                }
                
                // A one-shot caps or alt ends with the next key up.
                if (kind == -8)
                {
                    if (sCapsBoinkCount == 1)
                    {
                        additionalKind = -13;
                        sCapsBoinkCount = 0;
                    }
                    else if (sAltBoinkCount == 1)
                    {
                        additionalKind = -13;
                        sAltBoinkCount = 0;
                    }
                }

				break;
        }

        // The mask is updated before it is merged into flags, so the current press is included.
        // For example, Delete pressed gives kind -11 and modifier -9, sets bit 32, and flags gets
        // 0x20.
        updateButtonModifiers(kind, modifier);
        flags |= sButtonModifiersMask;
        
        // The host's Alt, Shift and Meta keys add bits 2, 1 and 0x10. 0x10 is the same bit Tab
        // sets.
        if (altMask != 0)
            flags |= 2;
        if (shiftMask != 0)
            flags |= 1;
        if (commandMask != 0)
            flags |= 0x10;
  
        try
        {
            // If key guard mode is on, the device is woken before the event is dispatched.
            if (SysApp.inKeyGuardMode())
                Hardware.wakeupFromSleep();
                
            EventManager.processEvent(
                new Event(null, kind, modifier, tempKey, flags, Hardware.getSystemTime(), null));
            
            // The follow-up event (kind -13, modifier -1) is sent after the key event itself.
            if (additionalKind != -1)
            {
                EventManager.processEvent(new Event(null, -13,
                    -1, 0, 0, Hardware.getSystemTime(), null));
            }
        }
        catch (Throwable t)
        {
            // Any throwable is printed here, so a failing handler does not propagate out of
            // processKeyEvent.
            System.err.println(new StringBuffer("Exception in event dispatch: ").append(t).toString());
            t.printStackTrace();
        }
    }
    
    /**
        Update the modifier mask to track which of these buttons are held down.
    */
    private final void updateButtonModifiers(int kind, int modifier)
    {
        int modifierBit = 0;
        // Only modifiers -9, -4 and -3 have a bit. Any other modifier, including character codes,
        // gives 0 and leaves the mask unchanged.
        switch (modifier)
        {
            case -9:
                modifierBit = 32;
                break;
            case -4:
                modifierBit = 16;
                break;
            case -3:
                modifierBit = 8;
                break;
        }
        
        // Kind -11 sets the bit and kind -10 clears it. Other kinds, such as -12 for Ctrl
        // variants, leave the mask as it is.
        if (kind == -11)          // button down
            sButtonModifiersMask |= modifierBit;
        else if (kind == -10)     // button up
            sButtonModifiersMask &= ~modifierBit;
    }

    /**
        Resize the window so the screen is the correct size.
    */
    private final void setZoomFactor(int zoomFactor)
    {
        Insets insets = getInsets();
        // The factor is clamped to 1 through 3. The window size adds the frame insets, so the
        // drawable area is exactly the scaled screen.
        if (zoomFactor > 3)
            zoomFactor = 3;
        if (zoomFactor < 1)
            zoomFactor = 1;
        
        SimScreen.sZoomFactor = zoomFactor;
        setSize(insets.left + insets.right + kWidth * SimScreen.sZoomFactor,
            insets.top + insets.bottom + kHeight * SimScreen.sZoomFactor);

        mDeltaX = insets.left;
        mDeltaY = insets.top;
        repaint();
    }

    /**
        Cycle zoom factors.
    */
    private final void cycleZoomFactor()
    {
        // Steps 1 to 2 to 3, then wraps to 1.
        int newZoomFactor = SimScreen.sZoomFactor + 1;
        if (newZoomFactor > 3)
            newZoomFactor = 1;
        setZoomFactor(newZoomFactor);
    }
    
	private static final void keyDown(char c)
	{
		// Only characters below 256 are tracked. The 32-byte map holds one bit for each.
		if (c < 256)
			BitUtils.set(sKeyMap, c, true);
	}
	
	private static final void keyUp(char c)
	{
		if (c < 256)
			BitUtils.set(sKeyMap, c, false);
	}

	private static final boolean isKeyDown(char c)
	{
		// Characters of 256 or above always read as up, so they are never reported as repeats.
		return c < 256 && BitUtils.get(sKeyMap, c);
	}
    
    final Image getBackBuffer()
    {
        return mBackBuffer;
    }

    AWTScreen()
    {
        this(100, 50);
    }

	AWTScreen(int x, int y)
    {
        super("Danger Hiptop Simulator");
        // The map is static but is allocated again here, which clears key state for every
        // instance.
        sKeyMap = new byte[32];
        
        // This first size leaves out the insets. setZoomFactor below resizes once the visible
        // frame knows them.
        setSize(kWidth * SimScreen.sZoomFactor, kHeight * SimScreen.sZoomFactor);
        setLocation(x, y);
        setResizable(false);
        setVisible(true);
        enableEvents(  AWTEvent.WINDOW_EVENT_MASK
                     | AWTEvent.KEY_EVENT_MASK);

        toFront();

        // Create a back buffer.
        mBackBuffer = createImage(kWidth, kHeight);
        mGraphics = mBackBuffer.getGraphics();

        // Init back buffer.
        mGraphics.clearRect(0, 0, kWidth, kHeight);

        Insets insets = getInsets();
        // setZoomFactor also sets the offsets. The next two lines set them again from insets read
        // before the resize.
        setZoomFactor(SimScreen.sZoomFactor);

        mDeltaX = insets.left;
        mDeltaY = insets.top;
	}
    
    /**
     * Offsets of the drawing area inside the frame borders, used by paint.
     */
    private int mDeltaX;
    private int mDeltaY;

	private static final int kWidth = Screen.sWidth;
	private static final int kHeight = Screen.sHeight;
    
    private Image mBackBuffer;
    private Graphics mGraphics;

	/**
	 * 256-bit map of characters currently held down, used to detect auto-repeat.
	 */
	private static byte[] sKeyMap;
    
    /**
     * Bits 8, 16 and 32 track held buttons and are merged into every event's flags.
     */
    private static int sButtonModifiersMask;
    /**
     * Step in the caps cycle: 0 off, 1 one-shot, 2 locked.
     */
    private static int sCapsBoinkCount;
    private static int sAltBoinkCount;
	
    static final boolean DEBUG_KEY_EVENT = false;
}
