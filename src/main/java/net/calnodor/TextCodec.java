/*
 * Static helpers convert between bytes and strings in UTF-8 and ASCII. UTF-8 decoding uses a fresh
 * decoder that handles malformed and unmappable input according to the shared errorAction and
 * turns coding failures into a ProtocolException. The other helpers rethrow an unsupported charset
 * as an unchecked exception.
 */
package net.calnodor;

import net.exceptions.ProtocolException;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Provides <code>decode</code> and <code>encode</code> methods for the UTF-8 and ASCII text encodings.
 * 
 */
public final class TextCodec {

  /**
   * Applies to every later decodeUtf8 call; with REPORT, bad bytes throw instead of being
   * replaced.
   */
  public static CodingErrorAction errorAction = CodingErrorAction.REPORT;

  public static String decodeUtf8(ByteBuffer bb)
    throws ProtocolException {

    String retval = null;
    CharsetDecoder decoder = Charset.forName("UTF8").newDecoder();

    decoder.onMalformedInput(errorAction);
    decoder.onUnmappableCharacter(errorAction);

    try {

      ((Buffer) bb).mark();

      // Decoding consumes the buffer, so the mark taken before it lets reset restore the position
      // after a successful call.
      retval = decoder.decode(bb).toString();

      ((Buffer) bb).reset();

    } catch (CharacterCodingException cce) {

      throw new ProtocolException(1007, cce);
    }

    return retval;
  }

  public static String fromAscii(byte[] bytes, int numBytes) {

    try {

      return new String(bytes, 0, numBytes, "ASCII");

    } catch (UnsupportedEncodingException uee) {

      throw new RuntimeException(uee);
    }
  }

  public static byte[] toUtf8Bytes(String text) {

    try {

      return text.getBytes("UTF8");

    } catch (UnsupportedEncodingException uee) {

      throw new RuntimeException(uee);
    }
  }

  public static byte[] toAsciiBytes(String text) {

    try {

      return text.getBytes("ASCII");

    } catch (UnsupportedEncodingException uee) {

      throw new RuntimeException(uee);
    }
  }
}
