package qhs.interfaces;

public interface ErrorReason {
	public abstract String get();
}
