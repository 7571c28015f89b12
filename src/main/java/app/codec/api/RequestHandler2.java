package app.codec.api;

/**
 * Request handler interface for WebSocket sessions.
 *
 * @see Throwable
 */
public interface RequestHandler2 {

    /**
     * Processes a WebSocket session.
     *
     * @param session WebSocket session to handle
     *
     * @throws Throwable If WebSocket handling fails
     */
    public void handle(WebSocketSession session) throws Throwable;
}
