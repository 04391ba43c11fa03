/*
 * Runs one HTTP GET, POST or DELETE at a time on a background thread and leaves the outcome in
 * public fields for the caller to read. start waits until any earlier request on the same object
 * is no longer busy, clears the previous result, builds the target url and launches run on a new
 * thread. run opens the connection, sends queued request headers and any POST body, records
 * status, date and wanted response headers, then reads the body into data and, unless presized,
 * into response. The busy flag is shared across threads, so callers poll it before reading
 * results. A 302 reply is followed by restarting the same request at the Location url.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpRequest implements Runnable
{
  /**
   * The method codes also index the GET, POST, DELETE name array used for debug logging in start,
   * so a value outside 0 to 2 throws there when logging is on.
   */
  final static int kMethod_GET = 0;
  final static int kMethod_POST = 1;
  final static int kMethod_DELETE = 2;

  /**
   * Set by run and dropped by cancel; both lock on it while obtaining or closing the input stream,
   * so a cancel from another thread cannot interleave with getting the stream.
   */
  HttpURLConnection   connection;

  InputStream   inputStream;

  private OutputStream      outputStream;

  private Thread            thread;

  private String    url;

  /**
   * Holds the POST body only; for GET and DELETE the query is folded into url, and this field
   * stays null after reset.
   */
  String      query;
  
  public String    response;
  
  public byte[]              data;
  
  public int            responseCode;
  public String responseMessage;
  
  public long              date; // The date and time at which the message was originated, in milliseconds since January 1, 1970, GMT.

  private int method;

  /**
   * When true the POST body is sent as "b=" followed by the query.
   */
  private boolean useBodyPrefix;

  private String contentType;

  public boolean failed;

  public Exception exception;

  /**
   * String names to String values, copied onto the next connection and then cleared, so they apply
   * to one request only.
   */
  Hashtable requestHeaders;

  /**
   * Header names whose values run copies into responseHeaders after the status is read; the list
   * is emptied afterwards, and responseHeaders must be non-null whenever it holds names.
   */
  Vector responseHeaderNames;

  public Hashtable responseHeaders;

  private String logTag;

  /**
   * Set by start and cleared when run ends, by cancel, or on a failed check; start polls it, so a
   * second start on the same object waits for the first request to finish.
   */
  boolean busy;

  /**
   * Checked by run before connecting, before reading and before each chunk; start sets it false,
   * and once it is true further cancel calls do nothing.
   */
  private boolean cancelled;

  /**
   * Tells the finally block of run not to call cancel after a 302 restart, since that cancel would
   * stop the restarted request.
   */
  private boolean redirected;

  /**
   * When true the body is read straight into a byte array sized from Content-Length, provided the
   * server sends one.
   */
  boolean presized;


  public HttpRequest()
  {
    // Defaults to sending POST bodies with the "b=" prefix.
    this(true);
  }

  
  public HttpRequest(boolean BodyPrefix)
  {
    this.useBodyPrefix = BodyPrefix;
    contentType = "application/x-www-form-urlencoded";
    // The hash code string tags log lines and toString so that concurrent requests can be told
    // apart.
    logTag = "" + hashCode();
  }

  /**
   * Closes the input stream, disconnects and closes the output stream, storing the last close
   * failure in exception instead of throwing, then drops the references and clears busy. It is
   * also the normal end of every request that is not redirected, called from the finally block of
   * run.
   */
  synchronized void cancel()
  {
    if(!cancelled)
    {
      cancelled = true;
      if(connection != null)
      {
        if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: cancel");

        if(inputStream != null)
        {
          try
          {
            synchronized(connection) { inputStream.close(); }
          }
          catch(Exception e)
          {
            exception = e;
          }
        }

        if(connection != null)
        {
          try
          {
            synchronized(connection) { connection.disconnect(); }
          }
          catch(Exception e)
          {
            exception = e;
          }
        }

        if(outputStream != null)
        {
          try
          {
            synchronized(outputStream) { outputStream.close(); } 
          }
          catch(Exception e)
          {
            exception = e;
          }
        }
        
        outputStream = null;
      }

      inputStream = null;
      connection = null;
      busy = false;
      thread = null;
    }
  }

  /**
   * Polls busy every 50 milliseconds; wait releases the monitor, so a synchronized cancel can run
   * meanwhile. An interruption is stored in exception and the loop continues.
   */
  private void waitUntilIdle()
  {
    while(busy)
    {
      try
      {
        synchronized(this)
        {
          wait(50);
        }
      }
      catch(Exception e)
      {
        exception = e;
      }
    }
  }

  /**
   * The calling thread blocks here until the object is idle, then reset cancels whatever is left
   * and clears the previous result before busy is set again.
   */
  public final void start(String url, String query, int method)
  {
    this.method = method;
   
    boolean trustAllHosts = NetConfig.trustAllHosts;
  
    if(NetConfig.debugLog)
    {
      String a[] = {
        "GET",
        "POST",
        "DELETE"
      };
      BigEndianWriter.log("HTTP:[" + logTag + "]: " + a[method] + ": url [" + url + "] [" + query + "] ");
    }
    BigEndianWriter.beginRequest();

    waitUntilIdle();

    reset();

    busy = true;
    cancelled = false;
    if (method == kMethod_POST)
    {
      this.url = url;
      this.query = query;
    }
    else if (query == null || "".equals(query))
    {
      this.url = url;
    }
    else
    {
      if ((url.indexOf("?") == -1) && (query.indexOf("?") == -1))
      {
        query = "?" + query;
      }
      
      String fullRequest = null;
      fullRequest = !url.endsWith("?") && !query.startsWith("?") && !url.endsWith("&") && !query.startsWith("&") ? "&" + query : query;
      this.url = (url + fullRequest);
    }
    this.failed = false;

    // start returns at once; results are ready once busy is false again.
    this.thread = new Thread(this);
    this.thread.start();
  }

  /** Starts a POST of the body to the url. */
  final void post(String url, String body)
  {
    start(url, body, kMethod_POST);
  }

  public final void reset()
  {
    // Because cancel runs first, calling reset during a request stops it and drops its connection.
    cancel();
    
    this.failed = false;
    this.response = null;
    this.data = null;
    this.query = null;
  }

  public final void run()
  {
    // Every exit from run clears busy, though after a redirect start sets it again.
    if(this.url == null)
    {
      if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run: URL is null");
      cancel();
      this.failed = true;
      busy = false;
      return;
    }
    
    if(this.method == kMethod_POST && this.query == null)
    {
      if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run: Query is null");
      cancel();
      this.failed = true;
      busy = false;
      return;
    }
    
    try
    {
      this.failed = false;

      if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run:connecting to [" + this.url + "]");
      if(cancelled)
      {
        busy = false;
        return;
      }

      // A missing port becomes 443 for https and 80 otherwise.
      String protocol = BigEndianWriter.getProtocol(url);
      String host = BigEndianWriter.getHost(url);
      String port = BigEndianWriter.getPort(url);
      String file = BigEndianWriter.getFile(url);
      if(port == null)
        port = "https".equals(protocol) ? "443" : "80";

      URL conn = new URL(protocol, host, Integer.parseInt(port), file);
      this.connection = (HttpURLConnection)conn.openConnection();

      if(this.method == kMethod_POST)
        this.connection.setDoOutput(true);
      else
        this.connection.setDoOutput(false);

      // For a method code outside the three, no request method is set and the connection keeps its
      // default, GET.
      if(this.method == kMethod_DELETE)
        this.connection.setRequestMethod("DELETE");
      
      if(this.method == kMethod_POST)
        this.connection.setRequestMethod("POST");
      else if(this.method == kMethod_GET)
        this.connection.setRequestMethod("GET");

      if(requestHeaders != null &&
        requestHeaders.size() > 0)
      {
        Enumeration keys = requestHeaders.keys();
        while(keys.hasMoreElements())
        {
          String key = (String) keys.nextElement();
          String val = (String) requestHeaders.get(key);
          this.connection.setRequestProperty(key, val);
          BigEndianWriter.log("HTTP:[" + logTag + "]: Set header field " + key + ":" + val);
        }
        
        // Headers must be added again before each start.
        requestHeaders.clear();
      }

      if(this.method == kMethod_POST)
      {
        this.connection.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$

        String tosend = null;

        if(useBodyPrefix)
          tosend = "b=" + this.query; //$NON-NLS-1$
        else
          tosend = this.query;

        // Content-Length is the UTF-8 byte count rather than the string length, so each non-ASCII
        // character counts as several bytes.
        byte[] body = tosend.getBytes("UTF-8"); //$NON-NLS-1$
        this.connection.setRequestProperty("Content-Length", String.valueOf(body.length)); //$NON-NLS-1$

        this.outputStream = this.connection.getOutputStream();
        this.outputStream.write(body, 0, body.length);

        this.outputStream.flush();
      }

      if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run: receive");
      // getResponseCode sends the request if it has not gone yet, so GET and DELETE connect here.
      this.responseCode = this.connection.getResponseCode();
      this.responseMessage = this.connection.getResponseMessage();
      date = this.connection.getDate();

      // Only 302 is followed. busy is cleared first so start does not wait on this very request.
      // The query is passed before reset inside start clears the field, so a POST body survives
      // the redirect, while for GET and DELETE it is null and the Location url is used as it
      // stands.
      if(this.responseCode == 302)
      {
        String loc =  this.connection.getHeaderField("Location"); //$NON-NLS-1$

        busy = false;
        redirected = true;
        this.start(loc, this.query, this.method);
        return;
      }
      
      if(responseHeaderNames != null &&
          responseHeaderNames.size() > 0)
      {
        
        for(int i = 0; i < responseHeaderNames.size(); i++)
        {
          String key = (String)responseHeaderNames.elementAt(i);
          String hval = this.connection.getHeaderField(key);
          
          // A named header is stored only when the server sent it.
          if(hval != null)
          {
            if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: Get header field " + key + ":" + hval);
            responseHeaders.put(key, hval);
          }
        }
        responseHeaderNames.removeAllElements();
      }
      
      // Failure is only flagged here; the body is still read, and busy stays set until it is.
      if(this.responseCode != 200 && this.responseCode != 202)
      {
        if(NetConfig.debugLog)
        {
          BigEndianWriter.log("HTTP:[" + logTag + "]:  Error: response code: " + this.responseCode); //$NON-NLS-1$
          BigEndianWriter.log("HTTP:[" + logTag + "]:  Error: message: " + this.responseMessage); //$NON-NLS-1$
        }
        this.failed = true;
      }
      
      if(cancelled)
      {
        busy = false;
        return;
      }

      synchronized(connection)
      {
        // 200 and 202 read the normal stream and 403 reads the error stream. For other codes
        // inputStream is left unset, so the read below throws and the exception handler marks the
        // request failed.
        if (this.responseCode == HttpURLConnection.HTTP_OK || this.responseCode == HttpURLConnection.HTTP_ACCEPTED)
           this.inputStream = this.connection.getInputStream();
        else
        if (this.responseCode == HttpURLConnection.HTTP_FORBIDDEN)
           this.inputStream = this.connection.getErrorStream();
      }
      
      Thread.yield();
      
      ByteArrayOutputStream bo = new ByteArrayOutputStream();

      int resos = 0;
      int offset = 0;

      // With presized, the body goes straight into data, sized from Content-Length, and response
      // is left null. Without a Content-Length it is gathered as for other requests.
      if(presized)
      {
        // getContentLength gives -1 when the length is unknown, so size > 0 also excludes an empty
        // body; data then stays null and the body is gathered in bo.
        int size = connection.getContentLength();
        if(size > 0)
        {
          data = new byte[size];
        }
      }

      byte chunk[] = new byte[256];

      while(resos != -1)
      {
        if(cancelled)
        {
          busy = false;
          return;
        }

        // The chunk is zeroed first so bytes left from an earlier read are not counted by the scan
        // below.
        if(!NetConfig.trustReadCount)
          for(int i = 0; i < 256; i++) chunk[i] = 0;

        resos = this.inputStream.read(chunk, 0, 256);
        
        if(resos != -1)
        {
          int total = resos;

          if(!NetConfig.trustReadCount &&
             !presized)
          {
            // the read count is not used; the chunk length is taken up to its last non-zero byte
            total = 255;
            // For a chunk holding 'o', 'k' and 254 zeros, total falls from 255 to 1 and becomes 2
            // after the increment; an all-zero chunk gives 0, and zero bytes at the end of any
            // chunk are dropped.
            while((total >= 0) && (chunk[total] == 0))
              total--;

            total++;
          }

          if(data == null)
            bo.write(chunk, 0, total);
          else
          {
            if(total > 0)
            {
              // A chunk that would run past the end of data is skipped and only logged, and offset
              // is not advanced.
              if(offset + total <= data.length)
              {
                System.arraycopy(chunk, 0, data, offset, total);
                offset += total;
              }
              else
              {
                if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run: file size [ " + data.length + " ] is smaller than the file received [ " + (offset + total) + " ]");
              }
            }
          }
        }
      }

      if(NetConfig.debugLog)
      {
        if(data == null)
          BigEndianWriter.log("HTTP:[" + logTag + "]: run: received [" + bo.toString() + "]");

        BigEndianWriter.log("HTTP:[" + logTag + "]: run: total bytes read: [" + ((data == null) ? bo.size() : offset) + "]");
      }

      // Without a presized array the gathered bytes become data and are also decoded as UTF-8 into
      // response.
      if(data == null)
      {
        data = bo.toByteArray();
        response = new String(data, "UTF-8"); //$NON-NLS-1$
      }
    }
    catch (Exception e)
      {
      if(NetConfig.debugLog)
        {
        BigEndianWriter.log("HTTP:[" + logTag + "]: run: exception : " + e.toString()); //$NON-NLS-1$ //$NON-NLS-2$
        e.printStackTrace();
        }
      // Exceptions are kept in exception and mark the request failed instead of escaping the
      // thread.
      this.failed = true;
      busy = false;
      exception = e;
      }
    finally
    {
      if(NetConfig.debugLog) BigEndianWriter.log("HTTP:[" + logTag + "]: run: finally");
      
      // cancel here closes the streams and clears busy, which signals a finished request;
      // redirected is reset for the next run.
      if(!redirected) cancel();
      redirected = false;
    }
  }
  
  public final String toString()
  {
    // For GET and DELETE the url shown includes the appended query.
    return logTag + ": " + url;
  }
}
