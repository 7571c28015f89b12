/*
 * Pairs an int status code with its reason text.
 */
package app.codec.api;

public interface StatusLine
{
    public int getCode();
    public String getReason();
}
