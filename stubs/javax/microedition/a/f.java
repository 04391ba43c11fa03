// Stand-in for the J2ME (GCF) StreamConnection of the host layer.
package javax.microedition.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface f {
    /** openInputStream */
    InputStream AM() throws IOException;

    /** openOutputStream */
    OutputStream AN() throws IOException;

    void close() throws IOException;
}
