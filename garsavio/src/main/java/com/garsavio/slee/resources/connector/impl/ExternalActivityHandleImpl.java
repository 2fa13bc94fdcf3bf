/*
 * Activity handle identified by a UID together with the host address of the machine that created
 * it, so handles made on different hosts stay distinct. New handles take the local address
 * resolved once when the class loads; handles read from a stream take the address recorded in it.
 * toStream and the stream constructor share one layout: the UID, a short byte count, then the raw
 * address bytes. Equality and hashing use both parts.
 */
package com.garsavio.slee.resources.connector.impl;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UID;

import javax.resource.ResourceException;
import javax.slee.connection.ExternalActivityHandle;
import javax.slee.resource.ActivityHandle;

/**
 * This class implements the ActivityHandle interface.
 * 
 * @see javax.slee.resource.ActivityHandle
 */

class ExternalActivityHandleImpl implements ExternalActivityHandle, ActivityHandle
{
  private final UID uid;
  private final InetAddress address;
  private static final InetAddress localAddress;
  
  static {
    InetAddress useAddress = null;
    try {
      useAddress = InetAddress.getLocalHost();
    }
    catch (UnknownHostException e) {
      // left null: the no-arg constructor then refuses to create handles
    }
    localAddress = useAddress;
  }
  
  ExternalActivityHandleImpl() throws ResourceException
  {
    // Every construction fails if the local host could not be resolved at class load; the lookup
    // is not retried.
    if (localAddress == null) {
      throw new ResourceException("Unable to construct a unique handle: unable to determine local IP address");
    }
    uid = new UID();
    address = localAddress;
  }
  
  ExternalActivityHandleImpl(DataInput dataIn) throws IOException
  {
    uid = UID.read(dataIn);
    // The count written by toStream, for example 4 for an IPv4 address or 16 for IPv6;
    // InetAddress.getByAddress rejects other lengths with UnknownHostException, which is an
    // IOException.
    short len = dataIn.readShort();
    byte[] addrData = new byte[len];
    dataIn.readFully(addrData);
    address = InetAddress.getByAddress(addrData);
  }

  void toStream(DataOutput dataOut) throws IOException
  {
    uid.write(dataOut);
    byte[] addrData = address.getAddress();
    dataOut.writeShort(addrData.length);
    dataOut.write(addrData);
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o)
  {
    if (o == null) return false;
    if (this == o) return true;
    try {
      ExternalActivityHandleImpl other = (ExternalActivityHandleImpl) o;
      return uid.equals(other.uid) && address.equals(other.address);
    }
    catch (ClassCastException e) {
      return false;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Combines the same two parts that equals compares, so equal handles hash alike.
    return uid.hashCode() ^ address.hashCode();
  }
  
  public String toString()
  {
    return "ExternalActivityHandle(" + address + "," + uid + ")";
  }

  public static int getEstimatedHandleSize()
  {
    // A fixed estimate reported through the Marshaler, not computed from the handle.
    return 18;
  }

}
