/*
 * Looks up objects by slot index and invokes methods by index.
 */
package app.codec.api;

public interface MethodDispatcher
{

    public Object getSlot(int slotIndex);

    public Object invokeMethod(int methodIndex, Object[] args) throws Throwable;
}
