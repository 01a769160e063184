package club.priridor.mocubed.molbuilder.model.internaldata.picking;

import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.Primitive;

import java.util.HashMap;

/**
 *<p>
 * 为拾取而管理图元（原子，键，半键）：<br/>
 * 记录UID到图元的映射，以及图元到其所属分子的映射
 * </p>
 * */
public class UIDList {
    //key：整数，value：Primitive---决定拾取到的是什么图元（一个原子，一根化学键还是一个半键）
    private HashMap<Integer,Primitive> hmUID2Primitive = new HashMap<Integer, Primitive>();
    //key：Primitive，value：MoleculeMD---拾取到的图元所属的分子
    private HashMap<Primitive,MoleculeMD> hmPrim2Molecule = new HashMap<Primitive, MoleculeMD>();
    //下一个可分配的UID
    int uid = 1;
    /**
     * construct the UID <-> Atom/Bond/HalfBond Hash.
     *
     * @param mold
     *            the molecule to grok with
     */
    public void makeUIDList(MoleculeMD mold) {
        //分子里的原子，键和半键，都要加入到UID表当中
        //先加入原子
        for (int i = 0; i < mold.vAtom.size(); i++) {
            // Atoms, then bonds, then half-bonds get fresh UIDs in that order. In an empty list,
            // two new atoms and one new bond get 1, 2 and 3.
            AtomMD a = mold.vAtom.get(i);
            addToUIDList(a);
            // The molecule link is written again on every call, so the last molecule passed in
            // wins.
            hmPrim2Molecule.put(a, mold);
        }
        //再加入化学键
        for (int i = 0; i < mold.vBond.size(); i++) {
            BondMD b = mold.vBond.get(i);
            addToUIDList(b);
            hmPrim2Molecule.put(b, mold);
        }
        //最后是半键
        for (int i = 0; i < mold.vHalfbond.size(); i++) {
            HalfbondMD b = mold.vHalfbond.get(i);
            addToUIDList(mold.vHalfbond.get(i));
            hmPrim2Molecule.put(b, mold);
        }
    }

    //获取图元所属的分子
    public MoleculeMD getMolecule(Primitive prim) {
        return hmPrim2Molecule.get(prim);
    }
    /**
     * add an Object to the UID list for picking
     *
     * @param prim
     *            Primitive to add at the end of the List
     */
    public void addToUIDList(Primitive prim) {
        //没有UID的图元先分配一个新的UID
        if (prim.uid == -1) {
            // -1 means unassigned. A primitive that already has a uid keeps it. removeAll resets
            // the counter to 1 but leaves primitives' uid fields alone.
            prim.uid = uid++;
        }
        //待添加的图元已经存在，就不费事添加了
        if (hmUID2Primitive.containsKey(prim.uid)) {
            return;
        }
        hmUID2Primitive.put(prim.uid, prim);
    }
    /**
     * retrieve the UID'ed object.
     *
     * @param n
     *            the UID to retrieve
     * @return the object found
     */
    public Primitive getPickable(int n) {
        // Returns null for an unknown UID.
        return hmUID2Primitive.get(n);
    }
    //按UID移除可拾取的图元
    public void removePickable(int n) {
        // Only the UID entry is dropped. The primitive's molecule link remains until removeAll.
        hmUID2Primitive.remove(n);
    }
    //按图元的UID移除可拾取的图元
    public void removePickable(Primitive p) {
        hmUID2Primitive.remove(p.uid);
    }
    //清空所有映射并重置UID
    public void removeAll() {
        hmUID2Primitive.clear();
        hmPrim2Molecule.clear();
        uid = 1;
    }
}
