package app.codec.api;

/**
 * Task handler interface for file operations.
 */
public interface TaskHandler {

    /**
     * Handles a file access operation.
     *
     * @param fileAccess File handler
     *
     * @throws Throwable If file handling fails
     */
    public void handle(FileHandler fileAccess) throws Throwable;
}
