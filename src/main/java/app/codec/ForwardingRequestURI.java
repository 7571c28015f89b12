/*
 * Presents a URIParser as a RequestURI by passing each call straight to the wrapped parser with
 * the same arguments and returning its result unchanged. The wrapper keeps no state besides that
 * parser, so every behaviour, including toString text, buffer writes at the given offset and query
 * parsing, is the parser's.
 */
package app.codec;

import qhs.interfaces.RequestURI;
import qhs.interfaces.UFormDataListener;
import qhs.interfaces.URIParser;

public class ForwardingRequestURI implements RequestURI {
	/**
	 * Assigned once in the constructor without a null check, so a null parser surfaces only as a
	 * NullPointerException on the first forwarded call.
	 */
	private final URIParser 	 delegate;
	@Override
	public byte[] 				 getUserinfo(final boolean decoded) {
		return delegate.getUserinfo(decoded);
	}
	/**
	 * toString also forwards, so printing this wrapper shows the parser's own text.
	 */
	@Override
	public String toString() {
		return delegate.toString();
	}
	@Override
	public byte[] 				 getPath(final boolean decoded) {
		return delegate.getPath(decoded);
	}
	@Override
	public boolean 				 isIPv4Address() {
		return delegate.isIPv4Address();
	}
	/**
	 * Anything the parser throws here propagates to the caller untouched, since nothing is caught.
	 */
	@Override
	public void 				 parseQuery(final UFormDataListener handler, final char[] uchars) throws Exception {
		delegate.parseQuery(handler, uchars);
	}
	@Override
	public boolean 				 isRegname() {
		return delegate.isRegname();
	}
	@Override
	public int 					 getPath(final boolean decoded, final byte[] buffer, final int offs) {
		return delegate.getPath(decoded, buffer, offs);
	}
	@Override
	public int 					 getHost(final boolean decoded, final byte[] buffer, final int offs) {
		return delegate.getHost(decoded, buffer, offs);
	}
	@Override
	public int 					 getScheme(final byte[] buffer) {
		return delegate.getScheme(buffer);
	}
	@Override
	public int 				     getSchemeLength() {
		return delegate.getSchemeLength();
	}
	@Override
	public int 					 getURILength() {
		return delegate.getURILength();
	}
	@Override
	public byte[] 				 getHost(final boolean decoded) {
		return delegate.getHost(decoded);
	}
	@Override
	public int 					 getUserinfo(final boolean decoded, final byte[] data, final int offs) {
		return delegate.getUserinfo(decoded, data, offs);
	}
	/**
	 * Holds the given parser by reference, so later changes in that parser show through this
	 * wrapper.
	 */
	public ForwardingRequestURI(final URIParser delegate) {
		this.delegate = delegate;
	}
	@Override
	public int 				  	 getHostLength(final boolean decoded) {
		return delegate.getHostLength(decoded);
	}
	@Override
	public byte[] 				 getScheme() {
		return delegate.getScheme();
	}
	@Override
	public int 					 getPathLength(final boolean decoded) {
		return delegate.getPathLength(decoded);
	}
	@Override
	public byte[] 				 getQuery(final boolean decoded) {
		return delegate.getQuery(decoded);
	}
	@Override
	public int 					 getURI(final byte[] data) {
		return delegate.getURI(data);
	}
	@Override
	public int 					 getQueryLength(final boolean decoded) {
		return delegate.getQueryLength(decoded);
	}
	@Override
	public byte[] 				 getURI() {
		return delegate.getURI();
	}
	@Override
	public int 					 getQuery(final boolean decoded, final byte[] buffer, final int offs) {
		return delegate.getQuery(decoded, buffer, offs);
	}
	@Override
	public int 					 getPort() {
		return delegate.getPort();
	}
	@Override
	public int 					 getUserinfoLength(final boolean decoded) {
		return delegate.getUserinfoLength(decoded);
	}
	@Override
	public boolean 				 isIPv6Address() {
		return delegate.isIPv6Address();
	}



}
