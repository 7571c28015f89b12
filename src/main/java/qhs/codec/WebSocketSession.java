package qhs.codec;

import java.nio.ByteBuffer;

import qhs.interfaces.Connection;
import qhs.interfaces.WebSocketCode;
import qhs.interfaces.WebSocketListener;
import app.codec.ConnectionContext;
import app.codec.DelegatingConnection;
import app.codec.StreamPool;
import app.codec.ThreadBufferPool;
import app.codec.WebSocketOptions;
import app.codec.api.ConnectionState;
import app.codec.api.Element2;
import qhs.api.FrameCallback;
import qhs.api.FrameSink;
import app.codec.api.FrameStream;
import app.codec.api.Logger;
import app.codec.api.MessageFormatter;

/**
 * A WebSocket stream that reads and writes frames.
 */
public class WebSocketSession implements FrameStream {

  private final app.codec.api.WebSocketSession socket;

  private final ConnectionState state;

  private final DelegatingConnection connection;

  private final int maxHeaderLength;

  private boolean loggingEnabled;

  private final FrameSink dataFrameWriter = new FrameWriter();

  /**
   * This buffer is sized for the longest header from writeHeader. It is reused by every writeFrame
   * call on this session, so writes must not overlap.
   */
  private final byte[] headerBuffer = new byte[10];

  private final WebSocketOptions frameConfig;

  private final int finFlag;

  private final int shortLengthLimit;

  private final int mediumLengthLimit;

  private final int mediumLengthCode;

  private final int byteShift;

  private final int longLengthHighShift;

  private final int longLengthMidShift;

  private final int longLengthCode;

  private final int byteMask;

  private final int paddingByte;

  /**
   * Initializes this object.
   *
   * @param socket     The socket object.
   * @param connection The connection object.
   * @param queue      The queue object.
   * @param streamIdentifier The stream identifier.
   * @param fc         The frame configuration.
   */
  public WebSocketSession(final app.codec.api.WebSocketSession socket, final DelegatingConnection connection,
                            final StreamPool queue, final int streamIdentifier, final WebSocketOptions fc) {
    // This constructor uses a new DefaultConnectionState.
    this(socket, connection, new DefaultConnectionState(), queue, streamIdentifier, fc);
  }

  /**
   * Initializes this object.
   *
   * @param socket     The socket object.
   * @param connection The connection object.
   * @param state      The connection state object.
   * @param queue      The queue object.
   * @param streamIdentifier The stream identifier.
   * @param fc         The frame configuration.
   */
  public WebSocketSession(
      final app.codec.api.WebSocketSession socket,
      final DelegatingConnection connection,
      final ConnectionState state, final StreamPool queue, final int streamIdentifier, final WebSocketOptions fc
  ) {
    super();

    loggingEnabled = false;
    // This much is held back from the buffer capacity when a payload chunk is sized in writeFrame.
    maxHeaderLength = 9;

    // Initialize socket and connection.

    this.socket = socket;
    this.connection = connection;

    this.state = state; // Assign connection state object.

    // Bind the state to the stream pool and the stream identifier.

    this.state.bind(queue, streamIdentifier);

    frameConfig = fc; // Assign frame configuration.

    finFlag = fc.getFinFlag(); // Cache FIN bit code

    // Cache lengths and opcodes.

    shortLengthLimit = fc.getShortLengthLimit();
    mediumLengthLimit = fc.getMediumLengthLimit();
    mediumLengthCode = fc.getMediumLengthCode();
    longLengthCode = fc.getLongLengthCode();
    longLengthHighShift = fc.getLongLengthHighShift();
    byteShift = fc.getByteShift();
    longLengthMidShift = fc.getLongLengthMidShift();
    byteMask = fc.getByteMask();
    paddingByte = fc.getPaddingByte();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getStreamIdentifier() {
    return state.getStreamIdentifier();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isMessageComplete() {
    return state.isMessageComplete();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getFrameType() {
    // The opcode of the waiting message serves as the frame type. read compares it with 1 for text
    // and 8 for close.
    return state.getOpcode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUserObject(final Object obj) {
    state.setAttachment(obj);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Connection getConnection() {
    return connection;
  }

  /**
   * Returns the buffer pool of the connection state.
   */
  public ThreadBufferPool getBufferPool() {
    return state.getBufferPool();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void receiveFrame(
      final int fStatus,
      final byte[] data, final int size,
      final ThreadBufferPool buffer, final Logger logger, final MessageFormatter mf
  ) {
    state.handleData(fStatus, data, size, buffer, logger, mf);

    // This flag is recomputed on every received frame. Before the first receiveFrame call, writes
    // are not logged.
    loggingEnabled = logger.getSink() != null;

    answerPing();
  }

  /**
   * Answers the ping that waits, if any, with a pong of its payload.
   */
  private void answerPing() {
    final byte[] payload = state.takePong();

    if (payload != null && !isClosed()) {
      writeFrame(socket.getContext(), 10, payload, 0, payload.length);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getUserObject() {
    return state.getAttachment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void release() {
    // The client ended the stream (END_STREAM or RST_STREAM): it leaves the pool and is closed,
    // with no close frame sent.
    final StreamPool streamPool = state.getStreamPool();

    if (streamPool != null) {
      streamPool.removeStream(state.getStreamIdentifier());
    }

    state.close();
  }

  /**
   * Returns the stream pool of the connection state.
   */
  public StreamPool getStreamPool() {
    return state.getStreamPool();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    state.reset();

    answerPing();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getPayload() {
    return state.getPendingBytes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getAvailableBytes() {
    return state.getAvailableBytes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isClosed() {
    if (state.isStreamClosed()) {
      return true;
    }

    return !socket.isOpen();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() {
    if (state.isStreamClosed()) {
      return;
    }

    if (!socket.isOpen()) {
      return;
    }

    boolean writeSuccess = false;

    try {
      // Close sends opcode 8 with no payload. The finally block removes the stream and flushes the
      // state even if the write throws. The exception for a short write is raised only after that
      // cleanup.
      writeSuccess = writeFrame(socket.getContext(), 8, null, -1, -1);
    } finally {
      // Remove the stream from the queue if not null.

      final StreamPool streamPool = state.getStreamPool();

      if (streamPool != null) {
        // The stream is removed under the identifier the state holds, the same value that
        // getStreamIdentifier returns.
        streamPool.removeStream(state.getStreamIdentifier());
      }

      state.close();
    }

    if (!writeSuccess) {
      throw new IllegalStateException(frameConfig.getMessage(12));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void read(final WebSocketListener listener, final byte[] tempByteBuffer) throws Throwable {
    if (listener == null) {
      throw new NullPointerException("listener == null");
    }

    if (tempByteBuffer == null) {
      throw new NullPointerException("tempByteBuffer == null");
    }

    if (tempByteBuffer.length == 0) {
      throw new IllegalStateException("tempByteBuffer.length == 0");
    }

    if (state.isStreamClosed()) {
      throw new Exception(frameConfig.getMessage(11));
    }

    if (!socket.isOpen()) {
      throw new Exception(frameConfig.getMessage(10));
    }

    // Reading requires isMessageComplete() to be true. Otherwise message 13 is thrown.
    if (!state.isMessageComplete()) {
      throw new Exception(frameConfig.getMessage(13));
    } else if (state.getOpcode() == 8) {
      listener.onClose();

      return;
    }

    final int size = state.getAvailableBytes();
    final byte[] data = state.getPendingBytes();
    final int opcode = state.getOpcode();

    // Notify listener.

    listener.detectedFrameSize(size);

    // An empty payload still produces one onText or onBinary call with length 0, so an empty
    // message is still delivered.
    if (size == 0) // if payload size is zero length
    {
      // Dispatch the frame.

      if (state.getOpcode() == 1) {
        listener.onText(tempByteBuffer, 0);
      } else {
        listener.onBinary(tempByteBuffer, 0);
      }

      return;
    }

    int i = paddingByte;
    int j = paddingByte;

    while (j < size) {
      tempByteBuffer[i] = data[j];
      i++;

      // The buffer is handed to the listener each time it fills. The index then restarts at
      // paddingByte, so the length passed is the end index in tempByteBuffer.
      if (i >= tempByteBuffer.length) {
        // Only type 1 goes to onText. Every other type goes to onBinary.
        if (opcode == 1) {
          listener.onText(tempByteBuffer, i);
        } else {
          listener.onBinary(tempByteBuffer, i);
        }

        i = paddingByte;
      }

      j++;
    }

    // This delivers the final part of the payload that did not fill the buffer.
    if (i > paddingByte) {
      if (opcode == 1) {
        listener.onText(tempByteBuffer, i);
      } else {
        listener.onBinary(tempByteBuffer, i);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void invoke(final WebSocketCode code) {
    code.invoke(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeText(final byte[] ba, final int startIndex, final int length) throws Throwable {
    if (ba == null) {
      throw new NullPointerException("ba == null.");
    }

    // The third argument is a length, as WebSocketStream documents; the checks below use the end.
    final int endIndex = startIndex + length;

    if (startIndex < 0) {
      throw new IllegalArgumentException("startIndex < 0.");
    }

    if (endIndex < 0) {
      throw new IllegalArgumentException("endIndex < 0.");
    }

    if (endIndex > ba.length) {
      throw new IllegalArgumentException("endIndex > ba.length.");
    }

    if (startIndex > endIndex) {
      throw new IllegalArgumentException("startIndex > endIndex.");
    }

    if (state.isStreamClosed()) {
      throw new Exception(frameConfig.getMessage(11));
    }

    if (!socket.isOpen()) {
      throw new Exception(frameConfig.getMessage(10));
    }

    if (loggingEnabled) {
      final long tId = Thread.currentThread().getId();

      state.getLogger().logWarn(tId,
          frameConfig.getMessage(15) + (endIndex - startIndex) + frameConfig.getMessage(17));
    }

    if (!writeFrame(socket.getContext(), 1, ba, startIndex,
        endIndex)) {
      throw new Exception(frameConfig.getMessage(12));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeText(final byte[] ba) throws Throwable {
    if (ba == null) {
      throw new NullPointerException("ba == null.");
    }

    // The whole array is sent as one text frame.
    writeText(ba, 0, ba.length);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeBinary(final byte[] ba, final int startIndex, final int length) throws Throwable {
    if (ba == null) {
      throw new NullPointerException("ba == null.");
    }

    // The third argument is a length, as WebSocketStream documents; the checks below use the end.
    final int endIndex = startIndex + length;

    if (startIndex < 0) {
      throw new IllegalArgumentException("startIndex < 0.");
    }

    if (endIndex < 0) {
      throw new IllegalArgumentException("endIndex < 0.");
    }

    if (endIndex > ba.length) {
      throw new IllegalArgumentException("endIndex > ba.length.");
    }

    if (startIndex > endIndex) {
      throw new IllegalArgumentException("startIndex > endIndex.");
    }

    if (state.isStreamClosed()) {
      throw new Exception(frameConfig.getMessage(11));
    }

    if (!socket.isOpen()) {
      throw new Exception(frameConfig.getMessage(10));
    }

    if (loggingEnabled) {
      final long tId = Thread.currentThread().getId();

      state.getLogger().logWarn(tId,
          frameConfig.getMessage(16) + (endIndex - startIndex) + frameConfig.getMessage(17));
    }

    if (!writeFrame(socket.getContext(), 2, ba, startIndex, endIndex)) {
      throw new Exception(frameConfig.getMessage(12));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeBinary(final byte[] ba) throws Throwable {
    if (ba == null) {
      throw new NullPointerException("ba == null.");
    }

    writeBinary(ba, 0, ba.length);
  }

  /**
   * Logs a message.
   *
   * @param message Contains the string to log, must be non-null.
   */
  private void logOutgoing(final String message) {
    final long tId = Thread.currentThread().getId();
    state.getLogger().logSendingFrame(tId, message);
  }

  /**
   * Writes a header to a byte buffer.
   *
   * @param opcode The header's opcode.
   * @param size   The header's payload size.
   * @param ba     The buffer that contains the header, must be non-null.
   *
   * @return The number of bytes written to the buffer.
   */
  public int writeHeader(final int opcode, final int size, final byte[] ba) {
    // The header is one FIN|opcode byte plus a length field of 1, 3 or 9 bytes, so it is 2, 4 or
    // 10 bytes long. ba must hold at least 10 bytes.
    int opcodeFin = finFlag | opcode; // Calculate opcode and FIN.

    int index = 0; // Initialize index.

    ba[index++] = (byte) opcodeFin; // Add opcode and FIN.

    // If frame-length field is 1 byte.

    if (size <= shortLengthLimit) {
      ba[index++] = (byte) size;
    }

    // If frame-length field is 3 bytes.

    else if (size <= mediumLengthLimit) {
      ba[index++] = (byte) mediumLengthCode;
      // The high byte is written first. For example, with a shift of 8 and a mask of 0xFF, a size
      // of 1000 becomes 0x03, 0xE8.
      ba[index++] = (byte) (size >> byteShift);
      ba[index++] = (byte) (size & byteMask);
    }

    // If frame-length field is 9 bytes

    else {
      ba[index++] = (byte) longLengthCode;
      // size is an int, so the upper four bytes of the eight-byte length are always paddingByte.
      ba[index++] = (byte) paddingByte;
      ba[index++] = (byte) paddingByte;
      ba[index++] = (byte) paddingByte;
      ba[index++] = (byte) paddingByte;
      ba[index++] = (byte) (size >> longLengthHighShift);
      ba[index++] = (byte) (size >> longLengthMidShift & byteMask);
      ba[index++] = (byte) (size >> byteShift & byteMask);
      ba[index++] = (byte) (size & byteMask);
    }

    return index; // Header size.
  }

  /**
   * Writes a frame data.
   *
   * @param con       The connection stream buffer object, must be non-null.
   * @param opCode    The opcode of the data.
   * @param frameData The data of the payload, null for a close frame.
   * @param fStart    The index at which the payload data begins.
   * @param fEnd      The index at which the payload data ends.
   *
   * @return Returns true on success, otherwise false.
   */
  public boolean writeFrame(
      final ConnectionContext con, final int opCode, final byte[] frameData,
      final int fStart, final int fEnd
  ) {
    final Element2 element = con.getElement();

    final FrameCallback callback = element.getCallback();

    // The endpoint callback is flushed before any byte of this frame is staged or written.
    if (callback != null) {
      callback.flush();
    }

    int staged = -1;
    int written = -1;

    final int streamIdentifier = state.getStreamIdentifier();
    final ByteBuffer buffer = state.getBufferPool().getBuffer();
    MessageFormatter mf = null;

    // The formatter is fetched only when logging, and each later use is guarded by the same flag.
    if (loggingEnabled) {
      mf = state.getFormatter();
    }

    if (opCode == 8) {
      // A close frame is header only: FIN with opcode 8, then paddingByte as the length byte. This
      // is the only path that passes true to writeData, and frameData and the indexes are never
      // read here.
      final byte[] closeHeader = {(byte) (finFlag | opCode), (byte) paddingByte};

      buffer.clear();

      dataFrameWriter.writeData(buffer, true, streamIdentifier, closeHeader, paddingByte,
          closeHeader.length);

      staged = buffer.position();
      buffer.flip();

      if (loggingEnabled) {
        logOutgoing(mf.formatData(1, streamIdentifier, closeHeader.length, -1));
      }

      written = element.writeBuffer(buffer);
      // Success means the endpoint took exactly the bytes staged in the buffer. A short write
      // counts as failure and is not retried.
      return staged == written;
    }

    // Header
    int payloadHeaderSize = writeHeader(opCode, fEnd - fStart, headerBuffer);

    // The header goes out as its own write before any payload chunk. A short header write stops
    // the frame before any payload is sent.
    buffer.clear();
    dataFrameWriter.writeData(buffer, false, streamIdentifier, headerBuffer, paddingByte,
        payloadHeaderSize);

    // The buffer position after writeData is the number of staged bytes. It is compared with the
    // count that write returns.
    staged = buffer.position();
    buffer.flip();

    if (loggingEnabled) {
      logOutgoing(mf.formatData(0, streamIdentifier, payloadHeaderSize, -1));
    }

    written = element.writeBuffer(buffer);

    if (staged != written) {
      return false; // Failure.
    }

    // Payload data
    for (int chunkStart = fStart; chunkStart < fEnd;
         chunkStart += payloadHeaderSize) {
      // Chunk size, limited by the remaining data and the buffer capacity.
      payloadHeaderSize = con.maxChunkLength;

      // payloadHeaderSize is reused as the chunk length, and the loop advances by it. It must stay
      // positive, or the loop never moves forward. With an empty payload (fStart == fEnd), only
      // the header is sent.
      if (payloadHeaderSize > fEnd - chunkStart) {
        payloadHeaderSize = fEnd - chunkStart;
      }

      // Each chunk is the smallest of maxChunkLength, the bytes still to send, and the buffer
      // capacity minus maxHeaderLength. For example, with maxChunkLength 4096, capacity 8192 and
      // 10000 payload bytes, the chunks are 4096, 4096 and 1808.
      if (payloadHeaderSize > buffer.capacity() - maxHeaderLength) {
        payloadHeaderSize = buffer.capacity() - maxHeaderLength;
      }

      buffer.clear();
      dataFrameWriter.writeData(buffer, false, streamIdentifier, frameData,
          chunkStart, chunkStart + payloadHeaderSize);

      staged = buffer.position();
      buffer.flip();

      if (loggingEnabled) {
        logOutgoing(mf.formatData(0, streamIdentifier, payloadHeaderSize, -1));
      }

      written = element.writeBuffer(buffer);

      if (staged != written) {
        return false; // Failure.
      }
    }

    return true; // Success.
  }

  /**
   * Dummy method that does nothing.
   */
  private static void noOp() {
  }
}
