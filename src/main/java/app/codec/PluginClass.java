package app.codec;

import app.codec.api.ClassProvider;

/**
 * A plug-in class named in the configuration, loaded from the plug-in folder's jars.
 */
public class PluginClass implements ClassProvider {

    private final String name;
    private final Class<?> type;

    public PluginClass(final String name, final ClassLoader loader) throws ClassNotFoundException {
        this.name = name;
        this.type = Class.forName(name, false, loader);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
