/*
 * Creates an ErrorResponseCreater from the class supplied by a ClassProvider, but only after the
 * message table passes a checksum and the class passes three checks. Later calls go to that
 * instance one at a time.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ErrorReason;
import qhs.interfaces.ErrorResponseCreater;
import qhs.interfaces.ThreadContext;
import app.codec.api.ClassProvider;
import qhs.api.ErrorHandler;

public class ReflectiveErrorHandler implements ErrorHandler
{
    private final ClassProvider descriptor;
    private final ErrorResponseCreater handler;

    /**
     * Erstellt eine neue, reflektive Instanz eines ErrorResponseCreaters.
     * Der Typ darf nicht verschachtelt sein, muss einen öffentlichen
     * parameterlosen Konstruktor haben und ErrorResponseCreater implementieren.
     */
    public ReflectiveErrorHandler(String[][] constructorErrMsg, ClassProvider descriptor) throws Throwable
    {
        // Die Fehlermeldungen müssen der erwarteten Prüfsumme entsprechen
        if (!ChecksumUtils.checksum(constructorErrMsg).equals("fcbf6ac8172e71cf"))
            throw new IllegalArgumentException();
        
        // Every failure message starts with this prefix, so the table needs at least four rows,
        // and its first row needs three entries.
        Class type = descriptor.getType();
        String msg = constructorErrMsg[0][0] + descriptor.getName() 
            + constructorErrMsg[0][1] + type.getName() + constructorErrMsg[0][2];
        if (type.getEnclosingClass() != null)
            throw new Exception(msg + constructorErrMsg[1][0]);
        try
        {
            // With no arguments, getConstructor finds only a public constructor that takes no
            // parameters; the lookup's exception is replaced by the row-2 message.
            type.getConstructor();
        }
        catch (Exception ex)
        {
            throw new Exception(msg + constructorErrMsg[2][0]);
        }
        if (!hasErrorResponseCreaterInterface(type))
            throw new Exception(msg + constructorErrMsg[3][0]);
        // Class.newInstance runs that constructor, and any exception it throws propagates out of
        // this constructor.
        handler = (ErrorResponseCreater) type.newInstance();
        this.descriptor = descriptor;
    }

    /**
     * Synchronized on this instance, so invoke and update on the shared handler never run at the
     * same time through this wrapper.
     */
    @Override
    public synchronized void handleError(ThreadContext context, 
            Connection connection, ErrorReason reason) throws Throwable
    {
        handler.invoke(context, connection, reason);
    }

    @Override
    public synchronized String update(String command) throws Throwable
    {
        return handler.update(command);
    }

    @Override
    public synchronized ClassProvider getDescriptor()
    {
        return descriptor;
    }
    
    /**
     * Prüft rekursiv über Interfaces und Oberklassen, ob der Typ
     * ErrorResponseCreater implementiert.
     */
    private boolean hasErrorResponseCreaterInterface(Class type)
    {
        // Checks each direct interface and, recursively, its superinterfaces, then walks the
        // superclass chain. For example, with A extends B, B implements X and X extends
        // ErrorResponseCreater, the chain goes A, B, X and finds the match.
        Class[] ifaces = type.getInterfaces();
        if (ifaces != null)
            for (Class iface : ifaces)
            {
                if (iface == ErrorResponseCreater.class)
                    return true;
                if (hasErrorResponseCreaterInterface(iface))
                    return true;
            }
        Class superClass = type.getSuperclass();
        // getSuperclass returns null for Object and for interfaces, which ends the recursion.
        if (superClass != null && hasErrorResponseCreaterInterface(superClass))
            return true;
        return false;
    }
}
