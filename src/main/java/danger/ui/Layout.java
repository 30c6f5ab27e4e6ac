package danger.ui;

/**
 * Places views relative to one another: beside, below, aligned with or centred on another view
 * or their parent. Positions are in the parent's coordinates; only the edge named moves.
 */
public class Layout {

    private Layout() {
    }

    /** Puts v gap pixels right of ref; v's top stays. */
    public static void positionToRight(View v, View ref, int gap) {
	v.setLeft(ref.getLeft() + ref.getWidth() + gap);
    }

    /** Puts v gap pixels right of ref, with its top at top. */
    public static void positionToRight(View v, View ref, int top, int gap) {
	v.setPosition(ref.getLeft() + ref.getWidth() + gap, top);
    }

    /** Puts v gap pixels left of ref; v's top stays. */
    public static void positionToLeft(View v, Control ref, int gap) {
	v.setLeft(ref.getLeft() - gap - v.getWidth());
    }

    public static void positionToLeft(StaticText v, Control ref, int top, int gap) {
	v.setPosition(ref.getLeft() - gap - v.getWidth(), top);
    }

    /** Puts v gap pixels below ref; v's left stays. */
    public static void positionBelow(View v, View ref, int gap) {
	v.setTop(ref.getTop() + ref.getHeight() + gap);
    }

    /** Puts v gap pixels below ref, with its left at left. */
    public static void positionBelow(View v, View ref, int left, int gap) {
	v.setPosition(left, ref.getTop() + ref.getHeight() + gap);
    }

    /** Moves v so that its middle is level with ref's middle. */
    public static void alignVertical(View v, View ref) {
	v.setTop(ref.getTop() + (ref.getHeight() - v.getHeight()) / 2);
    }

    /** Moves v so that its centre is above or below ref's centre. */
    public static void alignHorizontal(View v, View ref) {
	v.setLeft(ref.getLeft() + (ref.getWidth() - v.getWidth()) / 2);
    }

    public static void alignTop(View v, View ref) {
	v.setTop(ref.getTop());
    }

    public static void alignLeft(View v, View ref) {
	v.setLeft(ref.getLeft());
    }

    public static void alignRight(Button v, Control ref) {
	v.setLeft(ref.getLeft() + ref.getWidth() - v.getWidth());
    }

    public static void alignBottom(CheckBox v, CheckBox ref) {
	v.setTop(ref.getTop() + ref.getHeight() - v.getHeight());
    }

    /** Centres v across its parent (the screen without one). */
    public static void centerHorizontal(View v) {
	View p = v.getParent();
	int w = p != null ? p.getWidth() : Screen.getWidth();
	v.setLeft((w - v.getWidth()) / 2);
    }

    /** Centres v up and down in its parent (the screen without one). */
    public static void centerVertical(View v) {
	View p = v.getParent();
	int h = p != null ? p.getHeight() : Screen.getHeight();
	v.setTop((h - v.getHeight()) / 2);
    }

    /** Centres the text in its parent both ways. */
    public static void center(StaticText v) {
	centerHorizontal(v);
	centerVertical(v);
    }
}
