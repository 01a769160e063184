/*
 * Tool subclass that holds an ordered list of child Tools, starting empty.
 */
package com.prilenex.avisto.avisto_interface.tool;

import java.io.Serializable;
import java.util.Vector;

public class Desk extends Tool implements Serializable
{
	private static final long serialVersionUID = 1L;
	public Vector<Tool> vTools = new Vector<Tool>();
}
