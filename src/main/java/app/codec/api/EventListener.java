package app.codec.api;

/**
 * Interface for handling element-based events.
 */
public interface EventListener {

	/**
	 * Handles an event element.
	 *
	 * @param event The event element
	 */
	public void handleEvent(Element2 event);
}
