/*
 * Sends events over one socket to a Connector resource adaptor entity. fireEvent writes a false
 * flag, the serialized EventFireItem and a true flag to a buffered data stream, then flushes. It
 * does this under the object's lock, so events fired from several threads never interleave their
 * bytes. Activity handles and event type IDs are built locally with no exchange with the entity,
 * and close only closes the socket.
 */
package com.garsavio.slee.resources.connector.impl;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import javax.resource.ResourceException;
import javax.slee.Address;
import javax.slee.EventTypeID;
import javax.slee.connection.ExternalActivityHandle;
import javax.slee.connection.SleeConnection;

/**
 * A connection to a Connector resource adaptor entity. Each event is sent as
 * one queued item followed by a commit, so the entity fires it at once.
 *
 * @see javax.slee.connection.SleeConnection
 */

class SleeConnectionImpl implements SleeConnection
{
  private final Socket socket;
  private final DataOutputStream outStream;

  SleeConnectionImpl(Socket socket) throws IOException
  {
    this.socket = socket;
    // Buffered so that one event's bytes leave together at the flush rather than on each small
    // write.
    this.outStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
  }

  public ExternalActivityHandle createActivityHandle() throws ResourceException
  {
    return new ExternalActivityHandleImpl();
  }

  public EventTypeID getEventTypeID(String name, String vendor, String version)
  {
    return new EventTypeID(name, vendor, version);
  }

  public synchronized void fireEvent(Object event, EventTypeID eventType, ExternalActivityHandle handle, Address address)
      throws ResourceException
  {
    try {
      outStream.writeBoolean(false); // queue item
      // The handle must be an ExternalActivityHandleImpl; any other implementation fails here with
      // ClassCastException rather than ResourceException.
      new EventFireItem(event, eventType, (ExternalActivityHandleImpl) handle, address).toStream(outStream);
      outStream.writeBoolean(true); // commit
      // Without the flush the committed item could sit in the buffer and the entity would not fire
      // it.
      outStream.flush();
    }
    catch (IOException ioe) {
      throw new ResourceException("Failed to send event to " + socket.getRemoteSocketAddress(), ioe);
    }
  }

  public void close() throws ResourceException
  {
    try {
      socket.close();
    }
    catch (IOException ioe) {
      throw new ResourceException("Failed to close connection", ioe);
    }
  }
}
