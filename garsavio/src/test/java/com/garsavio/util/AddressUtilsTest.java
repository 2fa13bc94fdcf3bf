/*
 * Writes three addresses one after another to one data stream and reads them back in the same
 * order. The first has every part set, the second only a plan and an address string, and the third
 * is null. The reads must give equal addresses and then null. The final -1 from read shows that
 * the reader consumed exactly the bytes the writer produced, with nothing left for a following
 * field.
 */
package com.garsavio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.slee.Address;
import javax.slee.AddressPlan;
import javax.slee.AddressPresentation;
import javax.slee.AddressScreening;

import org.junit.jupiter.api.Test;

class AddressUtilsTest
{
    @Test
    void addressesAreWrittenAndReadBack() throws IOException
    {
        Address full = new Address( AddressPlan.SIP, "sip:alice@example.com", AddressPresentation.RESTRICTED,
                                    AddressScreening.NETWORK, "sub", "Alice" );
        Address bare = new Address( AddressPlan.IP, "127.0.0.1", null, null, null, null );
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        AddressUtils.addressToStream( full, out );
        AddressUtils.addressToStream( bare, out );
        // A null address is written as well and must read back as null, not fail or shift the
        // stream.
        AddressUtils.addressToStream( null, out );

        DataInputStream in = new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) );
        assertEquals( full, AddressUtils.addressFromStream( in ) );
        assertEquals( bare, AddressUtils.addressFromStream( in ) );
        assertNull( AddressUtils.addressFromStream( in ) );
        assertEquals( -1, in.read() );
    }
}
