/*
 * Declares a response header made of name, value and config-value strings, plus a StaticName and a
 * boolean write type.
 */
package qhs.interfaces;

import qhs.sys.StaticName;

public interface ResponseHeader {

	public abstract java.lang.String getName();

	public abstract java.lang.String getValue();

	public abstract java.lang.String getConfigValue();

	public abstract qhs.sys.StaticName getStaticName();

	public abstract boolean getWriteType();

}
