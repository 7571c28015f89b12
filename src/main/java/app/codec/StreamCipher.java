/*
 * Keeps a 255-byte state, mixes seeds into it by XORing chains of digests across it, and derives
 * output bytes and bounded ints from it. Each addSeed overload digests its input together with the
 * counter, XORs that block and its repeated digests across the whole state, then advances the
 * counter. nextBytes and nextInt read the state at a sliding position, mix in the counter and
 * reseed at fixed points. Every public method is synchronized on the instance, and the nested
 * addSeed calls reenter the same monitor. The state starts as all zeros.
 */
package app.codec;

public class StreamCipher {

  /**
   * Start index into state for the next output call, kept in the range 0 to 254.
   */
  private int position;
  private final Sha256Digest digest = new Sha256Digest();
  /**
   * Four-byte scratch buffer that the addSeed methods share for feeding big-endian ints to the
   * digest.
   */
  private final byte[] counterBuf;
  /**
   * Mixed into digests and outputs; each method wraps it with its own modulus after incrementing
   * it.
   */
  private int counter = 0;
  private final byte[] state;

  /**
   * Null or empty seeds are ignored and leave the counter unchanged.
   */
  public synchronized void addSeed(byte[] bytes) {
    if (bytes == null || 0 >= bytes.length) {
      return;
    }
    addSeed(bytes, 0, bytes.length);
  }

  /**
   * Returns a copy, so the caller cannot change the state through it.
   */
  public synchronized byte[] getKey() {
    return state.clone();
  }

  /** Mixes the given bytes and the counter into the state.
   *
   * @param bytes
   * @param offset
   * @param length
   */
  public synchronized void addSeed(byte[] bytes, int offset, int length) {
    digest.reset();
    // Sha256Digest takes the index of the last byte, not a length.
    digest.update(bytes, offset, offset + length - 1);
    // The counter is appended big-endian, so two back-to-back additions of the same bytes digest
    // different inputs.
    counterBuf[0] = (byte) ((counter >>> 24) & 0xff);
    counterBuf[1] = (byte) ((counter >>> 16) & 0xff);
    counterBuf[2] = (byte) ((counter >>> 8) & 0xff);
    counterBuf[3] = (byte) (counter & 0xff);
    digest.update(counterBuf);
    byte[] block = digest.digest();
    int pos = 0;
    // xor a chain of digests over the whole state
    while (pos < state.length) {
      for (int i = 0; i < block.length && pos < state.length; i++, pos++) {
        state[pos] = (byte) (state[pos] ^ block[i]);
      }
      // Each next block is the digest of the previous one; the final block is used only up to the
      // 255th byte.
      digest.reset();
      digest.update(block);
      block = digest.digest();
    }
    counter++;
    // Wraps the counter into the range 0 to 0x1FFF_FFFF; for example, 0x1FFF_FFFF plus one becomes
    // 0.
    counter %= 0x2000_0000;
  }

  public StreamCipher() {
    this.position = 0;
    this.state = new byte[255];
    counterBuf = new byte[4];
  }

  /** Overwrites the array with bytes derived from the state, position and counter.
   *
   * @param bytes
   */
  public synchronized void nextBytes(byte[] bytes) {
    if (bytes == null) {
      return;
    }
    if (bytes.length == 0) {
      return;
    }
    for (int i = 0; i < bytes.length; i++) {
      // Each output byte uses one of five formulas chosen by i mod 5 and reads state from position
      // + i onward, wrapping at 255. The first four formulas keep the low 8 bits of a sum or
      // product involving the counter.
      if ((i + 1) % 5 == 0) {
        bytes[i] = (byte) ((state[(position + i) % state.length] + counter) & 0xff);
      } else if ((i + 1) % 5 == 1) {
        bytes[i] = (byte) (((state[(position + i) % state.length] + counter) * state[(position + i + 1) % state.length]) & 0xff);
      } else if ((i + 1) % 5 == 2) {
        bytes[i] = (byte) (((state[(position + i) % state.length] + counter) * ~(state[(position + i + 1) % state.length])) & 0xff);
      } else if ((i + 1) % 5 == 3) {
        bytes[i] = (byte) ((~(state[(position + i) % state.length] + counter) * state[(position + i + 1) % state.length]) & 0xff);
      } else {
        // Two unsigned state bytes form a 16-bit value that is taken modulo the third byte plus
        // one. The divisor therefore lies between 1 and 256 and is never zero.
        bytes[i] = (byte) (
          ((((state[(position + i) % state.length] & 0xff) << 8 | (state[(position + i + 1) % state.length] & 0xff)) %
            ((state[(position + i + 2) % state.length] & 0xff) + 1)))
          );
      }
    }
    counter++;
    counter %= 0x1000_0000;
    // Reseeds from the counter whenever the counter reaches a multiple of 255; addSeed then
    // advances the counter once more.
    if (counter % state.length == 0) {
      addSeed(counter);
    }
    // position moves by one per call, not per byte, so consecutive calls read overlapping windows
    // of state.
    position++;
    position %= state.length;
  }

  public synchronized int nextInt(int limit) {
    // counter++ runs four times, evaluated left to right, so the reads sit at position + counter,
    // +2, +4 and +6. With position 0 and counter 0 this reads state[0], state[2], state[4] and
    // state[6]. The first byte fills bits 8 to 15 and the others are ORed into bits 0 to 7, so v
    // ranges from 0 to 65535.
    int v = (((state[(position + counter++) % state.length] & 0xff) << 8 | (state[(position + 1 + counter++) % state.length] &
      0xff)) | ((state[(position + 2 + counter++) % state.length] & 0xff) | (state[(position + 3 + counter++) % state.length] & 0xff)
    ));
    counter++;
    counter %= 0x0800_0000;
    // Reseeds when position is 0, 123 or 246.
    if (position % 123 == 0) {
      addSeed(counter + position);
    }
    position++;
    position %= state.length;
    // v is never negative, so a positive limit yields 0 to limit-1, and a limit of 0 throws
    // ArithmeticException.
    return v % limit;
  }

  /**
   * Negative length returns null, zero returns an empty array, and any other length returns a new
   * array filled by nextBytes.
   */
  public synchronized byte[] generate(int length) {
    if (0 > length) {
      return null;
    }
    if (0 == length) {
      return new byte[0];
    }
    byte[] b = new byte[length];
    nextBytes(b);
    return b;
  }

  /**
   * Mixes the same way as the byte-array overload, but the digested input is the seed followed by
   * the counter. Each is written as four big-endian bytes through counterBuf in turn, and the
   * counter wraps at 0x4000_0000.
   */
  public synchronized void addSeed(int seed) {
    digest.reset();
    counterBuf[0] = (byte) ((seed >>> 24) & 0xff);
    counterBuf[1] = (byte) ((seed >>> 16) & 0xff);
    counterBuf[2] = (byte) ((seed >>> 8) & 0xff);
    counterBuf[3] = (byte) (seed & 0xff);
    digest.update(counterBuf);
    counterBuf[0] = (byte) ((counter >>> 24) & 0xff);
    counterBuf[1] = (byte) ((counter >>> 16) & 0xff);
    counterBuf[2] = (byte) ((counter >>> 8) & 0xff);
    counterBuf[3] = (byte) (counter & 0xff);
    digest.update(counterBuf);
    byte[] block = digest.digest();
    int pos = 0;
    while (pos < state.length) {
      for (int i = 0; i < block.length && pos < state.length; i++, pos++) {
        state[pos] = (byte) (state[pos] ^ block[i]);
      }
      digest.reset();
      digest.update(block);
      block = digest.digest();
    }
    counter++;
    counter %= 0x4000_0000;
  }
}
