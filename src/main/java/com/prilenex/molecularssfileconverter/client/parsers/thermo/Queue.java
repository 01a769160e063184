/*
 * Index 0 is the head: put appends at the tail, get removes and returns the head, and peek reads
 * it without removing it.
 */
package com.prilenex.molecularssfileconverter.client.parsers.thermo;

import java.util.Vector;

/**
 * A java.util.Vector with simple first-in, first-out queue operations.
 */

@SuppressWarnings("unchecked")
public class Queue extends Vector {

	public Queue(Vector arg0) {
		this.addAll(arg0);
	}

	public Queue() {
	}

	public Object put(Object item) {
		super.addElement(item);
		return item;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException on an empty queue, unlike peek, which returns null.
	 */
	public Object get() {
		size();
		Object obj = peek();
		this.removeElementAt(0);
		return obj;
	}

	public Object peek() {
		if (this.size() == 0)
			return null;
		return this.elementAt(0);
	}

	public boolean empty() {
		return this.size() == 0;
	}

	public int search(Object o) {
		int i = indexOf(o, 0);
		if (i >= 0) {
			return i;
		}
		return -1;
	}

}
