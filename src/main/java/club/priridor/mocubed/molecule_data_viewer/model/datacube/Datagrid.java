package club.priridor.mocubed.molecule_data_viewer.model.datacube;

import club.priridor.mocubed.molecule_data_viewer.model.math.Point3fModel;

/**
 * Store data on a grid, with u, v, w names for the three axes.
 */
public class Datagrid {

    // the cutoff value that creates an 'optimal' surface
    public double optimalIsovalue;

    /**
     * surface voxels in each direction  ----------------------------------------
     */
    public int uPts, vPts, wPts; // number of surface points
    /**
     * position of each surface edge
     */
    public double startX, startY, startZ;
    public double endX, endY, endZ;
    public double uDx, uDy, uDz; // u-axis voxel displacement vector
    public double vDx, vDy, vDz; // v-axis voxel displacement vector
    public double wDx, wDy, wDz; // w-axis voxel displacement vector
    public double lowValue, highValue; // lowest & highest values found in original
    public double data[][][];

    /**
     * Scans every point and caches the result in lowValue. If any point count is zero, it returns
     * Double.MAX_VALUE. NaN entries never win the comparison.
     */
    public double getLowValue() {
        double m = Double.MAX_VALUE;

        for (int i = 0; i < uPts; i++)
            for (int j = 0; j < vPts; j++)
                for (int k = 0; k < wPts; k++)
                    if (data[i][j][k] < m) m = data[i][j][k];
        lowValue = m;
        return m;
    }

    public double getHighValue() {
        // This literal is -Double.MAX_VALUE, so an empty grid returns it unchanged.
        double m = -1.7976931348623157e+308;

        for (int i = 0; i < uPts; i++)
            for (int j = 0; j < vPts; j++)
                for (int k = 0; k < wPts; k++)
                    if (data[i][j][k] > m) m = data[i][j][k];
        highValue = m;
        return m;
    }

    public boolean isPointWithinCube(float[] point) {
        // Bounds are strict, so a point lying exactly on a face counts as outside. The array needs
        // at least three entries.
        return (startX < point[0] && point[0] < endX)
                && (startY < point[1] && point[1] < endY)
                && (startZ < point[2] && point[2] < endZ);
    }

    // get the value at user point, linear interpolated from the nearest voxel
    public double getValueAt(Point3fModel p) {
        // Only the diagonal steps uDx, vDy and wDz are used, so lookup assumes grid axes aligned
        // with x, y, z. The cast truncates toward zero, so offsets between -1 and 0 voxels map to
        // index 0.
        int u = (int) ((p.x - startX) / uDx);
        int v = (int) ((p.y - startY) / vDy);
        int w = (int) ((p.z - startZ) / wDz);

        // The upper limit of pts - 2 keeps u + 1, v + 1 and w + 1 inside the array. Points outside
        // return 0.0, the same as a stored zero.
        if (u > uPts - 2 || v > vPts - 2 || w > wPts - 2 || u < 0 || v < 0 || w < 0) {
            return 0.0d;
        }

        double du = p.x - (startX + u * uDx);
        double dv = p.y - (startY + v * vDy);
        double dw = p.z - (startZ + w * wDz);

        // linear interpolate using zyx ordering to get start edge of box
        double voxelDu = uDx;
        double voxelDv = vDy;
        double voxelDw = wDz;
        // The offsets become fractions of one voxel. For example, with startX -5, uDx 0.2 and x
        // -4.5: u = 2, du = 0.1 / 0.2 = 0.5.
        du = du / voxelDu;
        dv = dv / voxelDv;
        dw = dw / voxelDw;
        double d1, d3, d4, d6;
        d1 = data[u][v][w] + (data[u + 1][v][w] - data[u][v][w]) * du;
        d3 = data[u][v + 1][w] + (data[u + 1][v + 1][w] - data[u][v + 1][w]) * du;
        d4 = data[u][v][w + 1] + (data[u + 1][v][w + 1] - data[u][v][w + 1]) * du;
        d6 = data[u][v + 1][w + 1] + (data[u + 1][v + 1][w + 1] - data[u][v + 1][w + 1]) * du;

        // interpolate along v-axis to get sides of box
        d1 = d1 + (d3 - d1) * dv;
        d4 = d4 + (d6 - d4) * dv;
        // The final blend along w between the two v-interpolated values gives the trilinear
        // result.
        d1 = d1 + (d4 - d1) * dw;
        return d1;
    }

    public double getValueAt(float[] p) {
        return getValueAt(p[0], p[1], p[2]);
    }

    // get the value at user point, linear interpolated from the nearest voxel
    public double getValueAt(float x, float y, float z) {
        int u = (int) ((x - startX) / uDx);
        int v = (int) ((y - startY) / vDy);
        int w = (int) ((z - startZ) / wDz);

        // Here the lower limit is 1, so points in the first voxel layer on any axis return 0.0,
        // unlike the Point3fModel overload.
        if (u > uPts - 2 || v > vPts - 2 || w > wPts - 2 || u < 1 || v < 1 || w < 1) {
            return 0.0d;
        }

        double du = x - (startX + u * uDx);
        double dv = y - (startY + v * vDy);
        double dw = z - (startZ + w * wDz);

        // linear interpolate using zyx ordering to get start edge of box
        double voxelDu = uDx;
        double voxelDv = vDy;
        double voxelDw = wDz;
        du = du / voxelDu;
        dv = dv / voxelDv;
        dw = dw / voxelDw;
        double d1, d3, d4, d6;
        d1 = data[u][v][w] + (data[u + 1][v][w] - data[u][v][w]) * du;
        d3 = data[u][v + 1][w] + (data[u + 1][v + 1][w] - data[u][v + 1][w]) * du;
        d4 = data[u][v][w + 1] + (data[u + 1][v][w + 1] - data[u][v][w + 1]) * du;
        d6 = data[u][v + 1][w + 1] + (data[u + 1][v + 1][w + 1] - data[u][v + 1][w + 1]) * du;

        // interpolate along v-axis to get sides of box
        d1 = d1 + (d3 - d1) * dv;
        d4 = d4 + (d6 - d4) * dv;
        d1 = d1 + (d4 - d1) * dw;
        return d1;
    }

    // create a small debug surface
    public static Datagrid makeFakeDatagrid() {
        // Fills a 50-cube at step 0.2 from -5 with log(1/r). For example, r = 1 gives 0 and r =
        // 0.5 gives about 0.693.
        Datagrid datagrid = new Datagrid();
        datagrid.optimalIsovalue = 0.02;

        datagrid.startX = -5.0;
        datagrid.startY = -5.0;
        datagrid.startZ = -5.0;
        datagrid.endX = 5.0;
        datagrid.endY = 5.0;
        datagrid.endZ = 5.0;

        datagrid.uPts = 50;
        datagrid.uDx = 0.2;
        datagrid.uDy = 0.0;
        datagrid.uDz = 0.0;
        datagrid.vPts = 50;
        datagrid.vDx = 0.0;
        datagrid.vDy = 0.2;
        datagrid.vDz = 0.0;
        datagrid.wPts = 50;
        datagrid.wDx = 0.0;
        datagrid.wDy = 0.0;
        datagrid.wDz = 0.2;

        datagrid.data = new double[50][50][50];
        for (int u = 0; u < datagrid.uPts; u++) {
            for (int v = 0; v < datagrid.vPts; v++) {
                for (int w = 0; w < datagrid.wPts; w++) {
                    // The value depends only on distance from the origin, so which index feeds
                    // which coordinate does not change the data.
                    float x = (float) datagrid.startX + (w * (float) datagrid.uDx);
                    float y = (float) datagrid.startY + (v * (float) datagrid.vDy);
                    float z = (float) datagrid.startZ + (u * (float) datagrid.wDz);

                    datagrid.data[u][v][w] = 0.0 + Math.log(1 / Math.sqrt((x * x) + (y * y) + (z * z)));
                    // Where r is zero, 1/r is infinite and so is its log; that point gets 0.5.
                    if (Double.isInfinite(datagrid.data[u][v][w])) datagrid.data[u][v][w] = 0.5;
                }
            }
        }

        return datagrid;
    }

    @Override
    public String toString() {
        return "";
    }

}
