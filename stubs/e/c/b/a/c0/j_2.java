// Stand-in for the video engine (obfuscated e.c.b.a.c0.j_2): the format evaluator type; a_2 adaptive, c_2 fixed. They keep
// their settings; no media is loaded or decoded.
package e.c.b.a.c0;

public interface j_2 {
    class a_2 implements j_2 {
        public final e.c.b.a.h0.d_2 bandwidthMeter;
        public final int maxInitialBitrate;
        public final int minDurationForQualityIncreaseMs;
        public final int maxDurationForQualityDecreaseMs;
        public final int minDurationToRetainAfterDiscardMs;
        public final float bandwidthFraction;

        public a_2(e.c.b.a.h0.d_2 bandwidthMeter, int maxInitialBitrate, int minDurationForQualityIncreaseMs,
                   int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.maxInitialBitrate = maxInitialBitrate;
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = bandwidthFraction;
        }
    }

    class c_2 implements j_2 {
    }
}
