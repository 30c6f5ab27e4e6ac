/*
 * Thread named Browser:Parser that runs the parser's endless ParseLoop.
 */
package apps.browser;

class ParserThread extends Thread {

	Parser mParser;

	public void run() {
		mParser.ParseLoop();
	}

	ParserThread(Parser p) {
		super("Browser:Parser");
		mParser = p;
	}
}
