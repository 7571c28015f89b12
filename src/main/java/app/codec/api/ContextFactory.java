package app.codec.api;

public interface ContextFactory {

    /**
     * Builds a Context from the program's arguments; messages go to the sink.
     */
    public Context createContext(HeaderWriter sink, String[] args);
}
