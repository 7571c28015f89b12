/*
 * Declares five distinct integer result codes, numbered zero through four, without behavior.
 */
package app.codec;

public class ScanResult
{
public final static int resultNone = 0;
public final static int resultReady = 1;
public final static int resultWait = 2;
public final static int resultMore = 3;
public final static int resultDone = 4;

}
