/*
 * Stores one message per slot in encrypted internal files and hands it over for sending; slot 0
 * uses the GLOT_Stream files, 1 GLOT_Priority and 2 GLOT_Batched. Each slot has a plain file
 * written by saveMessage and an async file that getMessage fills by moving the plain message
 * across; readAsyncMessage reads it back and clearAsyncFile deletes it. Only access to the async
 * files is locked, with one lock object per slot. Reads decrypt the text, reject any containing
 * control characters and report them through the GlotManager given to getInstance. resetIfMismatch
 * wipes every file when the stored version differs.
 */
package com.solsatra.android.GAND.GloftN3PR;

import java.nio.charset.Charset;

public final class MessageCache
{
    private static MessageCache instance = null;
    private GlotManager reporter;
    /**
     * One lock per slot, held around each async file read, write, existence check or delete; a
     * different slot never waits on it.
     */
    private final Object priorityLock;
    private final Object streamLock;
    private final Object batchedLock;
    /**
     * Base names of the internal files; the _Async names hold messages handed over by getMessage.
     */
    private static String PRIORITY_FILE;
    private static String STREAM_FILE;
    private static String BATCHED_FILE;
    private static String PRIORITY_ASYNC_FILE;
    private static String STREAM_ASYNC_FILE;
    private static String BATCHED_ASYNC_FILE;
    
    static {
        MessageCache.PRIORITY_FILE = "GLOT_Priority";
        MessageCache.STREAM_FILE = "GLOT_Stream";
        MessageCache.BATCHED_FILE = "GLOT_Batched";
        MessageCache.PRIORITY_ASYNC_FILE = "GLOT_Priority_Async";
        MessageCache.STREAM_ASYNC_FILE = "GLOT_Stream_Async";
        MessageCache.BATCHED_ASYNC_FILE = "GLOT_Batched_Async";
        MessageCache.instance = null;
    }
    
    /**
     * The lock objects belong to the instance, so the locking only holds while every caller uses
     * the instance returned by getInstance.
     */
    private MessageCache(final GlotManager reporter) {
        this.priorityLock = new Object();
        this.streamLock = new Object();
        this.batchedLock = new Object();
        this.reporter = reporter;
    }
    
    // Failures while deleting are ignored
    private static void deleteSyncFile(final int n) {
        // Any value other than 0, 1 or 2 deletes nothing, and the async files are never touched
        // here.
        switch (n) {
            case 0: {
                try {
                    GlotUtils.deleteInternalFile(MessageCache.STREAM_FILE);
                }
                catch (Exception ex) {}
                break;
            }
            case 1: {
                try {
                    GlotUtils.deleteInternalFile(MessageCache.PRIORITY_FILE);
                }
                catch (Exception ex) {}
                break;
            }
            case 2: {
                try {
                    GlotUtils.deleteInternalFile(MessageCache.BATCHED_FILE);
                }
                catch (Exception ex) {}
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Creates the single instance on the first call; later calls return it and ignore their
     * argument. As a result, the first caller's GlotManager receives every error report from
     * readMessage and readAsyncMessage.
     */
    public static MessageCache getInstance(final GlotManager glotManager) {
        if (MessageCache.instance == null) {
            MessageCache.instance = new MessageCache(glotManager);
        }
        return MessageCache.instance;
    }
    
    /**
     * Overwrites the slot's plain file with the encrypted text. A failed write is logged and
     * returns false, as does an exception inside the try. Unknown slots write nothing and return
     * true.
     */
    public final boolean saveMessage(final GlotMessage message, final int n) {
        final String s = message.toString();
        // The text is encrypted with the shared key and stored as UTF-8 bytes. Encryption happens
        // before the try, so an exception from it, or a null message, propagates instead of
        // yielding false.
        final byte[] bytes = GlotManager.encrypt(s, GlotManager.encryptionKey).getBytes(Charset.forName("UTF-8"));
        try {
            switch (n) {
                default: {
                    return true;
                }
                case 0: {
                    if (!GlotUtils.writeInternalFile(MessageCache.STREAM_FILE, bytes)) {
                        GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.STREAM_FILE + "' file!!!");
                        return false;
                    }
                    return true;
                }
                case 1: {
                    if (!GlotUtils.writeInternalFile(MessageCache.PRIORITY_FILE, bytes)) {
                        GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.PRIORITY_FILE + "' file!!!");
                        return false;
                    }
                    return true;
                }
                case 2: {
                    if (!GlotUtils.writeInternalFile(MessageCache.BATCHED_FILE, bytes)) {
                        GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.BATCHED_FILE + "' file!!!");
                        return false;
                    }
                    return true;
                }
            }
        }
        catch (Exception ex) {
            GlotUtils.printError(ex);
            return false;
        }
    }
    
    /**
     * Compares n with getVersion() of the first stored plain message (slots 0, 1, then 2). On a
     * mismatch every plain and async file is deleted and false is returned. With no stored message
     * it returns true.
     */
    public final boolean resetIfMismatch(final int n) {
        GlotMessage message;
        // Only the first readable message, taken in slot order 0, 1, 2, is checked. readMessage
        // may itself delete a plain file whose text contains control characters.
        if ((message = this.readMessage(0)) == null) {
            message = this.readMessage(1);
        }
        GlotMessage message2 = message;
        if (message == null) {
            message2 = this.readMessage(2);
        }
        // Example: a stored message of version 3 with n = 4 deletes all six files and returns
        // false; with n = 3, nothing changes and true is returned.
        if (message2 != null && n != message2.getVersion()) {
            deleteSyncFile(0);
            deleteSyncFile(1);
            deleteSyncFile(2);
            this.clearAsyncFile(0);
            this.clearAsyncFile(1);
            this.clearAsyncFile(2);
            return false;
        }
        return true;
    }
    
    /**
     * Checks existence only, under the slot lock, so an unreadable or corrupt file still counts.
     * Slots outside 0 to 2 give false.
     */
    public final boolean hasAsyncFile(final int n) {
        switch (n) {
            default: {
                return false;
            }
            case 0: {
                synchronized (this.streamLock) {
                    return GlotUtils.fileExists(MessageCache.STREAM_ASYNC_FILE);
                }
            }
            case 1: {
                synchronized (this.priorityLock) {
                    return GlotUtils.fileExists(MessageCache.PRIORITY_ASYNC_FILE);
                }
            }
            case 2: {
                synchronized (this.batchedLock) {
                    return GlotUtils.fileExists(MessageCache.BATCHED_ASYNC_FILE);
                }
            }
        }
    }
    
    public final boolean hasAsyncMessage(final int n) {
        // True only if the async file exists and also decodes, decrypts and parses into a message,
        // so this costs a full read.
        return this.hasAsyncFile(n) && this.readAsyncMessage(n) != null;
    }
    
    // Moves the stored message into the async file and removes the original
    public final GlotMessage getMessage(final int n) {
        GlotMessage message = this.readMessage(n);
        // The async copy is written before the plain file is deleted, so a failed write leaves the
        // message in place for a later call, and any earlier async content is overwritten. Null is
        // returned when nothing is readable or the copy fails.
        if (message != null && this.saveAsyncMessage(message, n)) {
            deleteSyncFile(n);
        }
        else {
            message = null;
        }
        return message;
    }
    
    /**
     * Deletes the slot's async file under its lock and ignores failures; other slot numbers do
     * nothing.
     */
    void clearAsyncFile(final int n) {
        switch (n) {
            case 0: {
                try {
                    synchronized (this.streamLock) {
                        GlotUtils.deleteInternalFile(MessageCache.STREAM_ASYNC_FILE);
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 1: {
                try {
                    synchronized (this.priorityLock) {
                        GlotUtils.deleteInternalFile(MessageCache.PRIORITY_ASYNC_FILE);
                    }
                }
                catch (Exception ex) {}
                break;
            }
            case 2: {
                try {
                    synchronized (this.batchedLock) {
                        GlotUtils.deleteInternalFile(MessageCache.BATCHED_ASYNC_FILE);
                    }
                }
                catch (Exception ex) {}
                break;
            }
            default: {
                break;
            }
        }
    }
    
    GlotMessage readMessage(final int n) {
        GlotMessage message = null;
        byte[] internalFile;
        switch (n) {
            case 0: {
                internalFile = GlotUtils.readInternalFile(MessageCache.STREAM_FILE);
                break;
            }
            case 1: {
                internalFile = GlotUtils.readInternalFile(MessageCache.PRIORITY_FILE);
                break;
            }
            case 2: {
                internalFile = GlotUtils.readInternalFile(MessageCache.BATCHED_FILE);
                break;
            }
            default: {
                internalFile = null;
                break;
            }
        }
        // When the read returns null, as it does for slots outside 0 to 2, the result is null.
        if (internalFile != null) {
            try {
                String utf8From = GlotUtils.decodeUtf8From(internalFile, 0);
                // Text with the JavaGLOTv3Encrypted prefix is decrypted with the shared key; text
                // without the prefix is parsed as it is.
                if (utf8From.startsWith("JavaGLOTv3Encrypted")) {
                    utf8From = GlotManager.decrypt(utf8From, GlotManager.encryptionKey);
                }
                // Text containing control characters is rejected: it is logged and reported as
                // error 162005, the plain file is deleted so it is not read again, and null is
                // returned.
                if (GlotUtils.hasControlChars(utf8From)) {
                    GlotUtils.logInfo("Data read on GetMessage from file " + n + " have control character!");
                    this.reporter.reportError(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                    switch (n) {
                        case 0: {
                            deleteSyncFile(0);
                            break;
                        }
                        case 1: {
                            deleteSyncFile(1);
                            break;
                        }
                        case 2: {
                            deleteSyncFile(2);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else {
                    message = new GlotMessage(utf8From);
                }
            }
            catch (Exception ex) {
                // Any failure while decoding, decrypting or parsing is printed and gives null;
                // unlike the control-character case, the file is kept.
                GlotUtils.printError(ex);
            }
        }
        return message;
    }
    
    /**
     * Applies the same decoding rules as readMessage to the async file. The lock is held only for
     * the read, and decryption and parsing run after it is released.
     */
    GlotMessage readAsyncMessage(final int n) {
        GlotMessage message = null;
        byte[] internalFile;
        switch (n) {
            case 0: {
                synchronized (this.streamLock) {
                    internalFile = GlotUtils.readInternalFile(MessageCache.STREAM_ASYNC_FILE);
                }
                break;
            }
            case 1: {
                synchronized (this.priorityLock) {
                    internalFile = GlotUtils.readInternalFile(MessageCache.PRIORITY_ASYNC_FILE);
                }
                break;
            }
            case 2: {
                synchronized (this.batchedLock) {
                    internalFile = GlotUtils.readInternalFile(MessageCache.BATCHED_ASYNC_FILE);
                }
                break;
            }
            default: {
                internalFile = null;
                break;
            }
        }
        if (internalFile != null) {
            try {
                String utf8From = GlotUtils.decodeUtf8From(internalFile, 0);
                if (utf8From.startsWith("JavaGLOTv3Encrypted")) {
                    utf8From = GlotManager.decrypt(utf8From, GlotManager.encryptionKey);
                }
                // Unlike in readMessage, a rejected async file is reported but not deleted; it
                // stays until clearAsyncFile removes it or a new save replaces it.
                if (GlotUtils.hasControlChars(utf8From)) {
                    GlotUtils.logInfo("Data read on GetMessageAsync from file " + n + " have control character!");
                    this.reporter.reportError(162005, "[Manager]: (!) Sending isolated invalid package over the network!", "N/A");
                }
                else {
                    message = new GlotMessage(utf8From);
                }
            }
            catch (Exception ex) {
                GlotUtils.printError(ex);
            }
        }
        return message;
    }
    
    /**
     * Like saveMessage, but writes the async file under the slot lock and replaces any earlier
     * content. A failed write returns false.
     */
    public final boolean saveAsyncMessage(final GlotMessage message, final int n) {
        final String s = message.toString();
        // Encryption runs before any lock is taken. Slots outside 0 to 2 write nothing and return
        // true.
        final byte[] bytes = GlotManager.encrypt(s, GlotManager.encryptionKey).getBytes(Charset.forName("UTF-8"));
        try {
            switch (n) {
                default: {
                    return true;
                }
                case 0: {
                    synchronized (this.streamLock) {
                        if (!GlotUtils.writeInternalFile(MessageCache.STREAM_ASYNC_FILE, bytes)) {
                            GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.STREAM_ASYNC_FILE + "' file!!!");
                            return false;
                        }
                        return true;
                    }
                }
                case 1: {
                    synchronized (this.priorityLock) {
                        if (!GlotUtils.writeInternalFile(MessageCache.PRIORITY_ASYNC_FILE, bytes)) {
                            GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.PRIORITY_ASYNC_FILE + "' file!!!");
                            return false;
                        }
                        return true;
                    }
                }
                case 2: {
                    synchronized (this.batchedLock) {
                        if (!GlotUtils.writeInternalFile(MessageCache.BATCHED_ASYNC_FILE, bytes)) {
                            GlotUtils.logDebug("CircularSynchronizer.serialize: cannot save '" + MessageCache.BATCHED_ASYNC_FILE + "' file!!!");
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        catch (Exception ex) {
            GlotUtils.printError(ex);
            return false;
        }
    }
}
