/*
 * Reads and writes files either as raw bytes or as Java-serialized objects, and deletes directory
 * trees. Object saving serializes into an in-memory buffer first and then writes that buffer to
 * the file. getObject reverses this by reading the whole file into an array before deserializing.
 * Every read and write method catches any exception and prints its stack trace; the readers then
 * return null, so callers see a failure only as a null result or as a missing file.
 */
package club.priridor.mocubed.molbuilder.operation.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File reading and writing operations
 * 
 * This class contains all the file reading and writing operations for the molecule builder
 * application. It provides methods for saving and retrieving objects to and from files, as well as byte
 * arrays.
 */
public class FileOperation {
    /**
     * Any existing file of that name is overwritten. If serialization fails, for example on a
     * non-serializable object, nothing is written, because the file is opened only after the
     * buffer is complete.
     */
    public void saveObject(String filename, Object ob) {
        try {
            ByteArrayOutputStream bstr = new ByteArrayOutputStream();
            ObjectOutputStream of = new ObjectOutputStream(bstr);
            of.writeObject(ob);
            of.flush();
            of.close();
            bstr.close();
            byte b[] = bstr.toByteArray();

            File f = new File(filename);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(b);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null both for a missing file and for any read or deserialization failure, so a
     * caller cannot tell these apart from a stored null.
     */
    public Object getObject(String fname) {
        try {
            File f = new File(fname);
            if (!f.exists()) {
                return null;
            }

            FileInputStream fis = new FileInputStream(f);
            byte b[] = new byte[(int) f.length()];
            fis.read(b, 0, (int) f.length());
            fis.close();

            ByteArrayInputStream bastr = new ByteArrayInputStream(b);
            ObjectInputStream obtr = new ObjectInputStream(bastr);
            Object ob = obtr.readObject();
            obtr.close();
            bastr.close();
            return ob;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void saveByteArray(String filename, byte b[]) {
        try {
            File f = new File(filename);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(b);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The array is sized from the file length when the file is opened; a missing file or any I/O
     * error gives null.
     */
    public byte[] getByteArray(String fname) {
        try {
            File f = new File(fname);
            if (!f.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(f);
            byte b[] = new byte[(int) f.length()];
            fis.read(b, 0, (int) f.length());
            fis.close();
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Removes children first, recursing into subdirectories, because File.delete removes a
     * directory only once it is empty.
     */
    public boolean deleteDirectory(String path) {
        File f = new File(path);
        if (f.exists()) {
            File farr[] = f.listFiles();
            // listFiles returns null for plain files
            if (farr != null) {
                for (int i = 0; i < farr.length; i++) {
                    if (farr[i].isDirectory()) {
                        deleteDirectory(farr[i].getAbsolutePath());
                    } else {
                        farr[i].delete();
                    }
                }
            }
        }
        // Returns false when the path never existed or when a child could not be removed and left
        // the directory non-empty.
        return f.delete();
    }
}
