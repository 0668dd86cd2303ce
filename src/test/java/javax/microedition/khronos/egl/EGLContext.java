/*
 * Answers the EGL10 calls the app makes, fully in memory, through one shared object that getEGL
 * returns. That object holds an initialized flag and the last error for all threads, while the
 * current context is kept per thread. The expected order is eglGetDisplay(EGL_DEFAULT_DISPLAY),
 * eglInitialize, eglChooseConfig, eglCreateContext and eglCreatePbufferSurface, then
 * eglMakeCurrent. Calls on a foreign or uninitialized display return failure and record a code
 * that eglGetError reads and clears. Window and pixmap surfaces always fail, so only pbuffers can
 * be made current.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test-side stand-in for the device's GPU (EGL): Android's EGLContext, whose getEGL() hands out the
 * native EGL that Robolectric can't load (javax.* classes are never instrumented, so no shadow can
 * reach them). This one hands out a small EGL 1.4 of one display, one pbuffer config, and contexts
 * and surfaces made current per thread; GLES queries are answered by DeviceGlesShadow while a
 * context is current.
 */
public abstract class EGLContext {
    /**
     * Display and config checks compare by identity, so only these two objects are accepted.
     */
    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    /**
     * Making a context current on one thread leaves every other thread's current context
     * unchanged.
     */
    private static final ThreadLocal<EGLContext> CURRENT = new ThreadLocal<>();
    /**
     * There is a single instance, so the initialized flag and the pending error are shared by
     * every thread.
     */
    private static final EGL EGL_INSTANCE = new DeviceEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class DeviceContext extends EGLContext {
        @Override
        public GL getGL() {
            return null;
        }
    }

    /**
     * Keeps the pbuffer size it was created with, for eglQuerySurface to report.
     */
    private static final class DeviceSurface extends EGLSurface {
        final int width;
        final int height;

        DeviceSurface(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private static final class DeviceEgl implements EGL10 {
        private boolean initialized;
        private int error = EGL_SUCCESS;

        /**
         * Returns false, so a caller can record the error and fail in a single return statement.
         */
        private boolean fail(int code) {
            error = code;
            return false;
        }

        private boolean ready(EGLDisplay display) {
            // fail runs only when the check misses: a foreign display gives EGL_BAD_DISPLAY, and
            // the right display before eglInitialize gives EGL_NOT_INITIALIZED.
            return display == DISPLAY ? (initialized || fail(EGL_NOT_INITIALIZED)) : fail(EGL_BAD_DISPLAY);
        }

        private static int attrib(int[] list, int name, int fallback) {
            // Reads name and value pairs until EGL_NONE or the end of the list; i + 1 < length
            // stops a trailing name without a value from being read.
            for (int i = 0; list != null && i + 1 < list.length && list[i] != EGL_NONE; i += 2) {
                if (list[i] == name) {
                    return list[i + 1];
                }
            }
            // For {EGL_WIDTH, 64, EGL_HEIGHT, 32, EGL_NONE}, asking for EGL_HEIGHT gives 32. A
            // null list or an absent name gives the fallback.
            return fallback;
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            // Only the EGL_DEFAULT_DISPLAY object itself maps to the display, since the comparison
            // is by identity.
            return nativeDisplay == EGL_DEFAULT_DISPLAY ? DISPLAY : EGL_NO_DISPLAY;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            if (display != DISPLAY) {
                return fail(EGL_BAD_DISPLAY);
            }
            initialized = true;
            if (majorMinor != null) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            if (display != DISPLAY) {
                return fail(EGL_BAD_DISPLAY);
            }
            // Contexts that are current stay current, but every later check on the display fails
            // until eglInitialize runs again.
            initialized = false;
            return true;
        }

        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
            if (!ready(display)) {
                return false;
            }
            // The requested attributes are ignored. The one config is written only when there is
            // room, while the count is always set to 1, so callers can ask for the count with a
            // null array first.
            if (configs != null && size > 0) {
                configs[0] = CONFIG;
            }
            count[0] = 1;
            return true;
        }

        @Override
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
            return eglChooseConfig(display, null, configs, size, count);
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            if (!ready(display)) {
                return false;
            }
            // Reports 8 bits for each colour and alpha channel and 0 for every other attribute,
            // such as depth or stencil.
            value[0] = attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE
                    || attribute == EGL_ALPHA_SIZE ? 8 : 0;
            return true;
        }

        @Override
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
            // The share context and attributes are ignored, and each call returns a new context.
            return ready(display) && config == CONFIG ? new DeviceContext() : EGL_NO_CONTEXT;
        }

        @Override
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            // Unbinds the context only if it is current on the calling thread; this happens before
            // the display check, so it takes effect even when the call then fails.
            if (CURRENT.get() == context) {
                CURRENT.remove();
            }
            return ready(display);
        }

        @Override
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
            return ready(display) && config == CONFIG
                    ? new DeviceSurface(attrib(attribs, EGL_WIDTH, 0), attrib(attribs, EGL_HEIGHT, 0)) : EGL_NO_SURFACE;
        }

        @Override
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
            fail(EGL_BAD_NATIVE_PIXMAP);
            return EGL_NO_SURFACE;
        }

        @Override
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }

        @Override
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            // Surfaces hold nothing to free, so only the display is checked.
            return ready(display);
        }

        @Override
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            // Unbinding skips the display and surface checks, so it works even after eglTerminate.
            if (context == EGL_NO_CONTEXT) {
                CURRENT.remove();
                return true;
            }
            if (!ready(display)) {
                return false;
            }
            // Only contexts and pbuffers made here pass this check; EGL_NO_SURFACE as the draw
            // surface, for example, gives EGL_BAD_MATCH.
            if (!(context instanceof DeviceContext) || !(draw instanceof DeviceSurface) || !(read instanceof DeviceSurface)) {
                return fail(EGL_BAD_MATCH);
            }
            CURRENT.set(context);
            return true;
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            return CURRENT.get() != null ? CURRENT.get() : EGL_NO_CONTEXT;
        }

        @Override
        public EGLDisplay eglGetCurrentDisplay() {
            return CURRENT.get() != null ? DISPLAY : EGL_NO_DISPLAY;
        }

        @Override
        public EGLSurface eglGetCurrentSurface(int readdraw) {
            // The current surface is not tracked, so this always reports none.
            return EGL_NO_SURFACE;
        }

        @Override
        public int eglGetError() {
            // Read and reset, so a second call in a row returns EGL_SUCCESS.
            int e = error;
            error = EGL_SUCCESS;
            return e;
        }

        @Override
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            if (!ready(display)) {
                return false;
            }
            // Reports config id 1 for any context and 0 for every other attribute.
            value[0] = attribute == EGL_CONFIG_ID ? 1 : 0;
            return true;
        }

        @Override
        public String eglQueryString(EGLDisplay display, int name) {
            if (!ready(display)) {
                return null;
            }
            // Any name other than the version and the vendor gives an empty string.
            return name == EGL_VERSION ? "1.4" : name == EGL_VENDOR ? "test device" : "";
        }

        @Override
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            // A surface not made here returns false without recording an error code.
            if (!ready(display) || !(surface instanceof DeviceSurface)) {
                return false;
            }
            value[0] = attribute == EGL_WIDTH ? ((DeviceSurface) surface).width : attribute == EGL_HEIGHT ? ((DeviceSurface) surface).height : 0;
            return true;
        }

        @Override
        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
            return fail(EGL_BAD_NATIVE_PIXMAP);
        }

        @Override
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return ready(display);
        }

        @Override
        public boolean eglReleaseThread() {
            // Clears only the calling thread's current context.
            CURRENT.remove();
            return true;
        }

        @Override
        public boolean eglWaitGL() {
            // No GL work is ever queued, so both waits return at once.
            return true;
        }

        @Override
        public boolean eglWaitNative(int engine, Object bindTarget) {
            return true;
        }
    }
}
