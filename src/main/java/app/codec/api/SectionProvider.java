/*
 * Supplies its sections as an array of RequestHandler3 objects.
 */
package app.codec.api;

public interface SectionProvider {

    public RequestHandler3[] getSections();
}
