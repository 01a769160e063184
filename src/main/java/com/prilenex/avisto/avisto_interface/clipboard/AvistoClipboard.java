package com.prilenex.avisto.avisto_interface.clipboard;

import com.prilenex.avisto.avisto_interface.tool.Tool;

import java.util.Vector;

public class AvistoClipboard
{
	/**
	 * Keeps tools in insertion order; duplicates and null are accepted.
	 */
	private Vector<Tool> vTool = new Vector<Tool>();

	public AvistoClipboard(){
	}
	

	/* clear clipboard */
	public void clearClipboard(){
		vTool.removeAllElements();
	}
	/* put on clipboard */
	public void putOnClipboard(Tool tool){
		vTool.add(tool);
	}
	/**
	 * @return : the number of items on the clipboard
	 */
	public int size(){
		return vTool.size();
	}
	/**
	 * @return : a Tool from clipboard by index.
	 */
	public Tool getTool(int index){
		// Throws ArrayIndexOutOfBoundsException unless 0 <= index < size().
		return vTool.get(index);
	}
}
