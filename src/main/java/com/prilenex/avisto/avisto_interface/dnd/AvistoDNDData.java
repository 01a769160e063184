/*
 * Mutable list of Tools, starting empty, carried as a drag-and-drop payload.
 */
package com.prilenex.avisto.avisto_interface.dnd;

import com.prilenex.avisto.avisto_interface.tool.Tool;

import java.util.Vector;

public class AvistoDNDData
{
	public Vector<Tool> vTool = new Vector<Tool>();
	
	public AvistoDNDData(){}
}
