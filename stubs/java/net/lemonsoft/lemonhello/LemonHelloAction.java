// Stand-in for LemonHello's LemonHelloAction: a dialog button and what it does.
package net.lemonsoft.lemonhello;

import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

public class LemonHelloAction {

	final String title;
	final LemonHelloActionDelegate delegate;

	public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
		this.title = title;
		this.delegate = delegate;
	}
}
