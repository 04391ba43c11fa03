// Stand-in for the J2ME (RMS) RecordStoreException of the host layer.
package javax.microedition.d;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
