/*
 * Holds a single int count, set at construction and read back through getCount.
 */
package app.model;

// 计数持有者，封装一个整型计数值
public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public static CountHolder of(int count) {
        return new CountHolder(count);
    }

    public int getCount() {
        return count;
    }
}
