/*
 * Static helpers for two storage forms: Java object serialization to and from byte arrays, and
 * writing or reading a whole file as text. Every method catches its own exceptions and prints the
 * stack trace, so a failure shows only as a null return or, for writeFile, as no effect.
 */
package club.priridor.moltap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectTool {

    /**
     * Returns null when serialization throws, for example when the object graph holds something
     * that is not Serializable.
     */
    public static byte[] object2ByteArray(Object obj) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            oo.flush();
            oo.close();
            bo.close();
            // Reading the bytes after close() works because closing a ByteArrayOutputStream leaves
            // its buffer intact.
            byte[] tabRes = bo.toByteArray();
            System.gc();
            return tabRes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Object byteArray2Object(byte[] buffBytes) {
        try {
            // Deserialization
            ByteArrayInputStream bi;
            bi = new ByteArrayInputStream(buffBytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            // A null return covers both a serialized null and any failure, such as a truncated
            // array or a class that cannot be found.
            Object obj = oi.readObject();
            oi.close();
            bi.close();
            System.gc();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void writeFile(String path, String data)
    {
        try {
            File fPath = new File(path);
            // createNewFile returns false for an existing file. FileOutputStream then truncates
            // it, so any old content is replaced.
            fPath.createNewFile();
            FileOutputStream fos = new FileOutputStream(fPath);
            // Encodes with the platform default charset, the same one readFile uses to decode.
            fos.write(data.getBytes());
            fos.close();
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
    }

    public static String readFile(String path)
    {
        File fPath = new File(path);
        String text = null;
        if(fPath.exists()) {
            // Sized from the file length and filled by a single read call. For an empty file the
            // buffer has length 0, read returns 0 rather than -1, and the result is an empty
            // string.
            byte[] buff = new byte[(int) fPath.length()];
            BufferedInputStream bis = null;
            boolean isData = false;
            try {
                bis = new BufferedInputStream(new FileInputStream(path));
                if(bis.read(buff) != -1) {
                    isData = true;
                }
                bis.close();
            }
            catch (Exception exp) {
                isData = false;
            }
            finally {
                if(bis != null) {
                    try {bis.close();}catch (IOException eio) {}
                }
            }
            if(isData == true) {
                text = new String(buff);
            }
        }
        // Null means the file did not exist, the read threw, or read returned -1.
        return text;
    }
}
