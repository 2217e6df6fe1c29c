/*
 * Sends a play request to the collector through the socket exchange in Server.send. sendRequest
 * fills flag and playRequest on the shared instance before send() calls writeBody, so these fields
 * always hold the most recent call's values.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.PlayRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class PlaySender
  extends Server
{
  private PlayRequestProto.PlayRequest playRequest;
  /**
   * Written as the third header byte; the caller decides its meaning.
   */
  private byte flag;
  
  static class InstanceHolder
  {
    private static final PlaySender INSTANCE = new PlaySender();
  }
  
  private PlaySender()
  {
  }
  
  public static PlaySender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.Play.getCode());
    // Read from Agnes's current hardware type on every write rather than stored when the sender is
    // built.
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.playRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.playRequest.writeTo(paramOutputStream);
    return new StringBuffer().append(Server.Type.Play.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, PlayRequestProto.PlayRequest paramPlayRequest)
  {
    this.flag = paramByte;
    this.playRequest = AgnesRequestBuilder.addPlayRequestFields(paramPlayRequest, true);
    send();
  }
}
