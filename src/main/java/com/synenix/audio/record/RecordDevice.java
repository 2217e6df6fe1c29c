/*
 * Abstracts an audio source that is started, read in chunks, and stopped.
 */
package com.synenix.audio.record;

public interface RecordDevice {	
    int read(byte[] buffer, int offset, int length);
    int start(RecordParam conf);
    void stop();
    void stopProcess();
    int getMinBufferSize();
}
