/*
 * Holds the server's fixed name and version text as public constants.
 */
package qhs.sys;

public class ServerVersion {
    public static final String version = "3.3";
    public static final String name = "qhs";
}
