/*
 * Produces a colored surface and hands it to the renderer. A surface is generated first, then
 * colored by electrostatic potential, then passed to render.
 */
package club.priridor.mocubed.molecule_data_viewer.esp;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.render.Render;

public class VanDerWaalESPSurface {
    private QChemViewer cnt;
    private Render render;

    /**
     * 创建静电势的范德华表面的类，封装标注器和表面生成器的逻辑。
     * @param cnt 渲染上下文
     * @param render 渲染器
     */
    public VanDerWaalESPSurface(QChemViewer cnt, Render render){
        this.cnt = cnt;
        this.render = render;
    }

    public void createSurface(boolean fine) {
        // The order matters: the same surface object is built, then colorized in place, and only
        // after that handed to render.
        VWSurfaceGen surfaceGen = new VWSurfaceGen(cnt);
        surfaceGen.doSurfaceCreation();

        ElectrostaticPotential paintingAlgorithm = new ElectrostaticPotential(cnt);
        paintingAlgorithm.colorizeSurface(surfaceGen.surface);

        render.setSurface(surfaceGen.surface);
    }

}
