// Stand-in for LemonHello: builds the information for a success dialog.
package net.lemonsoft.lemonhello;

public class LemonHello {

	public static LemonHelloInfo getSuccessHello(String title, String content) {
		return new LemonHelloInfo(title, content);
	}
}
