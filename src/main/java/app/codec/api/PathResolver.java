package app.codec.api;

public interface PathResolver
{

    /**
     * Maps a path string to the PathHandler used for file access.
     */
    public PathHandler resolveFileAccess(String path);
}
