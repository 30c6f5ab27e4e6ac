/*
 * A folder of roster items that keeps an offline count set by callers rather than found by
 * scanning. Name lookups normalize the query and compare it with each BuddyRecord's normalized
 * name, skipping items of other types.
 */
package apps.im;

import danger.util.Folder;

public class BuddyGroup extends Folder {
	int mOfflineCount;

	int NumOnlineBuddies() {
		// Derived value, e.g. 5 items with an offline count of 2 gives 3; it is only right while
		// callers keep the count in step.
		return numItems() - mOfflineCount;
	}

	void SetOfflineBuddyCount(int inNum) {
		mOfflineCount = inNum;
	}

	int GetOfflineBuddyCount() {
		return mOfflineCount;
	}

	BuddyRecord FindBuddyByDisplayName(String inName) {
		BuddyRecord lRecord = null;

		String lName = BuddyRecord.NormalizeName(inName);

		int lCount = this.mItems.size();
		for (int i = 0; i < lCount; i++) {
			Object lItem = this.mItems.elementAt(i);
			if (!(lItem instanceof BuddyRecord))
				continue;
			lRecord = (BuddyRecord) lItem;
			if (lName.equals(lRecord.Name()))
				return lRecord;
		}

		return null;
	}

	void AddItem(Object inItem, int inIndex) {
		this.mItems.insertElementAt(inItem, inIndex);
	}

	void PrintBuddyGroup() {
	}

	BuddyGroup(String inName) {
		super(inName);
	}
}
