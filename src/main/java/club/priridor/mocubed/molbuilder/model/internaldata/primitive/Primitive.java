package club.priridor.mocubed.molbuilder.model.internaldata.primitive;

/**
 *
 * <p>带唯一标识的图元抽象类
 *
 * */
abstract public class Primitive {
	//默认未分配唯一标识，为-1
	public int uid = -1;
	//图遍历时的已访问标记
	public boolean operate;
}
