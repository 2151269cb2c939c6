package app.progress;

public class Interpolation {

  /**
   * inverse lerping 返回的是 value 点在 from - to 中插值 (0-1), 小于0/大于1 就是在 from - to 区间以外
   */
  public static float inverseLerp(float from, float to, float value) {
    // When from equals to, this divides by zero and gives NaN or infinity.
    return (value - from) / (to - from);
  }

  /**
   * 在 a - b 之间取得 t 对应的值, t (0-1)
   */
  public static float lerp(float a, float b, float t) {
    return a + ((b - a) * t);
  }

  /**
   * 在 a - b 之间取得 t 对应的值并取整, t (0-1)
   */
  public static int lerpInt(int a, int b, float t) {
    // The cast truncates toward zero, e.g. lerpInt(0, 3, 0.5f) gives 1.
    return (int) (a + (b - a) * t);
  }
}
