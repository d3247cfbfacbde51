/*
 * Stands in for the phone's RenderScript under Robolectric, which runs its intrinsics as no-ops:
 * shadows of what EditFilter (blur) and EditSetting (sharpness) call, doing the work on the
 * bitmap's pixels. An Allocation keeps a copy of its bitmap's pixels; ScriptIntrinsicBlur blurs
 * its input with a Gaussian of the given radius, ScriptIntrinsicConvolve5x5 convolves each channel
 * with the given coefficients; edges are clamped, results clamped to 0..255. Registered for every
 * run with `shadows=` in src/test/resources/robolectric.properties.
 */
package com.ixbenix.photoprinter.host;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicConvolve5x5;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public final class RenderScriptHost {
    private RenderScriptHost() { }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        private int width, height;
        private int[] pixels;

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
            Allocation a = Shadow.newInstanceOf(Allocation.class);
            ShadowAllocation s = Shadow.extract(a);
            s.width = b.getWidth();
            s.height = b.getHeight();
            s.pixels = new int[s.width * s.height];
            b.getPixels(s.pixels, 0, s.width, 0, 0, s.width, s.height);
            return a;
        }

        @Implementation
        protected void copyTo(Bitmap b) {
            b.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur {
        private Allocation input;
        private float radius = 5;

        @Implementation
        protected static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
            return Shadow.newInstanceOf(ScriptIntrinsicBlur.class);
        }

        @Implementation
        protected void setInput(Allocation in) {
            input = in;
        }

        @Implementation
        protected void setRadius(float r) {
            radius = r;
        }

        /** Two passes of a 1-D Gaussian (sigma 0.4 r + 0.6, reaching r pixels each side): across, then down. */
        @Implementation
        protected void forEach(Allocation out) {
            int reach = (int) Math.ceil(radius);
            double sigma = 0.4 * radius + 0.6, sum = 0;
            int[] dx = new int[2 * reach + 1], none = new int[dx.length];
            float[] weights = new float[dx.length];
            for (int i = 0; i < dx.length; i++) {
                dx[i] = i - reach;
                weights[i] = (float) Math.exp(-dx[i] * dx[i] / (2 * sigma * sigma));
                sum += weights[i];
            }
            for (int i = 0; i < weights.length; i++) weights[i] /= sum;
            ShadowAllocation to = Shadow.extract(out);
            to.pixels = convolve(Shadow.extract(input), dx, none, weights);
            to.pixels = convolve(to, none, dx, weights);
        }
    }

    @Implements(ScriptIntrinsicConvolve5x5.class)
    public static class ShadowScriptIntrinsicConvolve5x5 {
        private Allocation input;
        private float[] coefficients = new float[25];

        @Implementation
        protected static ScriptIntrinsicConvolve5x5 create(RenderScript rs, Element e) {
            return Shadow.newInstanceOf(ScriptIntrinsicConvolve5x5.class);
        }

        @Implementation
        protected void setInput(Allocation in) {
            input = in;
        }

        @Implementation
        protected void setCoefficients(float[] v) {
            coefficients = v.clone();
        }

        /** Coefficient k (row-major) weighs the pixel at (x + k % 5 - 2, y + k / 5 - 2). */
        @Implementation
        protected void forEach(Allocation out) {
            int[] dx = new int[25], dy = new int[25];
            for (int k = 0; k < 25; k++) {
                dx[k] = k % 5 - 2;
                dy[k] = k / 5 - 2;
            }
            ((ShadowAllocation) Shadow.extract(out)).pixels = convolve(Shadow.extract(input), dx, dy, coefficients);
        }
    }

    /** Each channel of each pixel: the sum of w[i] times that channel at (x + dx[i], y + dy[i]). */
    private static int[] convolve(ShadowAllocation in, int[] dx, int[] dy, float[] w) {
        int width = in.width, height = in.height;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0, r = 0, g = 0, b = 0;
                for (int i = 0; i < w.length; i++) {
                    if (w[i] == 0) continue;
                    int px = Math.min(width - 1, Math.max(0, x + dx[i]));
                    int py = Math.min(height - 1, Math.max(0, y + dy[i]));
                    int c = in.pixels[py * width + px];
                    a += w[i] * (c >>> 24);
                    r += w[i] * ((c >> 16) & 0xff);
                    g += w[i] * ((c >> 8) & 0xff);
                    b += w[i] * (c & 0xff);
                }
                out[y * width + x] = channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
            }
        }
        return out;
    }

    private static int channel(float v) {
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}
