/*
 * Sends an event request to the collector. sendRequest stores the flag and the result of
 * AgnesRequestBuilder.addEventRequestFields on this singleton, then calls send(). send() resolves
 * the host, opens the socket and calls writeBody, which reads those fields, so they are always set
 * before framing.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.EventRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class EventSender
  extends Server
{
  private EventRequestProto.EventRequest eventRequest;
  private byte flag;
  
  static class InstanceHolder
  {
    private static final EventSender INSTANCE = new EventSender();
  }
  
  private EventSender()
  {
  }
  
  public static EventSender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.Event.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.eventRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.eventRequest.writeTo(paramOutputStream);
    return new StringBuffer().append(Server.Type.Event.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  /**
   * Connection and timeout errors surface as TrackerException, and a reply byte other than zero
   * surfaces as TrackerServerException.
   */
  public void sendRequest(byte paramByte, EventRequestProto.EventRequest paramEventRequest)
  {
    this.flag = paramByte;
    this.eventRequest = AgnesRequestBuilder.addEventRequestFields(paramEventRequest, true);
    send();
  }
}
