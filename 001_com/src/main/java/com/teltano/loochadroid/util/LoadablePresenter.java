package com.teltano.loochadroid.util;

/**
 * Least-squares line through the points (xs[i], ys[i]): y = slope * x + intercept. Used to carry a
 * swiped card on along the line from where it started to where it was let go.
 */
public class LoadablePresenter {
    private final double slope;
    private final double intercept;

    public LoadablePresenter(float[] xs, float[] ys) {
        int n = xs.length;
        double sumX = 0, sumY = 0;
        for (int i = 0; i < n; i++) {
            sumX += xs[i];
            sumY += ys[i];
        }
        double meanX = sumX / n;
        double meanY = sumY / n;
        double sxx = 0, sxy = 0;
        for (int i = 0; i < n; i++) {
            sxx += (xs[i] - meanX) * (xs[i] - meanX);
            sxy += (xs[i] - meanX) * (ys[i] - meanY);
        }
        // all x equal: no finite slope, the line stays level at the mean
        slope = sxx == 0 ? 0 : sxy / sxx;
        intercept = meanY - slope * meanX;
    }

    public double getSlope() {
        return slope;
    }

    public double getIntercept() {
        return intercept;
    }
}
