package com.eldarex;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Extracts a string value from a packed array of longs: the first element seeds a random
 * generator whose values are XORed with the remaining elements to give UTF-8 bytes.
 */
public final class PackedStringDecoder {

  private static final String CHARSET;

  static {
    final char[] charClass = new char[] {
        'U', 'T', 'F', '8',
    };
    CHARSET = new String(charClass);
  }

  private final long[] seeds;

  /**
   * @param seeds the seed value followed by the packed values.
   */
  public PackedStringDecoder(long[] seeds) {
    // Cloned so later changes to the caller's array do not change the result.
    this.seeds = seeds.clone();
    this.seeds[0] = seeds[0];
  }

  /**
   * Writes up to 8 bytes of a 64-bit long integer, lowest byte first.
   *
   * @param lng The long whose bytes will be written.
   * @param buf a buffer for the output.
   * @param start the start position in the buffer.
   */
  private static void writeLongBytes(long lng, byte[] buf, int start) {
    // Stops at the end of the buffer; 0x0201 writes bytes 01 and 02, then zeros.
    for (int loopIndex = start, limit = Math.min(buf.length, start + 8); loopIndex < limit;
         ++loopIndex) {
      buf[loopIndex] = (byte) lng;
      lng = lng >> 8;
    }
  }

  /**
   * Returns the decoded string, cut at the first NUL character.
   *
   * @return decoded string, extracted from the packed representation.
   */
  @Override
  public String toString() {
    final int seedCount = seeds.length;
    // Each value after the seed gives 8 bytes; 3 elements give 16 bytes, and a single element
    // gives an empty string.
    final byte[] byteBuf = new byte[8 * (seedCount - 1)];
    long seedByte = seeds[0];
    // java.util.Random returns the same sequence for the same seed, so decoding is repeatable.
    Random rand = new Random(seedByte);
    for (int index = 1; index < seedCount; ++index) {
      long current = rand.nextLong();
      current ^= seeds[index];
      writeLongBytes(current, byteBuf, (index - 1) * 8);
    }

    String out;
    try {
      // Java accepts "UTF8" as a name for UTF-8.
      out = new String(byteBuf, CHARSET);
    } catch (UnsupportedEncodingException ex) {
      // This should actually never happen, but just in case.
      throw new AssertionError(ex);
    }
    // The bytes after the text are zero, so the result is cut at the first NUL.
    int terminatingNullPos = out.indexOf(0);
    if (-1 != terminatingNullPos) {
      out = out.substring(0, terminatingNullPos);
    }
    return out;

  }
}
