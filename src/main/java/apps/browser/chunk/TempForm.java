/*
 * Buffers form elements with one form id until the matching FormChunk is added; PageChunk.addForm
 * then copies the elements and removes this entry.
 */
package apps.browser.chunk;

import java.util.Vector;

public class TempForm {
	Vector mList;
	int mFormId;
	
	int size() {	return mList.size(); }
	void addElement(FormSubChunk chunk) { mList.addElement(chunk);	}
	FormSubChunk getFormElementAt(int index) { return (FormSubChunk)mList.elementAt(index); }
	void setFormId(int id) { mFormId = id; }
	int getFormId() { return mFormId; }
	
	TempForm() { mList = new Vector(); }
}
