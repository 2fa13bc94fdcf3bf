/*
 * Checks FastSerialize: null, an Integer, a String, a FastSerializable, a Serializable ProfileID
 * and an ArrayList must each come back equal after fastSerialize then fastDeserialize. Malformed
 * input must fail with IOException, and standardDeserialize must look classes up through the class
 * loader passed in.
 */
package com.garsavio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.slee.profile.ProfileID;

import org.junit.jupiter.api.Test;

class FastSerializeTest
{
  public static class Point implements FastSerializable
  {
    private final int x;
    private final String label;

    public Point(int x, String label)
    {
      this.x = x;
      this.label = label;
    }

    /**
     * Reads the fields in the order toStream writes them, int then UTF string; the test expects
     * deserialization to find and call this DataInput constructor.
     */
    public Point(DataInput in) throws IOException
    {
      this(in.readInt(), in.readUTF());
    }

    public void toStream(DataOutput out) throws IOException
    {
      out.writeInt(x);
      out.writeUTF(label);
    }

    @Override
    public boolean equals(Object o)
    {
      return o instanceof Point && ((Point) o).x == x && ((Point) o).label.equals(label);
    }
  }

  /**
   * Writes nothing and has no DataInput constructor, so deserializing its bytes must fail with the
   * ctor message checked below.
   */
  public static class NoReadingConstructor implements FastSerializable
  {
    public void toStream(DataOutput out)
    {
    }
  }

  @Test
  void valuesRoundTrip() throws IOException
  {
    for (Object value : new Object[] { null, 42, "text", new Point(3, "p"), new ProfileID("table", "name"),
                                       new ArrayList<String>(Arrays.asList("a", "b")) }) {
      assertEquals(value, FastSerialize.fastDeserialize(FastSerialize.fastSerialize(value)));
    }
  }

  @Test
  void badInputIsRefused() throws IOException
  {
    assertThrows(StreamCorruptedException.class, () -> FastSerialize.fastDeserialize(new byte[] { 99 }));

    byte[] data = FastSerialize.fastSerialize(new NoReadingConstructor());
    IOException e = assertThrows(IOException.class, () -> FastSerialize.fastDeserialize(data));
    assertTrue(e.getMessage().contains("does not provide a suitable FastSerializable ctor"), e.getMessage());
  }

  @Test
  void standardDeserializeUsesTheGivenClassLoader() throws IOException
  {
    ProfileID id = new ProfileID("table", "name");
    byte[] data = FastSerialize.standardSerialize(id);
    assertEquals(id, FastSerialize.standardDeserialize(data, getClass().getClassLoader()));

    // A null parent makes this loader delegate only to the bootstrap loader, which cannot load the
    // classpath class ProfileID, so resolution must fail.
    ClassLoader bootstrapOnly = new ClassLoader(null) { };
    IOException e = assertThrows(IOException.class, () -> FastSerialize.standardDeserialize(data, bootstrapOnly));
    assertTrue(e.getMessage().startsWith("Class not found"), e.getMessage());
  }
}
