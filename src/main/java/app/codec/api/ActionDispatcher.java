/*
 * Hands a RequestHandler to dispatch, which may throw any Throwable.
 */
package app.codec.api;

public interface ActionDispatcher
{

    public void dispatch(RequestHandler requestHandler) throws Throwable;
}
