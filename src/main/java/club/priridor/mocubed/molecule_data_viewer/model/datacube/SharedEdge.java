/*
 * Gathers the normal vectors reported for one shared edge, each paired with an edge id in the
 * parallel vEdgeID list, and then makes every stored normal equal by one of two rules. Both
 * averageNorm and medianNorm write into the same float arrays that were passed to addNorm, so any
 * code still holding those arrays sees the new value.
 */
package club.priridor.mocubed.molecule_data_viewer.model.datacube;

import java.util.Vector;

public class SharedEdge {
    int u;
    int v;
    int w;
    public Vector<float[]> vNormList = new Vector<float[]>();
    public Vector<Integer> vEdgeID = new Vector<Integer>();
    int edgeID;

    public SharedEdge(int eid){
        edgeID = eid;
    }

    public void addNorm(float[] n, int eid){
        vNormList.add(n);
        vEdgeID.add(eid);
    }

    /**
     * Sums the components and divides by the count. For example, (1,0,0) and (0,1,0) give
     * (0.5,0.5,0), and the result is not rescaled to unit length. With an empty list, no array is
     * written.
     */
    public void averageNorm(){
        float[] an = new float[3];
        float cnt = vNormList.size();
        for (int i=0; i<cnt; i++){
            float[] vn = vNormList.get(i);
            an[0] += vn[0];
            an[1] += vn[1];
            an[2] += vn[2];
        }
        
        float[] nAk = new float[]{
        		an[0]/cnt,
        		an[1]/cnt,
        		an[2]/cnt
        };
        
        for (int i=0; i<cnt; i++){
            float[] nAn = vNormList.get(i);
            nAn[0] = nAk[0];
            nAn[1] = nAk[1];
            nAn[2] = nAk[2];
        }
    }
    
    /*
     * Sets every normal to the midpoint of the per-axis min/max span.
     */
	public void medianNorm() {

		float[] nAk = new float[3];

		float cnt = vNormList.size();

		// Starting from the extreme float bounds lets the first normal set both min and max. For
		// example, x values -1, 0.5 and 1 give a midpoint of 0.
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float maxZ = -Float.MAX_VALUE;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;
		for (int i = 0; i < cnt; i++) {
			float[] vn = vNormList.get(i);
			// print normals whose components are all non-zero
			if ( Math.abs(vn[0]) != 0 && Math.abs(vn[1]) != 0 && Math.abs(vn[2]) != 0 ) {
				System.out.println(edgeID + "\t" + u + "," + v + "," + w + "\t" + vn[0] + "," + vn[1] + "," + vn[2]);
			}
			if (vn[0] < minX) {
				minX = vn[0];
			}
			if (maxX < vn[0]) {
				maxX =vn[0];
			}
			if (vn[1] < minY) {
				minY = vn[1];
			}
			if (maxY < vn[1]) {
				maxY =vn[1];
			}			
			if (vn[2] < minZ) {
				minZ = vn[2];
			}
			if (maxZ < vn[2]) {
				maxZ =vn[2];
			}
		}
		
        nAk[0] = (maxX + minX) / 2;
        nAk[1] = (maxY + minY) / 2;
        nAk[2] = (maxZ + minZ) / 2;
		
        for (int i = 0; i < cnt; i++) {
            vNormList.get(i)[0] = nAk[0];
            vNormList.get(i)[1] = nAk[1];
            vNormList.get(i)[2] = nAk[2];
        }
	}
}
