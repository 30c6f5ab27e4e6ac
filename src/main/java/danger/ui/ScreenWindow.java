package danger.ui;

/**
 * A window that fills the screen below the title bar.
 */
public abstract class ScreenWindow extends Window {
}
