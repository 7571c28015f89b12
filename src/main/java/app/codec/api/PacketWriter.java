package app.codec.api;

public interface PacketWriter {

	void writePacket(Element2 out) throws Throwable;

}
