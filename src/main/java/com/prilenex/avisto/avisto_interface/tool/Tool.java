/*
 * Abstract serializable base for every tool. It holds a position, a label that defaults to
 * "Label", a toolname, a user note and a list of Property objects. Properties are found and
 * removed by exact runtime class, not by subclass.
 */
package com.prilenex.avisto.avisto_interface.tool;

import com.prilenex.avisto.avisto_interface.metadata.Property;

import java.io.Serializable;
import java.util.Vector;

public abstract class Tool implements  Serializable
{
	
	private static final long serialVersionUID = 1L;
	
    public int x, y;
    public String label = "Label";
    public String toolname;
    public String userNote = "";
    public Vector<Property> property_list = new Vector<Property>();

    /** Search for a property in the property holder*/
    public Property getProperty(Class className)
    {
        // Returns the first match. With [h1, h2] both History, getProperty(History.class) returns
        // h1, while getProperty(Property.class) returns null because no element's runtime class is
        // the abstract base.
        for (int i = 0; i < this.property_list.size(); i++)
        {
            Property temp = (Property) this.property_list.get(i);
            if (className == temp.getClass())
                return temp;
        }

        return null;
    }

    public Vector<Property> getAllProperties(Class className)
    {
        // A fresh Vector is always returned, empty when nothing matches. Changing it does not
        // change property_list.
        Vector<Property> retVector = new Vector<Property>();
        for (int i = 0; i < this.property_list.size(); i++)
        {
            Property temp = (Property) this.property_list.get(i);
            if (className == temp.getClass())
            {
                retVector.add(temp);
            }
        }

        return retVector;
    }

    /**
     * Removes properties with the className
     * @param className
     */
    public void removeProperty(Class className)
    {
        // Matches are collected first and removed afterwards, so property_list is not modified
        // while it is being scanned.
        Vector<Property> tobeRemoved = this.getAllProperties(className);
        if (tobeRemoved == null || tobeRemoved.isEmpty())
            return;

        for (int i = 0; i < tobeRemoved.size(); i++)
            this.property_list.remove((tobeRemoved.get(i)));

    }
    
    /**
     * Lists and trees that call toString display the label.
     */
    public String toString(){
        return this.label;
    }
}
