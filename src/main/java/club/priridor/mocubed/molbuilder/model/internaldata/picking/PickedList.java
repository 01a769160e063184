/*
 * Holds picked objects in the order they were first picked, with no duplicates or nulls: addPicked
 * appends, getPicked(i) reads by that order, and removals keep the rest in order.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.picking;

import club.priridor.mocubed.molbuilder.MolBuilder;

import java.util.Vector;

/**
 *<p>按选中顺序存放选中的图形
 * */
public class PickedList {
    private Vector<Object> vPickOrder = new Vector<Object>();
    MolBuilder cnt;
    public PickedList(MolBuilder cnt) {
        this.cnt = cnt;
    }
    /**
     * 将要拾取的图形，整合到选中的东西当中，管你到底是个啥玩意儿
     * @param obj 要拾取的图形
     * */
    public void addPicked(Object obj) {
        if (obj == null) {
            return;
        }
        //先看看是否已有，有了就不重复添加了
        if (!vPickOrder.contains(obj)) {
            // Picking an object that is already held leaves it at its first position, so picking
            // it again does not move it to the end.
            vPickOrder.add(obj);
        }
    }
    /**
     * 返回拾取的图形的个数
     * @return 拾取的个数
     * */
    public int getPickedCount() {
        return vPickOrder.size();
    }
    //拿到指定的拾取的东西
    public Object getPicked(int i) {
        return vPickOrder.get(i);
    }
    //看看当前选中的的对应有没有要拾取的图形
    public boolean isPicked(Object obj) {
        return vPickOrder.contains(obj);
    }
    //移除某一选中的图形
    public void removePicked(Object obj) {
        vPickOrder.remove(obj);
    }
    //移除所有选中的图形
    public void removeAllPicked() {
        vPickOrder.clear();
    }
}
