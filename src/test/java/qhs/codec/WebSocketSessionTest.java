package qhs.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import app.codec.ConnectionContext;
import app.codec.StreamPool;
import app.codec.WebSocketOptions;
import app.codec.api.Element2;

class WebSocketSessionTest {

	@Test
	void writeTextAndWriteBinaryTakeOffsetAndLength() throws Throwable {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		Element2 element = (Element2) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Element2.class }, (proxy, method, args) -> {
					if (method.getName().equals("writeBuffer")) {
						ByteBuffer buffer = (ByteBuffer) args[0];
						int n = buffer.remaining();
						byte[] bytes = new byte[n];
						buffer.get(bytes);
						sent.write(bytes);
						return n;
					}
					return null;
				});
		ConnectionContext context = new ConnectionContext(element, null);
		context.maxChunkLength = 4096;
		app.codec.api.WebSocketSession socket = (app.codec.api.WebSocketSession) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { app.codec.api.WebSocketSession.class },
				(proxy, method, args) -> method.getName().equals("getFrameBuffer") ? context : Boolean.FALSE);
		WebSocketOptions options = new WebSocketOptions(new String[20]);
		WebSocketSession stream = new WebSocketSession(socket, null, new StreamPool(options), 3, options);

		byte[] data = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
		stream.writeText(data, 2, 3);

		// DATA frame on stream 3 with the WebSocket header (FIN|text, length 3), then one with the
		// three payload bytes from offset 2.
		assertArrayEquals(new byte[] {
				0, 0, 2, 0, 0, 0, 0, 0, 3, (byte) 0x81, 3,
				0, 0, 3, 0, 0, 0, 0, 0, 3, 12, 13, 14 }, sent.toByteArray());

		// Offset 5 with length 6 runs past the end of the array.
		assertThrows(IllegalArgumentException.class, () -> stream.writeBinary(data, 5, 6));
	}
}
