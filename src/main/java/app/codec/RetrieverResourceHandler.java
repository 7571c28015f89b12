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
    private final ClassProvider c;
    private final FileRetriever fr;

    /**
     Creates file retriever resource handler.
     @param strings strings to validate checksum.
     @param cache cache with retriever class
     @throws Throwable if error occurs
     */
    public RetrieverResourceHandler(final String[][] strings, final ClassProvider cache) throws Throwable
    {
        // strings must match a fixed checksum; rows 0 to 3 supply the parts of the error messages
        // below.
        if (!ChecksumUtils.checksum(strings).equals("deba3cc864a830c7"))
        {
            throw new IllegalArgumentException();
        }

        final Class ff = cache.getType();
        // Prefix for every error below: strings[0][0], provider name, strings[0][1], class name,
        // strings[0][2].
        final String abc = strings[0][0] + cache.getName() + strings[0][1] + ff.getName() + strings[0][2];

        // Nested, local and anonymous classes have an enclosing class and are rejected, so only
        // top-level classes pass.
        if (ff.getEnclosingClass() != null)
        {
            throw new Exception(abc + strings[1][0]);
        }

        try
        {
            // getConstructor finds only a public no-argument constructor, which newInstance below
            // needs.
            ff.getConstructor();
        }
        catch (Exception e)
        {
            throw new Exception(abc + strings[2][0]);
        }

        // Checked before the cast so that the cast below cannot fail.
        if (!implementsFileRetriever(ff))
        {
            throw new Exception(abc + strings[3][0]);
        }

        this.fr = (FileRetriever) ff.newInstance();
        this.c = cache;
    }

    /**
     * Every method locks this object, so calls into the single retriever never overlap.
     */
    @Override
    public synchronized Object getContext()
    {
        return this.fr;
    }

    /**
     * Walks the interfaces and superclasses recursively, so FileRetriever reached through a
     * superinterface or an inherited class also counts.
     */
    private boolean implementsFileRetriever(final Class ff)
    {
        final Class[] classes = ff.getInterfaces();

        if (classes != null)
        {
            for (final Class z : classes)
            {
                if (z == FileRetriever.class)
                {
                    return true;
                }

                if (implementsFileRetriever(z))
                {
                    return true;
                }
            }
        }

        final Class b = ff.getSuperclass();

        if (b != null)
        {
            if (implementsFileRetriever(b))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized void initialize() throws Throwable
    {
        this.fr.initialize();
    }

    @Override
    public synchronized void open() throws Throwable
    {
        this.fr.finish();
    }

    @Override
    public synchronized File openFile(final ThreadContext tc, final Connection c, final String path) throws Throwable
    {
        return this.fr.retrieve(tc, c, path);
    }

    @Override
    public synchronized ClassProvider getPluginClass()
    {
        return this.c;
    }

    @Override
    public synchronized String mapPath(final String pa) throws Throwable
    {
        return this.fr.update(pa);
    }
}
