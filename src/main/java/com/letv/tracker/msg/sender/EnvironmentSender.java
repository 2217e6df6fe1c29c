/*
 * Sends an environment request to the collector. sendRequest overwrites flag, runs the request
 * through AgnesRequestBuilder.addSendTimeAndArea and calls send(). send() calls writeBody, which
 * frames type code 3, hardware index, flag, a four-byte length and the protobuf bytes.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.EnvironmentRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class EnvironmentSender
  extends Server
{
  private EnvironmentRequestProto.EnvironmentRequest envRequest;
  /**
   * Starts at 2, but every sendRequest call replaces it before sending.
   */
  byte flag = 2;
  
  static class InstanceHolder
  {
    private static final EnvironmentSender INSTANCE = new EnvironmentSender();
  }
  
  private EnvironmentSender()
  {
  }
  
  public static EnvironmentSender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.Env.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.envRequest.toByteArray().length;
    // Writes four bytes, most significant first, so a 300-byte body is written as 0, 0, 1, 44.
    writeLength(paramOutputStream, i);
    this.envRequest.writeTo(paramOutputStream);
    return new StringBuffer().append(Server.Type.Env.getCode()).append(getIndexByte()).append(2).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, EnvironmentRequestProto.EnvironmentRequest paramEnvironmentRequest)
  {
    this.flag = paramByte;
    this.envRequest = AgnesRequestBuilder.addSendTimeAndArea(paramEnvironmentRequest);
    send();
  }
}
