package club.priridor.mocubed.molbuilder.operation.converter;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * simply recenters data in MolecularSS - for example, if y values are all
 * positive, it will make them both positive and negative by subtracting
 * the center of their bounding box
 */
public class RecenterMolecularData {

	MolBuilder controller;
	
	public static DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));

	public RecenterMolecularData(MolBuilder controller) {
		this.controller = controller;
	}

	/**
	 * Only timestep 0 is measured and shifted, and positions are changed in place.
	 */
	public void perform(MolecularSS ss) {
		Timestep ts = (Timestep) ss.vTimestep.get(0);
		Atom a;
		
		//find min and max values of x,y and z
		Point3f min = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		// -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float. With no
		// atoms, the center works out to (MAX + -MAX) / 2 = 0.
		Point3f max = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for (int i = 0; i < ss.vAtom.size(); i++) {
			a = (Atom) ss.vAtom.get(i);

			//get current position
	        Point3D localPoint = (Point3D) ts.hmAtomPosition.get(a);
	        if (localPoint.x < min.x) min.x = localPoint.x;
	        if (localPoint.y < min.y) min.y = localPoint.y;
	        if (localPoint.z < min.z) min.z = localPoint.z;

	        if (localPoint.x > max.x) max.x = localPoint.x;
	        if (localPoint.y > max.y) max.y = localPoint.y;
	        if (localPoint.z > max.z) max.z = localPoint.z;
	    }

		// This is the bounding-box center, not the mean: x values 1, 2 and 9 give 5, not 4.
		Vector3fModel average = new Vector3fModel( (min.x + max.x) / 2f, (min.y + max.y) / 2f, (min.z + max.z) / 2f);
		
		//and move this point to the origin
		for (int i = 0; i < ss.vAtom.size(); i++) {
			a = (Atom) ss.vAtom.get(i);
			Point3D localPoint = (Point3D) ts.hmAtomPosition.get(a);
			// Shifted values are rounded to three decimals, e.g. 0.12345 becomes 0.123.
			localPoint.x = Float.parseFloat(df.format(localPoint.x - average.dx));
			localPoint.y = Float.parseFloat(df.format(localPoint.y - average.dy));
			localPoint.z = Float.parseFloat(df.format(localPoint.z - average.dz));
		}

	}

}
