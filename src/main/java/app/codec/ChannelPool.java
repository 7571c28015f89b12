/*
 * Keeps a pool of Element2 channels in an IntrusiveList; add places each new node with moveToTail,
 * poll detaches and returns the head, and getChannels copies the list into an array from head
 * onward.
 */
package app.codec;

import app.codec.api.ChannelPoolApi;
import app.codec.api.Element2;

public class ChannelPool implements ChannelPoolApi
{

    @Override
    public synchronized Element2[] getChannels()
    {
        // The array is sized before the walk, which holds because every method is synchronized on
        // this pool and the list cannot change mid-walk.
        Element2[] ret = new Element2[list.getSize()];
        IntrusiveList.Node<Element2> node = list.getHead();
        int i = 0;
        while (node != null)
        {
            ret[i] = node.getValue();
            i++;
            node = list.getNext(node);
        }
        return ret;
    }

    @Override
    public synchronized void clear()
    {
        list.clear();
    }

    @Override
    public synchronized Element2 poll()
    {
        IntrusiveList.Node<Element2> node = list.getHead();
        if (node != null)
        {
            // Detaching under the lock means one polled channel goes to one caller.
            list.detach(node);
            return node.getValue();
        }
        return null;
    }

    @Override
    public synchronized int getSize()
    {
        return list.getSize();
    }

    @Override
    public synchronized void add(Element2 c)
    {
        // Null is ignored, so getSize counts only real channels.
        if (c != null)
        {
            list.moveToTail(list.createNode(c));
        }
    }
    private final IntrusiveList<Element2> list = new IntrusiveList<>();

}
