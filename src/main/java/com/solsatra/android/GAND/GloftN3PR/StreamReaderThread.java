/*
 * Reads an input stream on its own thread and appends each received piece as a byte[] to a shared
 * Vector, locking on that Vector. In framed mode each piece is the payload after a two-byte
 * length, and leftover bytes carry over between reads. Otherwise each non-empty read is one piece.
 * Read errors go to the owning StreamThread unless it has asked to finish, and any stop clears
 * running.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.InputStream;
import java.util.Vector;

final class StreamReaderThread extends Thread
{
  private int readPos;
  private int lastRead;
  private InputStream input;
  private StreamThread owner;
  private StreamThread errorTarget;
  boolean running;
  private Vector sink;
  private byte[] buffer;
  private boolean framed;
  private byte[] readChunk;

  public StreamReaderThread(StreamThread owner, InputStream input, Vector sink, boolean framed, StreamThread errorTarget)
  {
    this.owner = owner;
    this.input = input;
    this.sink = sink;
    this.readChunk = new byte[2048];
    this.framed = framed;
    this.errorTarget = errorTarget;
  }

  private byte[] readBytes(int count)
  {
    while ((this.running) && (this.buffer.length - this.readPos < count))
      fillBuffer();
    byte[] data = new byte[count];
    System.arraycopy(this.buffer, this.readPos, data, 0, count);
    this.readPos += count;
    return data;
  }

  private void fillBuffer()
  {
    // -2 stays in place if read throws, so the check below stops the thread whether or not the
    // error was reported.
    this.lastRead = -2;
    try
    {
      // both modes read the same way
      if (this.framed)
        this.lastRead = this.input.read(this.readChunk, 0, this.readChunk.length);
      else
        this.lastRead = this.input.read(this.readChunk, 0, this.readChunk.length);
    }
    catch (Exception e)
    {
      if (!this.owner.finishRequested)
      {
        this.owner.hasError = true;
        this.errorTarget.lastError = e;
        this.running = false;
      }
    }
    if (this.lastRead < 0)
    {
      this.running = false;
    }
    else if (this.lastRead != 0)
    {
      if (this.framed)
      {
        // Keeps the unread bytes and appends the new ones. For example, buffer length 5, readPos 3
        // and lastRead 4 give a 6-byte buffer of 2 old bytes then 4 new, with readPos 0.
        int size = this.lastRead + this.buffer.length - this.readPos;
        byte[] merged = new byte[size];
        System.arraycopy(this.buffer, this.readPos, merged, 0, this.buffer.length - this.readPos);
        System.arraycopy(this.readChunk, 0, merged, this.buffer.length - this.readPos, this.lastRead);
        this.readPos = 0;
        this.buffer = merged;
      }
      yield();
    }
  }

  // reads a big-endian 16-bit frame length, or -1 once the stream has stopped
  private int readLength()
  {
    while ((this.running) && (this.buffer.length - this.readPos <= 0))
      fillBuffer();
    if (this.running)
      return (short)((short)((0xFF & this.buffer[(this.readPos++)]) << 8) | 0xFF & this.buffer[(this.readPos++)]);
    return -1;
  }

  public final void run()
  {
    this.buffer = new byte[0];
    this.readPos = 0;
    while (this.running)
    {
      byte[] data;
      if (this.framed)
      {
        int length = readLength();
        if (length == -1)
        {
          this.running = false;
          continue;
        }
        // A frame of length zero adds nothing to the sink.
        if (length <= 0)
          continue;
        data = readBytes(length);
      }
      else
      {
        fillBuffer();
        if (this.lastRead <= 0)
          continue;
        data = new byte[this.lastRead];
        System.arraycopy(this.readChunk, 0, data, 0, this.lastRead);
      }
      // The sink is StreamThread's inQueue, and pollReceived locks on the same object.
      synchronized (this.sink)
      {
        this.sink.addElement(data);
      }
      try
      {
        sleep(300L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public final void start()
  {
    // Set before the thread starts, so the run loop and the owner's check of running both see true
    // at once.
    this.running = true;
    super.start();
  }
}
