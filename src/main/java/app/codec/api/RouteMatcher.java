package app.codec.api;

/**
 * Interface for route matching operations.
 */
public interface RouteMatcher
{

    /**
     * Matches a path against filters.
     */
    public boolean matches(PathHandler path, MatchFilter[] filters);

    /**
     * Sets the filters to apply.
     */
    public void setFilters(Filter[] filters);
}
