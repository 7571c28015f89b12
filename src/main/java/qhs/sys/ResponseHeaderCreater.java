package qhs.sys;

import app.codec.api.ResourceLoader;
import app.codec.ConfigEntry;
import app.codec.HeaderEncoderProvider;
import qhs.interfaces.ResponseHeader;

public class ResponseHeaderCreater {
    private static ResourceLoader resourceLoader = null;

    /**
     * The loader is obtained and the provider released right away. When the provider is
     * unavailable, the field keeps its previous loader, or stays null if none was ever obtained.
     */
    private static void initHandler() {
        if (HeaderEncoderProvider.isAvailable()) {
            resourceLoader = HeaderEncoderProvider.obtainLoader();
            HeaderEncoderProvider.releaseLoader();
        }
    }

    /**
     * An empty name is rejected as well as a null one. The resource under name is deleted before
     * basePath is read.
     */
    public static synchronized ResponseHeader create(String name, String basePath, boolean canSend) throws Throwable {
        Throwable _throw = null;
        if (name == null)
            throw new NullPointerException("name == null");
        if (name.length() == 0)
            throw new NullPointerException("name.length() == 0");
        if (basePath == null)
            throw new NullPointerException("value == null");
        initHandler();
        try {
            resourceLoader.deleteResource(name);
        } catch (Throwable t) {
            // Reflective calls wrap failures. Unwrapping lets callers see the underlying
            // exception.
            if (t instanceof java.lang.reflect.InvocationTargetException)
                t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
            throw t;
        }
        byte[] contents;
        try {
            // An empty basePath yields zero bytes without calling the loader.
            contents = basePath.isEmpty() ? (new byte[0]) : resourceLoader.readResource(basePath);
        } catch (Throwable t) {
            _throw = t;
            // Assigned only so that contents is definitely assigned. The exception is rethrown
            // below.
            contents = null;
        }
        if (_throw != null) {
            if (_throw instanceof java.lang.reflect.InvocationTargetException)
                _throw = ((java.lang.reflect.InvocationTargetException) _throw).getTargetException();
            throw _throw;
        }
        return new ConfigEntry(name, basePath, contents, canSend);
    }

    public static synchronized ResponseHeader create(StaticName name, String basePath, boolean canSend)
            throws Throwable {
        Throwable _throw = null;
        if (name == null)
            throw new NullPointerException("name == null");
        if (basePath == null)
            throw new NullPointerException("value == null");
        initHandler();
        try {
            // Only content_type and expires give a non-negative skip. Every other name passes -1.
            int skip = -1;
            if (name == StaticName.content_type) {
                skip = 0;
            } else if (name == StaticName.expires) {
                skip = 1;
            }
            resourceLoader.skipBytes(skip);
        } catch (Throwable t) {
            if (t instanceof java.lang.reflect.InvocationTargetException)
                t = ((java.lang.reflect.InvocationTargetException) t).getTargetException();
            throw t;
        }
        byte[] contents;
        try {
            contents = basePath.isEmpty() ? (new byte[0]) : resourceLoader.readResource(basePath);
        } catch (Throwable t) {
            _throw = t;
            contents = null;
        }
        if (_throw != null) {
            if (_throw instanceof java.lang.reflect.InvocationTargetException)
                _throw = ((java.lang.reflect.InvocationTargetException) _throw).getTargetException();
            throw _throw;
        }
        return new ConfigEntry(name, basePath, contents, canSend);
    }

    /**
     * canSend defaults to true.
     */
    public static synchronized ResponseHeader create(String name, String basePath) throws Throwable {
        return create(name, basePath, true);
    }

    public static synchronized ResponseHeader create(StaticName name, String basePath) throws Throwable {
        return create(name, basePath, true);
    }
}
