/*
 * Stores a copy of the given handler array and hands out a fresh copy from each getSections call.
 */
package app.codec;

import app.codec.api.RequestHandler3;
import app.codec.api.SectionProvider;

public class HandlerList implements SectionProvider {
	private final RequestHandler3[] items;

	@Override
	public RequestHandler3[] getSections() {
		return this.items.clone();
	}
	
	public HandlerList(RequestHandler3[] items) {
		this.items = items.clone();		
	}

}
