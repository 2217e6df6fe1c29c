/*
 * Sends a music-play request to the collector. writeBody writes type code 7, the hardware index
 * byte, the caller's flag, the body length in four big-endian bytes, and then the protobuf
 * encoding of the request that sendRequest prepared.
 */
package com.letv.tracker.msg.sender;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;

import java.io.IOException;
import java.io.OutputStream;

public final class MusicPlaySender
  extends Server
{
  private MusicPlayRequestProto.MusicPlayRequest musicPlayRequest;
  private byte flag;
  
  static class InstanceHolder
  {
    private static final MusicPlaySender INSTANCE = new MusicPlaySender();
  }
  
  private MusicPlaySender()
  {
  }
  
  public static MusicPlaySender getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  protected String writeBody(OutputStream paramOutputStream)
    throws IOException
  {
    paramOutputStream.write(Server.Type.MusicPlay.getCode());
    paramOutputStream.write(getIndexByte());
    paramOutputStream.write(this.flag);
    int i = this.musicPlayRequest.toByteArray().length;
    writeLength(paramOutputStream, i);
    this.musicPlayRequest.writeTo(paramOutputStream);
    // Appends each byte as a decimal number with no separators, so this text serves only for
    // messages; 7, 1, 0 and 56 give "71056".
    return new StringBuffer().append(Server.Type.MusicPlay.getCode()).append(getIndexByte()).append(this.flag).append(i).toString();
  }
  
  public void sendRequest(byte paramByte, MusicPlayRequestProto.MusicPlayRequest paramMusicPlayRequest)
  {
    this.flag = paramByte;
    this.musicPlayRequest = AgnesRequestBuilder.addMusicPlayRequestFields(paramMusicPlayRequest, true);
    send();
  }
}
