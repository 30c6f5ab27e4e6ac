package apps.launcher;

/**
 * Segment node: next walks the current list, and list chains back to the previous segment list.
 */
class Item
{
	Item		next;		// next item in list, if any
	Item		list;		// next segment list (previous list), if any
	int			offset;		// offset
	int			length;		// length of segment
}
