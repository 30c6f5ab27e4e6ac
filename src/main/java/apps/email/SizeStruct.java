package apps.email;

/**
* Holds the parts of a size value: base, dot and suffix character
*
**/
class SizeStruct {
	/**
	 * This is a plain holder with package-private fields that default to zero.
	 */
	int base;
	int dot;
	char suffix;
}
