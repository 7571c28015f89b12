package app.codec.api;

/**
 * The command line as parsed by a ContextFactory.
 */
public interface Context {

    public boolean helpRequested();

    public boolean noPrint();

    /** Absolute path with a trailing separator, or null when missing or rejected. */
    public String serverRoot();

    /** Absolute path with a trailing separator, or null when missing or rejected. */
    public String configRoot();
}
