/*
 * Static helpers for Java serialization to and from byte arrays, and for copying, writing and
 * reading whole files. The serialization and text helpers never throw: they print the stack trace
 * and return null or do nothing. Only copyFile passes IOException on. MolecularSS.clone chains
 * object2ByteArray into byteArray2Object to make a deep copy.
 */
package com.prilenex.molecularss;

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
	/** Object转byte[] */
	public static byte[] object2ByteArray(Object obj) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			// Closing the object stream flushes its buffered data into bos, so the bytes are
			// complete before toByteArray is called.
			oos.close();
			bos.close();// 这步貌似也是无所谓的。
			bytes = bos.toByteArray();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/** byte[]转Object */
	public static Object byteArray2Object(byte[] bytes) {
		Object obj = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
			bis.close();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * copy File
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			if (!targetFile.exists())
				targetFile.createNewFile();
			// FileOutputStream truncates the target, and the transfer starts at position 0 for the
			// source's full size.
			inputChannel = new FileInputStream(sourceFile).getChannel();
			outputChannel = new FileOutputStream(targetFile).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally {
			if (inputChannel != null)
				inputChannel.close();
			if (outputChannel != null)
				outputChannel.close();
		}
	}
	
	/**
	 * 覆盖String写入File
	 */
	public static void writeFile(String filename, String contentString) {
		try {
			File file = new File(filename);
			// createNewFile does nothing if the file exists; the stream opened next truncates it,
			// so the old content is replaced.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(contentString.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取File为String
	 */
	public static String readFile(String fileName) {
		File f = new File(fileName);
		if (!f.exists()) {
			return null;
		}
		// The buffer is sized from the file length. An empty file gives a zero-length buffer, read
		// returns 0 rather than -1, and the result is an empty string.
		byte[] content = new byte[(int) f.length()];
		BufferedInputStream br = null;
		// The flag becomes 1 only after read returns; any exception leaves it 0, so null is
		// returned.
		int a = 0;
		try {
			br = new BufferedInputStream(new FileInputStream(fileName));
			if (br.read(content) == -1) {
				return null;
			}
			a = 1;
		} catch (Exception e) {
			a = 0;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		if (a == 0)
			return null;
		return new String(content);
	}
}
