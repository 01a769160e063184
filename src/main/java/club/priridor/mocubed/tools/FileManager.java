package club.priridor.mocubed.tools;

import android.content.Context;

import club.priridor.mocubed.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * File helpers over app-private storage. Flat files go through openFileOutput and openFileInput;
 * the sandbox is a directory obtained from Context.getDir.
 */
public class FileManager implements Serializable {

	protected static final String SANDBOX = "sandbox";
	private static final long serialVersionUID = 1L;
	Context context;
	
	public FileManager(Context context) {
		this.context = context;
	}
	 
	
	//read from and write to app storage
	public void writeToFile(String filename, String fileContents) throws IOException {
	    FileOutputStream outputStream;
	    // MODE_PRIVATE replaces any existing content of the file. getBytes uses the platform
	    // default charset.
	    outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
	    outputStream.write(fileContents.getBytes());
	    outputStream.close();
	}
	/**
	 * Reads the whole file into memory in 4096-byte chunks. Throws FileNotFoundException when the
	 * file is absent.
	 */
	public byte[] readFromFile(String filename) throws IOException {
	    FileInputStream inputStream;
	    inputStream = context.openFileInput(filename);
	    try {
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        byte[] buffer = new byte[4096];
	        int n;
	        while ((n = inputStream.read(buffer)) != -1) {
	            out.write(buffer, 0, n);
	        }
	        return out.toByteArray();
	    } finally {
	        inputStream.close();
	    }
	}
	
	/**
	 * Returns false when the file does not exist in the app files directory.
	 */
	public boolean deleteFile(String path){
		boolean isSuccess = false;
		File file = context.getFileStreamPath(path);
		if(file.exists()){
			isSuccess = context.deleteFile(path);
		}
		return isSuccess;
	}

	
	/**
	 * Get the sandbox directory, if sandbox not already exists, create an empty sandbox
	 * @return the file pointer to sandbox
	 */
	public File getSandboxDir(){
		String sandboxDirName = getSandboxDirName();
		// getDir already creates the directory when it is missing, so mkdir is only a fallback.
		File sandboxDir = context.getDir(sandboxDirName, Context.MODE_PRIVATE);
		if(!sandboxDir.exists()){
			sandboxDir.mkdir();
		}
		return sandboxDir;
	}
	
	/**
	 * Check if the sandbox directory exists
	 * @return true or false depends on if the sandbox exists or not. 
	 */
	public boolean checkSandboxExists(){
		// Because getDir creates the directory when missing, this is true whenever that creation
		// succeeded.
		File sandboxDir = context.getDir(getSandboxDirName(), Context.MODE_PRIVATE);
		return sandboxDir.exists();
	}	
	
	/**
	 * Write a byte array to a file in the sandbox directory
	 * If file's already exist, it will be overwritten.
	 * @param fileNameToCreate: the file name to be saved in the sandbox directory
	 * @param fileByteSource: the input source in byte array format
	 * @throws IOException
	 */
	public void writeByteToSandBox(String fileNameToCreate, byte[] fileByteSource) throws IOException{
		File sandboxDir = getSandboxDir();
		File appFile = new File(sandboxDir, fileNameToCreate);
		FileOutputStream fos = new FileOutputStream(appFile);
    	fos.write(fileByteSource);
    	fos.close();				
	}
	
	/**
	 * Write a byte array to a newly named file in the sandbox directory
	 * @param fileByteSource: the input source in byte array format
	 * @return name of the created file
	 * @throws IOException
	 */
	public String writeByteToSandBox(byte[] fileByteSource) throws IOException{
		// A random UUID is used as the name, and no check is made against existing files.
		String fileNameToCreate = generateFileName();
		File sandboxDir = getSandboxDir();
		File appFile = new File(sandboxDir, fileNameToCreate);
		FileOutputStream fos = new FileOutputStream(appFile);
    	fos.write(fileByteSource);
    	fos.close();		
    	return fileNameToCreate;
	}	
	
	
	/**
	 * Save passed in object to sandbox
	 * @param obj: object to be saved
	 * @return name of the saved object
	 * @throws IOException
	 */
	public String writeObjectToSandbox(Object obj) throws IOException{
		String fileName = generateFileName();
    	File f = new File(getSandboxDir(), fileName);
    	FileOutputStream fileOut = new FileOutputStream(f);
    	ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
    	objOut.writeObject(obj);
    	objOut.close(); 
    	fileOut.close();
		return fileName;
	}
	
	/**
	 * read the file as an object
	 * @param fileNameToRead
	 * @throws IOException
	 * @throws ClassNotFoundException 
	 */
	public Object readAsObjectFromSandbox(String fileNameToRead) throws IOException, ClassNotFoundException{
    	// Returns whatever was serialized, and the caller must cast it. ClassNotFoundException is
    	// thrown when the stored class is not available.
    	File f = new File(getSandboxDir(), fileNameToRead);
    	FileInputStream fileIn = new FileInputStream(f);
    	ObjectInputStream objIn = new ObjectInputStream(fileIn);
    	Object obj = objIn.readObject();
    	objIn.close(); 
    	fileIn.close();
		return obj;
	}
	
	public byte[] readByteFromSandbox(String fileNameToRead) throws IOException{
		byte[] result = null;
		File sandboxDir = getSandboxDir();
		File appFile = new File(sandboxDir, fileNameToRead);
		FileInputStream fis = new FileInputStream(appFile);
    	fis.read(null);
    	
    	// TODO: Need to complete the reading logic here, or change return type
		return result;		
	}
	
	/**
	 * Delete all files and directories of the sandbox
	 */
	public void deleteSandboxDir(){
		// The whole directory, root included, is removed. A later getSandboxDir call recreates it
		// empty.
		File sandboxDir = context.getDir(getSandboxDirName(), Context.MODE_PRIVATE);
		if (sandboxDir.exists()) {
			deleteRecursive(sandboxDir);
		}
	}
	
	/**
	 * Delete all files and directories of the sandbox, keeping the root directory
	 */
	public void cleanSandboxDir(){
		File sandboxDir = context.getDir(getSandboxDirName(), Context.MODE_PRIVATE);
		if (sandboxDir.exists()) {
			deleteRecursiveButItself(sandboxDir);
		}
	}
	
	/**
	 * Delete files/directories recursively
	 * @param fileOrDirectory: source file pointer to get deleted
	 */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File child : fileOrDirectory.listFiles()){
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }	
    
	/**
	 * Delete files/directories recursively but leaving the root directory itself
	 * @param fileOrDirectory: source file pointer to get deleted
	 */
    public void deleteRecursiveButItself(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            // Only the children are removed; the root directory stays in place.
            for (File child : fileOrDirectory.listFiles()){
                deleteRecursive(child);
            }
        }
    }    
    
    
    /**
     * Delete the file with the passed name from the sandbox directory.
     * @param fileName
     * @return true or false depending on if the file node is successfully deleted from the sandbox directory or
     * not.
     */
    public boolean deleteFileFromSandbox(String fileName){
    	boolean isSuccess = false;
    	File sandboxDir = context.getDir(getSandboxDirName(), Context.MODE_PRIVATE);
    	File appFile = new File(sandboxDir, fileName);
    	if(appFile.exists()){
    		isSuccess = appFile.delete();
    	}
    	return isSuccess;
    }
    
    /**
     * List the file under the sandbox root directory
     * @return all files under the sandbox root directory
     */
    public File[] listSandboxDir(){
		// Returns null when the directory is missing and an empty array when it holds nothing.
		File sandboxDir = context.getDir(getSandboxDirName(), Context.MODE_PRIVATE);
		if(!sandboxDir.exists()){
			return null;
		}
		return sandboxDir.listFiles();
    }
	
    // Additional utility methods
    /**
     * Get sandbox directory name from the resource
     * @return a string name of the sandbox
     */
    private String getSandboxDirName(){
    	String sandboxDirName = SANDBOX;
    	try{
    		// Falls back to "sandbox" when the resource lookup throws.
    		sandboxDirName = context.getString(R.string.SANDBOX);    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return sandboxDirName;
    }
    
    /**
     * Generate a unique file name 
     * @return a unique file name
     */
    private String generateFileName(){
    	String fileNameToCreate = UUID.randomUUID().toString();
    	return fileNameToCreate;  			
    }
	
}
