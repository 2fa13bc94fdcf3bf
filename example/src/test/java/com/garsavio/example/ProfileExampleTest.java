/*
 * Runs ProfileExample.main with two input lines in place of System.in and captures System.out,
 * restoring both streams in finally even if main throws. It checks that each name and location are
 * printed together at the start of a line. It also checks that the FINE trace of profileStore
 * reaches the same output through ExampleLogging.
 */
package com.garsavio.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ProfileExampleTest {
    @Test
    void eachProfileKeepsItsLocation() throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("alice sip:alice@example.com\nbob tel:+15550100\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            ProfileExample.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String output = printed.toString("UTF-8");
        // The leading newline requires each pair to start a line after earlier output, and the
        // whole output is passed as the failure message.
        assertTrue(output.contains("\nalice sip:alice@example.com\n") && output.contains("\nbob tel:+15550100\n"), output);
        assertTrue(output.contains("FINE profile: profileStore"), output);
    }
}
