/*
 * Holds one event to fire: its serialised bytes, event type, activity handle and address. Items
 * are built from raw bytes, from an event object serialised at once, or read off a stream, and
 * toStream writes the same layout the stream constructor reads: byte count, bytes, type name,
 * vendor and version, handle, address. getEvent rebuilds the event object only when it is fired,
 * using a class loader and class name supplied by the caller.
 */
package com.garsavio.slee.resources.connector.impl;

import com.garsavio.util.AddressUtils;
import com.garsavio.util.FastSerialize;
import com.garsavio.util.OCObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import javax.slee.Address;
import javax.slee.EventTypeID;

/**
 * Holder of an event-to-fire for an ra entity.
 */
class EventFireItem
{
  private final byte[] eventData;
  private final EventTypeID eventType;
  private final ExternalActivityHandleImpl activityHandle;
  private final Address address;
  
  EventFireItem(byte[] eventData, EventTypeID eventType, ExternalActivityHandleImpl activityHandle,Address address)
  {
    this.eventData = eventData;
    this.eventType = eventType;
    this.activityHandle = activityHandle;
    this.address = address;
  }
  
  EventFireItem(Object event, EventTypeID eventType, ExternalActivityHandleImpl activityHandle,Address address) throws IOException
  {
    this.eventData = FastSerialize.standardSerialize(event);
    this.eventType = eventType;
    this.activityHandle = activityHandle;
    this.address = address;
  }

  EventFireItem(DataInput inStream) throws IOException
  {
    // Length prefix written by toStream; exactly that many bytes are read, and readFully throws
    // EOFException if the stream ends first.
    int len = inStream.readInt();
    eventData = new byte[len];
    inStream.readFully(eventData);
    // Arguments are evaluated left to right, so name, vendor and version are read in the order
    // toStream writes them.
    eventType = new EventTypeID(inStream.readUTF(), inStream.readUTF(), inStream.readUTF());
    activityHandle = new ExternalActivityHandleImpl(inStream);
    address = AddressUtils.addressFromStream(inStream);
  }
  
  /**
   * Any change to this order must be matched in the stream constructor, or every later field is
   * read from the wrong bytes.
   */
  void toStream(DataOutput outStream) throws IOException
  {
    outStream.writeInt(eventData.length);
    outStream.write(eventData);
    outStream.writeUTF(eventType.getName());
    outStream.writeUTF(eventType.getVendor());
    outStream.writeUTF(eventType.getVersion());
    activityHandle.toStream(outStream);
    AddressUtils.addressToStream(address, outStream);
  }
  
  Object getEvent(ClassLoader classLoader, String eventClassName) throws IOException
  {
    try (ObjectInputStream in = new OCObjectInputStream(classLoader, new ByteArrayInputStream(eventData))) {
      // the data comes from the network: an object of any class but the event type's own is refused before
      // it is read, and the JVM-wide serialization filter still applies to the rest
      Class<?> eventClass = Class.forName(eventClassName, false, classLoader);
      ObjectInputFilter jvmFilter = in.getObjectInputFilter();
      // Only the top-level object, at depth 1, is checked against the event class; objects nested
      // in its fields are decided by the stream's earlier filter alone, or left UNDECIDED when
      // there is none.
      in.setObjectInputFilter(info -> info.depth() == 1 && info.serialClass() != null && !eventClass.isAssignableFrom(info.serialClass())
          ? ObjectInputFilter.Status.REJECTED : jvmFilter == null ? ObjectInputFilter.Status.UNDECIDED : jvmFilter.checkInput(info));
      // The cast checks once more that the object read is of the event class.
      return eventClass.cast(in.readObject());
    }
    catch (ClassNotFoundException e) {
      // Covers both the event class and any class in the data that the loader cannot find;
      // sendEvents logs it as a failed deserialisation.
      throw new IOException("Class not found: " + e, e);
    }
  }
  
  byte[] getEventData()
  {
    return eventData;
  }
  
  EventTypeID getEventType()
  {
    return eventType;
  }

  ExternalActivityHandleImpl getActivityHandle()
  {
    return activityHandle;
  }

  Address getAddress()
  {
      return address;
  }
}
