package com.teltano.loochadroid.vr;

/**
 * Geometry the renderer draws: a cube of side 2 around the origin as 36 vertices (two triangles
 * a face) with texture coordinates and normals, and a 400 by 400 floor of two triangles.
 */
public class CubeMeshData {

    public static final float[] cubeVertices = new float[36 * 3];
    public static final float[] cubeTexCoords = new float[36 * 2];
    public static final float[] cubeNormals = new float[36 * 3];
    public static final float[] floorVertices = {
            200f, 0, -200f, -200f, 0, -200f, -200f, 0, 200f,
            200f, 0, -200f, -200f, 0, 200f, 200f, 0, 200f,
    };
    public static final float[] floorNormals = new float[6 * 3];
    public static final float[] floorColors = new float[6 * 4];

    static {
        // Per face: the normal axis and sign, and the two axes that span the face.
        int[][] faces = {{2, 1, 0, 1}, {0, 1, 2, 1}, {2, -1, 0, 1}, {0, -1, 2, 1}, {1, 1, 0, 2}, {1, -1, 0, 2}};
        // The corners of the two triangles, as (u, v) in the face's span.
        float[][] corners = {{-1, 1}, {-1, -1}, {1, 1}, {-1, -1}, {1, -1}, {1, 1}};
        int vertex = 0;
        for (int[] face : faces) {
            int normalAxis = face[0];
            int sign = face[1];
            int uAxis = face[2];
            int vAxis = face[3];
            for (float[] corner : corners) {
                cubeVertices[vertex * 3 + normalAxis] = sign;
                cubeVertices[vertex * 3 + uAxis] = corner[0] * sign * (uAxis == (normalAxis + 1) % 3 ? 1 : -1);
                cubeVertices[vertex * 3 + vAxis] = corner[1];
                cubeNormals[vertex * 3 + normalAxis] = sign;
                cubeTexCoords[vertex * 2] = (corner[0] + 1) / 2;
                cubeTexCoords[vertex * 2 + 1] = (1 - corner[1]) / 2;
                vertex++;
            }
        }
        for (int i = 0; i < 6; i++) {
            floorNormals[i * 3 + 1] = 1f;
            floorColors[i * 4] = 0f;
            floorColors[i * 4 + 1] = 0.34f;
            floorColors[i * 4 + 2] = 0.49f;
            floorColors[i * 4 + 3] = 1f;
        }
    }
}
