/*
 * Declares one Element2 delegate with a matching getter and setter.
 */
package app.codec.api;

public interface ResponseOptions {

	Element2 getDelegate();

	void setDelegate(Element2 delegate);
}
