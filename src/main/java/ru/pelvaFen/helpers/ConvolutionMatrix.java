/*
 * Holds a 3x3 kernel with a divisor and an offset and applies it to a Bitmap to produce a new
 * filtered bitmap. Callers fill Matrix through setAll or applyConfig, adjust Factor and Offset,
 * and then call computeConvolution3x3.
 */
package ru.pelvaFen.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ConvolutionMatrix {

    public static final int SIZE = 3;
    /**
     * Kernel weights; when applied, the first index runs along x and the second along y.
     */
    public double[][] Matrix;
    /**
     * Each weighted channel sum is divided by Factor, and Offset is added before clamping.
     */
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int sumR, sumG, sumB;

        int[][] pixels = new int[SIZE][SIZE];

        // Each 3x3 window's result lands on its centre pixel, so the one-pixel border of result is
        // never written and keeps createBitmap's initial contents.
        for (int y = 0; y < height - 2; ++y) {
            for (int x = 0; x < width - 2; ++x) {

                // get pixel matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        pixels[i][j] = src.getPixel(x + i, y + j);
                    }
                }

                // get alpha of center pixel
                A = Color.alpha(pixels[1][1]);

                // init color sum
                sumR = sumG = sumB = 0;

                // get sum of RGB on matrix
                for (int i = 0; i < SIZE; ++i) {
                    for (int j = 0; j < SIZE; ++j) {
                        sumR += (Color.red(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumG += (Color.green(pixels[i][j]) * matrix.Matrix[i][j]);
                        sumB += (Color.blue(pixels[i][j]) * matrix.Matrix[i][j]);
                    }
                }

                // get final Red
                R = (int) (sumR / matrix.Factor + matrix.Offset);
                // Clamps to 0..255: for example, a sum of 300 with Factor 1 and Offset 1 gives
                // 301, which is stored as 255.
                if (R < 0) {
                    R = 0;
                } else if (R > 255) {
                    R = 255;
                }

                // get final Green
                G = (int) (sumG / matrix.Factor + matrix.Offset);
                if (G < 0) {
                    G = 0;
                } else if (G > 255) {
                    G = 255;
                }

                B = (int) (sumB / matrix.Factor + matrix.Offset);
                if (B < 0) {
                    B = 0;
                } else if (B > 255) {
                    B = 255;
                }

                result.setPixel(x + 1, y + 1, Color.argb(A, R, G, B));
            }
        }

        // The source bitmap is recycled, so callers must not use src after this call.
        src.recycle();
        return result;
    }

    public void setAll(double value) {
        for (int i = 0; i < SIZE; ++i) {
            for (int j = 0; j < SIZE; ++j) {
                Matrix[i][j] = value;
            }
        }
    }

    /**
     * Copies only the first SIZE by SIZE entries of config, so config needs at least 3x3 entries
     * and Matrix must be built with size 3 or more.
     */
    public void applyConfig(double[][] config) {
        for (int i = 0; i < SIZE; ++i) {
            for (int j = 0; j < SIZE; ++j) {
                Matrix[i][j] = config[i][j];
            }
        }
    }
}
