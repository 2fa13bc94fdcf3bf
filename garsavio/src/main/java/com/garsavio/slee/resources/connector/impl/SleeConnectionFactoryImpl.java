package com.garsavio.slee.resources.connector.impl;

import java.io.IOException;
import java.net.Socket;

import javax.resource.ResourceException;
import javax.slee.connection.SleeConnection;
import javax.slee.connection.SleeConnectionFactory;

/**
 * Client-side factory of connections to a Connector resource adaptor entity
 * listening on the given host and port.
 *
 * @see javax.slee.connection.SleeConnectionFactory
 */

public class SleeConnectionFactoryImpl implements SleeConnectionFactory
{
  private final String host;
  private final int port;

  public SleeConnectionFactoryImpl(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  /**
   * Each call opens a new socket to host:port. A connect failure surfaces as a ResourceException
   * with the I/O cause attached.
   */
  public SleeConnection getConnection() throws ResourceException
  {
    try {
      return new SleeConnectionImpl(new Socket(host, port));
    }
    catch (IOException ioe) {
      throw new ResourceException("Unable to connect to " + host + ":" + port, ioe);
    }
  }
}
