package qhs.net;

/**
 * The state an element is in.
 */
public interface ElementState {
}
