/*
 * Declares a generic callback that receives an IntrusiveList of the same element type.
 */
package app.codec.api;

import app.codec.IntrusiveList;

public interface Listener3<T> {

	void onEvent(IntrusiveList<T> list);

}
