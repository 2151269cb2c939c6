/*
 * Submits file operations on lyric files and music tracks to the shared TaskQueue. Each submission
 * is a FileOperationRunner with its own progress and item listeners. All three submission methods
 * add their runner through getQueue, so the queue is themed before its first runner arrives.
 */
package app.filebrowser;

import android.app.Application;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import listener.DefaultItemListener;
import listener.ItemListener;
import listener.RenameItemListener;
import task.OperationData;
import file.operation.FileOperation;
import file.operation.FileOperationRunner;
import operation.ItemOperation;
import file.operation.RenameOperation;
import queue.TaskQueue;
import theme.Theme;
import app.theme.ThemeManager;
import util.AppContext;
import util.DrawableUtil;
import util.ListUtils;

import java.util.List;

public class LyricLoader {
    /**
     * This flag is static, so the theming in getQueue runs once per process. Later theme changes
     * do not reach the queue through this class.
     */
    private static boolean configured;

    public static void loadLyricFile(LyricFile lyricFile, FileOperationRunner.OperationListener listener) {
        Application application = AppContext.getInstance().getApplication();
        // Wraps the lyric file, with an empty title, in a plain ItemOperation and reports each
        // item through a DefaultItemListener.
        FileOperationRunner runner = new FileOperationRunner(application, ListUtils
                .singletonList(new ItemOperation<>(new LyricFileSource(lyricFile, ""))));
        runner.setProgressListener(listener);
        runner.setItemListener(new DefaultItemListener());
        getQueue().add(runner);
    }

    public static void loadMusicLyrics(List<Music> music, ItemListener listener, FileOperationRunner.OperationListener progressListener) {
        Application application = AppContext.getInstance().getApplication();
        // Maps each Music to an ItemOperation over a MusicSource, so one runner carries one
        // operation per track.
        List<FileOperation<? extends OperationData>> operations = ListUtils.map(music, new ListUtils.SectionKeyProvider<Music,
                FileOperation<? extends OperationData>>() {

            @Override
            public FileOperation<? extends OperationData> provide(Music data) {
                return new ItemOperation<>(new MusicSource(data));
            }
        });
        FileOperationRunner runner = new FileOperationRunner(application, operations);
        runner.setProgressListener(progressListener);
        runner.setItemListener(listener);
        getQueue().add(runner);
    }

    public static TaskQueue getQueue() {
        TaskQueue queue = TaskQueue.getInstance();
        // apply the current theme's colors to the shared queue once
        if (!configured) {
            Theme theme = ThemeManager.getInstance().getTheme();
            // The background drawable is a gradient built from the theme's background and accent
            // colors.
            queue.setPrimaryColor(theme.getPrimaryColor()).setAccentColor(theme.getAccentColor())
                    .setSecondaryColor(theme.getSecondaryColor())
                    .setBackgroundDrawable(DrawableUtil.createGradient(theme.getBackgroundColor(),
                            theme.getAccentColor(), 4))
                    .setIconColor(theme.getIconColor());
            configured = true;
        }
        return queue;
    }

    public static void loadLyricFileWithTitle(LyricFile lyricFile, String title, FileOperationRunner.OperationListener listener) {
        Application application = AppContext.getInstance().getApplication();
        // Uses a RenameOperation whose new name is the given title, and a RenameItemListener to
        // report the result.
        FileOperationRunner runner = new FileOperationRunner(application, ListUtils
                .singletonList(new RenameOperation<>(new LyricFileSource(lyricFile, title))));
        runner.setProgressListener(listener);
        runner.setItemListener(new RenameItemListener());
        getQueue().add(runner);
    }
}
