/*
 * Forwards every readability check on a socket channel, with its timeout, unchanged to the wrapped
 * detector and returns its answer.
 */
package app.codec;

import java.nio.channels.SocketChannel;

import qhs.interfaces.ReadableDataDetecter;

public class DelegatingDataDetecter implements ReadableDataDetecter {
	
	private final ReadableDataDetecter    inner;
	
	public DelegatingDataDetecter(ReadableDataDetecter inner){
		this.inner=inner;
	}
	
	@Override
	public boolean detect(SocketChannel channel,long timeout){
		return inner.detect(channel, timeout);
	}


}
