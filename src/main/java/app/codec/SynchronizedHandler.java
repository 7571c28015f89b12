package app.codec;

import app.codec.api.Element2;
import app.codec.api.PacketWriter;

public class SynchronizedHandler implements PacketWriter{
    
    private final PacketWriter delegate;
    
    @Override
    public synchronized void writePacket(Element2 packet) throws Throwable {
        delegate.writePacket(packet);
    }

    public SynchronizedHandler(PacketWriter delegate){
        this.delegate = delegate;
    }
}
