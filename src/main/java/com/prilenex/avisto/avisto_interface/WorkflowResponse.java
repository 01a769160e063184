package com.prilenex.avisto.avisto_interface;

import com.prilenex.avisto.avisto_interface.tool.Tool;

/**
 * Result of a workflow operation.
 *
 */
public class WorkflowResponse
{
	/**
	 * Stays null when the operation sets no output.
	 */
	public Tool toolOutput;
	//defaults to success
	public boolean succeeded = true;
}
