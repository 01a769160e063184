package club.priridor.mocubed.molecule_data_viewer.model.surface;

/*
 Basic class for working with collections of triangles
 (eg connected to a vector)
*/
public class Triangle {

    /**
     * Stay 0 unless the index constructor is used.
     */
    int u, v, w;//Indexes in the vertex array

    public float[] pt1 = new float[3], norm1 = new float[3], color1 = new float[4];
    public float value1;
    public float[] pt2 = new float[3], norm2 = new float[3], color2 = new float[4];
    public float value2;
    public float[] pt3 = new float[3], norm3 = new float[3], color3 = new float[4];
    public float value3;

    public float isovalue;

    /**
     * Create empty triangle
     */
    public Triangle() {
    }

    /**
     * Basic constructor with index system
     *
     * @param a index 1
     * @param b index 2
     * @param c index 3
     */
    public Triangle(int a, int b, int c) {
        u = a;//Indexes in the vertex array
        v = b;
        w = c;
    }

    /**
     * get opposite triangle to render back
     * @return triangle inverted
     */
    public Triangle getOpposite() {
        // Indexes u, v, w are copied unswapped. Vertex data for 2 and 3 is swapped below to
        // reverse the winding, and every normal is negated so the copy faces the other way.
        Triangle t = new Triangle(u, v, w);//returns the equivalent opposite triangle
        t.isovalue = isovalue;

        t.pt1[0] = pt1[0];
        t.pt1[1] = pt1[1];
        t.pt1[2] = pt1[2];
        t.norm1[0] = -norm1[0];
        t.norm1[1] = -norm1[1];
        t.norm1[2] = -norm1[2];
        t.value1 = value1;

        // Copied element by element so the new triangle owns separate arrays.
        float[] col = color1;
        t.color1[0] = col[0];
        t.color1[1] = col[1];
        t.color1[2] = col[2];
        t.color1[3] = col[3];

        t.pt3[0] = pt2[0];
        t.pt3[1] = pt2[1];
        t.pt3[2] = pt2[2];
        t.norm3[0] = -norm2[0];
        t.norm3[1] = -norm2[1];
        t.norm3[2] = -norm2[2];
        t.value3 = value2;

        col = color2;
        t.color3[0] = col[0];
        t.color3[1] = col[1];
        t.color3[2] = col[2];
        t.color3[3] = col[3];

        t.pt2[0] = pt3[0];
        t.pt2[1] = pt3[1];
        t.pt2[2] = pt3[2];
        t.norm2[0] = -norm3[0];
        t.norm2[1] = -norm3[1];
        t.norm2[2] = -norm3[2];
        t.value2 = value3;

        col = color3;
        t.color2[0] = col[0];
        t.color2[1] = col[1];
        t.color2[2] = col[2];
        t.color2[3] = col[3];
        return t;
    }

    /**
     * return info String
     *
     * @return string with u,v,w values
     */
    public String getString() {
        // No separator follows w, e.g. "1,2,3this=" then the object's toString.
        return u + "," + v + "," + w + "this=" + this;
    }
}
