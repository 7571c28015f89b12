package qhs.codec.api;

import java.nio.ByteBuffer;

public interface SettingsWriter {

	boolean writeSettings(ByteBuffer b, boolean ack, int[] ids, int[] values);
}
