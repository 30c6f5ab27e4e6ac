package danger.app;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A resource database read from a bundle's J4FF resource. The payload is the bundle's text: one
 * resource per unindented line (`kind id values... key=value...`), its children on the indented
 * lines below it; `meta key=value...` lines hold the bundle's metadata. Values with spaces are
 * quoted, with \" \\ and \n escapes; `#` starts a comment line.
 */
public class SimRsrcDatabase extends ResourceDatabase {
    private static final int kHeaderSize = 12;

    public SimRsrcDatabase(byte[] data) {
	String text = new String(data, kHeaderSize, data.length - kHeaderSize,
				 java.nio.charset.StandardCharsets.UTF_8);
	Vector stack = new Vector();
	Vector indents = new Vector();
	String[] lines = text.split("\n");
	for (int ln = 0; ln < lines.length; ln++) {
	    String line = lines[ln];
	    int indent = 0;
	    while (indent < line.length() && (line.charAt(indent) == ' ' || line.charAt(indent) == '\t')) {
		indent++;
	    }
	    if (indent == line.length() || line.charAt(indent) == '#') {
		continue;
	    }
	    Node n = parseLine(line.substring(indent));
	    while (!indents.isEmpty() && ((Integer) indents.lastElement()).intValue() >= indent) {
		indents.removeElementAt(indents.size() - 1);
		stack.removeElementAt(stack.size() - 1);
	    }
	    if (stack.isEmpty()) {
		if (n.mKind.equals("meta")) {
		    mMeta.putAll(n.mAttrs);
		    continue;
		}
		n.mId = Integer.parseInt((String) n.mArgs.elementAt(0));
		n.mArgs.removeElementAt(0);
		mResources.put(Integer.valueOf(n.mId), n);
	    } else {
		((Node) stack.lastElement()).mChildren.addElement(n);
	    }
	    stack.addElement(n);
	    indents.addElement(Integer.valueOf(indent));
	}
    }

    private static Node parseLine(String line) {
	Node n = new Node();
	int i = 0, len = line.length();
	while (i < len) {
	    while (i < len && line.charAt(i) == ' ') {
		i++;
	    }
	    if (i == len) {
		break;
	    }
	    StringBuffer word = new StringBuffer();
	    String key = null;
	    while (i < len && line.charAt(i) != ' ') {
		char c = line.charAt(i++);
		if (c == '=' && key == null) {
		    key = word.toString();
		    word.setLength(0);
		} else if (c == '"') {
		    while (i < len && (c = line.charAt(i++)) != '"') {
			if (c == '\\' && i < len) {
			    c = line.charAt(i++);
			    c = c == 'n' ? '\n' : c;
			}
			word.append(c);
		    }
		} else {
		    word.append(c);
		}
	    }
	    if (n.mKind == null) {
		n.mKind = word.toString();
	    } else if (key != null) {
		n.mAttrs.put(key, word.toString());
	    } else {
		n.mArgs.addElement(word.toString());
	    }
	}
	return n;
    }

    /** Takes in the resources of another part of the same bundle. */
    public void addChild(SimRsrcDatabase child) {
	for (Enumeration e = child.mResources.keys(); e.hasMoreElements();) {
	    Object key = e.nextElement();
	    mResources.put(key, child.mResources.get(key));
	}
	mMeta.putAll(child.mMeta);
    }

    /** Resources are found by id, so the database is already in lookup order. */
    public Object sort() {
	return this;
    }
}
