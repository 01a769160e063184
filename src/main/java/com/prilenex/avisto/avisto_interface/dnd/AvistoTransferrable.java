/*
 * Wraps one AvistoDNDData in an AWT Transferable so it can be handed over by drag-and-drop or a
 * clipboard.
 */
package com.prilenex.avisto.avisto_interface.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class AvistoTransferrable implements Transferable{

	/**
	 * Offers a single flavor whose representation class is Object and whose name is empty.
	 */
	DataFlavor flavors[] = { new DataFlavor(Object.class,"")};
	private AvistoDNDData dndData;
	
	public AvistoTransferrable(AvistoDNDData data) {
		dndData = data;
	}
	
	/**
	 * The flavor argument is ignored, and the same data object is returned for any flavor, which
	 * matches isDataFlavorSupported returning true.
	 */
	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return dndData;
	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}
}
