package apps.contacts;

import java.util.Vector;

/**
 * The base of a contact's labelled items (phone numbers, email and IM accounts, web pages, street
 * addresses). The label is kept as an index into one table of label names that all items share,
 * so renaming a slot of the table renames that label in every item, and two items have the same
 * label when they have the same index.
 */
public class LabelObject
{
	/** The label names in use, by slot; a slot once made keeps its index. */
	static Vector sLabelSet = new Vector();

	/** The slot of this item's label in sLabelSet. */
	int mLabelIndex;

	LabelObject(String label)
	{
		SetLabel(label);
	}

	/** The name of this item's label. */
	String GetLabel()
	{
		synchronized (sLabelSet) {
			return (String)sLabelSet.elementAt(mLabelIndex);
		}
	}

	/** Gives this item the label of that name, adding a slot for a name not in the table yet. */
	void SetLabel(String label)
	{
		if (label == null)
			label = "";
		synchronized (sLabelSet) {
			int index = sLabelSet.indexOf(label);
			if (index == -1) {
				sLabelSet.addElement(label);
				index = sLabelSet.size() - 1;
			}
			mLabelIndex = index;
		}
	}

	/** The slot holding that label name, or -1 when no item has used it. */
	static int GetLabelIndex(String label)
	{
		synchronized (sLabelSet) {
			return sLabelSet.indexOf(label);
		}
	}

	/** Renames the slot at index, and so the label of every item using it. */
	static void SetLabel(String newName, int index)
	{
		synchronized (sLabelSet) {
			sLabelSet.setElementAt(newName, index);
		}
	}
}
