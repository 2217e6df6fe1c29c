/*
 * Sends a widget request to the collector; writeBody frames it as type code 8, hardware index,
 * flag, a four-byte length and the protobuf bytes. The request first passes through
 * AgnesRequestBuilder.addWidgetRequestFields, and send() throws if the connection fails or the
 * single reply byte is not zero.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.WidgetRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class WidgetSender
  extends Server
{
  private WidgetRequestProto.WidgetRequest widgetRequest;
  private byte flag;
  
  static class InstanceHolder
  {
    /**
     * Created on the first getInstance call; the Server constructor reads the collector address at
     * that moment.
     */
    private static final WidgetSender INSTANCE = new WidgetSender();
  }
  
  private WidgetSender()
  {
  }
  
  public static WidgetSender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.Widget.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.widgetRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.widgetRequest.writeTo(paramOutputStream);
    return new StringBuffer().append(Server.Type.Widget.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, WidgetRequestProto.WidgetRequest paramWidgetRequest)
  {
    this.flag = paramByte;
    this.widgetRequest = AgnesRequestBuilder.addWidgetRequestFields(paramWidgetRequest, true);
    send();
  }
}
