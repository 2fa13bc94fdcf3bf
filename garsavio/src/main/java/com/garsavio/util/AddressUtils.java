/*
 * Writes a javax.slee Address to a DataOutput and reads it back from a DataInput using a fixed
 * field order. addressToStream writes a leading presence flag, then the plan as an int and the
 * address string, then each optional field (presentation, screening, sub-address, name) as a
 * boolean flag followed by its value only when present. addressFromStream reads the same fields in
 * the same order, so any change to one method's order must be mirrored in the other.
 */
package com.garsavio.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.slee.Address;
import javax.slee.AddressPlan;
import javax.slee.AddressPresentation;
import javax.slee.AddressScreening;

public class AddressUtils
{
    // ----------------------------------------------------------------------------------------
    //  PUBLIC METHODS
    // ----------------------------------------------------------------------------------------

    public static void addressToStream( Address address, DataOutput outStream )
        throws IOException
    {
        // A null address becomes a single false flag, which addressFromStream turns back into
        // null.
        if( address == null ) {
            outStream.writeBoolean( false );
            return;
        }
        outStream.writeBoolean( true );
        // Plan and address string get no presence flag, so the reader always expects both.
        outStream.writeInt( address.getAddressPlan().toInt() );
        outStream.writeUTF( address.getAddressString() );

        // Example: an address with only a name set writes true, plan, string, false, false, false,
        // true, name.
        if( address.getAddressPresentation() == null ) {
            outStream.writeBoolean( false );
        } else {
            outStream.writeBoolean( true );
            outStream.writeInt( address.getAddressPresentation().toInt() );
        }
        if( address.getAddressScreening() == null ) {
            outStream.writeBoolean( false );
        } else {
            outStream.writeBoolean( true );
            outStream.writeInt( address.getAddressScreening().toInt() );
        }
        if( address.getSubAddressString() == null ) {
            outStream.writeBoolean( false );
        } else {
            outStream.writeBoolean( true );
            outStream.writeUTF( address.getSubAddressString() );
        }
        if( address.getAddressName() == null ) {
            outStream.writeBoolean( false );
        } else {
            outStream.writeBoolean( true );
            outStream.writeUTF( address.getAddressName() );
        }
    }

    public static Address addressFromStream( DataInput inStream )
        throws IOException
    {
        // Each readBoolean here consumes one flag written by addressToStream, in the same order.
        if( !inStream.readBoolean() ) { return null; }

        AddressPlan plan = AddressPlan.fromInt( inStream.readInt() );
        String str = inStream.readUTF();
        AddressPresentation pres = null;
        if( inStream.readBoolean() ) {
            pres = AddressPresentation.fromInt( inStream.readInt() );
        }
        AddressScreening screen = null;
        if( inStream.readBoolean() ) {
            screen = AddressScreening.fromInt( inStream.readInt() );
        }
        String substr = null;
        if( inStream.readBoolean() ) {
            substr = inStream.readUTF();
        }
        String name = null;
        if( inStream.readBoolean() ) {
            name = inStream.readUTF();
        }

        // Optional fields whose flag was false reach the constructor as null.
        return new Address( plan, str, pres, screen, substr, name );
    }
}
