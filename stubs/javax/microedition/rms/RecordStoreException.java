// Stand-in for the J2ME (RMS) RecordStoreException of the host layer.
package javax.microedition.rms;

/**
 * A checked exception carrying only a message; unlike the MIDP class, this stub lacks a
 * no-argument constructor.
 */
public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
