/*
 * Declares a callback that receives a WebSocketStream; unlike ConnectionCode it declares no thrown
 * exception.
 */
package qhs.interfaces;

public interface WebSocketCode {

	public void invoke(WebSocketStream data);

}
