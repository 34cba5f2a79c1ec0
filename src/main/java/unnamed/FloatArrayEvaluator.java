/*
 * Interpolates float arrays element by element for animations, writing into the given array when
 * there is one instead of allocating.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class FloatArrayEvaluator implements TypeEvaluator<float[]> {
  public float[] values;

  public FloatArrayEvaluator(float[] values) {
    this.values = values;
  }

  public float[] evaluate(float fraction, float[] startValues, float[] endValues) {
    float[] out = values != null ? values : new float[startValues.length];
    for (int i = 0; i < out.length; i++) {
      float s = startValues[i];
      float e = endValues[i];

      // For example, fraction 0.5 from 2 to 6 gives 4.
      out[i] = s + (e - s) * fraction;
    }
    return out;
  }
}
