/*
 * Runs a side-scrolling snowboard game inside a view. Each tick shifts an off-screen back buffer
 * left by one column, draws a new right-hand column of snow edges and obstacles, moves the trail,
 * and tests the pixel just ahead of it for a collision. Events of type -33 call tick, which
 * advances the state machine (playing, crashing, crashed) and invalidates the view. paint then
 * copies the buffer to the screen and overlays the rider sprite and the score. All buffer drawing
 * goes through mPen, and collision detection relies on the open path holding kPackedWhite.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.Random;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.View;
import danger.util.Fixed;

class SnowView extends View
    implements LauncherResources
{
    /**
     * Pixel value that moveTrail compares against getPoint to decide whether the path ahead is
     * open; packedWhite picks it according to Screen.isColor().
     */
    static final int kPackedWhite = packedWhite();
    
    static final int kTrailOffset           = 50;
    static final int kSnowDecrease          = 14;
    static final int kObstacleInterval      = 17;
    static final int kObstacleMargin        = 8;
    static final int kPointsPerColumn       = 2;
    
    static final int kSplash    = 1;
    static final int kPlaying   = 2;
    static final int kCrashing  = 3;
    static final int kCrashed   = 4;
    
    static final int kTimerDelay    = 70;   // milliseconds
    static final int kTrailSize     = 4;
    static final int kColumnSize    = 4;
    static final int kObstacleHeight = 27;
    
    Timer   mTimer;
    Bitmap  mBackBuffer;
    Rect    mFromRect;
    Rect    mToRect;
    Pen     mPen;
    Rect    mBounds;
    
    Random  mRandom;
    
    Font    mScoreFont;
    int     mScoreFontHeight;
    Rect    mScoreRect;
    String  mScoreString;
    
    /**
     * Height in pixels of the open gap between the top and bottom snow edges; it shrinks by one
     * every kSnowDecrease + 1 columns.
     */
    int mSnowHeight;
    /**
     * Y of the gap's top edge; it drifts by mSnowDirection (+1 or -1) each column.
     */
    int mSnowPosition;
    int mSnowDirection;
    int mColumnsUntilDecrease;
    
    /**
     * Y of the trail head at x = kTrailOffset; mOldTrailPosition keeps the previous tick's value
     * so each drawn segment joins the two.
     */
    int mTrailPosition;
    int mOldTrailPosition;
    int mTrailSpeed;            // Fixed
    int mTrailAccel;            // Fixed
    boolean mButtonPressed;
    
    int     mScore;
    boolean mRunning;
    int     mTicks;
    /**
     * One of kSplash, kPlaying, kCrashing or kCrashed; tick, buttonDown and resetGame switch
     * between them.
     */
    int     mState;
    /**
     * Frame index into mCrashing or mKnockedOut while in the crash states.
     */
    int     mCookie;
    
    Bitmap  mTopSnow;
    Bitmap  mBottomSnow;
    Rect    mTopSnowStrip;
    Rect    mBottomSnowStrip;
    Bitmap  mObstacle;
    int     mObstacleHeight;
    /**
     * Top y of the obstacle being drawn column by column, or -1 when none is in progress.
     */
    int     mObstaclePosition;
    Rect    mObstacleStrip;
    Bitmap  mMovingNormal;
    Bitmap  []mCrashing;
    Bitmap  []mKnockedOut;
    
    //-----------------------------------------------------------------------
    
    private static final int packedWhite()
    {
        int retval;
        
        if (Screen.isColor())
            retval = 0xf8fcf8;
        else
            retval = 0;
        
        return retval;
    }
    
    //-----------------------------------------------------------------------
    
    public void resetGame()
    {
        Date now;
        
        // Paired with resume() at the end, so the game runs again only once every field below has
        // been reset.
        suspend();
        // Clears the whole back buffer to white, wiping the old trail and snow, so collision tests
        // start from an open field.
        mPen.setColor(0xffffff);
        mPen.fillRect(mBounds);
        
        // Starts the trail at mid-height with zero speed; mTrailAccel is 3/4 in Fixed units and is
        // added or subtracted every tick.
        mTrailPosition = mBounds.getHeight() / 2;
        mOldTrailPosition = mTrailPosition;
        mTrailSpeed = Fixed.fromInt(0);
        mTrailAccel = Fixed.fromReal(0, 3, 4);
        
        mSnowPosition = 20;
        // The gap fills the view below mSnowPosition, less 10 pixels; e.g. a view with top 0 and
        // bottom 136 gives 136 - 0 - 20 - 10 = 106.
        mSnowHeight = mBounds.bottom - mBounds.top - mSnowPosition - kPointsPerColumn * 5;
        mSnowDirection = 1;
        mColumnsUntilDecrease = kSnowDecrease;
        
        now = new Date();
        // Chooses between two obstacle bitmaps by the current month and day, repeating the
        // constructor's choice.
        if (now.getMonth() == 12 && now.getDay() >= 14 && now.getDay() <= 25)
            mObstacle = Launcher.sMe.getBitmap(31);
        else
            mObstacle = Launcher.sMe.getBitmap(30);
        
        // Returns the obstacle strip to its first slice, because a game may have ended partway
        // through an obstacle.
        mObstaclePosition = -1;
        mObstacleHeight = mObstacle.getHeight();
        mObstacleStrip.left = 0;
        mObstacleStrip.top = 0;
        mObstacleStrip.right = kColumnSize;
        mObstacleStrip.bottom = mObstacleHeight;
        
        // Seeding with the system time makes obstacle placement and direction flips differ between
        // games.
        mRandom = new Random(Hardware.getSystemTime());
        
        mState = kPlaying;
        mScore = 0;
        resume();
    }
    
    //-----------------------------------------------------------------------
    
    public void suspend()
    {
        mRunning = false;
        mTimer.stop();
    }
    
    //-----------------------------------------------------------------------
    
    public void resume()
    {
        mRunning = true;
        mTimer.start();
    }
    
    //-----------------------------------------------------------------------
    
    public boolean receiveEvent(Event evt)
    {
        switch (evt.type) {
            // The timer is restarted only while mRunning is set, so after suspend() the loop stops
            // once the current step has run.
            case -33:
                tick();
                if (mRunning)
                    mTimer.start();
                return true;
                
            default:
                return (super.receiveEvent(evt));
        }
    }
    
    //-----------------------------------------------------------------------
    
    public void buttonDown()
    {
        mButtonPressed = true;
        // A press in the crashed state restarts the game; in every other state it only steers the
        // trail upward through moveTrail.
        if (mState == kCrashed)
            resetGame();
    }
    
    //-----------------------------------------------------------------------
    
    public void buttonUp()
    {
        mButtonPressed = false;
    }
    
    //-----------------------------------------------------------------------
    
    void updateScore()
    {
        // Right-aligns the score box: its right edge sits kObstacleMargin inside the view, as set
        // in the constructor, its left is that minus the text width and the margin, and its height
        // is the font height plus the margin.
        mScoreString = new StringBuffer("Score: ").append(mScore).toString();
        mScoreRect.left = mScoreRect.right - mScoreFont.getWidth(mScoreString) -
            kObstacleMargin;
        mScoreRect.bottom = mScoreRect.top + mScoreFontHeight + kObstacleMargin;
    }
    
    //-----------------------------------------------------------------------
    
    public void paint(Pen pen)
    {
        // The buffer holds only scenery and trail; sprites and score are drawn over it on each
        // paint and never into it, so they cannot affect collision tests.
        pen.drawBitmap(0, 0, mBackBuffer);
        
        switch (mState) {
            case kSplash:
                break;
                
            case kPlaying:
            {
                Bitmap bitmap;
                
                bitmap = mMovingNormal;
                // Places the sprite to the left of the trail head, with its bottom kTrailSize
                // pixels level with mTrailPosition.
                pen.drawBitmap(kTrailOffset - kTrailSize, mTrailPosition -
                    (bitmap.getHeight() - kTrailSize), bitmap);
                
                // The score text is rebuilt only every fourth tick, so the shown score can lag
                // mScore by up to three ticks.
                if ((mTicks % kTrailSize) == 0)
                    updateScore();
                break;
            }
            
            case kCrashing:
            {
                Bitmap bitmap;
                
                bitmap = mCrashing[mCookie];
                // Crash frames are centred horizontally on x = kTrailOffset - kTrailSize, whereas
                // the playing sprite starts at that x.
                pen.drawBitmap(kTrailOffset - kTrailSize - bitmap.getWidth() / 2,
                    mTrailPosition - (bitmap.getHeight() - kTrailSize), bitmap);
                break;
            }
            
            case kCrashed:
            {
                Bitmap bitmap;
                
                bitmap = mKnockedOut[mCookie];
                pen.drawBitmap(kTrailOffset - kTrailSize - bitmap.getWidth() / 2,
                    mTrailPosition - (bitmap.getHeight() - kTrailSize), bitmap);
                break;
            }                    
        }
        
        pen.setColor(0);
        pen.setTextOutlineColor(0xffffff);
        pen.setFont(mScoreFont);
        // Text starts half a margin inside the score box, with its baseline half a margin plus one
        // pixel above the box bottom.
        pen.drawText(mScoreRect.left + kObstacleMargin / 2,
            mScoreRect.bottom - kObstacleMargin / 2 + 1, mScoreString);
    }
    
    
    //-----------------------------------------------------------------------
    
    boolean chance(int amount)
    {
        // True when mRandom.next(amount) returns 0; newColumn uses chance(15) for random direction
        // flips.
        return (mRandom.next(amount) == 0);
    }
    
    //-----------------------------------------------------------------------
    
    boolean advanceStrip(Rect strip, int width)
    {
        // Steps the strip one slice to the right across a bitmap; e.g. a 4-wide slice over a
        // 12-wide bitmap goes 0, 4, 8, then reaches 12, wraps to 0 and returns true to signal that
        // the whole bitmap has been drawn.
        int stripWidth = strip.right - strip.left;
        
        strip.left += stripWidth;
        strip.right += stripWidth;
        
        if (strip.left >= width) {
            strip.left = 0;
            strip.right = stripWidth;
            return true;
        }
        
        return false;
    }
    
    //-----------------------------------------------------------------------
    
    boolean moveTrail()
    {
        // Holding the button accelerates the trail upward (smaller y) and releasing it accelerates
        // it downward, by mTrailAccel each tick.
        if (mButtonPressed)
            mTrailSpeed = Fixed.subtract(mTrailSpeed, mTrailAccel);
        else
            mTrailSpeed = Fixed.add(mTrailSpeed, mTrailAccel);
        
        // Set the old position, and calculate the new position.
        
        mOldTrailPosition = mTrailPosition;
        mTrailPosition += Fixed.toInt(mTrailSpeed);
        
        // Bounce the trail's speed back at the bounds of the view.
        
        if (mTrailPosition >= mBounds.bottom) {
            // At an edge, the speed is replaced by one step of acceleration pointing back in
            // rather than reflected, so the trail leaves the edge slowly.
            mTrailSpeed = -mTrailAccel;
        }
        else if (mTrailPosition < 0) {
            mTrailSpeed = mTrailAccel;
        }
        
        // Check the point just ahead of the trail to see if we hit anything.
        
        boolean okay = true;
        
        // Samples the pixel kTrailSize right of the trail head and 2 below it. This runs before
        // the new grey segment is drawn, so the trail cannot sample itself; any value other than
        // kPackedWhite, such as snow or an obstacle, counts as a crash.
        if (mBackBuffer.getPoint(kTrailOffset + kTrailSize, mTrailPosition + 2) != kPackedWhite)
            okay = false;
        
        // Draw the trail.
        
        mPen.setColor(0xbbbbbb);
        mPen.setSize(kTrailSize, kTrailSize);
        // The segment runs from one column back to the new head; the next scroll moves it left by
        // kColumnSize, so the segments join into a continuous line.
        mPen.drawLine(kTrailOffset - kTrailSize, mOldTrailPosition, kTrailOffset,
            mTrailPosition);
        
        return okay;
    }
    
    //-----------------------------------------------------------------------
    
    void drawBounds()
    {
        // Only the rightmost kColumnSize-wide column is drawn; the top snow bitmap hangs above
        // mSnowPosition, and the bottom one starts at the gap's lower edge.
        int right = mBounds.right - kColumnSize, top = mSnowPosition - mTopSnow.getHeight();
        int bottom = mSnowPosition + mSnowHeight;

        mPen.setColor(0xffffff);
        // The scroll leaves the old pixels in the rightmost column, so the column is cleared to
        // white before the new edges go in.
        mPen.fillRect(right, 0, mBounds.right, mBounds.bottom);
        mPen.drawBitmap(right, top, mTopSnow, mTopSnowStrip);
            
        // Each column shows the next slice of each snow bitmap, so their patterns scroll along
        // with the view.
        advanceStrip(mTopSnowStrip, mTopSnow.getWidth());
            
        mPen.drawBitmap(right, bottom, mBottomSnow, mBottomSnowStrip);
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
    }
    
    //-----------------------------------------------------------------------
    
    void newColumn()
    {
        // Post-decrement starting from kSnowDecrease (14) passes on the 15th call, so the gap
        // narrows by one pixel every 15 columns.
        if (mColumnsUntilDecrease-- == 0) {
            mSnowHeight--;
            mColumnsUntilDecrease = kSnowDecrease;
        }
        
        mSnowPosition += mSnowDirection;
        // Reverses the drift within 3 pixels of the top or bottom, and otherwise at random when
        // chance(15) hits.
        if (mSnowPosition < 3 || mSnowPosition + mSnowHeight >= mBounds.bottom - 3 ||
                chance(15))
            mSnowDirection = -mSnowDirection;
        
        drawBounds();

        int right = mBounds.right - kColumnSize;
        
        // Every kObstacleInterval ticks, if the gap can hold the obstacle plus margin, starts one
        // at a random y inside the gap; e.g. a gap of 60 at y 20 with obstacle height 27 gives 20
        // + mRandom.next(60 - 27 - 8).
        if ((mTicks % kObstacleInterval) == 0 && mSnowHeight > mObstacleHeight + kObstacleMargin)
            mObstaclePosition = mSnowPosition + mRandom.next(mSnowHeight - mObstacleHeight -
                kObstacleMargin);
        
        // Draws one obstacle slice per column until advanceStrip wraps, then clears the position
        // so no more slices are drawn.
        if (mObstaclePosition != -1) {
            mPen.drawBitmap(right, mObstaclePosition, mObstacle, mObstacleStrip);
            if (advanceStrip(mObstacleStrip, mObstacle.getWidth()))
                mObstaclePosition = -1;
        }
    }
    
    //-----------------------------------------------------------------------
    
    public void tick()
    {
        // mTicks counts every tick in every state, and the modulo tests in paint, newColumn and
        // the crash states all depend on it.
        mTicks++;
        
        switch (mState) {
            case kSplash:
                break;

            case kPlaying:
                // Advance the backbuffer, analyze it, and draw the cliff.
                
                mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
                newColumn();
                
                // Draw the moving trail, and test if we had a successful hit.
                
                if (!moveTrail()) {
                    mState = kCrashing;
                    mCookie = 0;
                }
                
                // Points for successfully staying alive.
                
                mScore += kPointsPerColumn;
                break;
                
            case kCrashing:
                // Advance the backbuffer, analyze it, and draw the cliff.
                
                mBackBuffer.copyBitsTo(mBackBuffer, mToRect, mFromRect);
                // Scenery keeps scrolling while crashing, but the trail no longer moves or scores.
                newColumn();
                
                // Advances one crash frame every two ticks, so the six frames take about twelve
                // ticks before the crashed state begins.
                if ((mTicks % 2) == 0) {
                    mCookie++;
                    if (mCookie >= mCrashing.length) {
                        mState = kCrashed;
                        mCookie = 0;
                    }
                }
                break;
                
            case kCrashed:
                // The crashed state no longer scrolls; it only loops the knocked-out frames until
                // buttonDown calls resetGame.
                if ((mTicks % 2) == 0) {
                    mCookie++;
                    if (mCookie >= mKnockedOut.length) {
                        // Loop the knocked-out animation.
                        
                        mCookie = 0;
                    }
                }
                break;
        };
        
        invalidate();
    }
    
    //-----------------------------------------------------------------------
    
    public SnowView(Rect rect)
    {
        super(rect);
        
        // The back buffer matches the view size; scrolling copies within it from mFromRect to
        // mToRect, both kColumnSize narrower than the buffer.
        mBackBuffer = new Bitmap(rect.getWidth(), rect.getHeight());
        mFromRect = new Rect(0, 0, mBackBuffer.getWidth(), mBackBuffer.getHeight());
        mToRect = new Rect(mFromRect);
        mFromRect.left += kColumnSize;
        mToRect.right -= kColumnSize;                       // bounds of drawable area in back buffer

        mScoreFont = Font.findFont("BortOutline9");
        mScoreFontHeight = mScoreFont.getAscent() + mScoreFont.getDescent();
        mBounds = rect;
        mScoreRect = new Rect(mBounds);
        // Shifting the bounds copy up and left by kObstacleMargin puts the score box's right edge
        // that far inside the view; updateScore recomputes left and bottom from it.
        mScoreRect.translate(-kObstacleMargin, -kObstacleMargin);

        mPen = mBackBuffer.createPen();
        
        // One-off data members.
        
        Date now = new Date();
        
        if (now.getMonth() == 12 && now.getDay() >= 14 && now.getDay() <= 25)
            mObstacle = Launcher.sMe.getBitmap(31);
        else
            mObstacle = Launcher.sMe.getBitmap(30);
        
        mObstaclePosition = -1;
        mObstacleHeight = mObstacle.getHeight();
        mObstacleStrip = new Rect(0, 0, kColumnSize, mObstacleHeight);
        
        mMovingNormal = Launcher.sMe.getBitmap(32);
        
        mTopSnow = Launcher.sMe.getBitmap(28);
        mTopSnowStrip = new Rect(0, 0, kColumnSize, mTopSnow.getHeight());
        mBottomSnow = Launcher.sMe.getBitmap(29);
        mBottomSnowStrip = new Rect(0, 0, kColumnSize, mBottomSnow.getHeight());
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());     // offset the bottom snow pattern
        // With the line above, this starts the bottom strip at x = 2 * kColumnSize (8) while the
        // top strip starts at 0.
        advanceStrip(mBottomSnowStrip, mBottomSnow.getWidth());
        
        // The array lengths here set the animation lengths that tick checks through
        // mCrashing.length and mKnockedOut.length.
        mCrashing = new Bitmap[6];
        mCrashing[0] = Launcher.sMe.getBitmap(36);
        mCrashing[1] = Launcher.sMe.getBitmap(37);
        mCrashing[2] = Launcher.sMe.getBitmap(38);
        mCrashing[3] = Launcher.sMe.getBitmap(39);
        mCrashing[4] = Launcher.sMe.getBitmap(40);
        mCrashing[5] = Launcher.sMe.getBitmap(41);

        mKnockedOut = new Bitmap[3];
        mKnockedOut[0] = Launcher.sMe.getBitmap(33);
        mKnockedOut[1] = Launcher.sMe.getBitmap(34);
        mKnockedOut[2] = Launcher.sMe.getBitmap(35);
        
        // resetGame runs last because it needs mTimer, mPen, mBounds, mObstacle and
        // mObstacleStrip, all built above.
        mTimer = new Timer(kTimerDelay, false, this);
        resetGame();
    }
}
