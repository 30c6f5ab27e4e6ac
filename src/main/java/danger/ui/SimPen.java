/*
 * Draws Pen primitives onto an AWT Graphics for the simulated screen. Outlined shapes (lines,
 * rectangles, circles, ovals, rounded rectangles) are rasterized here into single brush points.
 * Filled shapes and polygons are handed to Graphics with the origin mLeft/mTop added. Bitmaps
 * first try an AWT image converted once per bitmap and kept with setCache; otherwise they are
 * drawn pixel by pixel with the brush set to 1x1, and pen size and color are restored afterwards.
 * The clip is held in global coordinates in l, t, r and b, and setClipGlobal can only shrink it.
 */
package danger.ui;

import danger.util.DEBUG;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Callers pass local coordinates. Adding mLeft and mTop, either directly or through BrushAWT,
 * moves them into the Graphics space, where the clip edges are also kept.
 */
public class SimPen extends Pen {
	static final boolean USE_CACHE=true;
	static final boolean CACHE_ALL=true;
	/**
	 * Static, so invertPen changes it for every SimPen at once.
	 */
	static boolean mInvertDrawing;
	/**
	 * Fully transparent color painted into cached images for transparent palette indices.
	 */
	static Color ALPHA = new Color(0,0,0,0);
	/**
	 * Brush size in pixels; setSize only accepts 1 to 8.
	 */
	int mPenWidth, mPenHeight;
	/**
	 * Origin of local coordinates within the Graphics; moved by offset().
	 */
	int mLeft, mTop;
	/**
	 * Last ARGB value stored by setColorAlpha, after any gray downsampling.
	 */
	int mColor;
	int mTextOutlineColor;

	DeviceFont mFont;
	
	/**
	 * l, t, r, b are the clip edges in global coordinates, with l <= r and t <= b kept by
	 * setClipGlobal; tx and ty are only copied between pens here.
	 */
	int l, t, r, b,	tx, ty;
	
	Graphics mGraphics;
	/**
	 * Receives every software-rasterized point; BrushAWT turns each one into a pen-sized filled
	 * rectangle.
	 */
	Brush mBrush;
	
	void flushCache() {
	}

	/*
	 * (non-Javadoc)
	 * @see danger.ui.Pen#drawPoint(int, int)
	 */
	public void drawPoint(int x, int y) {
		mBrush.drawPoint(x, y);
		flushCache();
	}

	/*
	 * Bresenham line algorithm
	 * 
	 * (non-Javadoc)
	 * @see danger.ui.Pen#drawLine(int, int, int, int)
	 */
	public void drawLine(int x, int y, int x1, int y1) {
		// Integer Bresenham: the major axis advances every step and the minor axis only when the
		// error term is not negative. Tracing (0,0) to (4,2): dx=4, dy=2, count=5, error=0,
		// errorInc=4, errorOverInc=-4. This gives (0,0), (1,1), (2,1), (3,2), (4,2), so both
		// endpoints are drawn.
		Brush b = mBrush;
		
		int dx = Math.abs(x1 - x);
		int dy = Math.abs(y1 - y);
		int count, error, errorInc, errorOverInc;
		int stepX, overStepX, stepY, overStepY;
		
		if (dx >= dy) {
			count = dx+1;
			error = 2*dy - dx;
			errorInc = dy*2;
			errorOverInc = (dy - dx)*2;
			stepX = 1;
			overStepX = 1;
			stepY = 0;
			overStepY = 1;
		}
		else {
			count = dy+1;
			error = 2*dx - dy;
			errorInc = dx*2;
			errorOverInc = (dx - dy)*2;
			stepX = 0;
			overStepX = 1;
			stepY = 1;
			overStepY = 1;
		}
		
		// Flip the signs so the walk runs toward (x1,y1) whichever end is lower; a single point
		// has dx=dy=0 and count=1.
		if (x > x1) {
			stepX = -stepX;
			overStepX = -overStepX;
		}
		if (y > y1) {
			stepY = -stepY;
			overStepY = -overStepY;
		}
		
		int px = x;
		int py = y;
		for (int i=0; i<count; i++) {
			b.drawPoint(px, py);
			if (error < 0) {
				error += errorInc;
				px += stepX;
				py += stepY;
			} else {
				error += errorOverInc;
				px += overStepX;
				py += overStepY;
			}
		}
		
		flushCache();
	}

	/*
	 * (non-Javadoc)
	 * @see danger.ui.Pen#drawRect(int, int, int, int)
	 */
	public void drawRect(int inX1, int inY1, int inX2, int inY2) {
		// Outlines the half-open box [inX1,inX2) x [inY1,inY2), so the right and bottom edges sit
		// at inX2-1 and inY2-1 and corners are drawn twice. The top and bottom rows are skipped
		// when inX2 <= inX1, and the side columns when inY2 <= inY1.
		Brush b = mBrush;
		
		for (int x = inX1; x < inX2; x++) {
			b.drawPoint(x, inY1);
			b.drawPoint(x, inY2-1);
		}
		
		for (int y = inY1; y < inY2; y++) {
			b.drawPoint(inX1, y);
			b.drawPoint(inX2-1, y);
		}
		
		flushCache();
	}
	
	/* (non-Javadoc)
	 * @see danger.ui.Pen#fillRect(int, int, int, int)
	 */
	public void fillRect(int inX1, int inY1, int inX2, int inY2) {
		// Bypasses the brush, so pen size is ignored; the end coordinates are exclusive, so the
		// width is inX2-inX1.
		mGraphics.fillRect(mLeft+inX1, mTop+inY1, inX2-inX1, inY2-inY1);
		flushCache();
	}

	/*
	 * Modified version of Michener's algorithm that assumes the bounding box is a square,
	 * i.e. only the x extent is used for the radius.
	 */
	void drawCircle(int x1, int y1, int x2, int y2) {
		// Midpoint circle with second-order differences: d is the decision value, and deltaE and
		// deltaSE are its increments for an east or southeast step. Each point found in one octant
		// is plotted in all eight.
		Brush b = mBrush;
		
		// For an even width, the right and bottom halves are pulled in by one so the circle stays
		// inside the half-open box. With x1=0, x2=10: cx=5, r=5, evenAdjust=-1, so columns 0
		// through 9 are reached. With x2=11 the adjust is 0 and columns 0 through 10 are used.
		int evenAdjust = ((x2-x1) & 1)==0 ? -1 : 0;
		int cx = (x1+x2) / 2;
		int cy = (y1+y2) / 2;
		int r = (x2-x1) / 2;
		int d, x=0, y=r, deltaE, deltaSE;
		
		deltaE = 3;
		deltaSE = 5 - (2*r);
		d = 1 - r;
		b.drawPoint(cx+x + evenAdjust, cy+y + evenAdjust);
		b.drawPoint(cx+y + evenAdjust, cy+x + evenAdjust);
		b.drawPoint(cx+y + evenAdjust, cy-x);
		b.drawPoint(cx+x + evenAdjust, cy-y);
		b.drawPoint(cx-x, cy-y);
		b.drawPoint(cx-y, cy-x);
		b.drawPoint(cx-y, cy+x + evenAdjust);
		b.drawPoint(cx-x, cy+y + evenAdjust);
		// Stops once y <= x, the 45 degree point, because the other octants come from the mirrored
		// plots.
		while (y>x) {
			if (d<0) {
				d += deltaE;
				deltaE += 2;
				deltaSE += 2;
				x++;
			} else {
				d += deltaSE;
				deltaE += 2;
				deltaSE += 4;
				x++;
				y--;
			}
			b.drawPoint(cx+x + evenAdjust, cy+y + evenAdjust);
			b.drawPoint(cx+y + evenAdjust, cy+x + evenAdjust);
			b.drawPoint(cx+y + evenAdjust, cy-x);
			b.drawPoint(cx+x + evenAdjust, cy-y);
			b.drawPoint(cx-x, cy-y);
			b.drawPoint(cx-y, cy-x);
			b.drawPoint(cx-y, cy+x + evenAdjust);
			b.drawPoint(cx-x, cy+y + evenAdjust);
		}

		flushCache();
	}

	/*
	 * Modified version of Michener's algorithm.
	 * 
	 * (non-Javadoc)
	 * @see danger.ui.Pen#drawOval(int, int, int, int)
	 */
	public void drawOval(int x1, int y1, int x2, int y2) {
		Brush b = mBrush;
		
		// Equal width and height takes the midpoint-circle path instead of the scaled walk below.
		if ((x2-x1) == (y2-y1)) {
			drawCircle(x1,y1,x2,y2);
			return;
		}

		// Make the far edges inclusive so the center and radii are measured within the box. For
		// (0,0,10,6): x2=9, y2=5, cx=4, cy=2, rx=4, ry=2.
		x2--;
		y2--;
		int cx = (x1+x2)/2;
		int cy = (y1+y2)/2;
		int rx = cx-x1;
		int ry = cy-y1;
		
		/* Enforce a minimum radius */
		if ( rx < 1 ) {
			// The floor of 1 also keeps the divisions by rx and ry in the walk from dividing by
			// zero.
			rx = 1;
		}
		if ( ry < 1 ) {
			ry = 1;
		}
		
		/* Previous-step values start out of range */
		int x = 0xffff, y = 0xffff, xScaled = 0xffff, yScaled = 0xffff;
		int xOld, yOld, xScaledOld, yScaledOld;
		/* Accumulators are in 1/64 pixel units */
		int xAcc, yAcc;
		
		// Walks a circle of the larger radius by a small fixed-point rotation per step, then
		// squashes one coordinate by ry/rx. Each step plots the octant point (x, yScaled) and its
		// swapped twin (y, xScaled), each mirrored into four quadrants.
		if (rx > ry) {
			/* Shallow ellipses: walk a circle of radius rx, scale down to ry */
			xAcc = 0;
			yAcc = rx*64;
			do {
				xOld = x;
				yOld = y;
				xScaledOld = xScaled;
				yScaledOld = yScaled;
				
				// Adding 32 before shifting by 6 rounds the 1/64-pixel accumulator to the nearest
				// pixel.
				x = (xAcc + 32) >> 6;
				y = (yAcc + 32) >> 6;
				xScaled = x*ry/rx;
				yScaled = y*ry/rx;
				
				// Plots only when the rounded point changed from the previous step, and only
				// before the diagonal; the 0xffff start values make the first step pass. The != 0
				// checks keep a point on an axis from being plotted twice. In the (0,0,10,6)
				// example the first step has x=0, y=4, yScaled=2, plotting (cx,cy+2) and
				// (cx,cy-2).
				if ((x != xOld || yScaled != yScaledOld) && x < yOld) {
					b.drawPoint(cx+x,cy+yScaled);
					if (x != 0) {
						b.drawPoint(cx-x,cy+yScaled);
					}
					if (yScaled != 0) {
						b.drawPoint(cx+x,cy-yScaled);
						if (x != 0) {
							b.drawPoint(cx-x,cy-yScaled);
						}
					}
				}
				
				// Same test for the swapped octant; the first step of the example plots (cx+4,cy)
				// and (cx-4,cy).
				if ((y != yOld || xScaled != xScaledOld) && x < y) {
					b.drawPoint(cx+y,cy+xScaled);
					if (y != 0) {
						b.drawPoint(cx-y,cy+xScaled);
					}
					if (xScaled != 0) {
						b.drawPoint(cx+y,cy-xScaled);
						if (y != 0) {
							b.drawPoint(cx-y,cy-xScaled);
						}
					}
				}

				// Rotates by about 1/rx radian. yAcc uses the xAcc just updated, so the order of
				// these two lines shapes the curve. In the example xAcc goes from 0 to 64 and yAcc
				// from 256 to 240.
				xAcc += yAcc/rx;
				yAcc -= xAcc/rx;
			} while ( y > x );
		}
		else {
			/* Tall ellipses: walk a circle of radius ry, scale down to rx */
			xAcc = 0;
			// Mirror of the branch above with rx and ry exchanged: the vertical radius drives the
			// walk and x is scaled by rx/ry.
			yAcc = ry*64;
			do {
				xOld = x;
				yOld = y;
				xScaledOld = xScaled;
				yScaledOld = yScaled;
				
				x = (xAcc + 32) >> 6;
				y = (yAcc + 32) >> 6;
				xScaled = x*rx/ry;
				yScaled = y*rx/ry;
				
				if ((xScaled != xScaledOld || y != yOld) && x < y) {
					b.drawPoint(cx+xScaled,cy+y);
					if (xScaled != 0) {
						b.drawPoint(cx-xScaled,cy+y);
					}
					if (y != 0) {
						b.drawPoint(cx+xScaled,cy-y);
						if (xScaled != 0) {
							b.drawPoint(cx-xScaled,cy-y);
						}
					}
				}

				if ((yScaled != yScaledOld || x != xOld) && x < yOld) {
					b.drawPoint(cx+yScaled,cy+x);
					if (yScaled != 0) {
						b.drawPoint(cx-yScaled,cy+x);
					}
					if (x != 0) {
						b.drawPoint(cx+yScaled,cy-x);
						if (yScaled != 0) {
							b.drawPoint(cx-yScaled,cy-x);
						}
					}
				}

				xAcc += yAcc/ry;
				yAcc -= xAcc/ry;
			} while ( y > x );
		}
		
		flushCache();
	}

	/* (non-Javadoc)
	 * @see danger.ui.Pen#fillOval(int, int, int, int)
	 */
	public void fillOval(int inX1, int inY1, int inX2, int inY2) {
		// Like fillRect, handed to Graphics with exclusive ends and ignoring pen size.
		mGraphics.fillOval(inX1+mLeft, inY1+mTop, inX2-inX1, inY2-inY1);
		flushCache();
	}

	/*
	 * Modified version of Michener's algorithm.
	 * 
	 * (non-Javadoc)
	 * @see danger.ui.Pen#drawRoundRect(int, int, int, int, int, int)
	 */
	public void drawRoundRect(int x1, int y1, int x2, int y2, int rx, int ry) {
		// Draws straight sides between the four corner-arc centers, then runs the same scaled
		// circle walk as drawOval, with each quadrant placed around its own center.
		Brush b = mBrush;
		
		// Inclusive far edges, as in drawOval.
		x2--;
		y2--;
		
		/*
		 * The corner radii are at most half the width and height.
		 */
		if (rx > (x2-x1)/2) {
			rx = (x2-x1)/2;
		}
		if (ry > (y2-y1)/2) {
			ry = (y2-y1)/2;
		}

		/* The four sides of the roundRect */
		int cx = x1 + rx;
		// cx,cy is the top-left arc center and cDotX,cDotY the bottom-right one. For (0,0,20,10)
		// with radii 4 and 4: x2=19, y2=9, cx=4, cDotX=15, cy=4, cDotY=5. The sides are therefore
		// x=0 and x=19 from y 4 to 5, and y=0 and y=9 from x 4 to 15.
		int cDotX = x2 - rx;
		int cy = y1 + ry;
		int cDotY = y2 - ry;
		if ( cy <= cDotY ) {
			drawLine(cx - rx, cy, cx - rx, cDotY);
			drawLine(cDotX + rx, cy, cDotX + rx, cDotY);
		}
		if ( cx <= cDotX ) {
			drawLine(cx, cy - ry, cDotX, cy - ry);
			drawLine(cx, cDotY + ry, cDotX, cDotY + ry);
		}

		/* The four corner arcs */
		/* Enforce a minimum radius */
		if ( rx < 1 ) {
			rx = 1;
		}
		if ( ry < 1 ) {
			ry = 1;
		}
		
		/* Previous-step values start out of range */
		int x = 0xffff, y = 0xffff, xScaled = 0xffff, yScaled = 0xffff;
		int xOld, yOld, xScaledOld, yScaledOld;
		/* Accumulators are in 1/64 pixel units */
		int xAcc, yAcc;
		
		// The radius floor of 1 is applied after the sides are drawn, so the sides use the clamped
		// radius as is; only the arc divisions need the floor.
		if (rx > ry) {
			/* Shallow arcs: walk a circle of radius rx, scale down to ry */
			xAcc = 0;
			yAcc = rx*64;
			do {
				xOld = x;
				yOld = y;
				xScaledOld = xScaled;
				yScaledOld = yScaled;
				
				x = (xAcc + 32) >> 6;
				y = (yAcc + 32) >> 6;
				xScaled = x*ry/rx;
				yScaled = y*ry/rx;
				
				if ((x != xOld || yScaled != yScaledOld) && x < yOld) {
					// Right-side points are placed around cDotX and left-side ones around cx;
					// lower points go around cDotY and upper ones around cy. This splits the
					// ellipse into four corners.
					b.drawPoint(cDotX + x, cDotY + yScaled);
					if (x != 0) {
						b.drawPoint(cx - x, cDotY + yScaled);
					}
					if (yScaled != 0) {
						b.drawPoint(cDotX + x,cy - yScaled);
						if (x != 0) {
							b.drawPoint(cx - x,cy - yScaled);
						}
					}
				}

				if ((y != yOld || xScaled != xScaledOld) && x < y) {
					b.drawPoint(cDotX + y,cDotY + xScaled);
					if (y != 0) {
						b.drawPoint(cx - y,cDotY + xScaled);
					}
					if (xScaled != 0) {
						b.drawPoint(cDotX + y,cy - xScaled);
						if (y != 0) {
							b.drawPoint(cx - y,cy - xScaled);
						}
					}
				}

				xAcc += yAcc/rx;
				yAcc -= xAcc/rx;
			} while ( y > x );
		}
		else {
			/* Tall arcs: walk a circle of radius ry, scale down to rx */
			xAcc = 0;
			yAcc = ry*64;
			do {
				xOld = x;
				yOld = y;
				xScaledOld = xScaled;
				yScaledOld = yScaled;
				
				x = (xAcc + 32) >> 6;
				y = (yAcc + 32) >> 6;
				xScaled = x*rx/ry;
				yScaled = y*rx/ry;
				
				if ((xScaled != xScaledOld || y != yOld) && x < y) {
					b.drawPoint(cDotX + xScaled,cDotY + y);
					if (xScaled != 0) {
						b.drawPoint(cx - xScaled,cDotY + y);
					}
					if (y != 0) {
						b.drawPoint(cDotX + xScaled,cy - y);
						if (xScaled != 0) {
							b.drawPoint(cx - xScaled,cy - y);
						}
					}
				}
				
				if ((yScaled != yScaledOld || x != xOld) && x < yOld) {
					b.drawPoint(cDotX + yScaled,cDotY + x);
					if (yScaled != 0) {
						b.drawPoint(cx - yScaled,cDotY + x);
					}
					if (x != 0) {
						b.drawPoint(cDotX + yScaled,cy - x);
						if (yScaled != 0) {
							b.drawPoint(cx - yScaled,cy - x);
						}
					}
				}
				
				xAcc += yAcc/ry;
				yAcc -= xAcc/ry;
			} while ( y > x );
		}

		flushCache();
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		// The third and fourth arguments act as the right and bottom edges, since the width and
		// height passed on are w-x and h-y.
		mGraphics.fillRoundRect(x+mLeft, y+mTop, w-x, h-y, arcWidth, arcHeight);
		flushCache();
	}

	public void drawPoly(int[] xpoints, int[] ypoints) {
		// The vertices are local, so the Graphics is translated for the call and translated back
		// afterwards. Later calls add mLeft and mTop themselves and would otherwise be shifted
		// twice. The vertex count is xpoints.length.
		mGraphics.translate(mLeft, mTop);
		mGraphics.drawPolygon(xpoints, ypoints, xpoints.length);
		mGraphics.translate(-mLeft, -mTop);
		flushCache();
	}

	public void fillPoly(int[] xpoints, int[] ypoints) {
		mGraphics.translate(mLeft, mTop);
		mGraphics.fillPolygon(xpoints, ypoints, xpoints.length);
		mGraphics.translate(-mLeft, -mTop);
		flushCache();
	}

	/**
	 * The font renders the glyph through this pen's point drawing, so the brush is forced to 1x1
	 * for the glyph and the caller's size is restored. The return value is the advance width.
	 */
	public int drawChar(int x, int y, char c) {
		int penWidth = mPenWidth;
		int penHeight = mPenHeight;
	    setSize(1,1);
	    mFont.Render(c,x,y,this);
	    setSize(penWidth, penHeight);
	    flushCache();
		return mFont.charWidth(c);
	}

	public int drawText(int x, int y, String text) {
		int startX = x;
		// Here l is the string length and hides the clip field.
		int l = text.length();
		char c;
		// Each glyph advances x by its width, so the returned total is the sum of the widths, and
		// 0 for an empty string.
		for (int i=0; i<l; i++) {
			c = text.charAt(i);
			drawChar(x, y, c);
			x += mFont.charWidth(c);
		}
		flushCache();
		return x-startX;
	}

	public void drawBitmap(int inX, int inY, Bitmap bitmap) {
		drawBitmap(inX, inY, bitmap, false);
		flushCache();
	}

	public void drawBitmap(int inX, int inY, Bitmap bitmap, boolean paintInverseColors) {
		drawBitmap(inX, inY, bitmap, paintInverseColors, 0, 0, bitmap.mWidth, bitmap.mHeight);
		flushCache();
	}

	protected void drawGrayPointWithColor(int x, int y, int color, boolean paintInverseColors) {
		// Gray4 values count from white: 0 maps to white and 15 to black, unless
		// paintInverseColors flips the value back.
		color = 15-color;
		
		if (paintInverseColors) {
			// inverse drawing undoes the flip
			color = 15 - color;
		}
		
		// The 4-bit level is repeated into every nibble of the RGB bytes: level 3 becomes 12, then
		// 0xCC, then 0xCCCC, and finally 0xffCCCCCC. This replaces the pen color, which the bitmap
		// callers restore.
		color = (color)|(color<<4);
		color = color|color<<8; 
		color = 0xff000000|color|(color<<8);
		
		setColor(color);
		mBrush.drawPoint(x, y);
	}

	public void drawBitmap(int inX, int inY, Bitmap bitmap, int inBitmapX1,
			int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		drawBitmap(inX, inY, bitmap, false, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2);
		flushCache();
	}

	public void drawBitmap(int x, int y, Bitmap xorBitmap, int x2, Bitmap andBitmap, int y2) {
		DEBUG.p("Implement me!");
		flushCache();
	}

	private final boolean drawBitmapCached(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		// The converted image is built once per bitmap and kept with setCache, so later draws only
		// blit it. Only the RGB16, indexed 4-bit and indexed 8-bit spaces are converted; any other
		// space, or a missing frame from SimScreen, leaves image null.
		Image image = (Image) bitmap.getCache();

		Frame frame = null;
		
		if (image == null) {
			frame = SimScreen.getFrame();
			
			if (frame != null) {
				switch (bitmap.getColorSpace()) {
				case 265: /* RGB16 BGR */
					image = bitmapRGB16_BGRToImage(frame, bitmap);
					bitmap.setCache(image);
					break;
				case 519: /* indexed 4-bit */
					image = bitmapIndexed4ToImage(frame, bitmap);
					bitmap.setCache(image);
					break;
				case 520: /* indexed 8-bit */
					image = bitmapIndexed8ToImage(frame, bitmap);
					bitmap.setCache(image);
					break;
				}
			}
		}

		if (image != null && mGraphics != null) {
			// Blits the source rectangle [inBitmapX1,inBitmapX2) x [inBitmapY1,inBitmapY2) to an
			// area of the same size at the pen origin plus inX, inY.
			mGraphics.drawImage(image, inX+mLeft, inY+mTop,
					inX+mLeft+(inBitmapX2-inBitmapX1), inY+mTop+(inBitmapY2-inBitmapY1),
					inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2, null);
			return true;
		}
		
		// false tells the caller to draw pixel by pixel instead.
		return false;
	}
	
	private final void drawBitmap(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		// With the cache on, a successful blit ends the call. Otherwise the per-pixel drawer is
		// picked by color space, and an unlisted space draws nothing.
		if (USE_CACHE && drawBitmapCached(inX, inY, bitmap, paintInverseColors, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2)) {
			flushCache();
			return;
		}
		
		int format = bitmap.getColorSpace();
		
		switch (format) {
		case 259: /* 4-bit grayscale */
			drawBitmap_Gray4(inX, inY, bitmap, paintInverseColors, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2);
			break;
		case 265: /* RGB16 BGR */
			drawBitmap_RGB16_BGR(inX, inY, bitmap, paintInverseColors, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2);
			break;
		case 519: /* indexed 4-bit */
			drawBitmap_Indexed4(inX, inY, bitmap, paintInverseColors, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2);
			break;
		case 520: /* indexed 8-bit */
			drawBitmap_Indexed8(inX, inY, bitmap, paintInverseColors, inBitmapX1, inBitmapY1, inBitmapX2, inBitmapY2);
			break;
		}
		
		flushCache();
	}

	private final void drawBitmap_Gray4(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		// The source rectangle is clamped to the bitmap and skipped when empty. Each pixel goes
		// through drawGrayPointWithColor, which changes the pen color, so size and color are saved
		// first and restored at the end.
		int transColor = bitmap.getTransparentColor();
		int c = mColor;
		int penWidth = mPenWidth;
		int penHeight = mPenHeight;
		byte[] pixels = bitmap.mPixels;
		int x,y,pos,rowPos;
		int x1 = danger.internal.Math.clamp(inBitmapX1, 0, bitmap.mWidth);
		int y1 = danger.internal.Math.clamp(inBitmapY1, 0, bitmap.mHeight);
		int x2 = danger.internal.Math.clamp(inBitmapX2, 0, bitmap.mWidth);
		int y2 = danger.internal.Math.clamp(inBitmapY2, 0, bitmap.mHeight);
		int color;
		
		if (x1 >= x2 || y1 >= y2) return;

	    setSize(1,1);
	    
	    for (y=y1,rowPos=y1*bitmap.mStride; y<y2; y++,rowPos+=bitmap.mStride) {
	        // Start at the even column at or before x1, so pos is the byte holding x1 (x1*4/8
	        // equals x1/2). With x1=3, x starts at 2 and pos at rowPos+1; the high nibble (column
	        // 2) is skipped and the low nibble (column 3) is drawn.
	        for (x=x1&~1,pos=rowPos+(x1*4/8); x<x2; x+=2,pos++) {
                // Get two 4-bit grayscale pixels, one on each nibble in a byte
	        	color = (pixels[pos] & 0xf0)>>4;

				// The range checks skip a nibble before x1 and any nibble at or past x2, which
				// includes the padding nibble at the end of an odd-width row.
				if (color != transColor && x >= x1)
					drawGrayPointWithColor(inX + x - x1, inY + y - y1, color, paintInverseColors);

				color = (pixels[pos] & 0x0f);

				if (color != transColor && x+1 < x2)
					drawGrayPointWithColor(inX + x - x1 + 1, inY + y - y1, color, paintInverseColors);
	        }
	    }

	    setSize(penWidth, penHeight);
	    setColor(c);
	}

	private final static byte getPixel4(Bitmap bitmap, int x, int y) {
		// Two pixels per byte: the even column is the high nibble and the odd one the low nibble,
		// giving a value from 0 to 15.
		byte pixelValue = bitmap.mPixels[(bitmap.mStride*y) + (x/2)];

		if ((x&1) == 1)
			return (byte)(pixelValue & 0x0f);
		else
			return (byte)((pixelValue>>4) & 0x0f);
	}
	
	private final void drawBitmap_Indexed4(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		// Pixels are looked up in the palette stored inside mPixels at mPaletteOffset, two bytes
		// per index.
		int c = mColor;
		int penWidth = mPenWidth;
		int penHeight = mPenHeight;
		int transColor = bitmap.getTransparentColor();
		int paletteOffset = bitmap.mPaletteOffset;
		Brush b = mBrush;
		byte[] pixels = bitmap.mPixels;
		int x,y;
		int x1 = danger.internal.Math.clamp(inBitmapX1, 0, bitmap.mWidth);
		int y1 = danger.internal.Math.clamp(inBitmapY1, 0, bitmap.mHeight);
		int x2 = danger.internal.Math.clamp(inBitmapX2, 0, bitmap.mWidth);
		int y2 = danger.internal.Math.clamp(inBitmapY2, 0, bitmap.mHeight);
		int c1, c2;
		byte index;
		
		if (x1 >= x2 || y1 >= y2) return;

		setSize(1,1);
		
		for (y=y1; y<y2; y++) {
			for (x=x1; x<x2; x++) {
				index = getPixel4(bitmap, x, y);
				
				if (index == transColor) continue;
				
				c1 = pixels[paletteOffset+(index*2)]&0xff;
				c2 = pixels[paletteOffset+(index*2)+1]&0xff;
				// The two bytes form a little-endian 16-bit value c1 | c2<<8. Bits 0-4, 5-10 and
				// 11-15 become the three channels, scaled to 8 bits. Bytes 0x1F,0x00 give 248, 0,
				// 0.
				setColor((c1&0x1f)<<3, (((c1&0xe0)>>5)|((c2&0x07)<<3))<<2, (c2&0xf8)>>3<<3);
				b.drawPoint(inX+x-x1, inY+y-y1);
			}
		}
		
		setSize(penWidth, penHeight);
		setColor(c);
	}

	private final void drawBitmap_Indexed8(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		int c = mColor;
		int penWidth = mPenWidth;
		int penHeight = mPenHeight;
		int transColor = bitmap.getTransparentColor();
		int paletteOffset = bitmap.mPaletteOffset;
		Brush b = mBrush;
		byte[] pixels = bitmap.mPixels;
		int x,y,pos,rowPos;
		int x1 = danger.internal.Math.clamp(inBitmapX1, 0, bitmap.mWidth);
		int y1 = danger.internal.Math.clamp(inBitmapY1, 0, bitmap.mHeight);
		int x2 = danger.internal.Math.clamp(inBitmapX2, 0, bitmap.mWidth);
		int y2 = danger.internal.Math.clamp(inBitmapY2, 0, bitmap.mHeight);
		int index, c1, c2;
		
		if (x1 >= x2 || y1 >= y2) return;

		setSize(1,1);
		
		// One byte per pixel, so pos starts at rowPos+x1.
		for (y=y1,rowPos=(y1*bitmap.mStride); y<y2; y++,rowPos+=bitmap.mStride) {
			for (x=x1,pos=rowPos+x1; x<x2; x++,pos++) {
				index = pixels[pos] & 0xff;

				if (index != transColor) {
					c1 = pixels[paletteOffset+(index*2)]&0xff;
					c2 = pixels[paletteOffset+(index*2)+1]&0xff;
					setColor((c1&0x1f)<<3, (((c1&0xe0)>>5)|((c2&0x07)<<3))<<2, (c2&0xf8)>>3<<3);
					b.drawPoint(inX+x-x1, inY+y-y1);
				}
			}
		}
		
		setSize(penWidth, penHeight);
		setColor(c);
	}

	private static final Image bitmapRGB16_BGRToImage(Frame frame, Bitmap bitmap) {
		int transColor = bitmap.getTransparentColor();
		int paletteOffset = bitmap.mPaletteOffset;
		// A new TYPE_INT_ARGB image starts fully transparent; each pixel here is painted opaque
		// with a 1x1 fillRect.
		Image image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		byte[] pixels = bitmap.mPixels;
		int x,y,pos,rowPos;
		int c1, c2;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		for (y=0,rowPos=0; y<h; y++,rowPos+=bitmap.mStride) {
			for (x=0,pos=rowPos; x<w; x++,pos+=2) {
				c1 = pixels[pos]&0xff;
				c2 = pixels[pos+1]&0xff;
				// Same little-endian 5-6-5 layout as the palette entries, read straight from the
				// pixel data at two bytes per pixel.
				c1 = c1|(c2<<8);
				g.setColor(new Color((c1&0x1f)<<3, ((c1>>5)&0x3f)<<2, ((c1>>11)&0x1f)<<3));
				g.fillRect(x, y, 1, 1);
			}
		}

		return image;
	}

	private static final Image bitmapIndexed8ToImage(Frame frame, Bitmap bitmap) {
		int transColor = bitmap.getTransparentColor();
		int paletteOffset = bitmap.mPaletteOffset;
		Image image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		byte[] pixels = bitmap.mPixels;
		int x,y,pos,rowPos;
		int index, c1, c2;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		for (y=0,rowPos=0; y<h; y++,rowPos+=bitmap.mStride) {
			for (x=0,pos=rowPos; x<w; x++,pos++) {
				index = pixels[pos] & 0xff;

				// Transparent indices get ALPHA. Under the default source-over painting, this
				// leaves the fresh image's transparent pixel unchanged.
				if (index != transColor) {
					c1 = pixels[paletteOffset+(index*2)]&0xff;
					c2 = pixels[paletteOffset+(index*2)+1]&0xff;
					g.setColor(new Color(((c1&0x1f)<<3), ((c1&0xe0)>>5|(c2&0x07)<<3)<<2, ((c2&0xf8)>>3<<3)));
				}
				else {
					g.setColor(ALPHA);	
				}

				g.fillRect(x, y, 1, 1);
			}
		}

		return image;
	}

	private static final Image bitmapIndexed4ToImage(Frame frame, Bitmap bitmap) {
		int transColor = bitmap.getTransparentColor();
		int paletteOffset = bitmap.mPaletteOffset;
		Image image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		byte[] pixels = bitmap.mPixels;
		int x,y;
		int index, c1, c2;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		for (y=0; y<h; y++) {
			for (x=0; x<w; x++) {
				// getPixel4 reads the nibble with mStride per row, just like the drawing path.
				index = getPixel4(bitmap, x, y);
				
				if (index != transColor) {
					c1 = pixels[paletteOffset+(index*2)]&0xff;
					c2 = pixels[paletteOffset+(index*2)+1]&0xff;
					g.setColor(new Color((c1&0x1f)<<3, ((c1&0xe0)>>5|(c2&0x07)<<3)<<2, ((c2&0xf8)>>3<<3)));
				}
				else {
					g.setColor(ALPHA);	
				}

				g.fillRect(x, y, 1, 1);
			}
		}

		return image;
	}


	private final void drawBitmap_RGB16_BGR(int inX, int inY, Bitmap bitmap, boolean paintInverseColors,
			int inBitmapX1, int inBitmapY1, int inBitmapX2, int inBitmapY2) {
		int c = mColor;
		int penWidth = mPenWidth;
		int penHeight = mPenHeight;
		int transColor = bitmap.getTransparentColor();
		Brush b = mBrush;
		byte[] pixels = bitmap.mPixels;
		int x,y,pos,rowPos;
		int x1 = danger.internal.Math.clamp(inBitmapX1, 0, bitmap.mWidth);
		int y1 = danger.internal.Math.clamp(inBitmapY1, 0, bitmap.mHeight);
		int x2 = danger.internal.Math.clamp(inBitmapX2, 0, bitmap.mWidth);
		int y2 = danger.internal.Math.clamp(inBitmapY2, 0, bitmap.mHeight);
		int c1, c2;
		
		if (x1 >= x2 || y1 >= y2) return;

		setSize(1,1);
		
		for (y=y1,rowPos=(y1*bitmap.mStride); y<y2; y++,rowPos+=bitmap.mStride) {
			// No transparent-color test is applied in this format. Bytes 0x00,0xF8 form 0xF800,
			// giving 0, 0, 248.
			for (x=x1,pos=rowPos+(x1*2); x<x2; x++,pos+=2) {
				c1 = pixels[pos]&0xff;
				c2 = pixels[pos+1]&0xff;
				c1 = c1|(c2<<8);
				setColor((c1&0x1f)<<3, ((c1>>5)&0x3f)<<2, ((c1>>11)&0x1f)<<3);
				b.drawPoint(inX+x-x1, inY+y-y1);
			}
		}

		setSize(penWidth, penHeight);
		setColor(c);
	}

	/*
	 * (non-Javadoc)
	 * @see danger.ui.Pen#getClipGlobal()
	 */
	public Rect getClipGlobal() {
		return new Rect(l,t,r,b);
	}

	/*
	 * (non-Javadoc)
	 * @see danger.ui.Pen#isClipEmpty()
	 */
	public boolean isClipEmpty() {
		// setClipGlobal keeps l <= r and t <= b, so equal edges on either axis mean nothing is
		// visible.
		return l==r || t==b;
	}

	/* (non-Javadoc)
	 * @see danger.ui.Pen#getClip()
	 */
	public Rect getClip() {
		// Local clip: the global edges minus the origin.
		return new Rect(l-mLeft, t-mTop, r-mLeft, b-mTop);
	}
	
	/*
	 * (non-Javadoc)
	 * @see danger.ui.Pen#setClipGlobal(int, int, int, int)
	 */
	public void setClipGlobal(int newLeft, int newTop, int newRight, int newBottom) {
		// Intersects the current clip with the new rectangle: each edge only moves inward and
		// stops at the opposite edge, so the rectangle never turns inside out. With clip
		// (0,0,100,100) and a request of (50,-10,200,40), the result is (50,0,100,40). The
		// Graphics clip is then set in the same global coordinates.
		if (newLeft >= r) {
			l = r;
		} else if (newLeft >= l) {
			l = newLeft; 
		} /* ignore smaller x values */
		if (newRight <= l) {
			r = l;
		} else if (newRight <= r) {
			r = newRight; 
		} /* ignore larger x values */
		if (newTop >= b) {
			t = b;
		} else if (newTop >= t) {
			t = newTop; 
		} /* ignore smaller y values */
		if (newBottom <= t) {
			b = t;
		} else if (newBottom <= b) {
			b = newBottom; 
		} /* ignore larger y values */
		
		mGraphics.setClip(l, t, r-l, b-t);
	}

	protected int getLeft() {
		return mLeft;
	}
	
	protected int getTop() {
		return mTop;
	}
	
	protected static int rgbDownsampleTo16Grays(int color) {
		// Average of the channels with green counted twice, reduced to a 4-bit gray level
		int a = (color>>24)&0xff;
		int r = (color>>16)&0xff;
		int g = (color>>8)&0xff;
		int b = color&0xff;
		int intensity = ((r+(g<<1)+b)>>2);
		int c=~(intensity>>4);
		int c1 = (15-c&0xf);
		c1 = c1|(c1<<4);
		c1 = c1|(c1<<8); 
		return 0xff000000|c1|(c1<<8);
	}
	
	public void setColorAlpha(int color) {
		// On a monochrome screen the color is reduced to one of 16 grays before it is stored.
		if (!Screen.isColor()) {
			color = rgbDownsampleTo16Grays(color);
		}
		
		mColor = color;
		if (mGraphics != null) {
			// Only the RGB bytes reach Graphics. The null check covers pens made by the
			// no-argument constructor, which have no Graphics.
			mGraphics.setColor(new Color((color>>16)&0xff, (color>>8)&0xff, (color)&0xff));
		}
	}
	
	public int getColor() {
		return mColor;
	}

	public void setTextOutlineColor(int color) {
		mTextOutlineColor = color;
	}
	
	public int getTextOutlineColor() {
		return mTextOutlineColor;
	}

	/* (non-Javadoc)
	 * @see danger.ui.Pen#setFont(danger.ui.Font)
	 */
	public void setFont(Font font) {
		// A font that is not a DeviceFont fails the cast and leaves the pen with no font; null
		// passes the cast unchanged.
		try {
			mFont = (DeviceFont) font;
		} catch (Exception e) {
			mFont = null;
		}
	}
	
	public Font getFont() {
		return mFont;
	}

	/* (non-Javadoc)
	 * @see danger.ui.Pen#offset(int, int)
	 */
	public void offset(int dx, int dy) {
		// Moves only the origin. The clip stays in global coordinates, so getClip and the
		// visible-rect getters report different local values afterwards.
		mLeft += dx;
		mTop += dy;
	}

    public void setSize(int w, int h) {
    	// An out-of-range value leaves that dimension unchanged. The brush is replaced by
    	// makeThin's result when both sizes are 1, and by makeThick's otherwise.
    	if (w > 0 && w <= 8) mPenWidth = w;
    	if (h > 0 && h <= 8) mPenHeight = h;
    	
    	if (mPenHeight == 1 && mPenWidth == 1) {
    		mBrush = mBrush.makeThin(); 
    	} else {
    		mBrush = mBrush.makeThick();
    	}
    }
    
	/**
	 * Copies position, size, color, font, clip and tx, ty, but neither the Graphics nor the brush,
	 * which each caller sets.
	 */
	protected void CopyCommon(SimPen pen) {
		mLeft = pen.mLeft;
		mTop = pen.mTop;
		mPenWidth = pen.mPenWidth;
		mPenHeight = pen.mPenHeight;
		mColor = pen.mColor;
		mTextOutlineColor = pen.mTextOutlineColor;
		mFont = pen.mFont;
		
		l = pen.l;
		t = pen.t;
		r = pen.r;
		b = pen.b;
		
		tx = pen.tx;
		ty = pen.ty;
	}
	
	protected void copy(Pen inPen) {
		SimPen pen = (SimPen) inPen;
		CopyCommon(pen);
		// Graphics.create gives this pen its own copy, so later translate or clip calls do not
		// touch the source pen's Graphics.
		mGraphics = pen.mGraphics.create();
	}
	
	public Pen clonePen() {
		// The clone keeps the plain Brush from the no-argument constructor and draws to the screen
		// Graphics from SimScreen rather than to the source's Graphics.
		SimPen pen = new SimPen();
		
		pen.CopyCommon(this);
		pen.mGraphics = SimScreen.getGraphics();
		
		return pen;
	}
	
	public static final void invertPen(boolean inInvertedDrawing) {
		mInvertDrawing = inInvertedDrawing;
	}

	public final int getVisibleTop() {
		return t-mTop;
	}
	
	public final int getVisibleBottom() {
		return b-mTop;
	}
	
	/**
	 * Fills the caller's Rect with the clip in local coordinates, avoiding the allocation that
	 * getClip makes.
	 */
	public void getVisibleRect(Rect inRect) {
		inRect.top = t-mTop;
		inRect.bottom = b-mTop;
		inRect.left = l-mLeft;
		inRect.right  = r-mLeft;
	}

	/**
	 * Shared setup for both constructors: a 1x1 pen.
	 */
	private final void this_() {
        mPenWidth  = 1;
        mPenHeight = 1;
	}
	
	SimPen() {
		this_();
		mBrush = new Brush();
	}
	
	SimPen(Graphics g, int inLeft, int inTop) {
		this(g);
		mLeft = inLeft;
		mTop = inTop;
	}
	
	/**
	 * Starts with origin 0,0, a clip covering the full screen size from Screen, and a BrushAWT
	 * drawing on g.
	 */
	SimPen(Graphics g) {
		this_();
		mColor = 0;
		mTextOutlineColor = 0xffffff;
		mGraphics = g;
		setColor(0);
		r = Screen.sWidth;
		b = Screen.sHeight;
		mBrush = new BrushAWT();
	}

	/**
	 * As an inner class, each point reads the pen's current origin and size. A point becomes an
	 * mPenWidth by mPenHeight rectangle with its top-left corner at the point.
	 */
	class BrushAWT extends Brush {
		@Override
		void drawPoint(int inX, int inY) {
			mGraphics.fillRect(inX+mLeft, inY+mTop, mPenWidth, mPenHeight);
		}
	}
}
