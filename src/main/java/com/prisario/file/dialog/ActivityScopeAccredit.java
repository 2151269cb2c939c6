/*
 * Runs one storage-access request for a FileOperationRunner and reports the outcome to it by task
 * id. The static request methods start this activity with the request type and the task id, plus
 * the Uris for media or write requests. onCreate either answers at once or opens the system screen
 * with the type as request code, and onActivityResult turns that screen's result code into the
 * answer. answer looks up the runner, passes on the result according to the type and finishes the
 * activity.
 */
package com.prisario.file.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import file.operation.FileOperationRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for storage access on behalf of a running FileOperationRunner (found by its
 * task id) and hands it the answer: access to all files, the deletion of media items, or write
 * access to them. A request the system cannot make is answered as refused.
 */
public class ActivityScopeAccredit extends Activity {

    /**
     * The request kinds; each is also the request code of its system screen.
     */
    private static final int TYPE_ALL_FILES = 1;
    private static final int TYPE_MEDIA = 2;
    private static final int TYPE_WRITE = 3;

    private int type;
    private int taskId;

    public static void requestAllFilesAccess(Context context, int taskId) {
        start(context, TYPE_ALL_FILES, taskId, null);
    }

    public static void requestMediaAccess(Context context, int taskId, List<Uri> uris) {
        start(context, TYPE_MEDIA, taskId, uris);
    }

    public static void requestWriteAccess(Context context, int taskId, List<Uri> uris) {
        start(context, TYPE_WRITE, taskId, uris);
    }

    private static void start(Context context, int type, int taskId, List<Uri> uris) {
        Intent intent = new Intent(context, ActivityScopeAccredit.class);
        intent.putExtra("type", type);
        intent.putExtra("taskId", taskId);
        if (uris != null) {
            intent.putParcelableArrayListExtra("uris", new ArrayList<>(uris));
        }
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        taskId = getIntent().getIntExtra("taskId", 0);
        // After a recreation the system screen has already been launched and its answer arrives
        // through onActivityResult, so the request is not made twice.
        if (savedInstanceState != null) {
            return;
        }
        try {
            if (type == TYPE_ALL_FILES) {
                // Below Android 11 there is no all-files permission to ask for, and an app that
                // already holds it is answered at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                    answer(true);
                    return;
                }
                Intent settings = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                settings.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(settings, type);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("uris");
                // Media requests ask the user to delete the Uris, and write requests ask for write
                // access to them. Both screens report back through onActivityResult.
                PendingIntent request = type == TYPE_MEDIA
                        ? MediaStore.createDeleteRequest(getContentResolver(), uris)
                        : MediaStore.createWriteRequest(getContentResolver(), uris);
                startIntentSenderForResult(request.getIntentSender(), type, null, 0, 0, 0);
            } else {
                // Neither request exists before Android 11, so it is answered as refused.
                answer(false);
            }
        } catch (Exception e) {
            // Any failure to build or launch the request is answered as refused, so the runner is
            // never left waiting.
            answer(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        answer(resultCode == RESULT_OK);
    }

    private void answer(boolean granted) {
        FileOperationRunner runner = FileOperationRunner.findRunner(taskId);
        if (runner != null) {
            // The all-files kind releases the runner without passing it the granted flag.
            if (type == TYPE_ALL_FILES) {
                runner.releasePermission();
            } else if (type == TYPE_MEDIA) {
                runner.setMediaResult(granted);
            } else {
                runner.setDocumentResult(granted);
            }
        }
        // Finishes even when the runner is no longer found, so the activity never stays open.
        finish();
    }
}
