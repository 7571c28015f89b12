package app.codec;

/**
 * The state of one connection (declared here only as the type SslSession holds).
 */
public class ConnectionContext
{
}
