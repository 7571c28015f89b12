package app.codec.api;

public interface LogSink {
}
