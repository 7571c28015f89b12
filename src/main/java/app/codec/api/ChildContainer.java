/*
 * Manages Element2 children: adding, clearing, emptiness checks, two array views, and removal
 * taking a long.
 */
package app.codec.api;

/**
 * Interface for element child operations.
 */
public interface ChildContainer {

	public void clear();

	public boolean isEmpty();

	public Element2[] getChildren();

	public void addChild(Element2 element);

	public int removeAt(long length);

	public Element2[] getAllElements();
}
