package com.garsavio.util;

import java.io.DataOutput;
import java.io.IOException;

/**
 * This interface is implemented by classes that write their own
 * serialized form to a DataOutput.
 */

public interface FastSerializable
{
  /**
   * Write the fields of this object to the provided DataOutput
   *
   * @param  stream          A DataOutput to write the object to.
   *
   * @exception IOException  The object cannot be serialized.
   */
    void toStream( DataOutput stream )
        throws IOException;

}
