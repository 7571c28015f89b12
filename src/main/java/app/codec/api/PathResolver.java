package app.codec.api;

public interface PathResolver
{

    /**
     * Maps a path string to the HeaderWriter used for file access.
     */
    public HeaderWriter resolveFileAccess(String path);
}
