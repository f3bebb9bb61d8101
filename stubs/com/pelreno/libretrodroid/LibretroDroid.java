package com.pelreno.libretrodroid;

/**
 * Stand-in for the libretro core/renderer library's JNI facade (LibretroDroid), which is not served here; its native
 * core can't run. Like the native library it holds one core at a time: the one that a {@link GLRetroView} loaded.
 * The three AiWu mouse calls feed that core's mouse (cursor 0..1, buttons 0 left, 1 right, 2 middle), which the
 * GLRetroView reads back; with no core loaded they do nothing.
 */
public class LibretroDroid {

    private static Object core;
    private static float cursorX;
    private static float cursorY;
    private static final boolean[] held = new boolean[3];
    private static final int[] clicks = new int[3];

    public static synchronized void onAiWuMouseCursorMoved(float x, float y) {
        if (core == null) return;
        cursorX = x;
        cursorY = y;
    }

    public static synchronized void onAiWuMouseButtonPressed(int button) {
        if (core == null || button < 0 || button > 2) return;
        held[button] = true;
    }

    /** A release of a held button counts as one click. */
    public static synchronized void onAiWuMouseButtonReleased(int button) {
        if (core == null || button < 0 || button > 2 || !held[button]) return;
        held[button] = false;
        clicks[button]++;
    }

    static synchronized void loadCore(Object owner) {
        core = owner;
        cursorX = 0f;
        cursorY = 0f;
        for (int i = 0; i < 3; i++) {
            held[i] = false;
            clicks[i] = 0;
        }
    }

    static synchronized void unloadCore(Object owner) {
        if (core == owner) core = null;
    }

    static synchronized float[] cursor() {
        return new float[]{cursorX, cursorY};
    }

    static synchronized boolean isHeld(int button) {
        return button >= 0 && button < 3 && held[button];
    }

    static synchronized int clicks(int button) {
        return button >= 0 && button < 3 ? clicks[button] : 0;
    }
}
