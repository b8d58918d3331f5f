/*
 * Checks the byte helpers. Begin and end marks must both be present ("<>" and a missing closing
 * mark both fail). Adding two bytes grows the list by two, and a buffer of a given size holds the
 * bytes right-aligned.
 */
package metis.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ByteHelperTest {

  @Test
  public void marksListsAndBuffers() {
    byte[] begin = "<<".getBytes();
    byte[] end = ">>".getBytes();
    assertTrue(ByteHelper.isExistBeginEndMark(begin, end, "<<data>>\n".getBytes()));
    assertFalse(ByteHelper.isExistBeginEndMark(begin, end, "<<data>".getBytes()));
    assertFalse(ByteHelper.isExistBeginEndMark(begin, end, "<>".getBytes()));
    assertTrue(ByteHelper.isExistBeginMark(begin, "<<x".getBytes()));
    assertFalse(ByteHelper.isExistBeginMark(begin, "<".getBytes()));

    List list = new ArrayList();
    ByteHelper.addByteList(list, new byte[] { 1, 2 });
    assertEquals(2, list.size());

    // A size of 4 with two bytes leaves two zero bytes in front.
    assertArrayEquals(new byte[] { 0, 0, 7, 9 },
                      ByteHelper.byteArrayToByteBuffer(4, new byte[] { 7, 9 }).array());
  }
}
