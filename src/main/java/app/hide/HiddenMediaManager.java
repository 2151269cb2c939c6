/*
 * Moves media into and out of a hidden folder, deletes and renames media and lyric files, and
 * keeps the hidden lists in step. Hidden items are stored as JSON arrays in two files under
 * HIDE_FOLDER_PATH: ".hide_music" for type 0 and ".hide_video" for any other type. loadHiddenItems
 * parses one of these files and saveHiddenItems rewrites it whole. The hide and unhide paths load
 * a list once, capture it in their item listener, and change and save it again on each successful
 * move. In this class OperationData means data.OperationData, cast from the task.OperationData
 * that each operation carries.
 */
package app.hide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.video.activity.HideVideoActivity;
import com.prisario.video.activity.VideoPlayActivity;
import com.lb.library.AESUtil;

import app.player.AudioController;
import app.player.MediaItemUtils;
import app.player.PlayQueue;
import app.video.dialog.LyricFileDialog;
import app.video.dialog.ProgressDialogTask;

import executor.BackgroundExecutor;

import task.DefaultProgressCallback;
import task.RenameData;

import resolver.MediaPathResolver;

import file.operation.BaseOperation;
import file.operation.FileOperation;
import file.operation.FileOperationRunner;
import file.operation.MoveOperation;
import file.operation.RenameOperation;
import file.operation.ReplaceNameOperation;

import data.MediaRepository;

import listener.ItemListener;

import lyric.MediaItemRenamer;

import sorter.MediaSorter;

import naming.FileNameUtil;

import data.OperationData;

import util.ListUtils;
import util.Logger;
import util.IoUtils;
import util.PathUtils;
import util.StringUtils;
import util.ToastUtils;

import bus.EventBus;

import task.MediaChangeNotifier;
import queue.TaskQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points that hide, unhide, delete and rename media. File changes run through a
 * FileOperationRunner submitted to TaskQueue, and per-item callbacks update the hidden lists,
 * the repository and the play queue.
 */
public class HiddenMediaManager {

    /**
     * Built once at class load from the external storage root. It ends in a slash and is joined
     * with the list file names.
     */
    public static final String HIDE_FOLDER_PATH =  Environment.getExternalStorageDirectory() + "/VideoPlayer/Hide_File/";

    public static void unhideMedia(Context context, List<MediaItem> items, int mediaType) {
        // Loaded once per call and shared by every item callback, so each success saves the list
        // with all earlier removals included.
        List<MediaItem> hiddenItems = mediaType == 0 ? loadHiddenMusic() : loadHiddenVideos();

        List<FileOperation<? extends task.OperationData>> operations = ListUtils.map(items, new ListUtils.SectionKeyProvider<MediaItem, FileOperation<? extends task.OperationData>>() {
            @Override
            public FileOperation<? extends task.OperationData> provide(MediaItem item) {
                // Each item becomes a move to the path that MediaPathResolver.resolveRestorePath
                // gives for its current hidden path.
                String targetPath = MediaPathResolver.resolveRestorePath(item.getPath());
                return new MoveOperation<>(new OperationData(item, targetPath));
            }
        });

        // Of the two callbacks, only onItemFinished does any work, and only on success.
        ItemListener listener = new ItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {
                if (success) {
                    OperationData data = ((OperationData) operation.getData());
                    MediaItem item = data.getItem();
                    // The removal runs while the item still has its hidden path. The list holds
                    // parsed copies, so List.remove matches them through MediaItem.equals.
                    hiddenItems.remove(item);
                    saveHiddenItems(hiddenItems, mediaType);
                    // This changes the caller's own item, so findMatchingItems and later users see
                    // the restored path.
                    item.setPath(data.getNewName());
                    List<MediaItem> matched = MediaItemUtils.findMatchingItems(item);
                    MediaRepository.restoreRecords(matched);
                    PlayQueue.QueueResult result = AudioController.getInstance().removeFromQueue(matched);
                    // Only a null or unsuccessful queue removal triggers an immediate list refresh
                    // here.
                    if (result == null || !result.isSuccess()) {
                        AudioController.getInstance().notifyMusicListChanged();
                    }
                }
            }
        };


        FileOperationRunner.OperationListener finishListener = new FileOperationRunner.OperationListener() {
            @Override
            public void onFinished(List<FileOperation<? extends task.OperationData>> requests, int successCount) {
                // Any success at all, even one out of many, gives the success toast. The list
                // refresh runs in both cases.
                ToastUtils.showToast(context, requests == null || successCount <= 0 ? R.string.video_cancel_hide_error : R.string.video_cancel_hide);
                AudioController.getInstance().notifyMusicListChanged();
            }
        };

        FileOperationRunner runner = new FileOperationRunner(context, operations)
                .setProgressCallback(new ProgressDialogTask(context.getString(R.string.video_unhide_message)))
                .setItemListener(listener)
                .setProgressListener(finishListener);


        TaskQueue.getInstance().add(runner);
    }

    /**
     * Only with deleteFiles do the files go through the runner. Otherwise only records, queue and
     * list are updated, on a worker thread.
     */
    public static void deleteMedia(Context context, List<MediaItem> items, int mediaType, boolean isHideMediaItem, boolean deleteFiles) {

        if (deleteFiles) {


            List<FileOperation<? extends task.OperationData>> operations = ListUtils.map(items, new ListUtils.SectionKeyProvider<MediaItem, FileOperation<? extends task.OperationData>>() {
                @Override
                public FileOperation<? extends task.OperationData> provide(MediaItem item) {
                    // Delete operations carry only the item, with no target path.
                    return new BaseOperation<>(new OperationData(item));
                }
            });


            // The runner's progress listener is a DeleteCompleteListener. After the batch it shows
            // the toast, runs deleteMediaFiles on a background thread and closes a
            // VideoPlayActivity.
            FileOperationRunner runner = new FileOperationRunner(context, operations).setItemListener(new ItemListener() {
                @Override
                public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

                }

                @Override
                public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {
                    if (success) {
                        OperationData data = (OperationData) operation.getData();

                        MediaItem item = data.getItem();

                        List<MediaItem> matched = MediaItemUtils.findMatchingItems(item);

                        if (item != null) {
                            // For hidden items, the video list file (type 1) is reloaded and
                            // rewritten for each item, whatever mediaType was passed. Other items
                            // are flagged through MediaRepository.updateRecords(matched, true).
                            if (isHideMediaItem) {
                                List<MediaItem> hiddenItems = loadHiddenVideos();
                                hiddenItems.remove(item);
                                saveHiddenItems(hiddenItems, 1);
                            } else {
                                MediaRepository.updateRecords(matched, true);
                            }

                            // The queue removal and its fallback refresh run for both hidden and
                            // regular items.
                            PlayQueue.QueueResult result = AudioController.getInstance().removeFromQueue(matched);
                            if (result == null || !result.isSuccess()) {
                                AudioController.getInstance().notifyMusicListChanged();
                            }


                        }

                    }
                }
            }).setProgressListener(new DeleteCompleteListener(context, items));

            TaskQueue.getInstance().add(runner);
        } else {


            // The activity is closed through runOnMain because this block runs on a
            // BackgroundExecutor thread. The success toast follows in every case.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    deleteMediaFiles(context, items);
                    BackgroundExecutor.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof VideoPlayActivity) {
                                ((VideoPlayActivity) context).finish();
                            }
                        }
                    });

                    ToastUtils.showToast(context, R.string.video_delete_succeed);
                }
            });
        }
    }


    /**
     * Shared cleanup for both delete paths. It marks the items through updateRecords(items,
     * false), drops them from the play queue and refreshes the list, without checking the queue
     * result. Both callers run it on a background thread.
     */
    public static void deleteMediaFiles(Context context, List<MediaItem> items) {
        MediaRepository.updateRecords(items, false);
        AudioController.getInstance().removeFromQueue(items);
        AudioController.getInstance().notifyMusicListChanged();
    }




    public static void deleteLyric(Context context, VideoLyricFile lyricFile) {
        List<FileOperation<? extends task.OperationData>> requests = new ArrayList<>();
        // A one-off operation data whose name is the lyric path. Its getUri returns null for every
        // uri type.
        requests.add(new BaseOperation<>(new task.OperationData() {
            @Override
            public String getName() {
                return lyricFile.getPath();
            }

            @Override
            public Uri getUri(int uriType) {
                return null;
            }
        }));
        FileOperationRunner runner = new FileOperationRunner(context, requests).setProgressCallback(new DefaultProgressCallback());
        runner.setItemListener(new ItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {

                if (success) {
                    // On success, MediaItemRenamer.renameAll gets the old lyric path and a null
                    // new name. Its callback shows the toast and posts an empty KeyValue on the
                    // EventBus.
                    MediaItemRenamer.renameAll(lyricFile.getPath(), null, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.video_equize_edit_delete_success);
                            EventBus.getInstance().post(new LyricFileDialog.KeyValue(null, null));

                        }
                    });
                } else {
                    ToastUtils.showToast(context, R.string.video_delete_error);
                }

            }
        });

        TaskQueue.getInstance().add(runner);


    }


    /*
       加载 保险箱 文件 视频或者音乐
     */
    private static ArrayList<MediaItem> loadHiddenItems(int mediaType) {
        // A LinkedHashSet drops entries that MediaItem.equals treats as the same, while keeping
        // file order.
        LinkedHashSet<MediaItem> items = new LinkedHashSet<>();


        String hideFileName = mediaType == 0 ? ".hide_music" : ".hide_video";

        // Any exception while parsing is caught below and logged, and the entries read before it
        // are still returned. A bad file therefore gives a partial or empty list.
        String content = IoUtils.read(new File(HIDE_FOLDER_PATH, hideFileName));
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject video = array.getJSONObject(i);
                MediaItem item = new MediaItem();
                item.setId(video.optInt("_id", 0));
                // Entries stored with _id 0, or with no _id, get an id from generateId.
                if (item.getId() == 0) {
                    item.setId(item.generateId());
                }
                item.setTitle(video.optString("title", "unknown"));
                item.setArtist(video.optString("artist", "unknown"));
                item.setPath(video.optString("path", "unknown"));
                item.setSize(video.optLong("size", 0));
                item.setDuration(video.optInt("duration", 0));
                item.setAlbum(video.optString("album", "unknown"));
                item.setAlbumId(video.optLong("albumId", 0));
                item.setGenres(video.optString("genres", "unknown"));
                item.setYear(video.optInt("year", 0));
                item.setAlbumNetPath(video.optString("albumNetPath"));
                item.setLrcPath(video.optString("lrcPath"));
                item.setTrack(video.optInt("track"));
                item.setDateTaken(video.optLong("dateTaken", 0));
                item.setWidth(video.optInt("width", 0));
                item.setHeight(video.optInt("height", 0));
                item.setRecentPlayTime(video.optLong("recentPlayTime", 0));
                item.setRememberTime(video.optInt("rememberTime", 0));
                item.setHidden(true);
                // The type is taken from the list file first and may then be flipped by the checks
                // below.
                item.setMediaType(mediaType);
                if (item.isMusic() && item.getWidth() > 0 && item.getHeight() > 0) { // 宽高不为0校验为视频文件
                    item.setMediaType(1);
                } else if (item.isVideo() && !StringUtils.isEmpty(item.getAlbum()) && !StringUtils.isEmpty(item.getArtist())) { // 获取到专辑名称和艺术家名称校验为音频文件
                    item.setMediaType(0);
                }
                // Entries whose file no longer exists are skipped. Because callers save the loaded
                // list back, these entries disappear from the file at the next save.
                if (PathUtils.exists(item.getPath())) {
                    // An entry with a known path and an unknown title gets its title from
                    // AESUtil.decrypt applied to the file name, and its date from the file's
                    // last-modified time.
                    if (!item.getPath().equals( "unknown") && item.getTitle().equals("unknown")) {
                        File file = new File(item.getPath());
                        item.setTitle(AESUtil.decrypt(file.getName()));
                        item.setDateTaken(file.lastModified());
                    }
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Logger.error("MediaSafe", e);
        }
        // A fresh ArrayList copy is returned, so callers may change it freely.
        return new ArrayList<MediaItem>(items);
    }

    /*
      加载保险箱音乐文件
     */
    public static ArrayList<MediaItem> loadHiddenMusic() {
       return loadHiddenItems(0);
    }

    /*
        加载保险箱视频文件
     */
    public static ArrayList<MediaItem> loadHiddenVideos() {
        // Video entries are sorted by a MediaSorter built from 1 and -14 before they are returned.
        // The music list keeps file order.
        MediaSorter mediaSorter = MediaSorter.create(1, -14);
        ArrayList<MediaItem> items = loadHiddenItems(1);
        mediaSorter.sort(items);
        return items;
    }

    /**
     * @param items     隐藏的视频
     * @param mediaType 隐藏的类型：音乐或视频
     */
      public static void hideMedia(Activity activity, List<MediaItem> items, int mediaType, boolean isDeleteVideo) {

          // Without both a lock password and a security question, both stored passwords are
          // cleared and HideVideoActivity opens with the items instead. In that case items must be
          // an ArrayList, or the cast throws ClassCastException.
          if (!VideoMediaUtils.hasSafeLockPassword() ||  !VideoMediaUtils.hasSecurityQuestion()) {
          VideoPreferences.getInstance().setSafePatternPassword("");
          VideoPreferences.getInstance().setSafeNumberPassword("");
          HideVideoActivity.startWithItems(activity, (ArrayList<MediaItem>) items);
         return;
      }

        // Loaded once and shared by every item callback, as in unhideMedia.
        final List<MediaItem> hiddenItems = (mediaType == 0) ? loadHiddenMusic() : loadHiddenVideos();

        List<FileOperation<? extends task.OperationData>> operations = ListUtils.map(items, new ListUtils.SectionKeyProvider<MediaItem, FileOperation<? extends task.OperationData>>() {
            @Override
            public FileOperation<? extends task.OperationData> provide(MediaItem item) {

                // The target path comes from MediaPathResolver.resolveHidePath applied to the
                // item's current path.
                String targetPath = MediaPathResolver.resolveHidePath(item.getPath());
                return new MoveOperation<OperationData>(new OperationData(item, targetPath));
            }
        });

        ItemListener itemListener =new ItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {
                if (success) {
                    OperationData data = (OperationData) operation.getData();
                    MediaItem item = data.getItem();
                    // A copy gets the hidden path, so the caller's item keeps its old path. The
                    // copy is appended and the whole list is saved after each success.
                    MediaItem mediaItem = new MediaItem(item);
                    mediaItem.setPath(data.getNewName());
                    hiddenItems.add(mediaItem);
                    saveHiddenItems(hiddenItems, mediaType);
                    List<MediaItem> playList = MediaItemUtils.findMatchingItems(item);
                    // The records of all matching items are flagged through
                    // updateRecords(playList, true), and the items are removed from the play
                    // queue.
                    MediaRepository.updateRecords(playList, true);
                    PlayQueue.QueueResult result = AudioController.getInstance().removeFromQueue(playList);

                    if (result == null || !result.isSuccess()) {
                        AudioController.getInstance().notifyMusicListChanged();
                    }

                    // The move is reported to the media change notifier as a removal of the old
                    // path and an addition of the new one.
                    MediaChangeNotifier.getInstance().notifyRemoved(data.getName());
                    MediaChangeNotifier.getInstance().notifyAdded(data.getNewName());
                }
            }
        };

        FileOperationRunner runner = new FileOperationRunner(activity, operations)
                .setProgressCallback(new ProgressDialogTask(activity.getString(R.string.video_hide_message)))
                .setItemListener(itemListener)
                .setProgressListener(new FileOperationRunner.OperationListener() {
                    @Override
                    public void onFinished(List<FileOperation<? extends task.OperationData>> requests, int successCount) {
                        // As with unhide, one success is enough for the success toast. No list
                        // refresh follows the batch here.
                        ToastUtils.showToast(activity, requests == null || successCount <= 0 ? R.string.video_hide_error : R.string.video_hide_success);

                    }
                });

        TaskQueue.getInstance().add(runner);
    }

    public static void renameMedia(Context context, MediaItem item, String newName) {
        List<FileOperation<? extends task.OperationData>> requests = new ArrayList<>();
        // newName is used as the full new path: it becomes the copy's path, and its file name
        // becomes the title.
        requests.add(new RenameOperation<>(new OperationData(item, newName)));
        FileOperationRunner runner = new FileOperationRunner(context, requests).setProgressCallback(new DefaultProgressCallback());
        runner.setItemListener(new ItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {
                int msgId;
                if (success) {
                    msgId = R.string.rename_success;
                    OperationData data = ((OperationData) operation.getData());
                    // A copy carries the new path and title. Queue entries that match the item
                    // passed in take its values through copyFrom.
                    MediaItem mediaItem = new MediaItem(item);
                    mediaItem.setPath(data.getNewName());
                    mediaItem.setTitle(PathUtils.getFileName(data.getNewName()));
                    List<MediaItem> items = MediaItemUtils.findMatchingItems(mediaItem);
                    MediaRepository.removeRecords(items);
                    // The operation data must also be a RenameData, whose getName gives the old
                    // path.
                    MediaChangeNotifier.getInstance().notifyRenamed(((RenameData) operation.getData()).getName(), data.getNewName());
                    AudioController.getInstance().updateItemInQueue(item, new PlayQueue.ItemUpdater<MediaItem>() {
                        @Override
                        public void update(MediaItem old, MediaItem newOne) {
                            old.copyFrom(mediaItem);
                        }
                    });

                    AudioController.getInstance().notifyMusicListChanged();

                } else {
                    msgId = R.string.video_rename_error;
                }
                // Exactly one toast follows, whether the rename succeeded or failed.
                ToastUtils.showToast(context, msgId);
            }
        });

        TaskQueue.getInstance().add(runner);
    }

    public static void batchRenameMedia(Context context, String oldValue, String newValue) {

        // Items come from MediaRepository.queryMediaByPattern(1, oldValue). Each target path is
        // FileNameUtil.replaceName applied to the item's path.
        List<MediaItem> items = MediaRepository.queryMediaByPattern(1,oldValue);
        List<FileOperation<? extends task.OperationData>> operations = ListUtils.map(items, new ListUtils.SectionKeyProvider<MediaItem, FileOperation<? extends task.OperationData>>() {
            @Override
            public FileOperation<? extends task.OperationData> provide(MediaItem item) {
                String targetPath = FileNameUtil.replaceName(item.getPath(), oldValue, newValue);
                return new ReplaceNameOperation<>(new OperationData(item, targetPath));
            }
        });


        FileOperationRunner runner = new FileOperationRunner(context, operations).setItemListener(new ItemListener() {
            @Override
            public void onItemStart(Context context, FileOperation<? extends task.OperationData> operation) {

            }

            @Override
            public void onItemFinished(Context context, FileOperation<? extends task.OperationData> operation, boolean success) {
                if (success) {

                    OperationData data = (OperationData) operation.getData();
                    MediaItem item = data.getItem();
                    String newName = data.getNewName();

                    // The new path is stored with setNewPath, not setPath. The batch callback
                    // below reads it back through getNewPath to update the queue, so this step
                    // must run first.
                    item.setNewPath(newName);
                    MediaChangeNotifier.getInstance().notifyRenamed(data.getName(), newName);
                    MediaRepository.renameRecord(item, newName);

                }
            }
        }).setProgressListener(new FileOperationRunner.OperationListener() {
            @Override
            public void onFinished(List<FileOperation<? extends task.OperationData>> requests, int successCount) {

                if (requests == null || successCount <= 0) {
                    ToastUtils.showToast(context, R.string.video_rename_error);
                } else {
                    ToastUtils.showToast(context, R.string.rename_success);

                    // Items are collected from every request in the batch, not only from the
                    // successful ones.
                    List<MediaItem> finalItems = ListUtils.map(requests, new ListUtils.SectionKeyProvider<FileOperation<? extends task.OperationData>, MediaItem>() {
                        @Override
                        public MediaItem provide(FileOperation<? extends task.OperationData> operation) {
                            OperationData data = (OperationData) operation.getData();
                            return data.getItem();
                        }
                    });
                    // Only reached when at least one rename in the batch succeeded.
                    AudioController.getInstance().updateItemsWith(finalItems, new PlayQueue.ItemUpdater<MediaItem>() {
                        @Override
                        public void update(MediaItem old, MediaItem newOne) {
                            // Queue entries switch to the path stored earlier by setNewPath.
                            old.setPath(newOne.getNewPath());
                        }
                    });

                    AudioController.getInstance().notifyMusicListChanged();
                }
            }
        });

        TaskQueue.getInstance().add(runner);

    }

    public static void renameLyric(Context context, VideoLyricFile lyricFile, String newName) {
        List<FileOperation<? extends task.OperationData>> requests = new ArrayList<>();
        // The RenameData supplies the old lyric path as its name and newName as its new name. Its
        // getUri returns null for every type.
        requests.add(new RenameOperation<>(new RenameData() {
            @Override
            public String getName() {
                return lyricFile.getPath();
            }

            @Override
            public String getNewName() {
                return newName;
            }

            @Override
            public Uri getUri(int uriType) {
                return null;
            }
        }));
        FileOperationRunner runner = new FileOperationRunner(context, requests).setProgressCallback(new DefaultProgressCallback());
        // LyricRenameListener does the follow-up work and shows the success toast. Nothing is
        // shown on failure.
        runner.setItemListener( new LyricRenameListener(lyricFile,newName));

        TaskQueue.getInstance().add(runner);

    }





    // 保存已隐藏的文件
    public static void saveHiddenItems(List<MediaItem> items, int mediaType) {
        try {
            JSONArray array = new JSONArray();
            // Writes the same keys that loadHiddenItems reads, except hidden and mediaType. The
            // load sets those from which file it reads and from the width, height, album and
            // artist checks.
            for (MediaItem item : items) {
                JSONObject video = new JSONObject();
                video.put("_id", item.getId());
                video.put("title", item.getTitle());
                video.put("artist", item.getArtist());
                video.put("path", item.getPath());
                video.put("size", item.getSize());
                video.put("duration", item.getDuration());
                video.put("album", item.getAlbum());
                video.put("albumId", item.getAlbumId());
                video.put("genres", item.getGenres());
                video.put("year", item.getYear());
                video.put("albumNetPath", item.getAlbumNetPath());
                video.put("lrcPath", item.getLrcPath());
                video.put("track", item.getTrack());
                video.put("recentPlayTime", item.getRecentPlayTime());
                video.put("rememberTime", item.getRememberTime());
                video.put("dateTaken", item.getDateTaken());
                video.put("width", item.getWidth());
                video.put("height", item.getHeight());
                array.put(video);
            }

            // Type 0 writes the music file and any other value writes the video file, matching
            // loadHiddenItems.
            String hideFileName = mediaType == 0 ? ".hide_music" : ".hide_video";

            File file = new File(HIDE_FOLDER_PATH, hideFileName);
            // The old file is deleted and then the whole array is written, so the file holds
            // exactly the given list.
            PathUtils.delete(file.getAbsolutePath(), false);
            IoUtils.write(array.toString(), file, false);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers carry on as if the save had worked.
            Logger.error("MediaSafe", e);
        }
    }


}
