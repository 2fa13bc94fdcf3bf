/*
 * Checks the Java source fragments FastSerialize generates for a type by compiling and running
 * them. For each sample type it emits a static method that serializes the argument into a byte
 * array and deserializes that array into a fresh variable. It compiles the class with the system
 * Java compiler into a temporary directory and loads it. It then compares each returned copy with
 * the original by deep equality.
 */
package com.garsavio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.slee.Address;
import javax.slee.AddressPlan;
import javax.slee.AddressPresentation;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FastSerializeFragmentTest
{
  @Test
  void generatedCodeRoundTripsEachType(@TempDir Path dir) throws Exception
  {
    // A LinkedHashMap keeps one iteration order, so method roundTripN in the source matches entry
    // N in the check below. The samples cover a primitive, a string, an address with null parts, a
    // primitive array, an enum and a Date.
    Map<Class<?>, Object> values = new LinkedHashMap<Class<?>, Object>();
    values.put(int.class, 42);
    values.put(String.class, "text");
    values.put(Address.class, new Address(AddressPlan.SIP, "sip:alice@example.com", AddressPresentation.ALLOWED, null, "sub", null));
    values.put(int[].class, new int[] { 1, 2, 3 });
    values.put(TimeUnit.class, TimeUnit.SECONDS);
    values.put(Date.class, new Date(1234));

    StringBuilder source = new StringBuilder("public class Generated {\n");
    int i = 0;
    for (Class<?> type : values.keySet()) {
      String name = ClassUtil.getDeclarativeName(type);
      // For int.class this emits "roundTrip0(int value)" with copy starting at int's default
      // initializer; the fragments write value into data and read data into copy.
      source.append("public static Object roundTrip" + i++ + "(" + name + " value) throws java.io.IOException {\n")
            .append("byte[] data = null;\n" + name + " copy = " + ClassUtil.getDefaultInitializer(type) + ";\n")
            .append(FastSerialize.getSerializeFragment(type, "value", "data") + "\n")
            .append(FastSerialize.getDeserializeFragment(type, "data", "copy") + "\n")
            .append("return copy;\n}\n");
    }
    Path file = dir.resolve("Generated.java");
    Files.writeString(file, source.append("}"));
    // A return of 0 means compilation succeeded; the test's classpath lets the generated code
    // reference the library's classes.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
        "-classpath", System.getProperty("java.class.path"), "-d", dir.toString(), file.toString()));

    // The test's loader is the parent, so Generated sees the same classes as the test; the loader
    // is closed afterwards.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
      Class<?> generated = loader.loadClass("Generated");
      i = 0;
      for (Map.Entry<Class<?>, Object> entry : values.entrySet()) {
        // The map key is the parameter type, so int.class finds the primitive parameter and
        // reflection unboxes 42 for the call.
        Object copy = generated.getMethod("roundTrip" + i++, entry.getKey()).invoke(null, entry.getValue());
        // Deep equality compares the int array by content, which equals alone would not.
        assertTrue(Objects.deepEquals(entry.getValue(), copy), entry.getKey() + " read back as " + copy);
      }
    }
  }
}
