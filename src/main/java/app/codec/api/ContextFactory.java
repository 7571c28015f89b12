package app.codec.api;

public interface ContextFactory {

    /**
     * Builds a Context from its config plus an array of property strings.
     */
    public Context createContext(HeaderWriter contextConfig, String[] properties);
}
