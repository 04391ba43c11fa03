/*
 * Runs one connection session. It opens the connection and its output and input streams, starts a
 * StreamReaderThread that fills inQueue, and writes queued outbound arrays one at a time. Callers
 * add data with enqueueSend and take replies with pollReceived. Setting finishRequested ends the
 * session once outQueue is empty. Failures set hasError, plus lastError when there is an
 * exception, and every exit path closes and clears everything.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class StreamThread extends Thread
{
  private boolean started;
  private StreamReaderThread receiver;
  public boolean hasError = false;
  public boolean finishRequested;
  public Exception lastError;
  private Vector inQueue = new Vector();
  private Vector outQueue = new Vector();
  private javax.microedition.io.StreamConnection connection = null;
  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  private String url;
  private boolean running;

  public StreamThread(String address)
  {
    this.url = address;
    this.started = false;
  }

  /**
   * Each close has its own try, so one failure does not leave the others open. Both queues are
   * emptied, so nothing from this session is left for a later one to send or read.
   */
  private void closeStreams()
  {
    if (this.receiver != null)
      this.receiver.running = false;
    try
    {
      if (this.inputStream != null)
        this.inputStream.close();
    }
    catch (Exception e)
    {
    }
    try
    {
      if (this.outputStream != null)
        this.outputStream.close();
    }
    catch (Exception e)
    {
    }
    try
    {
      if (this.connection != null)
        this.connection.close();
    }
    catch (Exception e)
    {
    }
    this.inputStream = null;
    this.outputStream = null;
    this.connection = null;
    synchronized (this.outQueue)
    {
      while (this.outQueue.size() > 0)
        this.outQueue.removeElementAt(0);
    }
    synchronized (this.inQueue)
    {
      while (this.inQueue.size() > 0)
        this.inQueue.removeElementAt(0);
    }
  }

  public final void startConnection()
  {
    // run executes on a new Thread that wraps this object. running stays false until the streams
    // are open.
    if (!this.running)
    {
      try
      {
        new Thread(this).start();
      }
      catch (Exception e)
      {
      }
    }
  }

  public final void enqueueSend(byte[] data)
  {
    synchronized (this.outQueue)
    {
      this.outQueue.addElement(data);
      return;
    }
  }

  /**
   * Returns the oldest received array, or null when nothing is waiting.
   */
  public final byte[] pollReceived()
  {
    synchronized (this.inQueue)
    {
      if (this.inQueue.size() > 0)
      {
        byte[] data = (byte[])this.inQueue.firstElement();
        this.inQueue.removeElementAt(0);
        return data;
      }
      return null;
    }
  }

  public final void run()
  {
    // Clears the error state at the start of each session.
    running = false;
    hasError = false;
    try
    {
      this.connection = ((javax.microedition.io.StreamConnection)android.support.v4.app.c.f(this.url));
      if (this.connection == null)
      {
        hasError = true;
        return;
      }
    }
    catch (Exception e)
    {
      hasError = true;
      this.lastError = e;
      return;
    }
    // Each open step that fails closes whatever was opened before it and returns with hasError
    // true.
    this.outputStream = null;
    try
    {
      this.outputStream = this.connection.openOutputStream();
      if (this.outputStream == null)
      {
        hasError = true;
        closeStreams();
        return;
      }
    }
    catch (Exception e)
    {
      hasError = true;
      this.lastError = e;
      closeStreams();
      return;
    }
    this.inputStream = null;
    try
    {
      this.inputStream = this.connection.openInputStream();
      boolean noInput = this.inputStream == null;
      if (noInput)
      {
        hasError = true;
        closeStreams();
        return;
      }
    }
    catch (Exception e)
    {
      hasError = true;
      this.lastError = e;
      closeStreams();
      return;
    }
    this.running = true;
    // Uses unframed mode, so each read becomes one inQueue entry. The reader reports its errors to
    // this object's hasError and lastError.
    this.receiver = new StreamReaderThread(this, this.inputStream, this.inQueue, false, this);
    new StringBuilder("receive_").append((String) null);
    this.receiver.start();
    // Stops when either side stops: a write error or a finish here, or end of stream or a read
    // error in the receiver.
    while ((this.running) && (this.receiver.running))
    {
      byte[] data = null;
      synchronized (this.outQueue)
      {
        if (this.outQueue.size() > 0)
        {
          data = (byte[])this.outQueue.firstElement();
          this.outQueue.removeElementAt(0);
        }
        else
        {
          // A finish request takes effect only once the queue is empty, so data queued before
          // finishRequested is still written.
          if (this.finishRequested)
            this.running = false;
        }
      }
      if (data == null)
      {
        try
        {
          sleep(300L);
        }
        catch (InterruptedException e)
        {
        }
        continue;
      }
      try
      {
        this.outputStream.write(data);
      }
      catch (Exception e)
      {
        hasError = true;
        this.lastError = e;
        this.running = false;
      }
      try
      {
        sleep(300L);
      }
      catch (InterruptedException e)
      {
      }
    }
    this.running = false;
    closeStreams();
  }
}
