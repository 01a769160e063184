package com.prilenex.avisto.avisto_interface;

import com.prilenex.avisto.avisto_interface.clipboard.AvistoClipboard;
import com.prilenex.avisto.avisto_interface.server_config.ServerConfig;
import com.prilenex.avisto.avisto_interface.tool.Tool;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

/**
 * Each concrete method forwards to appInterface by reflection. The target method must have the
 * same name, and its first parameter must be Object, which receives this interface.
 */
public abstract class AvistoInterface
{
	/* copy a WorkbenchTool to the Workbench */
	public void toolToWorkbench(Tool source)
	{
		try{
			// The types must match the target signature exactly. getDeclaredMethod does no
			// widening and sees only methods declared on appInterface's own class, not inherited
			// ones.
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;							//AvistoInterface object
			parameterTypes[1] = Tool.class;
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"toolToWorkbench", 
																		parameterTypes);
	    	// Lets the call reach a target method that is not public.
	    	meth.setAccessible(true);
	    	meth.invoke( 	appInterface, 
	    					this, 										//AvistoInterface object
	    					source
	    				);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/* copy a Tool */
	public Tool copyTool(Tool source)
	{
		try{
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = Tool.class;
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"copyTool", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	Object object = meth.invoke( 	appInterface,
	    									this,										//AvistoInterface object
	    									source
	    									);
	    	return (Tool)object;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	/* send tools */
	public void toolsToApp(String appID, Vector<Tool> vTool)
	{
		try{
			Class<?>[] parameterTypes = new Class[3];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;
			// Declared as raw Vector because generic type arguments are erased at runtime.
			parameterTypes[2] = Vector.class;										//Vector<Tool>
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"toolsToApp", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	meth.invoke( 	appInterface,
	    					this,										//AvistoInterface object
	    					appID,										//the unique identifier of app
	    					vTool										//tools to send
	    				);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * request to save a file with the given file name.
	 * @param fileName : String of the name of file
	 * @param dataArray : byte[] array of the file.
	 * @return the key to this file, or null on failure.
	 */
	public String fileSave(String fileName, byte[] dataArray)
	{
		try{
			Class<?>[] parameterTypes = new Class[3];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;										//String
			parameterTypes[2] = byte[].class;										//File Byte[]
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"fileSave", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	Object object = meth.invoke( 	appInterface,
	    									this,										//AvistoInterface object
	    									fileName,
	    									dataArray);
	    	// A result that is not a String throws here and is caught below, so the caller gets
	    	// null.
	    	return (String)object;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * request to open a file with the given file ID.
	 * @param UID unique file ID.
	 */
	public byte[] fileOpen(String UID)
	{
		try{
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;										//File UID
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"fileOpen", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	Object object = meth.invoke( 	appInterface,
	    									this,										//AvistoInterface object
	    									UID);
	    	// The target returning null, or a non-byte[] result, also makes the caller get null.
	    	return (byte[])object;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * request to delete a file with the given file ID.
	 * @param UID unique file ID.
	 */
	public void fileDelete(String UID)
	{
		try{
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;										//File UID
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"fileDelete", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	meth.invoke( 	appInterface,
	    					this,													//AvistoInterface object
	    					UID);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/* get the clipboard */
	public AvistoClipboard getClipboard()
	{
		try{
			// Only the interface itself is passed.
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"getClipboard", 
																		parameterTypes);
	    	meth.setAccessible(true);
	    	Object object = meth.invoke( 	appInterface,
	    									this										//AvistoInterface object
	    								);
			return (AvistoClipboard)object;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * request information for the given key.
	 * return the information, or null on failure.
	 */
	public String getInformation(String email)
	{
		try{
			Class<?>[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;

			Method meth = appInterface.getClass().getDeclaredMethod( 	"getInformation",
					parameterTypes);
			meth.setAccessible(true);
			Object object = meth.invoke( 	appInterface,
					this,										//AvistoInterface object
					email);
			return (String)object;

		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * create invoice. The parameters are user email and cost.
	 * return the process result, or -1 on failure.
	 */
	public int createInvoice(String email, float cost)
	{
		try{
			Class<?>[] parameterTypes = new Class[3];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			parameterTypes[1] = String.class;
			// Looked up with the primitive float type; invoke unboxes the Float that cost is boxed
			// into.
			parameterTypes[2] = float.class;
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"createInvoice",
																		parameterTypes);
	    	meth.setAccessible(true);
	    	Object object = meth.invoke( 	appInterface,
	    									this,										//AvistoInterface object
	    									email,
	    									cost);
	    	
	    	// A null result fails when it is unboxed to int and is reported as -1, the same as any
	    	// other failure.
	    	return (Integer)object;
			
		}catch(Exception ex){
			ex.printStackTrace();
			return -1;
		}

		
	}
	
	/**
	 * close this interface.
	 */
	public void destroyAvistoInterface()
	{
		try{
			Class<?>[] parameterTypes = new Class[1];
			parameterTypes[0] = Object.class;										//AvistoInterface object
			
			Method meth = appInterface.getClass().getDeclaredMethod( 	"destroyAvistoInterface",
																		parameterTypes);
	    	meth.setAccessible(true);
	    	meth.invoke( 	appInterface,
	    					this);													//AvistoInterface object
	    									
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}
	
	/* Workbench related method */

	public abstract void toolboxDoubleClick();														// toolbox double clicked
	
	public abstract boolean toolboxToolsDropped(Vector<Tool> vTools);									// dropped from toolbox 
	
	public abstract boolean toolsModified(Vector<Tool> vTools);
	
	public abstract boolean workbenchToolsDropped(String workbenchName, Vector<Tool> vTools);		// dropped from workbench
	
	public abstract void workbenchDoubleClick(String workbenchName);												// workbench double clicked
	
	public abstract void workbenchPaste(String workbenchName, HashMap<String, String> hmUUIDs);					// called after paste
	
	public abstract void workbenchStopWorkflowOperation(String workbenchName);
	
	public abstract WorkflowResponse workbenchRestore(ServerConfig servConf);
	
	public abstract WorkflowResponse workbenchDoWorkflowOperation(String workbenchName, Tool context);
	
	public abstract Vector<String> workbenchDeclareFilesUsed(String workbenchName);
	
	public abstract void performCleanup(String workbenchName);
	
	/* Application related method */

	public abstract void toolsFromApp(AvistoInterface sourceInterface, Vector<Tool> vTool);				// from application
	
	/* Server related method */
	public abstract ServerConfig getServerConfigFromApp();
	
	/**
	 * The object that receives every forwarded call. It must be set before any method above is
	 * used, or each one ends in its catch block.
	 */
	public Object appInterface;
}
