package app.codec.api;

import java.nio.ByteBuffer;

public interface Element2 {

	void consume(ByteBuffer bb);

	void complete();
}
