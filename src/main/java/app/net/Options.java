/*
 * A Glide Key that maps each Option to a value. Those entries feed the disk cache key, equality
 * and hashCode, so two instances with equal entries share a cache key.
 */
package app.net;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class Options implements Key {
    /**
     * Keys are compared by the Option's own equals and hashCode.
     */
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    private static <T> void updateEntry(Option<T> option, Object obj, MessageDigest messageDigest) {
        option.update((T) obj, messageDigest);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < this.values.size(); i++) {
            updateEntry(this.values.keyAt(i), this.values.valueAt(i), messageDigest);
        }
    }

    /**
     * An option that was never set yields its default value rather than null.
     */
    public <T> T getValue(Option<T> option) {
        return (this.values.containsKey(option) ? (T) this.values.get(option) : option.getDefaultValue());
    }

    public void putAll(Options options) {
        // Entries from the other instance overwrite any entries here that share a key.
        this.values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
    }

    public <T> Options set(Option<T> option, T obj) {
        this.values.put(option, obj);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            return (this.values.equals(((Options) obj).values));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + "}";
    }
}
