/*
 * Holds one final PlaySource reference, created only through the of factory.
 */
package app.model;

import source.PlaySource;

// 持有 PlaySource 对象引用
public class RefHolder {
    private final PlaySource ref;
    private RefHolder(PlaySource ref) { this.ref = ref; }
    public static RefHolder of(PlaySource ref) { return new RefHolder(ref); }
}
