/*
 * Carries an artwork request together with a string key; both are set once in the constructor and
 * are only read afterward.
 */
package events;

import com.prisario.music.model.image.artwork.ArtworkRequest;

public class ArtworkLoadEvent {
    private final String key;
    private final ArtworkRequest request;

    public ArtworkLoadEvent(ArtworkRequest request, String key) {
        this.request = request;
        this.key = key;
    }

    public ArtworkRequest getRequest() {
        return this.request;
    }

    public String getKey() {
        return this.key;
    }
}
