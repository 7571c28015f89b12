package app.codec;

import java.util.ArrayList;
import java.util.List;

import qhs.api.StreamListener;
import qhs.interfaces.SysObjInvoker;

/**
 * The SysObjInvoker of the running server: each plug-in object gets an ID (its index), and invoke
 * calls its public method of that name that takes one String, with the parameter.
 */
public class PluginInvoker implements SysObjInvoker {

    private final List<Object> objects = new ArrayList<>();

    public synchronized long add(final Object object) {
        objects.add(object);
        return objects.size() - 1;
    }

    @Override
    public synchronized long[] getIDs() {
        final long[] ids = new long[objects.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i;
        }
        return ids;
    }

    @Override
    public String invoke(final long id, final String methodName, final String parameter, final String receivedMsg)
            throws Throwable {
        final Object object;
        synchronized (this) {
            if (id < 0 || id >= objects.size()) {
                throw new IllegalArgumentException("没有ID为" + id + "的对象。");
            }
            object = objects.get((int) id);
        }
        try {
            if (object instanceof StreamListener && "update".equals(methodName)) {
                // the WSServiceModule's wrapper names the module's update transformString
                return String.valueOf(((StreamListener) object).transformString(parameter));
            }
            return String.valueOf(object.getClass().getMethod(methodName, String.class).invoke(object, parameter));
        } catch (final java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
