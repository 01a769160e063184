/*
 * Static file and serialization helpers: objects go to and from byte arrays via Java
 * serialization, and files are copied, read and written whole. Most helpers print failures and
 * return null or nothing; copyFile instead throws IOException.
 */
package club.priridor.mocubed.molecule_data_viewer.molecule_library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileChannel;

public class ObjectTool {

	/**
	 * convert object to byte[]
	 */
	public static byte[] object2ByteArray(Object object) {
		// Stays null if writing fails, for example for an object that is not Serializable.
		byte[] bytes = null;
		try {
			// convert object to byte[]
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.flush();
			oos.close();
			bos.close();
			// Closing a ByteArrayOutputStream leaves its bytes readable, so reading them after
			// close works.
			bytes = bos.toByteArray();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	/**
	 * convert byte[] to object
	 */
	public static Object byteArray2Object(byte[] bytes) {
		// Null is returned on any failure, including a class that cannot be found while reading.
		Object obj = null;
		try {
			// convert byte[] to object
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			bis.close();
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	public static void copyFile(File src, File dst) throws IOException {
		if(!dst.exists())
			dst.createNewFile();
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			// FileOutputStream truncates dst, and transferFrom copies src's full size starting at
			// position 0.
			outChannel = new FileOutputStream(dst).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}

	public static void writeFile(String path, String content) {
		File myFile = null;
		try {
			myFile = new File(path);
			myFile.createNewFile();

			FileOutputStream fileOutStr = new FileOutputStream(myFile);

			// getBytes here and new String in readFile both use the platform default charset.
			byte[] buffer = content.getBytes();

			fileOutStr.write(buffer);
			fileOutStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String readFile(String path) {
		File file = new File(path);
		BufferedInputStream in = null;

		if (!file.exists()) {
			// Null covers both a missing file and a read error.
			return null;
		}
		boolean valid = true;
		byte[] buffer = new byte[(int) file.length()];
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			if (in.read(buffer) == -1) {
				valid = false;
			}
		} catch (Exception ex) {
			valid = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
		if (!valid) {
			return null;
		}
		return new String(buffer);
	}

	public static byte[] getFileFromLocal(String path) {
		byte[] retVal = null;
		// Logs the path, then returns null for a missing file or any read exception.
		System.out.println("Load file from: " + path);

		try{
			File file = new File(path);
			if ( ! file.exists()) return null;

			FileInputStream fileOutStr = new FileInputStream(file);	
			retVal = new byte[(int) file.length()];	
			fileOutStr.read(retVal, 0, (int) file.length());
			fileOutStr.close();	
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return retVal;
	}

	public static void saveFileToLocal (String path, byte[] content){
		try{
			File myFile = new File(path);
			// Creates or overwrites the file; errors are printed and not reported to the caller.
			FileOutputStream fileOutStr = new FileOutputStream(myFile);
			byte[] buffer = content;

			fileOutStr.write(buffer);
			fileOutStr.close();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
