package club.priridor.mocubed.molecule_data_viewer.model.picking;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;

import com.prilenex.molecularss.Atom;

import java.util.HashMap;
import java.util.Vector;

public class SelectionList {
    private final QChemViewer cnt;
    /**
     * The map gives fast membership checks. The vectors keep selection order, and atoms are also
     * kept apart for indexed access.
     */
    private final HashMap<Object, Object> hmObjectSelected;
    private final Vector<Object> selectedObjectVector;
    private final Vector<Atom> selectedAtomVector;

    /**
     * Select object and atoms
     *
     * @param _cnt main activity
     */
    public SelectionList(QChemViewer _cnt) {
        cnt = _cnt;
        hmObjectSelected = new HashMap<>();
        selectedObjectVector = new Vector<>();
        selectedAtomVector = new Vector<>();
    }

    /**
     * Add to list
     *
     * @param selectedObject object to add
     */
    public void addToList(Object selectedObject) {
        // Adding an object twice keeps one map entry but two vector entries, so a later remove
        // drops the map entry and only the first vector copy.
        hmObjectSelected.put(selectedObject, selectedObject);
        selectedObjectVector.add(selectedObject);
        // Only atoms enter the atom vector, so getAtom indices differ from getObject indices.
        if (selectedObject instanceof Atom) {
            selectedAtomVector.add((Atom) selectedObject);
        }
    }

    /**
     * Remove from list
     *
     * @param selectedObject object to remove
     */
    public void removeFromList(Object selectedObject) {
        hmObjectSelected.remove(selectedObject);
        selectedObjectVector.remove(selectedObject);
        if (selectedObject instanceof Atom) {
            selectedAtomVector.remove(selectedObject);
        }
    }

    /**
     * Check if is in list
     *
     * @param selectedObject object to check
     * @return true if exists
     */
    public boolean isSelected(Object selectedObject) {
        return hmObjectSelected.containsKey(selectedObject);
    }

    /**
     * Clear list
     */
    public void clear() {
        hmObjectSelected.clear();
        selectedObjectVector.clear();
        selectedAtomVector.clear();
    }

    /**
     * Get size
     *
     * @return size
     */
    public int getSize() {
        return selectedObjectVector.size();
    }

    /**
     * Get Object
     *
     * @param pos index
     * @return object in index
     */
    public Object getObject(int pos) {
        // Throws ArrayIndexOutOfBoundsException when pos is outside 0..getSize()-1.
        return selectedObjectVector.get(pos);
    }

    /**
     * Get selected array
     *
     * @return array of objects
     */
    public Object[] getSelectedArray() {
        // Returns a new array, so later selection changes do not show in it.
        return selectedObjectVector.toArray();
    }

    /**
     * Get selected atom
     *
     * @param pos index
     * @return atom found in index
     */
    public Atom getAtom(int pos) {
        return selectedAtomVector.get(pos);
    }

    /**
     * Get atom list size
     *
     * @return size
     */
    public int getAtomSize() {
        return selectedAtomVector.size();
    }

}
