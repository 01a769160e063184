/*
 * Abstract serializable base for metadata held in a Tool's property_list. Each subclass supplies
 * copy to duplicate itself.
 */
package com.prilenex.avisto.avisto_interface.metadata;

import java.io.Serializable;

public abstract class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Property copy();
}
