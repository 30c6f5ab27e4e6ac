/*
 * A plain record of a raw string array with its read index, four counts, a name and a current
 * BuddyGroup.
 */
package apps.im;

class LogonInfoState
{
	String rawInfo[];
	int rawInfoIndex;
	int numGroups;
	int numBuddies;
	int numBlocked;
	int numStatus;
	String logonName;
	BuddyGroup currentGroup;
}
