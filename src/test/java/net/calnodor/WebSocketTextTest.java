/*
 * Checks that TextCodec decodes UTF-8 without moving the buffer position and rejects malformed
 * input with close code 1007. It also checks that HttpMessage finds headers regardless of case and
 * reads a missing one as an empty string.
 */
package net.calnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import net.exceptions.ProtocolException;
import net.jalvovia.HttpMessage;
import org.junit.Test;

public class WebSocketTextTest {

  @Test
  public void decodesUtf8AndKeepsThePosition() throws Exception {
    ByteBuffer bb = ByteBuffer.wrap(TextCodec.toUtf8Bytes("안녕 hi"));
    bb.position(0);
    assertEquals("안녕 hi", TextCodec.decodeUtf8(bb));
    assertEquals(0, bb.position());
  }

  @Test
  public void malformedInputRaisesCloseCode1007() {
    try {
      // 0xC3 opens a two-byte UTF-8 sequence, but 0x28 is not a continuation byte, so decoding
      // must fail.
      TextCodec.decodeUtf8(ByteBuffer.wrap(new byte[] {(byte) 0xC3, (byte) 0x28}));
      fail();
    } catch (ProtocolException e) {
      assertEquals(1007, e.getCloseCode());
    }
  }

  @Test
  public void headersAreCaseInsensitiveAndAbsentReadsEmpty() {
    HttpMessage message = new HttpMessage();
    message.putHeader("Content-Type", "text/plain");
    assertEquals("text/plain", message.getHeader("content-type"));
    assertTrue(message.hasHeader("CONTENT-TYPE"));
    assertEquals("", message.getHeader("Upgrade"));
  }
}
