/*
 * Pairs an effect's parameter object with an integer handle for it.
 */
package app.audio.effect;

public class EffectHolder<T> {

    public T params;
    public int handle;

    public EffectHolder() {
    }

    public EffectHolder(T params) {
        this.params = params;
    }
}
