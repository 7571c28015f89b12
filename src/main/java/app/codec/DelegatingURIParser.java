/*
 * Wraps another URIParser and forwards every interface call, plus toString, to it with the same
 * arguments, returning the delegate's result unchanged and letting its exceptions pass through.
 * The wrapper keeps no state but the delegate reference, so all parsed data, settings and any
 * needed call order belong to the delegate. Because the class is not final, a subclass can
 * override single methods while the rest keep forwarding.
 */
package app.codec;

import qhs.interfaces.UFormDataListener;
import qhs.interfaces.URIParser;

public class DelegatingURIParser implements URIParser {

	// ========== field ========== //
	
	private final URIParser delegate;
	
	// ========== the only one normal constructor ========== //
	
	public DelegatingURIParser(URIParser delegate) {
		// No null check is made; with a null delegate each forwarding call throws
		// NullPointerException when first invoked.
		this.delegate = delegate;
	}
	
	// ========== implementation of URIParser ========== //
	
	@Override
	public int getURI(byte[] buffer) {
		// The caller's buffer is handed over as is, so whatever the delegate writes into it is
		// visible to the caller.
		return this.delegate.getURI(buffer);
	}

	@Override
	public byte[] getURI() {
		return this.delegate.getURI();
	}

	@Override
	public int getURILength() {
		return this.delegate.getURILength();
	}

	@Override
	public boolean isRegname() {
		return this.delegate.isRegname();
	}

	@Override
	public boolean isIPv4Address() {
		return this.delegate.isIPv4Address();
	}

	@Override
	public boolean isIPv6Address() {
		return this.delegate.isIPv6Address();
	}

	@Override
	public int getScheme(byte[] buffer) {
		return this.delegate.getScheme(buffer);
	}

	@Override
	public byte[] getScheme() {
		return this.delegate.getScheme();
	}

	@Override
	public int getSchemeLength() {
		return this.delegate.getSchemeLength();
	}

	/**
	 * The decoded flag, buffer and offset reach the delegate untouched; this wrapper checks none
	 * of them, so any rejection of a bad offset comes from the delegate.
	 */
	@Override
	public int getUserinfo(boolean decoded, byte[] buffer, int offset) {
		return this.delegate.getUserinfo(decoded, buffer, offset);
	}

	@Override
	public byte[] getUserinfo(boolean decoded) {
		return this.delegate.getUserinfo(decoded);
	}

	@Override
	public int getUserinfoLength(boolean decoded) {
		return this.delegate.getUserinfoLength(decoded);
	}

	@Override
	public int getPort() {
		return this.delegate.getPort();
	}

	@Override
	public int getHost(boolean decoded, byte[] buffer, int offset) {
		return this.delegate.getHost(decoded, buffer, offset);
	}

	@Override
	public byte[] getHost(boolean decoded) {
		return this.delegate.getHost(decoded);
	}

	@Override
	public int getHostLength(boolean decoded) {
		return this.delegate.getHostLength(decoded);
	}

	@Override
	public int getPath(boolean decoded, byte[] buffer, int offset) {
		return this.delegate.getPath(decoded, buffer, offset);
	}

	@Override
	public byte[] getPath(boolean decoded) {
		return this.delegate.getPath(decoded);
	}

	@Override
	public int getPathLength(boolean decoded) {
		return this.delegate.getPathLength(decoded);
	}

	@Override
	public int getPathMaxLength() {
		return this.delegate.getPathMaxLength();
	}

	@Override
	public int getQuery(boolean decoded, byte[] buffer, int offset) {
		return this.delegate.getQuery(decoded, buffer, offset);
	}

	@Override
	public byte[] getQuery(boolean decoded) {
		return this.delegate.getQuery(decoded);
	}

	@Override
	public int getQueryLength(boolean decoded) {
		return this.delegate.getQueryLength(decoded);
	}

	/**
	 * The clear and set calls change the delegate's state, so their effect is also seen by any
	 * code holding the delegate directly.
	 */
	@Override
	public void clearScheme() {
		this.delegate.clearScheme();
	}

	@Override
	public void clearUserinfo() {
		this.delegate.clearUserinfo();
	}

	@Override
	public void clearHost() {
		this.delegate.clearHost();
	}

	@Override
	public void clearPort() {
		this.delegate.clearPort();
	}

	@Override
	public void clearPath() {
		this.delegate.clearPath();
	}

	@Override
	public void clearQuery() {
		this.delegate.clearQuery();
	}

	/**
	 * Each setter's boolean result is the delegate's own answer; the wrapper neither retries nor
	 * records a refused value.
	 */
	@Override
	public boolean setScheme(byte[] scheme) {
		return this.delegate.setScheme(scheme);
	}

	@Override
	public boolean setUserinfo(boolean decoded, byte[] userinfo) {
		return this.delegate.setUserinfo(decoded, userinfo);
	}

	@Override
	public boolean setHost(byte[] host) {
		return this.delegate.setHost(host);
	}

	@Override
	public boolean setHost(boolean decoded, byte[] host) {
		return this.delegate.setHost(decoded, host);
	}

	@Override
	public void setPort(int port) {
		this.delegate.setPort(port);
	}

	@Override
	public boolean setPath(boolean decoded, byte[] path) {
		return this.delegate.setPath(decoded, path);
	}

	@Override
	public boolean setPath(boolean decoded, byte[] path, int length) {
		return this.delegate.setPath(decoded, path, length);
	}

	@Override
	public boolean setQuery(boolean decoded, byte[] query) {
		return this.delegate.setQuery(decoded, query);
	}

	@Override
	public boolean setQuery(boolean decoded, byte[] query, int length) {
		return this.delegate.setQuery(decoded, query, length);
	}

	@Override
	public int getQueryMaxLength() {
		return this.delegate.getQueryMaxLength();
	}

	/**
	 * The declared checked Exception lets the delegate's exceptions reach the caller without
	 * wrapping; the listener and char buffer are passed by reference.
	 */
	@Override
	public void parseQuery(UFormDataListener listener, char[] charBuff)
			throws Exception {
		this.delegate.parseQuery(listener, charBuff);
	}

	/**
	 * Parsing results are stored only in the delegate, so a parse made directly on it is seen
	 * through this wrapper's getters, and the reverse.
	 */
	@Override
	public boolean parse(byte[] uri) {
		return this.delegate.parse(uri);
	}

	@Override
	public boolean parse(byte[] uri, int rawUriOffset, int rawUriLength) {
		return this.delegate.parse(uri, rawUriOffset, rawUriLength);
	}

	@Override
	public String getParsingResultString() {
		return this.delegate.getParsingResultString();
	}

	/**
	 * The path editing calls act on the delegate's stored path in place; indexes and results come
	 * from the delegate and are not adjusted here.
	 */
	@Override
	public int pathIndexOf(int startOffset, byte[] chars) {
		return this.delegate.pathIndexOf(startOffset, chars);
	}

	@Override
	public int pathReplace(int index, byte[] oldChars, byte[] newChars) {
		return this.delegate.pathReplace(index, oldChars, newChars);
	}

	@Override
	public boolean pathRemove(int index, int length) {
		return this.delegate.pathRemove(index, length);
	}

	@Override
	public boolean pathInsert(int index, byte[] chars) {
		return this.delegate.pathInsert(index, chars);
	}

	@Override
	public boolean pathAppend(byte[] chars, int baseLast, int numOfChars) {
		return this.delegate.pathAppend(chars, baseLast, numOfChars);
	}

	@Override
	public boolean pathStartsWith(byte[] AsciiChars) {
		return this.delegate.pathStartsWith(AsciiChars);
	}

	@Override
	public boolean pathEndsWith(byte[] AsciiChars) {
		return this.delegate.pathEndsWith(AsciiChars);
	}

	@Override
	public boolean pathEquals(byte[] AsciiChars) {
		return this.delegate.pathEquals(AsciiChars);
	}
	
	// ========== implementation of 'Object#toString()' ========== //
	
	/*:@inheritDoc@:*/
	public String toString() {
		// Only toString is forwarded among Object methods; equals and hashCode keep Object's
		// identity behavior, so a wrapper is not equal to its delegate.
		return this.delegate.toString();
	}

} // end class DelegatingURIParser
