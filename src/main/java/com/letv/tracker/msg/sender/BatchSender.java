/*
 * Sends a batch request to the collector in the same frame as the other senders: type code 9,
 * hardware index, flag, four-byte big-endian length, then the protobuf body. Unlike the others,
 * sendRequest passes the request through unchanged.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.proto.BatchRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class BatchSender
  extends Server
{
  private BatchRequestProto.BatchRequest batchRequest;
  private byte flag;
  
  static class InstanceHolder
  {
    private static final BatchSender INSTANCE = new BatchSender();
  }
  
  public static BatchSender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.Batch.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.batchRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.batchRequest.writeTo(paramOutputStream);
    // Builds the header text that Server.send puts in its error message when the reply byte is not
    // zero; code 9, index 1, flag 0 and length 20 give "91020".
    return new StringBuffer().append(Server.Type.Batch.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, BatchRequestProto.BatchRequest paramBatchRequest)
  {
    this.flag = paramByte;
    this.batchRequest = paramBatchRequest;
    send();
  }
}
