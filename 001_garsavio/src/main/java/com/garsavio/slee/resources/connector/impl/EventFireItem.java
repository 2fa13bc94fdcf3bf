package com.garsavio.slee.resources.connector.impl;

import com.garsavio.util.AddressUtils;
import com.garsavio.util.FastSerialize;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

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
    int len = inStream.readShort();
    eventData = new byte[len];
    inStream.readFully(eventData);
    eventType = new EventTypeID(inStream.readUTF(), inStream.readUTF(), inStream.readUTF());
    activityHandle = new ExternalActivityHandleImpl(inStream);
    address = AddressUtils.addressFromStream(inStream);
  }
  
  void toStream(DataOutput outStream) throws IOException
  {
    outStream.writeShort((short) eventData.length);
    outStream.write(eventData);
    outStream.writeUTF(eventType.getName());
    outStream.writeUTF(eventType.getVendor());
    outStream.writeUTF(eventType.getVersion());
    activityHandle.toStream(outStream);
    AddressUtils.addressToStream(address, outStream);
  }
  
  Object getEvent(ClassLoader classLoader) throws IOException
  {
    return FastSerialize.standardDeserialize(eventData, classLoader);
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
