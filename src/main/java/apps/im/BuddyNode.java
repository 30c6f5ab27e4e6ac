package apps.im;

/**
 * One entry of PendingWindow's list of buddies with pending messages, newest first.
 */
class BuddyNode
{
	BuddyRecord		mBuddy;
	BuddyNode		mNext;
}
