/*
 * Holds one final int index that is created through of and read through getIndex.
 */
package app.model;

// 索引持有者，持有单个整型索引
public class IndexHolder {
    private final int index;
    private IndexHolder(int index) { this.index = index; }
    public static IndexHolder of(int index) { return new IndexHolder(index); }
    public int getIndex() { return index; }
}
