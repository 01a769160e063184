/*
 * Groups an atom Vector with one TimestepChem2D that holds positions and bonds. The copy
 * constructor and setters share the objects they are given, while clone makes a separate copy by
 * round-tripping this object through ObjectTool's byte-array conversion.
 */
package club.priridor.moltap.canvas_class;

import com.prilenex.molecularss.ObjectTool;

import java.io.Serializable;
import java.util.Vector;

/**
 * 2D version of class MolecularSS
 */
public class MolecularSSChem2D implements Serializable {
   private static final long serialVersionUID = 1L;
   private Vector<AtomChem2D> vAtom;
   private TimestepChem2D vTimestep;

   public MolecularSSChem2D() {
      this.vAtom = new Vector<>();
      this.vTimestep = new TimestepChem2D();
   }

   public MolecularSSChem2D(Vector<AtomChem2D> vAtom, TimestepChem2D vTimestep) {

      this.vAtom = vAtom;
      this.vTimestep = vTimestep;
   }

   /**
    * Shares, not copies, the atom Vector and the timestep, so changes made through either object
    * appear in both.
    */
   public MolecularSSChem2D(MolecularSSChem2D originMoleculeSS2D) {
      this.vAtom = originMoleculeSS2D.getvAtom();
      this.vTimestep = originMoleculeSS2D.getvTimestep();
   }

   public Vector<AtomChem2D> getvAtom() {
      return vAtom;
   }

   public void setvAtom(Vector<AtomChem2D> vAtom) {
      this.vAtom = vAtom;
   }

   public TimestepChem2D getvTimestep() {
      return vTimestep;
   }

   public void setvTimestep(TimestepChem2D vTimestep) {
      this.vTimestep = vTimestep;
   }

   // Deep copy through serialization
   @Override
   public MolecularSSChem2D clone(){
      // Any exception, including a failed cast, is printed and turns into a null return, so
      // callers of clone must check for null.
      try {
         MolecularSSChem2D clone = (MolecularSSChem2D) ObjectTool.byteArray2Object(ObjectTool.object2ByteArray(this));
         return clone;
      }
      catch(Exception e){
         e.printStackTrace();
         return null;
      }

   }
}
