package app.codec;

public class ConnectionContext {
}
