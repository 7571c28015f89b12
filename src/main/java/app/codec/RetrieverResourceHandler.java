/*
 * Loads a FileRetriever from the class given by a ClassProvider and forwards lifecycle,
 * file-opening and update calls to that single instance. Before loading, the class must be
 * top-level and have a public no-argument constructor. It must also implement FileRetriever,
 * directly or through a superinterface or superclass. The constructor's string table supplies the
 * parts of the error messages and must first match a fixed checksum. All public methods
 * synchronize on this handler, so calls into the retriever are serialized.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.FileRetriever;
import qhs.interfaces.ThreadContext;
import app.codec.api.ClassProvider;
import app.codec.api.ResourceHandler;

/**
 Resource handler that retrieves files using a file retriever.
 */
public class RetrieverResourceHandler implements ResourceHandler
{
    private final ClassProvider provider;
    private final FileRetriever retriever;

    /**
     Creates file retriever resource handler.
     @param strings strings to validate checksum.
     @param provider the configured retriever class
     @throws Throwable if error occurs
     */
    public RetrieverResourceHandler(final String[][] strings, final ClassProvider provider) throws Throwable
    {
        // A table with a different checksum is rejected with IllegalArgumentException before the
        // provider is consulted.
        if (!ChecksumUtils.checksum(strings).equals("deba3cc864a830c7"))
        {
            throw new IllegalArgumentException();
        }

        final Class type = provider.getType();
        // The message prefix places the provider name and class name between strings[0][0],
        // strings[0][1] and strings[0][2]. Each check below appends its own suffix from rows 1 to
        // 3.
        final String prefix = strings[0][0] + provider.getName() + strings[0][1] + type.getName() + strings[0][2];

        if (type.getEnclosingClass() != null)
        {
            throw new Exception(prefix + strings[1][0]);
        }

        try
        {
            // Only a public no-argument constructor satisfies getConstructor. Any failure is
            // replaced by a message exception, so the original cause is not kept.
            type.getConstructor();
        }
        catch (Exception e)
        {
            throw new Exception(prefix + strings[2][0]);
        }

        if (!implementsFileRetriever(type))
        {
            throw new Exception(prefix + strings[3][0]);
        }

        this.retriever = (FileRetriever) type.newInstance();
        this.provider = provider;
    }

    @Override
    public synchronized Object getRetriever()
    {
        return this.retriever;
    }

    private boolean implementsFileRetriever(final Class type)
    {
        final Class[] interfaces = type.getInterfaces();

        if (interfaces != null)
        {
            for (final Class iface : interfaces)
            {
                if (iface == FileRetriever.class)
                {
                    return true;
                }

                if (implementsFileRetriever(iface))
                {
                    return true;
                }
            }
        }

        // Interfaces have a null superclass and classes end at Object, which stops the recursion.
        final Class superclass = type.getSuperclass();

        if (superclass != null)
        {
            if (implementsFileRetriever(superclass))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized void initialize() throws Throwable
    {
        this.retriever.initialize();
    }

    @Override
    public synchronized void finish() throws Throwable
    {
        this.retriever.finish();
    }

    @Override
    public synchronized File openFile(final ThreadContext context, final Connection connection, final String path) throws Throwable
    {
        return this.retriever.retrieve(context, connection, path);
    }

    @Override
    public synchronized ClassProvider getPluginClass()
    {
        return this.provider;
    }

    @Override
    public synchronized String update(final String command) throws Throwable
    {
        return this.retriever.update(command);
    }
}
