/*
 * Sends one app request to the collector over the socket that Server.send opens. sendRequest
 * stores the flag and the request returned by the builder on the shared singleton, then calls
 * send(). send() calls writeBody, which frames the message as type code, hardware index, flag, a
 * four-byte length and the protobuf bytes.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.AppRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class AppSender
  extends Server
{
  private AppRequestProto.AppRequest appRequest;
  private byte flag;
  
  static class InstanceHolder
  {
    private static final AppSender INSTANCE = new AppSender();
  }
  
  private AppSender()
  {
  }
  
  public static AppSender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.App.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    // Serializes the request once only to measure it; this length must match the bytes that
    // writeTo emits next.
    int i = this.appRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.appRequest.writeTo(paramOutputStream);
    return new StringBuffer().append(Server.Type.App.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, AppRequestProto.AppRequest paramAppRequest)
  {
    this.flag = paramByte;
    this.appRequest = AgnesRequestBuilder.addAppRequestFields(paramAppRequest, true);
    send();
  }
}
