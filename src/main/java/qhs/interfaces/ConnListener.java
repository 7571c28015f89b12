package qhs.interfaces;

public interface ConnListener {
	public abstract void closed(Connection connection);
}
