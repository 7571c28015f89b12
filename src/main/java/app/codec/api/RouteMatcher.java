package app.codec.api;

/**
 * Interface for route matching operations.
 */
public interface RouteMatcher
{

    /**
     * Matches a path against filters.
     */
    public boolean matches(HeaderWriter path, MatchFilter[] filters);

    /**
     * Sets the filters to apply.
     */
    public void setFilters(Filter[] filters);
}
