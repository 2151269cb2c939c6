/*
 * Runs single file operations through FileOperationRunner against real empty files in the app's
 * files folder and records what the listeners report. Each onItemFinished result is added to
 * itemResults, and the total passed to onFinished lands in finished. The RenameData objects are
 * built inline from a name and a new name, and their getUri always returns null. After each run,
 * the main looper is idled so callbacks posted to it arrive before the asserts.
 */
package file.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import listener.OperationItemListener;
import task.OperationData;
import task.RenameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileOperationRunnerTest {

    /**
     * Holds one entry per onItemFinished call, in order, and keeps growing across several run
     * calls within a test.
     */
    private final List<Boolean> itemResults = new ArrayList<>();
    /**
     * A one-element array lets the anonymous listener write the value; -1 means onFinished was
     * never called, and each run overwrites it.
     */
    private final int[] finished = {-1};

    private static RenameData rename(final String from, final String to) {
        return new RenameData() {
            @Override
            public String getName() {
                return from;
            }

            @Override
            public String getNewName() {
                return to;
            }

            @Override
            public Uri getUri(int option) {
                return null;
            }
        };
    }

    /**
     * Builds a new runner for each call, wires both listeners with no progress callback, runs it,
     * then idles the main looper.
     */
    private void run(FileOperation<? extends OperationData> operation) {
        Application app = RuntimeEnvironment.getApplication();
        // The host's shared storage, which the runner checks for all-files access.
        ShadowEnvironment.addExternalDir("sdcard");
        FileOperationRunner runner = new FileOperationRunner(app, Collections.<FileOperation<? extends OperationData>>singletonList(operation));
        runner.setItemListener(new OperationItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends OperationData> op) {
            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends OperationData> op, boolean success) {
                itemResults.add(success);
            }
        }).setProgressCallback(null).setProgressListener(new FileOperationRunner.OperationListener() {
            @Override
            public void onFinished(List<FileOperation<? extends OperationData>> results, int total) {
                finished[0] = total;
            }
        });
        runner.run();
        // Runs any callbacks the runner left on the main looper so that the fields are filled
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File newFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Opening and closing the stream leaves an empty file on disk.
        new FileOutputStream(file).close();
        return file;
    }

    @Test
    public void renameAndMoveChangeTheFileAndReportOneSuccess() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File song = newFile(dir, "a.mp3");
        File renamed = new File(dir, "b.mp3");

        // Both paths are in the same folder, so only the name changes.
        run(new RenameOperation<>(rename(song.getPath(), renamed.getPath())));
        assertTrue(renamed.exists());
        assertFalse(song.exists());

        // A move makes the folder it goes to.
        File moved = new File(dir, "hidden/b.mp3");
        run(new MoveOperation<>(rename(renamed.getPath(), moved.getPath())));
        assertTrue(moved.exists());
        // finished holds the total from the latest run, the move, not the rename.
        assertEquals(1, finished[0]);
    }

    @Test
    public void deletingAMissingFileFailsAndReportsNoResult() {
        // The new name is null and the file does not exist; the test expects one failed item and a
        // total of 0.
        run(new BaseOperation<>(rename(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.mp3").getPath(), null)));
        assertEquals(Collections.singletonList(false), itemResults);
        assertEquals(0, finished[0]);
    }
}
