/*
 * Builds ResponseHeader objects from a header name and value. Both are checked through a
 * ResourceLoader taken from HeaderEncoderProvider, and the value's checked bytes are stored in a
 * ConfigEntry. The String overloads check the name itself, while the StaticName overloads instead
 * set a value-check mode on the loader before the value is checked. All create methods are static
 * synchronized, so the shared loader and its mode are used by one call at a time; the two-argument
 * forms pass canSend as true.
 */
package qhs.sys;

import app.codec.api.ResourceLoader;
import app.codec.ConfigEntry;
import app.codec.HeaderEncoderProvider;
import qhs.interfaces.ResponseHeader;

public class ResponseHeaderCreater {
    /**
     * Shared by all calls and refreshed by initHandler at the start of each create.
     */
    private static ResourceLoader headerChecker = null;

    /**
     * Replaces the loader only when the provider reports that it is available; otherwise the
     * loader from an earlier call stays in place.
     */
    private static void initHandler() {
        if (HeaderEncoderProvider.isAvailable()) {
            headerChecker = HeaderEncoderProvider.obtainLoader();
            HeaderEncoderProvider.releaseLoader();
        }
    }

    /**
     * An empty name is rejected as well as a null one. The name is checked before the value.
     */
    public static synchronized ResponseHeader create(String name, String value, boolean canSend) throws Throwable {
        // Holds a failure from checkValue so that it can be unwrapped and rethrown after the try.
        Throwable _throw = null;
        if (name == null)
            throw new NullPointerException("name == null");
        if (name.length() == 0)
            throw new NullPointerException("name.length() == 0");
        if (value == null)
            throw new NullPointerException("value == null");
        initHandler();
        try {
            headerChecker.checkName(name);
        } catch (Throwable t) {
            // A checker failure wrapped in InvocationTargetException is unwrapped, so callers see
            // the underlying exception rather than the wrapper.
            if (t instanceof java.lang.reflect.InvocationTargetException)
                t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
            throw t;
        }
        byte[] contents;
        try {
            // An empty value yields zero bytes without calling the checker.
            contents = value.isEmpty() ? (new byte[0]) : headerChecker.checkValue(value);
        } catch (Throwable t) {
            _throw = t;
            contents = null;
        }
        if (_throw != null) {
            if (_throw instanceof java.lang.reflect.InvocationTargetException)
                _throw = ((java.lang.reflect.InvocationTargetException) _throw).getTargetException();
            throw _throw;
        }
        // The original value text is kept along with its checked bytes.
        return new ConfigEntry(name, value, contents, canSend);
    }

    public static synchronized ResponseHeader create(StaticName name, String value, boolean canSend)
            throws Throwable {
        Throwable _throw = null;
        if (name == null)
            throw new NullPointerException("name == null");
        if (value == null)
            throw new NullPointerException("value == null");
        initHandler();
        try {
            // Only content_type and expires choose a value check; every other name passes -1.
            int valueCheck = -1;
            if (name == StaticName.content_type) {
                valueCheck = 0;
            } else if (name == StaticName.expires) {
                valueCheck = 1;
            }
            // The mode is set while the class lock is held, so no other create can change it
            // before checkValue below runs.
            headerChecker.setValueCheck(valueCheck);
        } catch (Throwable t) {
            if (t instanceof java.lang.reflect.InvocationTargetException)
                t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
            throw t;
        }
        byte[] contents;
        try {
            contents = value.isEmpty() ? (new byte[0]) : headerChecker.checkValue(value);
        } catch (Throwable t) {
            _throw = t;
            contents = null;
        }
        if (_throw != null) {
            if (_throw instanceof java.lang.reflect.InvocationTargetException)
                _throw = ((java.lang.reflect.InvocationTargetException) _throw).getTargetException();
            throw _throw;
        }
        // The name is passed as the enum constant rather than as its text.
        return new ConfigEntry(name, value, contents, canSend);
    }

    /**
     * Same as the three-argument form with canSend set to true.
     */
    public static synchronized ResponseHeader create(String name, String value) throws Throwable {
        return create(name, value, true);
    }

    public static synchronized ResponseHeader create(StaticName name, String value) throws Throwable {
        return create(name, value, true);
    }
}
