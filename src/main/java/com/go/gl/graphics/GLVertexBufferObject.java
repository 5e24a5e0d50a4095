package com.go.gl.graphics;

import android.opengl.GLES20;

import com.go.gl.util.NdkUtil;

import java.nio.Buffer;

/**
 * Used to cache vertex data in OpenGL, the data is stored inside OpenGL driver.
 * If the data are not changed frequently, we can cache them inside OpenGL.
 */
public class GLVertexBufferObject implements TextureListener{
    public static final int DEFAULT_VERTEX_INDEX = 0;
    public static final int DEFAULT_TEXCOORD_INDEX = 1;
    public static final int DEFAULT_NORMAL_INDEX = 2;

    private int target;
    private int dataType;
    private int bufferCount;

    private int[] handles;
    private Buffer[] buffers;
    private int[] offsets;
    private boolean[] dirtyFlags;

    private boolean dataChanged;
    private int elementSize;
    private boolean allocated;

    /**
     * The vbo will contain one target of data, for example,
     * vertex data or index data.
     *
     * @param target target of OpenGL vertex buffer, see
     *        {@link javax.microedition.khronos.opengles.GL11#GL_ARRAY_BUFFER} an so on.
     * @param dataType data type of buffer, see {@link javax.microedition.khronos.opengles.GL10#GL_FLOAT}
     * @param bufferCount number of buffers cached in one vbo
     */
    public GLVertexBufferObject(int target, int dataType, int bufferCount) {
        this.target = target;
        this.dataType = dataType;
        this.bufferCount = bufferCount;
        this.handles = new int[1];
        this.dirtyFlags = new boolean[this.bufferCount];
        this.buffers = new Buffer[this.bufferCount];
        this.offsets = new int[this.bufferCount + 1];

        // elementSize is bytes per element and turns buffer capacities into byte sizes.
        switch (this.dataType) {
        case GLES20.GL_UNSIGNED_BYTE:
            elementSize = 1;
            break;

        case GLES20.GL_UNSIGNED_SHORT:
            elementSize = 2;
            break;

        case GLES20.GL_FLOAT:
            elementSize = 4;
            break;

        default:
            throw new IllegalArgumentException("data type " + dataType + " is not supported.");
        }
    }

    /**
     * Set the data with specified index. When you call this method,
     * data is set, but it's not uploaded to OpenGL driver, until
     * you call {@link #updateBuffers()}.
     *
     * @param index index, range in [0, {@link #bufferCount})
     * @param data data of the buffer
     */
    public void setData(int index, Buffer data) {
        // Only indices in [0, bufferCount) are accepted.
        if (index < 0 || index >= bufferCount) {
            throw new IndexOutOfBoundsException();
        }

        buffers[index] = data;
        dirtyFlags[index] = true;
        dataChanged = true;
    }

    /**
     * Upload data to OpenGL driver, you probably don't need to call this method at most times,
     * because the {@link #bind()} will help you to do that all the time.
     *
     * @return True on success, false on failed.
     */
    public boolean updateBuffers() {
        if (handles[0] == 0) {
            GLES20.glGenBuffers(1, handles, 0);

            if (handles[0] == 0) {
                return false;
            }
        }

        // The buffer is bound even when nothing changed, so bind() always leaves this VBO current.
        GLES20.glBindBuffer(target, handles[0]);

        if (!dataChanged) {
            return true;
        }

        dataChanged = false;
        // Pending errors are cleared first so glGetError below reflects only these uploads.
        GLError.clearGLError();
        offsets[0] = 0;

        for (int i = 0; i < bufferCount; i++) {
            // offsets[i] is the byte start of slot i and offsets[bufferCount] is the total size;
            // e.g. float slots of 3 and 2 elements give 0, 12, 20. Every slot must have been set,
            // or capacity() is called on null.
            offsets[i + 1] = offsets[i] + buffers[i].capacity() * elementSize;
        }

        if (bufferCount == 1) {
            if (dirtyFlags[0]) {
                dirtyFlags[0] = false;

                // The first upload allocates storage and fills it in one call; later uploads
                // overwrite from offset 0 in the existing storage.
                if (!allocated) {
                    allocated = true;
                    GLES20.glBufferData(target, offsets[bufferCount],
                            buffers[0], GLES20.GL_STATIC_DRAW);
                } else {
                    GLES20.glBufferSubData(target, 0, offsets[bufferCount], buffers[0]);
                }
            }
        } else {
            if (!allocated) {
                allocated = true;
                // Storage for all slots is reserved empty, then each dirty slot is written into
                // its own byte range.
                GLES20.glBufferData(target, offsets[bufferCount], null,
                        GLES20.GL_STATIC_DRAW);
            }

            for (int i = 0; i < bufferCount; i++) {
                if (dirtyFlags[i]) {
                    dirtyFlags[i] = false;
                    GLES20.glBufferSubData(target, offsets[i], offsets[i + 1] - offsets[i], buffers[i]);
                }
            }
        }

        int error = GLES20.glGetError();

        if (error == GLES20.GL_OUT_OF_MEMORY) {
            // Marks storage as gone so the next upload calls glBufferData again.
            allocated = false;
            throw new OutOfMemoryError("out of GPU memory");
        }

        return error == GLES20.GL_NO_ERROR;
    }

    /**
     * Bind OpenGL vertex buffer.
     *
     * @return true on success, false on failed.
     */
    public boolean bind() {
        if (!updateBuffers()) {
            // On failure the target is unbound, so later draws fall back to client memory instead
            // of a half-filled buffer.
            GLES20.glBindBuffer(target, 0);
            return false;
        }

        return true;
    }

    /**
     * Unbind OpenGL vertex buffer.
     */
    public void unbind() {
        GLES20.glBindBuffer(target, 0);
    }

    /**
     * Draw the elements, only for index data.
     *
     * @param mode draw mode, see {@link GLES20#GL_TRIANGLES} and so on.
     * @param index index of data
     */
    public void drawElements(int mode, int index) {
        // Once uploaded, the last argument is a byte offset into the bound buffer; before that,
        // the client-side Buffer is passed directly.
        if (allocated) {
            NdkUtil.glDrawElements(mode, buffers[index].capacity(), dataType, offsets[index]);
        } else {
            GLES20.glDrawElements(mode, buffers[index].capacity(), dataType, buffers[index]);
        }
    }

    /**
     * Get offset of data.
     *
     * @param index index of data
     * @return offset of data
     */
    public int getDataOffset(int index) {
        return offsets[index];
    }

    /**
     * Get data.
     *
     * @param index index of data
     * @return data
     */
    public Buffer getData(int index) {
        return buffers[index];
    }

    /**
     * Delete all buffer, after that you must call {@link #updateBuffers()} again
     * if you want to use this VBO.
     */
    public void clear() {
        TextureManager.getInstance().deleteVBO(handles[0]);
        onTextureInvalidate();
    }

    @Override
    public void onTextureInvalidate() {
        // After the context is lost the old handle is invalid; zero makes updateBuffers generate a
        // new one and re-upload every slot.
        handles[0] = 0;
        dataChanged = true;
        allocated = false;
        
        for (int i = 0; i < bufferCount; i++) {
            dirtyFlags[i] = true;
        }
    }

    /**
     * Register texture listener, you should register the listener
     * when you are inite variables.
     */
    public void register() {
        TextureManager.getInstance().registerTextureListener(this);
    }

    /**
     * Unregister texture listener, you should unregister the listener
     * when you are destroyed.
     */
    public void unregister() {
        TextureManager.getInstance().unRegisterTextureListener(this);
    }
}
