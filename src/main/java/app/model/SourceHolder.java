/*
 * Holds one final VideoSink reference that is created through of and handed back unchanged by
 * getSource.
 */
package app.model;

import playback.VideoSink;

// 持有一个 VideoSink 对象
public class SourceHolder {
    private final VideoSink source;
    private SourceHolder(VideoSink source) { this.source = source; }
    public static SourceHolder of(VideoSink source) { return new SourceHolder(source); }
    public VideoSink getSource() { return source; }
}
