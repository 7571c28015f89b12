package app.codec.api;

import qhs.interfaces.Connection;
import qhs.interfaces.File;
import qhs.interfaces.ThreadContext;

public interface ResourceHandler {

	Object getContext();

	void initialize() throws Throwable;

	void open() throws Throwable;

	File openFile(ThreadContext h0, Connection h1, String h2) throws Throwable;

	ClassProvider getPluginClass();

	String mapPath(String h0) throws Throwable;

}
