package app.codec.api;

/**
 * Interface for managing element children.
 */
public interface ElementContainer {

    /**
     * Adds a child element.
     *
     * @param element Element to add
     */
    public void addElement(Element2 element);

    /**
     * Returns the number of child elements.
     *
     * @return Element count
     */
    public int getElementCount();

    /**
     * Returns all child elements.
     *
     * @return Array of child elements
     */
    public Element2[] getElements();

    /**
     * Returns the first child element.
     */
    public Element2 getFirstElement();

    /**
     * Removes all child elements.
     */
    public void clearElements();
}
