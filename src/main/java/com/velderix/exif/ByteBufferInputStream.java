/*
 * Adapts a ByteBuffer to InputStream by reading from the buffer's current position and advancing
 * it, reporting -1 once nothing remains.
 */
package com.velderix.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
    private final ByteBuffer mBuf;
    
    public ByteBufferInputStream(ByteBuffer buf) {
        mBuf = buf;
    }
    
    @Override
    public int read() {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        // Masking turns a stored byte of 0xFF into 255 instead of -1, which callers would take as
        // end of stream.
        return mBuf.get() & 0xFF;
    }
    
    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!mBuf.hasRemaining()) {
            return -1;
        }
        
        // Clamps the request, so asking for 10 bytes with 4 left copies and returns 4.
        len = Math.min(len, mBuf.remaining());
        mBuf.get(bytes, off, len);
        return len;
    }
}
