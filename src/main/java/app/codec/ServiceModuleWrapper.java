/*
 * Wraps one service module, created from the class a ClassProvider supplies, as a StreamListener.
 * The constructor checks that class and then makes a single instance through its public
 * no-argument constructor. After that, dispatch, onNewStream, reset and transformString each
 * forward to that instance. All of them are synchronized on the wrapper, so the module never
 * receives two of these calls at once.
 */
package app.codec;

import qhs.interfaces.Connection;
import qhs.interfaces.ThreadContext;
import qhs.interfaces.WSServiceModule;
import qhs.interfaces.WebSocketStream;
import app.codec.api.ClassProvider;
import qhs.api.StreamListener;

public class ServiceModuleWrapper implements StreamListener {
    private final ClassProvider moduleSpec;
    private final WSServiceModule module;
    @Override
    public synchronized boolean dispatch(ThreadContext threadContext,
                                         Connection connection,
                                         WebSocketStream stream) throws Throwable {
        return module.invoke(threadContext, connection, stream);
    }
    @Override
    public synchronized ClassProvider getModuleSpec() {
        return moduleSpec;
    }
    @Override
    public synchronized void onNewStream(ThreadContext threadContext,
                                         Connection connection,
                                         WebSocketStream stream) throws Throwable {
        module.detectedNewStream(threadContext, connection, stream);
    }
    @Override
    public synchronized void reset() throws Throwable {
        module.clear();
    }
    public ServiceModuleWrapper(String[][] hints,
                                ClassProvider moduleSpec) throws Throwable {
        // The hint table must hash to this fixed checksum, or construction fails at once; its rows
        // supply the pieces of every later error message.
        if (!ChecksumUtils.checksum(hints).equals("12e6f3a556bb613a")) {
            throw new IllegalArgumentException();
        }
        Class moduleClass = moduleSpec.getType();
        // Row 0 frames the message around the spec name and the class name; rows 1 to 3 each add
        // the reason for one failed check.
        String hint = hints[0][0] + moduleSpec.getName() + hints[0][1] + moduleClass.getName() + hints[0][2];
        // Any nested class, static or not, has an enclosing class and is rejected.
        if (moduleClass.getEnclosingClass() != null) {
            throw new Exception(hint + hints[1][0]);
        }
        try {
            // getConstructor finds only a public no-argument constructor, which newInstance below
            // relies on.
            moduleClass.getConstructor();
        } catch (Exception e) {
            throw new Exception(hint + hints[2][0]);
        }
        if (!implementsModule(moduleClass)) {
            throw new Exception(hint + hints[3][0]);
        }
        this.module = (WSServiceModule)moduleClass.newInstance();
        this.moduleSpec = moduleSpec;
    }
    private boolean implementsModule(Class clazz) {
        Class[] interfaces = clazz.getInterfaces();
        if (interfaces != null) {
            for (Class intf : interfaces) {
                if (intf == WSServiceModule.class) {
                    return true;
                } else if (implementsModule(intf)) {
                    return true;
                }
            }
        }
        Class superclass = clazz.getSuperclass();
        if (superclass != null && implementsModule(superclass))
            return true;
        else
            return false;
    }
    @Override
    public synchronized String transformString(String command) throws Throwable {
        return module.update(command);
    }
}
