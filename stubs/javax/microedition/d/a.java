// Stand-in for the J2ME (RMS) RecordStore of the host layer. Each store is a directory under
// the app's private "rms" directory, holding one file per record named by its id (from 1).
package javax.microedition.d;

import android.content.Context;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class a {
    private final File dir;

    private a(File dir) {
        this.dir = dir;
    }

    private static File root() {
        return AndroidWrapper.getContext().getDir("rms", Context.MODE_PRIVATE);
    }

    /** openRecordStore. */
    public static a o(String name, boolean create) throws b {
        File dir = new File(root(), name);
        if (!dir.isDirectory() && !(create && dir.mkdirs())) {
            throw new b("record store not found: " + name);
        }
        return new a(dir);
    }

    /** deleteRecordStore. */
    public static void eM(String name) {
        delete(new File(root(), name));
    }

    /** Deletes every record store of the app. */
    public static void BA() {
        File[] stores = root().listFiles();
        if (stores != null) {
            for (File store : stores) {
                delete(store);
            }
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** getNumRecords. */
    public int BB() {
        String[] records = dir.list();
        return records == null ? 0 : records.length;
    }

    /** getRecord. */
    public byte[] gf(int id) throws b {
        File f = new File(dir, Integer.toString(id));
        byte[] data = new byte[(int) f.length()];
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                for (int n = 0; n < data.length; ) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new b("no record " + id);
        }
        return data;
    }
}
