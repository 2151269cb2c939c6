/*
 * Runs subtitle downloads and searches off the calling thread. Each method hands a task to the
 * shared background executor; the task calls SubtitleHttpClient and posts the result to the
 * default event bus. Callers get results only by listening for those events, because neither
 * method returns anything.
 */
package subtitle;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;

import event.SubtitleDownloadEvent;
import event.SubtitleSearchEvent;

import executor.BackgroundExecutor;

import bus.EventBus;

import java.util.ArrayList;

public class SubtitleDownloader {

    public static void downloadSubtitle(final SubtitleRequest request, final SubtitleInfo info, final String basePath) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The path is null when the download fails, and the event is still posted carrying
                // it.
                String path = SubtitleHttpClient.downloadFile(info, basePath);
                EventBus.getDefault().post(new SubtitleDownloadEvent(request, info, path));
            }
        });
    }

    public static void searchSubtitles(final SubtitleRequest request) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The posted list is empty when there is no network, login fails or nothing
                // matches.
                ArrayList<SubtitleInfo> list = SubtitleHttpClient.search(request);
                EventBus.getDefault().post(new SubtitleSearchEvent(request, list));
            }
        });
    }

}
