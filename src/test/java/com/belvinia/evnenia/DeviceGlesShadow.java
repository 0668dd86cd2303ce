package com.belvinia.evnenia;

import android.opengl.GLES10;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's GPU (with the test-side EGLContext): GLES 1.0's native calls, which
 * Robolectric can't run. The query the app makes, GL_MAX_TEXTURE_SIZE, is answered as a phone GPU
 * answers it while an EGL context is current.
 */
@Implements(GLES10.class)
public class DeviceGlesShadow {
    /** The texture size limit of the stand-in GPU (a common phone value). */
    public static final int MAX_TEXTURE_SIZE = 8192;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        // Without a current context GL leaves params as they were.
        boolean current = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT;
        if (current && pname == GLES10.GL_MAX_TEXTURE_SIZE) {
            params[offset] = MAX_TEXTURE_SIZE;
        }
    }
}
