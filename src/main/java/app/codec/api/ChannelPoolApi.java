/*
 * Declares a pool of Element2 channels with add, poll, size, clear and an array view.
 */
package app.codec.api;

public interface ChannelPoolApi {

	Element2[] getChannels();

	void clear();

	Element2 poll();

	int getSize();

	void add(Element2 c);
}
