package app.codec.api;

/**
 * Handler state attached to a channel.
 *
 * @see Channel
 */
public interface ChannelState {

	/**
	 * Checks if timeout has been exceeded.
	 */
	public boolean checkTimeout(Channel channel, long currentTime);

	/**
	 * Checks if the state is in idle phase.
	 */
	public boolean isIdle();

	/**
	 * Flushes pending operations.
	 */
	public void flushPending();
}
