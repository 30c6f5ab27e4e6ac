/*
 * Shared string constants for URL protocol prefixes, the default search engine name and the search
 * and edit keys.
 */
package apps.browser;

public interface BrowserStrings {
	static final String kDefaultSearchEngine = "default";
	static final String kSearchURLKey = "search:";
	static final String kEditURLKey = "edit:";
	static final String khttpProtocol = "http:";
	static final String khttpsProtocol = "https:";
	static final String khttpProtocolSlash = "http://";
}
