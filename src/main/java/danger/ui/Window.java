package danger.ui;

/**
 * A window: a top-level view that belongs to an application and is shown by the window manager.
 */
public abstract class Window extends View {
}
