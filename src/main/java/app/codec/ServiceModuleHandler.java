/*
 * Wraps one configured HTTPServiceModule as a ContextHandler. The constructor creates the module
 * through its type's public no-argument constructor and caches its ID. Requests, pushes and update
 * commands go straight to the module, and close calls the module's clear.
 */
package app.codec;

import app.codec.api.ClassProvider;
import app.codec.api.ContextHandler;
import qhs.interfaces.Connection;
import qhs.interfaces.HTTPServiceModule;
import qhs.interfaces.ThreadContext;

/**
 * A configured HTTPServiceModule as the RequestRegistry holds it, under the module's ID.
 */
public class ServiceModuleHandler implements ContextHandler {

    private final ClassProvider provider;
    final HTTPServiceModule module;
    private final String id;

    public ServiceModuleHandler(final ClassProvider provider) throws Throwable {
        this.provider = provider;
        // Any reflection failure, such as a missing no-argument constructor or a failing
        // constructor, propagates from the constructor as a Throwable.
        this.module = (HTTPServiceModule) provider.getType().getConstructor().newInstance();
        this.id = module.getID();
    }

    @Override
    public void onRequest(final ThreadContext threadContext, final Connection conn) throws Throwable {
        module.invoke(threadContext, conn);
    }

    @Override
    public void push(final ThreadContext threadContext, final Connection conn) throws Throwable {
        module.push(threadContext, conn);
    }

    /** The module's getID, asked once: the first path segment that names it. */
    @Override
    public String getName() {
        return id;
    }

    @Override
    public String update(final String command) throws Throwable {
        return module.update(command);
    }

    @Override
    public ClassProvider getPluginClass() {
        return provider;
    }

    @Override
    public void close() throws Throwable {
        module.clear();
    }
}
