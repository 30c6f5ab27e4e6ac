/*
 * Draws a rule or box in black inside its bounding rectangle. The four unsigned shorts in the
 * header give the rectangle, and the flags choose the shape: bit 0x10 draws the rectangle, bit
 * 0x20 a line from top-left to bottom-right, and neither a line from bottom-left to top-right. A
 * line never takes focus; it only ends a forward focus search once it lies past the boundary.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.SetFocusInfo;

import danger.ui.Pen;
import danger.ui.Rect;

import java.io.IOException;

/**
 * @type 0x82
 */
public class LineChunk extends Chunk {
    final static int  FIXED_LENGTH_DATA_SIZE    = 8;

    private int  left, right, top, bottom;

    public int getTypeID() { return 130; }

    public int getLeft() { return left; }
    public int getRight() { return right; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }

    protected void parseFixedLengthData(CacheEntry resource) throws IOException {
                left = resource.readUnsignedShort();
                top = resource.readUnsignedShort();
                right = resource.readUnsignedShort();
                bottom = resource.readUnsignedShort();
        }

    public int getFixedLengthDataSize() {
        return FIXED_LENGTH_DATA_SIZE;
    }

    public void paint(Pen pen , Rect windowRect, int edgeX, int edgeY) {

        // Convert LineChunk coordinates to browserView coordinates
        int l = edgeX + left;
        // Chunk coordinates are offset by the drawing origin so the window overlap test uses view
        // coordinates.
        int t = edgeY + top;
        int r = edgeX + right;
        int b = edgeY + bottom;

        if (windowRect.intersects(l, t, r, b) == false) {
            return;
        }

        pen.setColor(0x00000000);

        // 0x10 is tested first, so with both bits set a rectangle is drawn.
        if ((getFlags() & 0x10) == 0x10) {
            pen.drawRect(l, t, r, b);
        } else if ((getFlags() & 0x20) == 0x20) {
            pen.drawLine(l, t, r, b);
        } else {
           pen.drawLine(l, b, r, t);
        }
    }

    protected boolean isVisible(int windowX, int windowY, Rect windowRect) {
        if (windowRect.intersects(windowX + left, windowY + top, windowX + right, windowY + bottom) == false)
            return false;
        return true;
    }
    protected boolean isVisible(int windowX, int windowY, boolean scanForwardFlag, int yWindowBoundary) {
        if (scanForwardFlag) {
            // Forward scans reject a line whose top is below the boundary, backward scans one
            // whose bottom is above it.
            if (windowY + top > yWindowBoundary) {
                return false;
            }
        } else {
            if (windowY + bottom < yWindowBoundary) {
                return false;
            }
        }
        return true;
    }

    public Chunk findNextFocus(SetFocusInfo info, int windowX, int windowY) {

            // The line is never returned as a focus target.
            if (info.mForward && !isVisible(windowX, windowY, info.mForward, info.yBound))
                info.mStopSearch = true;

            return null;
    }
    public Chunk updateFocus(SetFocusInfo info, int windowX, int windowY) {
        return null;
    }

    // Constructor
    public LineChunk(CacheEntry resource) throws IOException {
                super(resource);
    }
}
