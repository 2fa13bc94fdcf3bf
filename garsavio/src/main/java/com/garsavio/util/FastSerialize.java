/*
 * Turns values into bytes and back in two ways. One way emits Java source fragments that, compiled
 * into generated classes, write or read a value of a known static type on DataOutput/DataInput
 * streams. The other is a set of runtime methods that tag each value with a one-byte type code.
 * getSerializeFragment and getDeserializeFragment wrap the private stream-fragment builders in
 * byte-array streams. isSupported decides whether a type gets a compact custom encoding or falls
 * back to standard Java serialization through standardSerialize and standardDeserialize. For every
 * type the writer and the reader must agree on field order, so a change on one side needs the same
 * change on the other.
 */
package com.garsavio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.slee.profile.ProfileID;

/**
 * The FastSerialize class provides methods to efficiently serialize and 
 * deserialize common Java classes.
 */

public class FastSerialize
{

   /**
    * Class names, compared by getName in isSupported, that have a hand-written encoding;
    * primitives, enums, FastSerializable types and arrays are accepted separately. Each name
    * listed here has a matching branch in both fragment builders, so a new name needs both
    * branches.
    */
   private static final String[] supportedTypes = new String[]
   {
      "java.lang.Boolean",
      "java.lang.Byte",
      "java.lang.Character",
      "java.lang.Double",
      "java.lang.Float",
      "java.lang.Integer",
      "java.lang.Long",
      "java.lang.Short",
      "java.lang.String",
      "javax.slee.Address",
      "javax.slee.profile.ProfileID",
      "javax.slee.facilities.TimerID",
      "javax.slee.ServiceID",
      "java.lang.StringBuffer"
   };

   /**
    * Starts the nesting counter at 0. source and stream are pasted in as text, so they must be
    * valid expressions in the code that receives the fragment.
    */
   public static String getToStreamFragment(final Class type, final String source, final String stream)
   {
      return getToStreamFragment(type,source,stream,0);
   }

   /**
    * The default loader expression calls getClass() unqualified, so the fragment only compiles
    * inside an instance method. clExpr is only used where the type, or an array's component type,
    * falls back to standard deserialization.
    */
   public static String getFromStreamFragment(final Class type, final String dest, final String stream)
   {
      return getFromStreamFragment(type,dest,stream,"getClass().getClassLoader()");
   }

   public static String getFromStreamFragment(final Class type, final String dest, final String stream, final String clExpr)
   {
      return getFromStreamFragment(type,dest,stream,clExpr,0);
   }

   /**
    * Yields one statement that sets dest to a byte[] holding source. An unsupported type is handed
    * whole to standardSerialize, giving Java-serialization bytes, or null for a null source. A
    * supported type gets a block that writes through a DataOutputStream with the
    * getToStreamFragment encoding, so the bytes must be read back with getDeserializeFragment for
    * the same type.
    */
   public static String getSerializeFragment(final Class type, final String source, final String dest)
   {
      if (!isSupported(type))
      {
         return dest+" = com.garsavio.util.FastSerialize.standardSerialize("+source+");";
      }
      else
      {
         final StringBuilder frag = new StringBuilder();
         // The generated locals carry a $ so they are unlikely to clash with names in the
         // surrounding generated code, and the outer braces keep them scoped to this one
         // statement.
         frag.append("{ java.io.ByteArrayOutputStream serialize$bytes = null; "); 
         frag.append("  java.io.DataOutputStream serialize$stream = null; ");
         frag.append("  try { ");
         frag.append("    serialize$bytes = new java.io.ByteArrayOutputStream(); ");
         frag.append("    serialize$stream = new java.io.DataOutputStream(serialize$bytes); ");
         frag.append(getToStreamFragment(type,source,"serialize$stream"));
         frag.append("    serialize$stream.flush(); ");
         frag.append(dest+" = serialize$bytes.toByteArray(); ");
         frag.append("  } finally { ");
         frag.append("    if (serialize$stream != null) serialize$stream.close(); ");
         frag.append("    if (serialize$bytes != null) serialize$bytes.close(); ");
         frag.append("  } ");
         frag.append("}");
         return frag.toString();
      }
   }

   /**
    * Defaults the loader expression to the calling thread's context class loader, which, unlike
    * the stream-fragment default, does not need an instance context.
    */
   public static String getDeserializeFragment(final Class type, final String source, final String dest)
   {
      return getDeserializeFragment(type,source,dest,"java.lang.Thread.currentThread().getContextClassLoader()");
   }

   /**
    * Mirrors getSerializeFragment. For an unsupported type the fallback result is cast to the
    * declared type name, with nested-class $ turned into dots by getDeclarativeName. For a
    * supported type the bytes are read through a DataInputStream by the matching
    * getFromStreamFragment code. The custom encodings carry no type information, so the type must
    * be the one used when writing.
    */
   public static String getDeserializeFragment(final Class type, final String source, final String dest, final String clExpr)
   {
      if (!isSupported(type))
      {
         return dest+" = ("+getDeclarativeName(type)+")com.garsavio.util.FastSerialize.standardDeserialize("+source+","+clExpr+");";
      }
      else
      {
         final StringBuilder frag = new StringBuilder();
         frag.append("{ java.io.ByteArrayInputStream deserialize$bytes = null; "); 
         frag.append("  java.io.DataInputStream deserialize$stream = null; ");
         frag.append("  try { ");
         frag.append("    deserialize$bytes = new java.io.ByteArrayInputStream("+source+"); ");
         frag.append("    deserialize$stream = new java.io.DataInputStream(deserialize$bytes); ");
         frag.append(getFromStreamFragment(type,dest,"deserialize$stream",clExpr));
         frag.append("  } finally { ");
         frag.append("    if (deserialize$stream != null) deserialize$stream.close(); ");
         frag.append("    if (deserialize$bytes != null) deserialize$bytes.close(); ");
         frag.append("  } ");
         frag.append("}");
         return frag.toString();
      }
   }

   /**
    * Recursive check. An array is supported exactly when its innermost component type is: int[][]
    * recurses to int[] and then int and returns true, while Object[] recurses to Object, which is
    * not listed, and returns false. Primitives and enums are accepted before the FastSerializable
    * test.
    */
   public static boolean isSupported(final Class type)
   {
      if (type.isPrimitive() || type.isEnum())
      {
         return true;
      }
      if (FastSerializable.class.isAssignableFrom(type))
      {
         return true;
      } 
      else if (type.isArray())
      {
         return isSupported(type.getComponentType());
      }
      final String typeName = type.getName();
      for (int i = 0;i < supportedTypes.length;i++)
      {
         if (supportedTypes[i].equals(typeName)) return true;
      }
      return false;
   }

   /**
    * Builds statements that write source onto stream. Primitives are written bare. Every reference
    * type is preceded by a boolean presence flag: false for null, with nothing after it. Each
    * branch closes the guard's else { with its trailing }. nesting is appended to generated local
    * names because fragments recursed into an array loop sit inside the outer block, and Java
    * forbids redeclaring an enclosing local.
    */
   private static String getToStreamFragment(final Class type, final String source, final String stream, final int nesting)
   {
      if (type.isPrimitive())
      {
         String typename = type.getName();
         // Capitalises the primitive name to pick the DataOutput method: int gives
         // "out.writeInt(x);" and boolean gives writeBoolean.
         typename = typename.substring(0,1).toUpperCase()+typename.substring(1);
         return stream+".write"+typename+"("+source+");";
      }
      else if (type.isEnum())
      {
         // An enum is written as a flag plus its ordinal, so reordering or inserting constants
         // changes what previously written data decodes to.
         return "if ("+source+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); "+stream+".writeInt("+source+".ordinal()); }";
      }
      
      final String s = "if ("+source+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); ";

      // byte[] is written as a length plus the raw bytes instead of a per-element loop. This test
      // must come before the general array branch further down.
      if (type.isArray() && type.getComponentType() == Byte.TYPE)
      {
         return s+stream+".writeInt("+source+".length); "+stream+".write("+source+"); }";
      }

      if (type == Boolean.class)
      {
         return s+stream+".writeBoolean("+source+".booleanValue()); }";
      }
      else if (type == Byte.class)
      {
         return s+stream+".writeByte("+source+".byteValue()); }";
      }
      else if (type == Character.class)
      {
         return s+stream+".writeChar("+source+".charValue()); }";
      }
      else if (type == Double.class)
      {
         return s+stream+".writeDouble("+source+".doubleValue()); }";
      }
      else if (type == Float.class)
      {
         return s+stream+".writeFloat("+source+".floatValue()); }";
      }
      else if (type == Integer.class)
      {
         return s+stream+".writeInt("+source+".intValue()); }";
      }
      else if (type == Long.class)
      {
         return s+stream+".writeLong("+source+".longValue()); }";
      }
      else if (type == Short.class)
      {
         return s+stream+".writeShort("+source+".shortValue()); }";
      }
      else if (type == String.class)
      {
         // writeUTF uses modified UTF-8 behind a two-byte length, so a string whose encoding
         // exceeds 65535 bytes makes the generated code throw UTFDataFormatException.
         return s+stream+".writeUTF("+source+"); }";
      }
      else if (type == StringBuffer.class)
      {
         return s+stream+".writeUTF("+source+".toString()); }";
      }
      else if (FastSerializable.class.isAssignableFrom(type))
      {
         // The object writes its own fields, and the runtime class is not recorded. The reader
         // side constructs the declared type from the stream.
         return s+source+".toStream("+stream+"); }";
      }
      else if (type.getName().equals("javax.slee.profile.ProfileID"))
      {
         return s + stream+".writeUTF("+source+".getProfileTableName()); "+
                    stream+".writeUTF("+source+".getProfileName()); }\n";
      }
      else if (type.getName().equals("javax.slee.Address"))
      {
         final String sub = "address$sub$"+nesting;
         final String name = "address$name$"+nesting;
         final String pres = "address$pres$"+nesting;
         final String screen = "address$screen$"+nesting;
         // Writes the plan as an int and the address string unconditionally. Then sub-address,
         // name, presentation and screening each follow as a flag plus value, in the order the
         // reader expects. The getters are copied into nesting-suffixed locals so each is called
         // once.
         return s + stream+".writeInt("+source+".getAddressPlan().toInt()); "+
                    stream+".writeUTF("+source+".getAddressString());\n"+
                    "String "+sub+" = "+source+".getSubAddressString();\n"+
                    "String "+name+" = "+source+".getAddressName();\n"+
                    "javax.slee.AddressPresentation "+pres+" = "+source+".getAddressPresentation();\n"+
                    "javax.slee.AddressScreening "+screen+" = "+source+".getAddressScreening();\n"+
                    "if ("+sub+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); "+stream+".writeUTF("+sub+"); }\n"+
                    "if ("+name+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); "+stream+".writeUTF("+name+"); }\n"+
                    "if ("+pres+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); "+stream+".writeInt("+pres+".toInt()); }\n"+
                    "if ("+screen+" == null) "+stream+".writeBoolean(false); else { "+stream+".writeBoolean(true); "+stream+".writeInt("+screen+".toInt()); } }\n";
      }
      else if (type.getName().equals("javax.slee.facilities.TimerID"))
      {
         // The value is cast to the timer ID implementation class named here and writes itself;
         // the reader constructs that same class from the stream.
         return s+"((com.garsavio.rhino.facilities.timer.TimerIDImpl)"+source+").toStream("+stream+"); }\n";
      }
      else if (type.getName().equals("javax.slee.ServiceID"))
      {
         return s+stream+".writeUTF("+source+".getName()); "+
                   stream+".writeUTF("+source+".getVendor()); "+
                   stream+".writeUTF("+source+".getVersion()); }\n";
      }
      else if (type.isArray() && isSupported(type))
      {
         // Writes the length, then loops, recursing with nesting+1 so inner names are fresh. For
         // String[][] at nesting 0, the outer loop uses count$0 and the inner one count$1 over
         // source[count$0][count$1].
         final String counter = "count$"+nesting;
         final String subexpr = source+"["+counter+"]";
         return s+stream+".writeInt("+source+".length); "+
                      "for (int "+counter+" = 0; "+counter+" < "+source+".length; ++"+counter+") {"+
                            getToStreamFragment(type.getComponentType(),subexpr,stream,nesting+1)+
                      "} }";
      }

      // Any other type falls back to Java serialization, framed as a byte count plus the bytes so
      // the reader can take exactly that slice. The presence flag already handled null, so data is
      // never null here.
      final String data = "data$"+nesting; 
      return s+
             "byte[] "+data+" = com.garsavio.util.FastSerialize.standardSerialize("+source+"); "+
                        stream+".writeInt("+data+".length); "+
                        stream+".write("+data+"); }";
   }

   /**
    * Builds statements that read what getToStreamFragment wrote for the same type and assign it to
    * dest. dest must be assignable, such as a local, a field or an array element. A false presence
    * flag sets dest to null and reads nothing further.
    */
   private static String getFromStreamFragment(final Class type, final String dest, final String stream, final String clExpr, final int nesting)
   {
      if (type.isPrimitive())
      {
         String typename = type.getName();
         typename = typename.substring(0,1).toUpperCase()+typename.substring(1);
         // Same capitalisation as the writer: long gives "dest = in.readLong();".
         return dest+" = "+stream+".read"+typename+"();";
      }
      else if (type.isEnum())
      {
         final String typename = type.getName();
         // The condition is evaluated before the ordinal read, so flag and int are consumed in
         // writer order. An ordinal outside values() throws ArrayIndexOutOfBoundsException.
         return dest+" = "+stream+".readBoolean() ? "+typename+".values()["+stream+".readInt()] : null;";
      }

      final String s = "if (!"+stream+".readBoolean()) "+dest+" = null; else { ";
      if (type.isArray() && type.getComponentType() == Byte.TYPE)
      {
         // readFully throws EOFException on a stream shorter than len, so truncated input fails
         // instead of yielding a partly filled array.
         final String len = "len$"+nesting;
         return s+
                "int "+len+" = "+stream+".readInt(); "+
                dest+" = new byte["+len+"]; "+
                stream+".readFully("+dest+", 0, "+len+"); }";
      }
   
      if (type == Boolean.class)
      {
         return s+dest+" = new java.lang.Boolean("+stream+".readBoolean()); }";
      }
      else if (type == Byte.class)
      {
         return s+dest+" = new java.lang.Byte("+stream+".readByte()); }";
      }
      else if (type == Character.class)
      {
         return s+dest+" = new java.lang.Character("+stream+".readChar()); }";
      }
      else if (type == Double.class)
      {
         return s+dest+" = new java.lang.Double("+stream+".readDouble()); }";
      }
      else if (type == Float.class)
      {
         return s+dest+" = new java.lang.Float("+stream+".readFloat()); }";
      }
      else if (type == Integer.class)
      {
         return s+dest+" = new java.lang.Integer("+stream+".readInt()); }";
      }
      else if (type == Long.class)
      {
         return s+dest+" = new java.lang.Long("+stream+".readLong()); }";
      }
      else if (type == Short.class)
      {
         return s+dest+" = new java.lang.Short("+stream+".readShort()); }";
      }
      else if (type == String.class)
      {
         return s+dest+" = "+stream+".readUTF(); }";
      }
      else if (type == StringBuffer.class)
      {
         return s+dest+" = new java.lang.StringBuffer("+stream+".readUTF()); }";
      }
      else if (FastSerializable.class.isAssignableFrom(type))
      {
         // Needs the declared class to have a constructor accepting the stream expression's type,
         // or the generated code does not compile.
         return s+dest+" = new "+type.getName()+"("+stream+"); }";
      }
      else if (type.getName().equals("javax.slee.profile.ProfileID"))
      {
         final String tableName = "profileid$tablename$"+nesting;
         final String name = "profileid$name$"+nesting;
         // Reading into locals first fixes the order as table name, then profile name, matching
         // the writer.
         return s + "String "+tableName+" = "+stream+".readUTF(); "+
                    "String "+name+" = "+stream+".readUTF(); "+
                     dest+" = new javax.slee.profile.ProfileID("+tableName+", "+name+"); }\n";
      }
      else if (type.getName().equals("javax.slee.Address"))
      {
         final String plan   = "address$plan$"+nesting; 
         final String str    = "address$string$"+nesting;
         final String sub    = "address$sub$"+nesting;
         final String name   = "address$name$"+nesting;
         final String pres   = "address$pres$"+nesting;
         final String screen = "address$screen$"+nesting;
         // Reads follow the writer exactly: plan, address string, then the four flagged optional
         // parts. Only the constructor call reorders them into plan, string, presentation,
         // screening, sub-address and name.
         return   s + "javax.slee.AddressPlan "+plan+" = javax.slee.AddressPlan.fromInt("+stream+".readInt());\n"+
                    "String "+str+" = "+stream+".readUTF();\n"+
                    "String "+sub+" = "+stream+".readBoolean() ? "+stream+".readUTF() : null;\n"+
                    "String "+name+" = "+stream+".readBoolean() ? "+stream+".readUTF() : null;\n"+
                    "javax.slee.AddressPresentation "+pres+" = "+stream+".readBoolean() ? javax.slee.AddressPresentation.fromInt("+stream+".readInt()) : null;\n"+
                    "javax.slee.AddressScreening "+screen+" = "+stream+".readBoolean() ? javax.slee.AddressScreening.fromInt("+stream+".readInt()) : null;\n"+
                    dest+" = new javax.slee.Address("+plan+","+str+","+pres+","+screen+","+sub+","+name+"); }\n";
      }
      else if (type.getName().equals("javax.slee.facilities.TimerID"))
      {
         return s+dest+" = new com.garsavio.rhino.facilities.timer.TimerIDImpl("+stream+"); }\n";
      }
      else if (type.getName().equals("javax.slee.ServiceID"))
      {
         // Java evaluates constructor arguments left to right, so the three readUTF calls consume
         // name, vendor and version in the order they were written.
         return s+dest+" = new javax.slee.ServiceID("+stream+".readUTF(), "+stream+".readUTF(), "+stream+".readUTF()); }\n";
      }
      else if (type.isArray() && isSupported(type))
      {
         final String counter = "count$"+nesting;
         final String len   = "len$"+nesting;
         final String subexpr = dest+"["+counter+"]";
         // Allocates from the stored length via getArrayDeclaration, giving "new int[len$0][]" for
         // int[][] at nesting 0. Each element is then filled by recursion at nesting+1.
         return s+
                "int "+len+" = "+stream+".readInt(); "+dest+" = new "+getArrayDeclaration(type,len)+"; "+
                "for (int "+counter+" = 0; "+counter+" < "+len+"; ++"+counter+") {"+
                      getFromStreamFragment(type.getComponentType(),subexpr,stream,clExpr,nesting+1)+
                "} }";
      }
      // Mirrors the writer's framing: read the count, read exactly that many bytes, deserialize
      // them with the clExpr loader, and cast to the declared name.
      final String len = "len$"+nesting;
      final String data = "data$"+nesting;
      return s+
             "int "+len+" = "+stream+".readInt(); "+
             "byte[] "+data+" = new byte["+len+"]; "+
                        stream+".readFully("+data+", 0, "+len+"); "+dest+" = ("+getDeclarativeName(type)+")com.garsavio.util.FastSerialize.standardDeserialize("+data+","+clExpr+"); }";
   }

   /**
    * Puts the length expression into the first bracket pair. For String[][] and len "n", the name
    * java.lang.String[][] has its first [ at index 16, so i is 17 and the result is
    * java.lang.String[n][].
    */
   private static String getArrayDeclaration(final Class c, final String len)
   {
      final String decl = getDeclarativeName(c);
      final int i = decl.indexOf('[') + 1;
      return decl.substring(0,i) + len + decl.substring(i);
   }

   /**
    * Gives the source spelling that Class.getName lacks for arrays and nested classes. Each loop
    * pass strips one array level and appends [], then $ becomes a dot, so Outer$Inner[] becomes
    * Outer.Inner[].
    */
   private static String getDeclarativeName(final Class c)
   {
      String s = "";
      Class c2 = c;
      while (c2.isArray())
      {
         s += "[]";
         c2 = c2.getComponentType();
      }
      return c2.getName().replace('$','.') + s;
   }

   /**
    * Java-serializes one object graph into a new array. A null input returns null rather than the
    * bytes for a null reference. A graph that is not Serializable makes writeObject throw
    * NotSerializableException.
    */
   public static byte[] standardSerialize(final Object toSerialize) throws IOException
   {
      if (toSerialize == null) return null;
      ByteArrayOutputStream outBytes = null;
      ObjectOutputStream outStream = null;
      try
      {
         outBytes = new ByteArrayOutputStream();
         outStream = new ObjectOutputStream(outBytes);

         outStream.writeObject(toSerialize);
         // ObjectOutputStream buffers block data, so it is flushed before outBytes is copied.
         outStream.flush();

         return outBytes.toByteArray();
      }
      finally
      {
         if (outStream != null)
            outStream.close();
   
         if (outBytes != null)
            outBytes.close();
      }
   }

   public static Object standardDeserialize(final byte[] byteArray) throws IOException
   {
      return standardDeserialize(byteArray,Thread.currentThread().getContextClassLoader());
   }

   public static Object standardDeserialize(final byte[] byteArray, final ClassLoader cl) throws IOException
   {
      if (byteArray == null) return null;
      return standardDeserialize(byteArray,0,byteArray.length,cl);
   }

   public static Object standardDeserialize(final byte[] byteArray, final int offset, final int length) throws IOException
   {
      return standardDeserialize(byteArray,offset,length,Thread.currentThread().getContextClassLoader());
   }

   /**
    * Reads one object from length bytes starting at offset; a null array gives null.
    * OCObjectInputStream resolves class names through cl, or through the context loader when cl is
    * null.
    */
   public static Object standardDeserialize(final byte[] byteArray, final int offset, final int length, final ClassLoader cl) throws IOException
   {
      if (byteArray == null) return null;
      ByteArrayInputStream inBytes = null;
      ObjectInputStream inStream = null;
      try
      {
         inBytes = new ByteArrayInputStream(byteArray,offset,length);
         inStream = new OCObjectInputStream(cl,inBytes);

         return inStream.readObject();
      }
      catch (ClassNotFoundException e)
      {
         // ClassNotFoundException is rethrown as an IOException carrying the original as cause, so
         // callers handle a single checked exception.
         throw (IOException)new IOException("Class not found: "+e).initCause(e);
      }
      finally
      {
         if (inStream != null)
            inStream.close();

         if (inBytes != null)
            inBytes.close();
      }
   }

   /* Alternate serialization model that does not rely on JOS.  */

   public static byte[] fastSerialize(final Object obj) throws IOException
   {
      // The result starts with one type byte from toStream and is decoded by fastDeserialize.
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(bos);
      try
      {
         toStream(obj,dos);
         dos.flush();
         return bos.toByteArray();
      }
      finally
      {
         // Closing the data stream also closes the byte stream it wraps; the array has already
         // been copied.
         dos.close();
      }
   }

   public static Object fastDeserialize(final byte[] data) throws IOException
   {
      // data's length is read directly, so data must be non-null. One tagged value is decoded and
      // any bytes after it are left unread.
      return fastDeserialize(data,0,data.length,Thread.currentThread().getContextClassLoader());
   }

   public static Object fastDeserialize(final byte[] data, final int offset, final int length) throws IOException
   {
      return fastDeserialize(data,offset,length,Thread.currentThread().getContextClassLoader());
   }

   public static Object fastDeserialize(final byte[] data, final ClassLoader cl) throws IOException
   {
      return fastDeserialize(data,0,data.length,cl);
   }

   public static Object fastDeserialize(final byte[] data, final int offset, final int length, final ClassLoader cl) throws IOException
   {
      final ByteArrayInputStream bis = new ByteArrayInputStream(data,offset,length);
      final DataInputStream dis = new DataInputStream(bis);
      try
      {
         return fromStream(dis,cl);
      }
      finally
      {
         dis.close();
      }
   }

   public static void toStream(final Object obj, final DataOutput out) throws IOException
   {
      // A null becomes a lone NULL tag; any other value is its getType tag followed by that tag's
      // payload.
      if (obj == null)
      {
         out.writeByte(NULL);
         return;
      }

      final byte type = getType(obj.getClass());
      out.writeByte(type);
      // Each case must write exactly what the same case in fromStream reads.
      switch (type)
      {
         case INT:
         {
            // The cast matches because getType returns INT only for exactly Integer, and likewise
            // for the other wrappers.
            out.writeInt((Integer)obj);
            break;
         }
         case LONG:
         {
            out.writeLong((Long)obj);
            break;
         }
         case SHORT:
         {
            out.writeShort((Short)obj);
            break;
         }
         case BYTE:
         {
            out.writeByte((Byte)obj);
            break;
         }
         case BOOLEAN:
         {
            out.writeBoolean((Boolean)obj);
            break;
         }
         case CHAR:
         {
            out.writeChar((Character)obj);
            break;
         }
         case DOUBLE:
         {
            out.writeDouble((Double)obj);
            break;
         }
         case FLOAT:
         {
            out.writeFloat((Float)obj);
            break;
         }
         case STRING:
         {
            out.writeUTF((String)obj);
            break;
         }
         case FAST_SERIALIZABLE:
         {
            // The runtime class name goes before the object's own fields so fromStream can load
            // that class. Unlike the generated fragments, a subclass keeps its own type through
            // the round trip.
            out.writeUTF(obj.getClass().getName());
            ((FastSerializable)obj).toStream(out);
            break;
         }
         case PROFILE_ID:
         {
            writeProfileID(out, (ProfileID) obj);
            break;
         }
         case OBJECT:
         {
            // Unrecognised types go through Java serialization, framed by an int length.
            final byte[] bytes = standardSerialize(obj);
            out.writeInt(bytes.length);
            out.write(bytes);
            break;
         }
      }
   }

   public static Object fromStream(final DataInput in) throws IOException
   {
      return fromStream(in,Thread.currentThread().getContextClassLoader());
   }
   
   public static Object fromStream(final DataInput in, final ClassLoader cl) throws IOException
   {
      // The first byte selects the payload layout; an unknown value reaches the default case.
      final byte type = in.readByte();
      switch (type)
      {
         case NULL:
         {
            return null;
         }
         case INT:
         {
            return new Integer(in.readInt());
         }
         case LONG:
         {
            return new Long(in.readLong());
         }
         case SHORT:
         {
            return new Short(in.readShort());
         }
         case BYTE:
         {
            return new Byte(in.readByte());
         }
         case BOOLEAN:
         {
            return in.readBoolean();
         }
         case CHAR:
         {
            return new Character(in.readChar());
         }
         case DOUBLE:
         {
            return new Double(in.readDouble());
         }
         case FLOAT:
         {
            return new Float(in.readFloat());
         }
         case STRING:
         {
            return in.readUTF();
         }
         case FAST_SERIALIZABLE:
         {
            final String fsType = in.readUTF();
            try
            {
               // Loads the class through cl without running static initialisers. It must be a
               // FastSerializable subtype, or asSubclass throws ClassCastException. getConstructor
               // only finds a public constructor taking DataInput, and that constructor reads its
               // fields from the same stream.
               final Class<? extends FastSerializable> fsClass = Class.forName(fsType, false, cl).asSubclass(FastSerializable.class);
               final Constructor<? extends FastSerializable> ctor = fsClass.getConstructor(DataInput.class);
               return ctor.newInstance(in);
            }
            catch (InvocationTargetException ex)
            {
               // Unwraps the reflection wrapper so the IOException's cause is the exception the
               // constructor itself threw.
               final IOException ioe = new IOException("Exception during construction");
               ioe.initCause(ex.getCause());
               throw ioe;
            }
            catch (ClassNotFoundException ex)
            {
               final IOException ioe = new IOException("Target class not found: " + fsType);
               ioe.initCause(ex);
               throw ioe;
            }
            catch (NoSuchMethodException ex)
            {
               final IOException ioe = new IOException("Target class does not provide a suitable FastSerializable ctor: " + fsType);
               ioe.initCause(ex);
               throw ioe;
            }
            catch (IllegalAccessException ex)
            {
               final IOException ioe = new IOException("Target class ctor is not accesible: " + fsType);
               ioe.initCause(ex);
               throw ioe;
            }
            catch (InstantiationException ex)
            {
               final IOException ioe = new IOException("Target class is abstract: " + fsType);
               ioe.initCause(ex);
               throw ioe;
            }
         }
         case PROFILE_ID:
         {
            return readProfileID(in, cl);
         }
         case OBJECT:
         {
            // A negative length throws NegativeArraySizeException, and a short stream throws
            // EOFException from readFully.
            final byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return standardDeserialize(bytes,cl);
         }
         default:
         {
            // Unknown tags, including 0, are reported as corruption because toStream never writes
            // them.
            throw new StreamCorruptedException("Found invalid type id: " + type);
         }
      }
   }
   
   /**
    * Reads the two UTF strings written by writeProfileID, table name first.
    */
   public static ProfileID readProfileID(final DataInput in, final ClassLoader cl)
          throws IOException
   {
      final String profileTableName = in.readUTF();
      final String profileName = in.readUTF();
      return new ProfileID(profileTableName, profileName);
   }

   public static void writeProfileID(final DataOutput out, final ProfileID profileID) 
          throws IOException
   {
      out.writeUTF(profileID.getProfileTableName());
      out.writeUTF(profileID.getProfileName());
   }

   /**
    * Tags written as the first byte of every toStream value. Bytes written under one numbering
    * decode correctly only with that same numbering, so these values must stay stable.
    */
   private static final byte NULL = 1;
   private static final byte INT = 2;
   private static final byte LONG = 3;
   private static final byte SHORT = 4;
   private static final byte BYTE = 5;
   private static final byte BOOLEAN = 6;
   private static final byte CHAR = 7;
   private static final byte DOUBLE = 8;
   private static final byte FLOAT = 9;
   private static final byte STRING = 10;
   private static final byte FAST_SERIALIZABLE = 11;
   private static final byte OBJECT = 12;
   private static final byte PROFILE_ID = 13;

   /**
    * Maps a runtime class to its tag. Wrappers and String match by identity, which works because
    * those classes are final. FastSerializable is tested before ProfileID, and only exactly
    * ProfileID gets PROFILE_ID. Arrays, enums and the other SLEE types in supportedTypes all map
    * to OBJECT here.
    */
   private static byte getType(final Class c)
   {
      if (c == Integer.class)
      {
         return INT;
      }
      else if (c == Long.class)
      {
         return LONG;
      }
      else if (c == Short.class)
      {
         return SHORT;
      }
      else if (c == Byte.class)
      {
         return BYTE;
      }
      else if (c == Boolean.class)
      {
         return BOOLEAN;
      }
      else if (c == Character.class)
      {
         return CHAR;
      }
      else if (c == Double.class)
      {
         return DOUBLE;
      }
      else if (c == Float.class)
      {
         return FLOAT;
      }
      else if (c == String.class)
      {
         return STRING;
      }
      else if (FastSerializable.class.isAssignableFrom(c))
      {
         return FAST_SERIALIZABLE;
      }
      else if (c == ProfileID.class)
      {
          return PROFILE_ID;
      }
      else
      {
         return OBJECT;
      }
   }

}
