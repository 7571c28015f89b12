package app.codec;

import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import qhs.interfaces.ReadableDataDetecter;

/**
 * Waits on a selector of its own until the channel is readable or the time is up; the channel is
 * blocking again afterwards.
 */
public class SelectorDataDetecter implements ReadableDataDetecter {

    @Override
    public boolean detect(final SocketChannel channel, final long timeout) {
        try {
            final NioSelectorWrapper selector = new NioSelectorWrapper(Selector.open());
            try {
                channel.configureBlocking(false);
                selector.register(channel, null);
                return selector.select(Math.max(1, timeout)) > 0;
            } finally {
                selector.close();
                channel.configureBlocking(true);
            }
        } catch (final Exception e) {
            return false;
        }
    }
}
