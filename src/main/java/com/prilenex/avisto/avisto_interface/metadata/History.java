/*
 * Property that records who did what and when. The when field defaults to the object's creation
 * time.
 */
package com.prilenex.avisto.avisto_interface.metadata;

import java.io.Serializable;
import java.util.Date;

public class History extends Property implements Serializable{
	
    private static final long serialVersionUID = 1L;

    public String who;

    public String what;

    public Date when = new Date(); // A new date object will automatically be
									// initialized to current time

    @Override
    public Property copy()
    {
        History newObject = new History();
        newObject.who = this.who;
        newObject.what = this.what;
        // The Date is cloned because Date is mutable. The strings are shared because String cannot
        // change.
        newObject.when = (Date)this.when.clone();
        return newObject;
        
    }

}
