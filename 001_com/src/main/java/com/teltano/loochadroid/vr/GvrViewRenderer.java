/*
 * Implements a GvrView.StereoRenderer that shows three textured button cubes (replay, play/pause,
 * next) and reports where the user's head is pointing. onSurfaceCreated loads eight normal/pressed
 * textures, copies mesh data into direct float buffers, compiles shaders, links a cube program and
 * a floor program and places the cubes. onNewFrame stores the head view each frame. Each onDrawEye
 * call then compares the cube centres against that head view with three angular thresholds, draws
 * the cubes and reports gaze changes to a RendererListener. The gaze tests and drawing share the
 * same scratch matrices, so these calls only work in that order on one thread.
 */
package com.teltano.loochadroid.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrViewRenderer implements GvrView.StereoRenderer {

    private static String TAG = "GvrViewRenderer";

    /**
     * Reads a raw text resource into a string, or returns null on failure.
     */
    private String readRawResource(final int resId) {
        // readLine strips line terminators, so each line gets '\n' back and shader sources keep
        // their line structure. On IOException the stack trace is printed and null is returned.
        final InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String nextLine;
            final StringBuilder body = new StringBuilder();
            while((nextLine = br.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
            br.close();
            return body.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must be called with a current GL context. It creates one texture name and binds it with
     * nearest minification, linear magnification and edge clamping. It then decodes the raw
     * resource into a Bitmap, uploads it as level 0 and returns the handle.
     */
    public int loadTexture(int drawableID) {
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        int textureHandle = textureHandles[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        final InputStream inputStream = context.getResources().openRawResource(drawableID);
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        finally
        {
            try
            {
                // The stream is closed in finally, so it is released even if decoding throws.
                inputStream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // texImage2D writes into whichever texture is bound, which is why the bind and parameters
        // come first.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // After the upload GL holds its own copy of the pixels, so the Bitmap's memory can be
        // freed.
        bitmap.recycle();
        return textureHandle;
    }

    /**
     * Debug hook for labelled GL checkpoints; does nothing.
     *
     * @param label checkpoint label
     */
    private void trace(String label) {
    }
    /**
     * Model matrices for the three button cubes. drawModel tells which button it is drawing by
     * comparing array references to these fields, so the arrays must be mutated in place, never
     * replaced.
     */
    protected float[] cubeModelRight;
    protected float[] cubeModelCenter;
    protected float[] cubeModelLeft;

    /**
     * Draws a frame for an eye.
     */
    @Override
    public void onDrawEye(Eye eye) {

        // Clears to transparent black, with depth testing on for the cube draws.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        trace("colorParam");

        // eyeViewMatrix combines this eye's view with the fixed camera, and the light is moved
        // into eye space for the shader.
        Matrix.multiplyMM(eyeViewMatrix, 0, eye.getEyeView(), 0, viewMatrix, 0);
        Matrix.multiplyMV(lightPosInEye, 0, eyeViewMatrix, 0, lightPosition, 0);
        final float[] perspective = eye.getPerspective(Z_NEAR, Z_FAR);

        // onGazeEntered fires only on the change from no cube within 0.32 rad to at least one.
        // Because lastGazing is set on the first eye's call, the second eye of the same frame does
        // not fire it again.
        if(!isNearGaze(cubeModelRight) && !isNearGaze(cubeModelCenter) && !isNearGaze(cubeModelLeft)) {
            lastGazing = false;
        } else {
            if(!lastGazing) {
                if(null != listener) {
                    listener.onGazeEntered();
                }
            }
            lastGazing = true;
        }
        // All three cubes are drawn together, but only while at least one is within 0.24 rad.
        // Otherwise onCubesHidden is sent, and it repeats on every call.
        if(isHovering(cubeModelRight) || isHovering(cubeModelCenter) || isHovering(cubeModelLeft)) {
            drawModel(cubeModelRight, perspective);
            drawModel(cubeModelCenter, perspective);
            drawModel(cubeModelLeft, perspective);
            if(null != listener) {
                listener.onCubesDrawn();
            }
        } else {
            if (null != listener) {
                listener.onCubesHidden();
            }
        }
        // Any cube within 0.08 rad counts as centred and produces a GazeResult with one flag per
        // cube. With none centred, onGazeLost is sent on every call.
        boolean rightCentered = isCenteredOn(cubeModelRight);
        boolean centerCentered = isCenteredOn(cubeModelCenter);
        boolean leftCentered = isCenteredOn(cubeModelLeft);
        if(rightCentered || centerCentered || leftCentered) {
            if(null != listener) {
                listener.onGazeUpdated(new GazeResult(rightCentered, centerCentered, leftCentered));
            }
        } else {
            if(null != listener) {
                listener.onGazeLost();
            }
        }

        // Model-view and MVP matrices for the floor
        Matrix.multiplyMM(modelViewMatrix, 0, eyeViewMatrix, 0, floorModelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, perspective, 0, modelViewMatrix, 0);
    }

    /**
     * The callbacks are invoked from inside onDrawEye, several times per frame, with no
     * de-duplication except for onGazeEntered.
     */
    public static interface RendererListener {
        void onGazeEntered();
        void onGazeUpdated(GazeResult result);
        void onCubesDrawn();
        void onCubesHidden();
        void onGazeLost();
    }
    /**
     * May be null; every callback site checks it first.
     */
    private RendererListener listener;
    private int texCoordAttrib;
    private int textureUniform;
    private int cubeProgram;
    private int positionAttrib;
    private int normalAttrib;
    private int modelUniform;
    private int mvMatrixUniform;
    private int mvpUniform;
    private int lightPosUniform;
    /**
     * Texture handles stay zero until onSurfaceCreated loads them.
     */
    private int replayTexture;
    private int pauseTexture;
    private int playTexture;
    private int nextTexture;
    int replayPressedTexture;
    int pausePressedTexture;
    int playPressedTexture;
    int nextPressedTexture;
    private FloatBuffer cubeVertices;
    private FloatBuffer cubeTexCoords;
    private FloatBuffer cubeNormals;
    private int floorProgram;
    private FloatBuffer floorVertices;
    private FloatBuffer floorColors;
    private FloatBuffer floorNormals;
    private int floorPositionAttrib;
    private int floorNormalAttrib;
    private int colorAttrib;
    private int floorModelUniform;
    private int floorMvMatrixUniform;
    private int floorMvpUniform;
    private int floorLightPosUniform;
    /**
     * Chooses the pause icon (true) or the play icon (false) for the centre cube, and starts as
     * true.
     */
    private boolean playing = true;
    /**
     * Remembers across calls whether any cube was within the near-gaze range, so that entry can be
     * detected as an edge.
     */
    private boolean lastGazing = false;

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    /**
     * Read by drawModel on its next call, so the centre icon switches on the next drawn frame.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Builds the model-view and MVP matrices in the shared scratch arrays, binds the cube program,
     * uploads uniforms and attribute pointers, and picks a texture by button. It then draws 36
     * vertices as GL_TRIANGLES, which is 12 triangles.
     */
    public void drawModel(float[] modelMatrix, float[] modelPerspective) {
        // Set ModelView, MVP, position, normals, and texture.
        Matrix.multiplyMM(modelViewMatrix, 0, eyeViewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, modelPerspective, 0, modelViewMatrix, 0);
        GLES20.glUseProgram(cubeProgram);
        GLES20.glUniform3fv(lightPosUniform, 1, lightPosInEye, 0);
        GLES20.glUniformMatrix4fv(modelUniform, 1, false, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, modelViewMatrix, 0);
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT,
                false, 0, cubeVertices);
        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0, cubeNormals);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, cubeTexCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The comparison is by reference. A matrix that is not one of the three fields binds no
        // new texture, and the previous binding stays.
        if (modelMatrix == cubeModelRight) {
            // isCenteredOn overwrites modelViewMatrix and gazeVector, but the uniforms were
            // already uploaded above, and glUniformMatrix4fv copies the values at call time, so
            // the draw is unaffected.
            if(isCenteredOn(modelMatrix)) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nextPressedTexture);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, nextTexture);
            }
        } else if(modelMatrix == cubeModelCenter) {
            if(playing) {
                if(isCenteredOn(modelMatrix)) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pausePressedTexture);
                } else {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pauseTexture);
                }
            } else {
                if(isCenteredOn(modelMatrix)) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, playPressedTexture);
                } else {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, playTexture);
                }
            }
        } else if(modelMatrix == cubeModelLeft) {
            if(isCenteredOn(modelMatrix)) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, replayPressedTexture);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, replayTexture);
            }
        }
        // The sampler is pointed at unit 0, matching the glActiveTexture(GL_TEXTURE0) call above.
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        GLES20.glEnableVertexAttribArray(normalAttrib);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 36);
        trace("Drawing cube");
    }

    @Override
    public void onRendererShutdown() {
        // Shutdown and surface-size changes are only logged. No GL resources are freed or resized
        // here.
        Log.i(TAG, "onRendererShutdown");
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        Log.i(TAG, "onSurfaceChanged");
    }

    /**
     * Loads the textures, creates the buffers we use to store information about the 3D world
     * and builds the shader programs.
     *
     * <p>OpenGL doesn't use Java arrays, but rather needs data in a format it can understand.
     * Hence we use ByteBuffers.
     */
    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        Log.i(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Each button gets a normal and a pressed texture, and drawModel picks between them by
        // whether the cube is centred.
        replayTexture = loadTexture(R.drawable.ic_replay_n);
        replayPressedTexture = loadTexture(R.drawable.ic_replay_p);
        pauseTexture = loadTexture(R.drawable.ic_pause_n);
        pausePressedTexture = loadTexture(R.drawable.ic_pause_p);
        playTexture = loadTexture(R.drawable.ic_play_n);
        playPressedTexture = loadTexture(R.drawable.ic_play_p);
        nextTexture = loadTexture(R.drawable.ic_next_n);
        nextPressedTexture = loadTexture(R.drawable.ic_next_p);
        // Each array gets a direct buffer of length × 4 bytes (108 floats would be 432 bytes) in
        // native byte order so GL reads the floats correctly. position(0) rewinds the buffer after
        // put so glVertexAttribPointer starts at the first float.
        ByteBuffer bbVertices = ByteBuffer.allocateDirect(CubeMeshData.cubeVertices.length * FLOAT_SIZE);
        bbVertices.order(ByteOrder.nativeOrder());
        cubeVertices = bbVertices.asFloatBuffer();
        cubeVertices.put(CubeMeshData.cubeVertices);
        cubeVertices.position(0);
        ByteBuffer bbTexCoords = ByteBuffer.allocateDirect(CubeMeshData.cubeTexCoords.length * FLOAT_SIZE);
        bbTexCoords.order(ByteOrder.nativeOrder());
        cubeTexCoords = bbTexCoords.asFloatBuffer();
        cubeTexCoords.put(CubeMeshData.cubeTexCoords);
        cubeTexCoords.position(0);
        ByteBuffer bbNormals = ByteBuffer.allocateDirect(CubeMeshData.cubeNormals.length * FLOAT_SIZE);
        bbNormals.order(ByteOrder.nativeOrder());
        cubeNormals = bbNormals.asFloatBuffer();
        cubeNormals.put(CubeMeshData.cubeNormals);
        cubeNormals.position(0);

        // make a floor
        ByteBuffer bbFloorVertices = ByteBuffer.allocateDirect(CubeMeshData.floorVertices.length * FLOAT_SIZE);
        bbFloorVertices.order(ByteOrder.nativeOrder());
        floorVertices = bbFloorVertices.asFloatBuffer();
        floorVertices.put(CubeMeshData.floorVertices);
        floorVertices.position(0);
        ByteBuffer bbFloorNormals = ByteBuffer.allocateDirect(CubeMeshData.floorNormals.length * FLOAT_SIZE);
        bbFloorNormals.order(ByteOrder.nativeOrder());
        floorNormals = bbFloorNormals.asFloatBuffer();
        floorNormals.put(CubeMeshData.floorNormals);
        floorNormals.position(0);
        ByteBuffer bbFloorColors = ByteBuffer.allocateDirect(CubeMeshData.floorColors.length * FLOAT_SIZE);
        bbFloorColors.order(ByteOrder.nativeOrder());
        floorColors = bbFloorColors.asFloatBuffer();
        floorColors.put(CubeMeshData.floorColors);
        floorColors.position(0);
        // One vertex shader is attached to both programs: the grid fragment shader for the floor
        // and the passthrough one for the cubes. loadShader throws on a compile error, which
        // aborts surface creation.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, R.raw.light_vertex);
        int gridShader = loadShader(GLES20.GL_FRAGMENT_SHADER, R.raw.grid_fragment);
        int passthroughShader = loadShader(GLES20.GL_FRAGMENT_SHADER, R.raw.passthrough_fragment);

        cubeProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(cubeProgram, vertexShader);
        GLES20.glAttachShader(cubeProgram, passthroughShader);
        GLES20.glLinkProgram(cubeProgram);
        GLES20.glUseProgram(cubeProgram);
        trace("Cube program");
        // Locations are looked up by the names used in the shader sources; a name that is not an
        // active attribute or uniform yields -1.
        positionAttrib = GLES20.glGetAttribLocation(cubeProgram, "a_Position");
        normalAttrib = GLES20.glGetAttribLocation(cubeProgram, "a_Normal");
        texCoordAttrib = GLES20.glGetAttribLocation(cubeProgram, "aTexCoor");
        textureUniform = GLES20.glGetUniformLocation(cubeProgram, "sTexture");
        modelUniform = GLES20.glGetUniformLocation(cubeProgram, "u_Model");
        mvMatrixUniform = GLES20.glGetUniformLocation(cubeProgram, "u_MVMatrix");
        mvpUniform = GLES20.glGetUniformLocation(cubeProgram, "u_MVP");
        lightPosUniform = GLES20.glGetUniformLocation(cubeProgram, "u_LightPos");
        trace("Cube program params");

        floorProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(floorProgram, vertexShader);
        GLES20.glAttachShader(floorProgram, gridShader);
        GLES20.glLinkProgram(floorProgram);
        GLES20.glUseProgram(floorProgram);
        trace("Floor program");

        floorModelUniform = GLES20.glGetUniformLocation(floorProgram, "u_Model");
        floorMvMatrixUniform = GLES20.glGetUniformLocation(floorProgram, "u_MVMatrix");
        floorMvpUniform = GLES20.glGetUniformLocation(floorProgram, "u_MVP");
        floorLightPosUniform = GLES20.glGetUniformLocation(floorProgram, "u_LightPos");
        floorPositionAttrib = GLES20.glGetAttribLocation(floorProgram, "a_Position");
        floorNormalAttrib = GLES20.glGetAttribLocation(floorProgram, "a_Normal");
        colorAttrib = GLES20.glGetAttribLocation(floorProgram, "a_Color");
        trace("Floor program params");

        // The floor model sits floorOffset (30) units below the origin on the y axis.
        Matrix.setIdentityM(floorModelMatrix, 0);
        Matrix.translateM(floorModelMatrix, 0, 0, -floorOffset, 0);
        // updateCubePositions resets all three cubes to the shared cubeTranslation, zero by
        // default. The translations below then spread them to x = +3, 0 and -3 at z = -10. Calling
        // updateCubePositions on its own afterwards would put all three back at one spot.
        updateCubePositions();
        trace("onSurfaceCreated");

        Matrix.translateM(cubeModelRight, 0, 3.0f, -10.0f, 0.0f);
        Matrix.translateM(cubeModelCenter, 0, 0.0f, -10.0f, 0.0f);
        Matrix.translateM(cubeModelLeft, 0, -3.0f, -10.0f, 0.0f);
    }

    @Override
    public void onFinishFrame(Viewport viewport) {}

    /**
     * Updates the cube model position.
     */
    protected void updateCubePositions() {
        // Each cube matrix becomes identity plus the same cubeTranslation, so the cubes only
        // differ through translations applied afterwards.
        Matrix.setIdentityM(cubeModelRight, 0);
        Matrix.translateM(cubeModelRight, 0, cubeTranslation[0], cubeTranslation[1], cubeTranslation[2]);
        Matrix.setIdentityM(cubeModelCenter, 0);
        Matrix.translateM(cubeModelCenter, 0, cubeTranslation[0], cubeTranslation[1], cubeTranslation[2]);
        Matrix.setIdentityM(cubeModelLeft, 0);
        Matrix.translateM(cubeModelLeft, 0, cubeTranslation[0], cubeTranslation[1], cubeTranslation[2]);
        trace("updateCubePosition");
    }
    /**
     * Homogeneous point (w = 1) two units above the origin, transformed into eye space each draw.
     */
    private final float[] lightPosition = new float[] {0.0f, 2.0f, 0.0f, 1.0f};
    /**
     * The model-space origin with w = 1. Multiplying it by a model-view matrix yields that model's
     * centre in head space.
     */
    private final float[] origin = {0, 0, 0, 1};


    /**
     * Rebuilt every frame in onNewFrame as a camera at z = 0.01 looking at the origin with y up.
     */
    private float[] viewMatrix;

    private float[] eyeViewMatrix;

    private float[] mvpMatrix;

    private float[] modelViewMatrix;

    private float[] floorModelMatrix;

    /**
     * Scratch output of the gaze tests, overwritten by each of them.
     */
    private float[] gazeVector;

    private float[] headQuaternion;
    private float[] headView;
    private Context context;

    private final float[] lightPosInEye = new float[4];
    /**
     * Near and far clip distances passed to eye.getPerspective.
     */
    private static final float Z_NEAR = 0.1f;
    private static final float Z_FAR = 100.0f;
    /**
     * Bytes per float when sizing the direct buffers.
     */
    private static final int FLOAT_SIZE = 4;
    private float zOffset = 0.0f;
    private float floorOffset = 30.0f;
    protected float[] cubeTranslation = {0.0F, 0.0F, -0.0F};

    /**
     * Every matrix and vector is allocated here, so the fields are never null. The context is kept
     * for reading raw resources.
     */
    public GvrViewRenderer(Context context) {

        this.context = context;
        this.cubeModelRight = new float[16];
        this.cubeModelCenter = new float[16];
        this.cubeModelLeft = new float[16];
        this.viewMatrix = new float[16];
        this.eyeViewMatrix = new float[16];
        this.mvpMatrix = new float[16];
        this.modelViewMatrix = new float[16];
        this.floorModelMatrix = new float[16];
        this.gazeVector = new float[4];
        this.headQuaternion = new float[4];
        this.headView = new float[16];
    }

    /**
     * Moves the cube centre into head space, then takes pitch = atan2(y, -z) and yaw = atan2(x,
     * -z). Both must be under 0.08 rad. Looking straight ahead, the centre cube at (0, 0, -10)
     * gives 0 and passes. The right cube at (3, 0, -10) gives yaw ≈ 0.29, which fails here and in
     * isHovering (0.24) but passes isNearGaze (0.32).
     */
    private boolean isCenteredOn(float[] modelMatrix) {
        Matrix.multiplyMM(modelViewMatrix, 0, headView, 0, modelMatrix, 0);
        Matrix.multiplyMV(gazeVector, 0, modelViewMatrix, 0, origin, 0);
        float pitch = (float) Math.atan2(gazeVector[1], -gazeVector[2]);
        float yaw = (float) Math.atan2(gazeVector[0], -gazeVector[2]);
        return (Math.abs(pitch) < 0.08f) && (Math.abs(yaw) < 0.08f);
    }


    /**
     * Same angle test as isCenteredOn with a 0.32 rad limit. Since 0.08 < 0.24 < 0.32, a centred
     * cube is always hovering and near.
     */
    private boolean isNearGaze(float[] modelMatrix) {
        Matrix.multiplyMM(modelViewMatrix, 0, headView, 0, modelMatrix, 0);
        Matrix.multiplyMV(gazeVector, 0, modelViewMatrix, 0, origin, 0);
        float pitch = (float) Math.atan2(gazeVector[1], -gazeVector[2]);
        float yaw = (float) Math.atan2(gazeVector[0], -gazeVector[2]);
        return (Math.abs(pitch) < 0.32f) && (Math.abs(yaw) < 0.32f);
    }


    /**
     * Same angle test with a 0.24 rad limit; this one decides whether the cubes are drawn.
     */
    private boolean isHovering(float[] modelMatrix) {
        Matrix.multiplyMM(modelViewMatrix, 0, headView, 0, modelMatrix, 0);
        Matrix.multiplyMV(gazeVector, 0, modelViewMatrix, 0, origin, 0);
        float pitch = (float) Math.atan2(gazeVector[1], -gazeVector[2]);
        float yaw = (float) Math.atan2(gazeVector[0], -gazeVector[2]);
        return (Math.abs(pitch) < 0.24f) && (Math.abs(yaw) < 0.24f);
    }

    /**
     * Prepares the view matrices before we draw a frame.
     *
     * @param headTransform the head transform of the new frame.
     */
    @Override
    public void onNewFrame(HeadTransform headTransform) {
        // The view matrix gets the same constant look-at every frame, so head motion reaches the
        // scene only through eye.getEyeView and headView.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.01f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0f);

        // The gaze tests in onDrawEye read this head view, so it must be refreshed here before the
        // eyes are drawn.
        headTransform.getHeadView(headView, 0);

        headTransform.getQuaternion(headQuaternion, 0);

        trace("onReadyToDraw");
    }

    /**
     * Compiles a shader from a raw resource.
     *
     * @throws RuntimeException if the shader fails to compile
     */
    private int loadShader(int type, int resId) {
        // shader stays 0 unless compilation succeeds. On failure the info log is written, the
        // handle is deleted and a RuntimeException is thrown, so a non-zero handle is the only
        // value ever returned.
        int shader = 0;
        String source = readRawResource(resId);
        int handle = GLES20.glCreateShader(type);
        GLES20.glShaderSource(handle, source);
        GLES20.glCompileShader(handle);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(handle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            Log.e(TAG, "Error compiling shader: " + GLES20.glGetShaderInfoLog(handle));
            GLES20.glDeleteShader(handle);
        } else {
            shader = handle;
        }
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }
        return shader;
    }
}
