/*
 * Static helpers shared by the tracking code: flag-gated logging, length-prefixed files in
 * app-private storage, big-endian and little-endian byte packing, Deflate compression, legacy RMS
 * record store access, and small string checks. The static fields logVerbosity and debugEnabled
 * are shared by every caller and decide which log calls reach AndroidUtils.debugLog.
 * writeInternalFile and readInternalFile must be used as a pair, because the reader expects the
 * 4-byte size prefix the writer puts in front of the data.
 */
package com.solsatra.android.GAND.GloftN3PR;

import android.content.Context;
import android.os.Environment;

import com.solsatra.android.wrapper.AndroidUtils;
import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;

public final class GlotUtils {
	/**
	 * logLeveled forwards a message only when its level is at most this value, so with the default
	 * 1, level-1 messages pass while logInfo's level 2 is held back.
	 */
	public static int logVerbosity = 1;
	/**
	 * Gates debugLog output in logDebug and logLeveled, and whether appendToExternalFile writes
	 * anything.
	 */
	public static boolean debugEnabled = false;

	/**
	 * Get idx-th line from the text
	 */
	public static String getLine(String str, int idx, char separatorChar)
	{
		String result = null;
		
		int startPos = 0;
		int endPos = str.indexOf(separatorChar);
		
		// Each pass moves one separator to the right; for "a,b,c" with idx 1, startPos becomes 1
		// and endPos 3, and the increment below skips the separator, giving "b". An idx past the
		// last field makes startPos -1 and the method returns null.
		for (int i = idx; i > 0 && startPos != -1; i--) {
			startPos = endPos;
			endPos = str.indexOf(separatorChar, endPos + 1);
		}
		
		if (startPos != -1) {
			if (endPos == -1) {
				endPos = str.length();
			}
			if (idx > 0) {
				startPos++;
			}
			
			// Two adjacent separators give an empty field, e.g. "a,,b" with idx 1 yields "".
			if (startPos == endPos) {
				result = "";
			} 
			else if (startPos <= endPos) {
				try {
					char[] data = new char[endPos - startPos];
					
					str.getChars(startPos, endPos, data, 0);
					
					result = new String(data);
				} 
				catch (IndexOutOfBoundsException ioobExcept) {
				}
			}
		}
		
		return result;
	}

	/**
     * Remove an element of JSONArray.
     */
    public static JSONArray removeJsonItem(JSONArray oldArray, int idex) {
        // Returns null when oldArray is null or an element cannot be read; an idex outside the
        // array copies every element.
        JSONArray newArray = null;
        
        if (oldArray != null) {
            newArray = new JSONArray();
            
            int len = oldArray.length();
            for (int i = 0; i < len; ++i) {
                if (i != idex) {
                    try {
                        newArray.put(oldArray.get(i));
                    } catch (JSONException e) {
                        GlotUtils.logIfEnabled("[GlotUtils]: exception catched when remove JSONArray element!");
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        
        return newArray;
    }
	
	/**
	 * Write a long value to buffer (big endian)
	 */
	public static void writeLong(long value, byte[] dst, int offset)
	{
		// Writes 8 bytes, most significant first, starting at offset; readLong reads them back.
		dst[offset]     = (byte)((value >> 56) & 0xff);
		dst[offset + 1] = (byte)((value >> 48) & 0xff);
		dst[offset + 2] = (byte)((value >> 40) & 0xff);
		dst[offset + 3] = (byte)((value >> 32) & 0xff);
		dst[offset + 4] = (byte)((value >> 24) & 0xff);
		dst[offset + 5] = (byte)((value >> 16) & 0xff);
		dst[offset + 6] = (byte)((value >>  8) & 0xff);
		dst[offset + 7] = (byte)((value >>  0) & 0xff);
	}

	/**
	 * Deflate compression
	 */
	public static boolean compress(ByteArrayOutputStream src, ByteArrayOutputStream dest) 
	{
		byte[] srcBytes = src.toByteArray();
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(srcBytes);
		deflater.finish();

		byte[] buffer = new byte[4096];
		
		// Drains the compressed output in 4096-byte chunks until the deflater reports it is
		// finished; the result is always true.
		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			dest.write(buffer, 0, count);
		}
		
		deflater.end();
		
		return true;
	}

	/**
	 * Converts ints to bytes (little endian)
	 */
	public static byte[] intsToBytes(int[] src, boolean reverse, byte[] res)
	{
		int dist = src.length << 2;
		
		byte[] data = new byte[dist];
		
		for (int i = 0; i < dist; i++) {
			// Each int becomes four bytes, lowest byte first, so 0x01020304 gives 04 03 02 01.
			data[i] = (byte)(src[i >>> 2] >>> ((i & 0x03) << 3));
		}
		
		return data;
	}

	/**
	 * Converts bytes to ints (little endian)
	 */
	public static int[] bytesToInts(byte[] src, boolean reverse, int[] res)
	{
		// The count rounds up to whole ints, so 5 bytes give 2 ints, with the fifth byte in the
		// low byte of the second int and its upper bytes zero.
		int[] data = new int[((src.length & 0x03) == 0) ? (src.length >>> 2) : ((src.length >>> 2) + 1)];
		
		for (int i = 0, len = src.length; i < len; i++) {
			// The 0xff mask stops negative bytes from sign-extending into the higher bytes of the
			// int.
			data[i >>> 2] |= (src[i] & 0xff) << ((i & 0x03) << 3);
		}
		
		return data;
	}

	public static boolean fileExists(String fileName)
	{
		// Resolves the name in the app's private files directory, the same place openFileInput and
		// openFileOutput use.
		return AndroidWrapper.getContext().getFileStreamPath(fileName).exists();
	}

	public static void deleteRecord(String fileName)
	{
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore(fileName);
		} catch (Exception e) {
			GlotUtils.logIfEnabled(e.getMessage());
		}
	}

	public static boolean hasControlChars(String s)
	{
		boolean hasControlChars = false;
		
		if (s != null) {
			if (!s.isEmpty()) {
				for (int i = 0; i < s.length(); i++) {
					// ISO control characters are U+0000 to U+001F and U+007F to U+009F; null or
					// empty input returns false.
					if (Character.isISOControl(s.charAt(i))) {
						hasControlChars = true;
						
						break;
					}
				}
			}
		}
		
		return hasControlChars;
	}

	public static boolean isUuid(String uuidString)
	{
		boolean uuidValid = false;
		
		// Accepts only the 8-4-4-4-12 layout: hyphens at indexes 8, 13, 18 and 23 and hex digits
		// of either case elsewhere. The argument must not be null.
		if (uuidString.length() == 36) {
			char currentChar;
			
			uuidValid = true;
			
			for (int i = 0; i < uuidString.length(); i++) {
				currentChar = uuidString.charAt(i);
				
				if (i != 8 && i != 13 && i != 18 && i != 23) {
					if (currentChar < '0' || currentChar > '9') { 
						if (currentChar < 'A' || currentChar > 'F') {
							if (currentChar < 'a' || currentChar > 'f') {
								uuidValid = false;
								
								break;
							}
						}
					}
				} else if (i == 8 || i == 13 || i == 18 || i == 23) {
					if (uuidString.charAt(i) != '-') {
						uuidValid = false;
						
						break;
					}
				}
			}
		}
		
		return uuidValid;
	}

	public static String toUnicodeEscapes(String s)
	{
		String escapedUnicodeChars = "";
		
		if (s == null || s.isEmpty()) {
			s = "N/A";
		}
		
		for (int i = 0; i < s.length(); i++) {
			escapedUnicodeChars += "\\u" + java.lang.Integer.toHexString(s.charAt(i) | 0x10000).substring(1);
		}
		
		return escapedUnicodeChars;
	}

	public static void logDebug(String msg)
	{
		new StringBuilder("[GLOTv3] >>>\t").append(msg);
		
		if (GlotUtils.debugEnabled) {
			try {
				AndroidUtils.debugLog(msg);
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public static void logInfo(String msg)
	{
		GlotUtils.logLeveled(msg, 2);
	}

	private static void logIfEnabled(String msg)
	{
		if (BaseTask.verboseLogging) {
			new StringBuilder("[GLOTv3] >>>\t").append(msg);
		}
	}

	public static byte[] readInternalFile(String fileName)
	{
		byte[] data = null;

		try {
			// Returns null when the file is missing, when its stored size does not match its
			// length, or on any other exception.
			FileInputStream fis = AndroidWrapper.getContext().openFileInput(fileName);

			if (fis == null) {
				GlotUtils.logIfEnabled("[WARNING] No data in file '" + fileName + "'");
			}
			else {
				BufferedInputStream bis = new BufferedInputStream(fis);
				
				byte[] sizePack = new byte[4];
				
				for (int i = 0; i < sizePack.length; i++)
					sizePack[i] = (byte) bis.read();
				
				// Reads the big-endian size prefix written by writeInternalFile.
				int size = ((sizePack[0] & 0xff) << 24) | ((sizePack[1] & 0xff) << 16)
						 | ((sizePack[2] & 0xff) <<  8) | ( sizePack[3] & 0xff);
				
				// check if "the size of file" == "the correct size + 4" (see writeInternalFile)
				long fileSize = AndroidWrapper.getContext().getFileStreamPath(fileName).length() - 4;
				// A file of 104 bytes with a prefix of 100 is accepted; a file cut short to 90
				// bytes fails the check and yields null.
				if (fileSize != size) {
					data = null;
				}
				else {
					logIfEnabled("Size of '" + fileName + "' file: " + size);
					
					data = new byte[size];
					
					bis.read(data, 0, size);
					
					logIfEnabled("readFileFromInternalStorage(" + fileName + "): size = " + size + ", len = " + size);
				}
				
				bis.close();
				fis.close();
			}
			
		} catch (FileNotFoundException e) {
			logIfEnabled("TrackingManager.readFileFromInternalStorage: '" + fileName + "' is not exist!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}

	public static boolean deleteInternalFile(String fileName)
	{
		return AndroidWrapper.getContext().deleteFile(fileName);
	}

	public static String decodeUtf8(byte[] src, int off, int len)
	{
		return new String(src, off, len, Charset.forName("UTF-8"));
	}

	public static void writeInt(int value, byte[] buffer, int offset)
	{
		buffer[offset]		= (byte)((value >> 24) & 0xff);
		buffer[offset + 1]	= (byte)((value >> 16) & 0xff);
		buffer[offset + 2]	= (byte)((value >> 8) & 0xff);
		buffer[offset + 3]	= (byte)(value & 0xff);
	}

	public static void printError(Exception e)
	{
		e.printStackTrace();
	}

	public static boolean writeInternalFile(String fileName, byte[] data)
	{
		boolean success = false;
		FileOutputStream fos = null;
		 
		try {
			// MODE_PRIVATE replaces any earlier content of the file.
			fos = AndroidWrapper.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

			// insert file size (as big endian) in first 4 bytes of file
			byte[] buffer = new byte[4];
			GlotUtils.writeInt(data.length, buffer, 0);
			
			fos.write(buffer, 0, buffer.length);
            fos.write(data, 0, data.length);
            
            // calling FileDescriptor.sync guarantees it is not buffered by the OS.
            fos.getFD().sync();
            
            success = true;
            
            GlotUtils.logIfEnabled("writeFileToInternalStorage(" + fileName + "): len = " + data.length);
            
		} catch (Exception e) {
			GlotUtils.logIfEnabled("writeFileToInternalStorage(" + fileName + ") can't open file");
			e.printStackTrace();
		}
		finally {
			// try to close file stream
			try {
				if (fos != null) {
					fos.close();	
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed close reports false even when the write and sync succeeded.
				success = false;
			}
		}

		return success;
	}

	public static int readInt(byte[] buffer, int offset)
	{
		// Mirrors writeInt: bytes 00 00 01 00 give 256.
		return ((buffer[offset] & 0xff) << 24)		|
			   ((buffer[offset + 1] & 0xff) << 16)	|
			   ((buffer[offset + 2] & 0xff) << 8)	|
			   (buffer[offset + 3] & 0xff);
	}

	public static long readLong(byte[] src, int offset)
	{
		return (long)(src[offset] & 0xff)      << 56 |
			   (long)(src[offset + 1] & 0xff)  << 48 |
			   (long)(src[offset + 2] & 0xff)  << 40 |
			   (long)(src[offset + 3] & 0xff)  << 32 |
			   (long)(src[offset + 4] & 0xff)  << 24 |
			   (long)(src[offset + 5] & 0xff)  << 16 |
			   (long)(src[offset + 6] & 0xff)  << 8  |
			   (long)(src[offset + 7] & 0xff);
	}

	/**
	 * Format timestamp like this: yyyy-MM-dd HH:mm:ss z
	 */
	public static String formatTimestamp(long timestamp)
	{
		// The timestamp is in seconds and is turned into milliseconds for Date; the output is
		// always in GMT.
		Date dateFormat = new Date(timestamp * 1000);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		return sdf.format(dateFormat);
	}

	public static javax.microedition.rms.RecordStore openRecord(String recordName, boolean p1)
	{
		javax.microedition.rms.RecordStore record = null;
		
		try {
			// Passing false means a missing store is not created; the RecordStoreException it
			// raises leaves the result null, which the legacy migration code treats as no record
			// to migrate.
			record = javax.microedition.rms.RecordStore.openRecordStore(recordName, false);
		} catch (javax.microedition.rms.RecordStoreException e) {
			// this is not an error
		} catch (Exception e) {
			GlotUtils.logIfEnabled(e.getMessage());
		}
		
		return record;
	}

	public static String decodeUtf8From(byte[] src, int off)
	{
		// Decodes from off to the end of the array; the migration code passes 4 to skip the
		// leading 4 bytes of a record.
		return decodeUtf8(src, off, src.length - off);
	}

	public static void logLeveled(String msg, int level)
	{
		GlotUtils.logIfEnabled(msg);
		
		// Both conditions must hold: debugging on and a level no higher than logVerbosity.
		if (GlotUtils.debugEnabled && level <= GlotUtils.logVerbosity) {
			try {
				AndroidUtils.debugLog(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void logStackTrace()
	{
		try {
			// Each frame is logged at level 2; the first frame is this method itself.
			StackTraceElement[] elements = new Throwable().getStackTrace();
			
			for (int i = 0; i < elements.length; i++) {
				GlotUtils.logLeveled("" + elements[i], 2);
			}
		} catch (Exception ex) {
		}
	}

	public static boolean appendToExternalFile(String filename, String line)
	{
		boolean fileExists = true;
		
		if(debugEnabled)
		{
		try {
			// The GlotDebug/gv3 directory is never created here; the result is false only when it
			// is missing, and stays true when debugging is off or the write throws an IOException.
			File externalFile = new File(Environment.getExternalStorageDirectory(), "GlotDebug/gv3");

			if (!externalFile.exists()) {

				fileExists = false;
			} else {

				File file = new File(externalFile, filename);
				FileWriter writer = new FileWriter(file, true);
				writer.append(line + "\n");
				writer.flush();
				writer.close();
				
				GlotUtils.logIfEnabled("writeFileToExternalStorage(" + filename + "): len = " + line.length());
			}
		} catch (IOException e) {
			e.printStackTrace();	
		}
		}

		return fileExists;
	}

}
