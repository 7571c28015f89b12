/*
 * Runs the whole server with each plug-in wrapper built by BehindChecks.create instead of its
 * constructor, writing the wrapper's private fields by name. Each plug-in create method makes the
 * plug-in from its ClassProvider's no-argument constructor and stores both the provider and that
 * instance. The registry and thread runner get empty starting state. main reads the command-line
 * options and then the config, and starts the server only when both roots and the config are
 * present.
 */
package qhs.testsupport;

import java.util.ArrayList;

import app.codec.CommandLineArgs;
import app.codec.DebugOutputWrapper;
import app.codec.DialogMessageSink;
import app.codec.ReflectiveErrorHandler;
import app.codec.RequestRegistry;
import app.codec.RetrieverResourceHandler;
import app.codec.Server;
import app.codec.ServerConfig;
import app.codec.ServiceModuleWrapper;
import app.codec.ThreadRunner;
import app.codec.api.ClassProvider;
import app.codec.api.Context;
import app.codec.api.HeaderWriter;
import app.codec.api.RequestHandler3;
import app.codec.api.RequestRouter;
import app.codec.api.ResourceHandler;

/**
 * The whole server with its checked parts created behind their checks (BehindChecks); the rest is
 * the program's own wiring. main takes the program's options, for a try by hand:
 * java -cp target/classes:target/test-classes:OBJENESIS_JAR qhs.testsupport.BehindChecksServer --ServerRoot=example --Config=example/config
 */
public class BehindChecksServer extends Server {

    public BehindChecksServer(final ServerConfig config, final HeaderWriter sink, final boolean noPrint) {
        super(config, sink, noPrint);
    }

    @Override
    protected ResourceHandler createRetriever(final ClassProvider provider) throws Throwable {
        // The field name strings must match the wrapper's declared fields exactly; a wrong name
        // makes getDeclaredField throw NoSuchFieldException, which leaves this method as a
        // Throwable.
        return BehindChecks.create(RetrieverResourceHandler.class, "provider", provider, "retriever",
                provider.getType().getConstructor().newInstance());
    }

    @Override
    protected qhs.api.ErrorHandler createErrorHandler(final ClassProvider provider) throws Throwable {
        return BehindChecks.create(ReflectiveErrorHandler.class, "descriptor", provider, "handler",
                provider.getType().getConstructor().newInstance());
    }

    @Override
    protected qhs.api.DebugOutputApi createDebugOutputer(final ClassProvider provider) throws Throwable {
        return BehindChecks.create(DebugOutputWrapper.class, "provider", provider, "delegate",
                provider.getType().getConstructor().newInstance());
    }

    @Override
    protected RequestHandler3 createRegistry() {
        try {
            // The registry gets an empty entry list, a one-element int array, its comparator, and
            // an Entry created without its constructor to serve as the lookup key.
            return BehindChecks.create(RequestRegistry.class, "entries", new ArrayList<RequestRegistry.Entry>(),
                    "insertionPoint", new int[1], "comparator", new RequestRegistry.EntryComparator(),
                    "lookupKey", BehindChecks.create(RequestRegistry.Entry.class));
        } catch (final ReflectiveOperationException e) {
            // This method declares no checked exceptions, so a reflective failure is wrapped in an
            // unchecked one, as in createThreadRunner.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected qhs.api.StreamListener createWSServiceModule(final ClassProvider provider) throws Throwable {
        return BehindChecks.create(ServiceModuleWrapper.class, "moduleSpec", provider, "module",
                provider.getType().getConstructor().newInstance());
    }

    @Override
    protected RequestRouter createThreadRunner() {
        try {
            return BehindChecks.create(ThreadRunner.class, "args", new String[0]);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(final String[] args) {
        final HeaderWriter sink = new DialogMessageSink();
        final Context context = new CommandLineArgs().createContext(sink, args);
        // If either root is missing from the options, nothing starts; if ServerConfig.read returns
        // null, the server is not started either.
        if (context.serverRoot() != null && context.configRoot() != null) {
            final ServerConfig config = ServerConfig.read(context.serverRoot(), context.configRoot(), sink);
            if (config != null) {
                new BehindChecksServer(config, sink, context.noPrint()).run();
            }
        }
    }
}
