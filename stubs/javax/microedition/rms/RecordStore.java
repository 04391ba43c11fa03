// Stand-in for the J2ME (RMS) RecordStore of the host layer. Each store is a directory under
// the app's private "rms" directory, holding one file per record named by its id (from 1).
package javax.microedition.rms;

import android.content.Context;

import com.solsatra.android.wrapper.AndroidWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordStore {
    private final File dir;

    private RecordStore(File dir) {
        this.dir = dir;
    }

    private static File root() {
        return AndroidWrapper.getContext().getDir("rms", Context.MODE_PRIVATE);
    }

    public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        File dir = new File(root(), name);
        if (!dir.isDirectory() && !(create && dir.mkdirs())) {
            // MIDP throws RecordStoreNotFoundException here; this stub throws the plain
            // RecordStoreException.
            throw new RecordStoreException("record store not found: " + name);
        }
        return new RecordStore(dir);
    }

    /**
     * A missing store is silently ignored here, where MIDP throws RecordStoreNotFoundException.
     */
    public static void deleteRecordStore(String name) {
        delete(new File(root(), name));
    }

    /** Deletes every record store of the app. */
    public static void deleteAllRecordStores() {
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

    public int getNumRecords() {
        String[] records = dir.list();
        return records == null ? 0 : records.length;
    }

    /**
     * An empty record gives a zero-length array here, where MIDP's getRecord returns null.
     */
    public byte[] getRecord(int id) throws RecordStoreException {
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
            throw new RecordStoreException("no record " + id);
        }
        return data;
    }
}
