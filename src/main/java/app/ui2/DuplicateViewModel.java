/*
 * Finds songs with identical file contents and tracks which duplicates the user has selected.
 * startScan runs Md5Task on a background executor, and the task groups every library song by the
 * MD5 digest of its bytes. Progress and then the final groups are posted to scanState. The
 * selection set and the allSelected flag are kept consistent by setSelected, toggleSelectAll and
 * regroupDuplicates, and all three read the latest scanState. A CancelToken per scan lets a newer
 * scan or onCleared stop an older one.
 */
package app.ui2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.database.MusicDatabase;

import com.prisario.music.entity.Music;

import app.model.DuplicateGroup;

import executor.BackgroundExecutor;

import util.AppContext;
import util.CancelToken;
import util.DeviceUtils;
import util.HexUtil;
import util.IoUtils;
import util.Logger;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuplicateViewModel extends ViewModel {

    /**
     * Immutable snapshot for observers. While loading, currentMusic, position and total describe
     * progress and groups is null. When loading ends, groups holds the duplicate groups.
     */
    public static final class DuplicateScanState {

        public final boolean loading;
        public final Music currentMusic;
        public final int position;
        public final int total;
        public final List<DuplicateGroup> groups;

        DuplicateScanState(boolean loading, Music currentMusic, int position, int total, List<DuplicateGroup> groups) {
            this.loading = loading;
            this.currentMusic = currentMusic;
            this.position = position;
            this.total = total;
            this.groups = groups;
        }
    }

    /**
     * Starts in the loading state so observers show progress before the first scan posts anything.
     */
    private final MutableLiveData<DuplicateScanState> scanState = new MutableLiveData<>(new DuplicateScanState(true, null, 0, 0, null));
    /**
     * The same set instance is changed in place and then set again to notify observers.
     * LinkedHashSet keeps the order in which songs were selected.
     */
    private final MutableLiveData<Set<Music>> selection = new MutableLiveData<>(new LinkedHashSet<>());
    /**
     * Token of the most recent scan. A finished scan cancels its own token, so a non-cancelled
     * token means a scan is still running.
     */
    private CancelToken scanTask;
    /**
     * Cached result of allSelectedIn, updated on every selection change so the UI can read it
     * without walking the groups.
     */
    private boolean allSelected;

    public LiveData<DuplicateScanState> getScanState() {
        return scanState;
    }

    public LiveData<Set<Music>> getSelection() {
        return selection;
    }

    public boolean isScanning() {
        // The field is read once into a local so the null check and the isCancelled call see the
        // same token.
        CancelToken currentTask = scanTask;
        return currentTask != null && !currentTask.isCancelled();
    }

    public boolean isSelected(Music music) {
        Set<Music> current = selection.getValue();
        return current != null && current.contains(music);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Adds or removes one song, recomputes allSelected against the current groups, and republishes
     * the set. A null set value is replaced by a fresh empty set.
     */
    public void setSelected(Music music, boolean selected) {
        Set<Music> current = selection.getValue();
        if (current == null) {
            current = new LinkedHashSet<>();
        }
        if (selected) {
            current.add(music);
        } else {
            current.remove(music);
        }
        allSelected = allSelectedIn(current);
        selection.setValue(current);
    }

    /**
     * Cancels any running scan first, so the old Md5Task stops at its next loop check and never
     * posts its final result over the new scan.
     */
    public void startScan() {
        CancelToken currentTask = scanTask;
        if (currentTask != null) {
            currentTask.cancel();
        }
        // postValue resets observers to the loading state before the new task starts reporting
        // progress.
        scanState.postValue(new DuplicateScanState(true, null, 0, 0, null));
        scanTask = new CancelToken();
        BackgroundExecutor.getInstance()
                .execute(new Md5Task(scanTask));
    }

    /**
     * Selects every duplicate except the first song of each group, or clears the whole selection
     * when everything is already selected. Nothing changes while a scan is loading or when there
     * are no groups.
     */
    public void toggleSelectAll() {
        Set<Music> current = selection.getValue();
        if (current == null) {
            current = new LinkedHashSet<>();
        }
        if (!isAllSelected()) {
            DuplicateScanState state = scanState.getValue();
            if (state == null || state.loading) {
                return;
            }
            List<DuplicateGroup> groups = state.groups;
            if (groups == null || groups.isEmpty()) {
                return;
            }
            current.clear();
            // 每组保留首项，选中其余重复项
            for (DuplicateGroup group : state.groups) {
                final int size = group.size();
                if (size > 1) {
                    for (int i = 1; i < size; i++) {
                        current.add(group.get(i));
                    }
                }
            }
            allSelected = true;
        } else {
            current.clear();
            allSelected = false;
        }
        selection.setValue(current);
    }

    /**
     * Clears the selection, then rebuilds the current groups on a background thread without
     * rescanning files. This runs only when a finished scan has groups.
     */
    public void regroupDuplicates() {
        Set<Music> current = selection.getValue();
        if (current == null) {
            current = new LinkedHashSet<>();
        }
        // The selection is cleared first, even when the method returns early below, so selected
        // songs that may no longer exist are never kept.
        current.clear();
        allSelected = false;
        selection.setValue(current);
        DuplicateScanState state = scanState.getValue();
        if (state == null || state.loading) {
            return;
        }
        List<DuplicateGroup> groups = state.groups;
        if (groups == null || groups.isEmpty()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(() -> buildGroups(groups));
    }

    @Override
    protected void onCleared() {
        // Stops a scan still in progress when the ViewModel is destroyed, so the task ends early
        // instead of running through the whole library.
        CancelToken currentTask = scanTask;
        if (currentTask != null) {
            currentTask.cancel();
        }
        super.onCleared();
    }

    // 每组首项未选、其余项均已选时才视为全选
    private boolean allSelectedIn(Set<Music> selectedItems) {
        // Returns false while loading, with no groups, or with an empty selection. Example: with
        // groups [A, B, C] and [D, E], the set {B, C, E} gives true, {B, E} gives false because C
        // is unselected, and {A, B, C, E} gives false because A is selected.
        DuplicateScanState state = scanState.getValue();
        if (state != null && !state.loading) {
            List<DuplicateGroup> groups = state.groups;
            if (groups != null && !groups.isEmpty()) {
                if (selectedItems.isEmpty()) {
                    return false;
                }
                boolean result = true;
                for (DuplicateGroup group : state.groups) {
                    final int size = group.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            boolean selected = selectedItems.contains(group.get(i));
                            // At index 0 the song must be unselected, and at every later index it
                            // must be selected. The first mismatch marks the result false and
                            // leaves that group.
                            if (i == 0 ? selected : !selected) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
                return result;
            }
        }
        return false;
    }

    // 过滤掉已不在媒体库中的歌曲后重新分组
    private void buildGroups(List<DuplicateGroup> groups) {
        // Keeps only the songs still returned by the database, compared with List.contains, in
        // their original group order.
        final List<Music> allMusics = MusicDatabase.getInstance().getMusicsBySet(-1);
        final List<DuplicateGroup> finalGroups = new ArrayList<>();
        for (DuplicateGroup group : groups) {
            final List<Music> musicList = new ArrayList<>();
            for (int i = 0; i < group.size(); i++) {
                Music candidate = group.get(i);
                if (allMusics.contains(candidate)) {
                    musicList.add(candidate);
                }
            }
            // A group is kept only if at least two songs survive. For example, [A, B, C] with B
            // deleted becomes [A, C], while [D, E] with E deleted is dropped.
            if (musicList.size() > 1) {
                DuplicateGroup finalGroup = new DuplicateGroup(musicList.get(0));
                finalGroup.setKey(group.getKey());
                finalGroup.setMusics(musicList);
                finalGroups.add(finalGroup);
            }
        }
        // Posts a finished state with the rebuilt groups. The total is 0 here, unlike the scan
        // result, which carries the song count.
        scanState.postValue(new DuplicateScanState(false, null, 0, 0, finalGroups));
    }

    /**
     * Bound to the CancelToken created for it, so cancelling that token stops only this run.
     */
    private final class Md5Task implements Runnable {

        private final CancelToken cancelToken;

        private Md5Task(CancelToken cancelToken) {
            this.cancelToken = cancelToken;
        }

        @Override
        public void run() {
            // Loads the song list once at the start, so songs added during the scan are not
            // included.
            final List<Music> allMusics = MusicDatabase.getInstance().getMusicsBySet(-1);
            final List<DuplicateGroup> resultGroups = new ArrayList<>();
            final int size = allMusics.size();
            final ContentResolver contentResolver = AppContext.getInstance().getApplication().getContentResolver();
            if (size > 0) {
                int position = 0;
                final Map<String, DuplicateGroup> map = new HashMap<>();
                for (Music music : allMusics) {
                    // Checked before each song, so cancellation takes effect after at most one
                    // more file is hashed.
                    if (cancelToken.isCancelled()) {
                        break;
                    }
                    // Posts progress before hashing, with a position starting at 0 and increasing
                    // by one for each song processed.
                    DuplicateViewModel.this.scanState.postValue(new DuplicateScanState(true, music, position++, size, null));
                    String fileMD5 = computeMd5(contentResolver, music);
                    if (Logger.DEBUG) {
                        Log.e("TAG", "process fileMD5:" + fileMD5);
                    }
                    // Songs whose file could not be read get a null digest and are left out of
                    // every group.
                    if (fileMD5 != null) {
                        DuplicateGroup group = map.get(fileMD5);
                        if (group != null) {
                            if (Logger.DEBUG) {
                                Log.e("TAG", "process :" + group.getFirst().getTitle());
                            }
                            // The first song with a digest only creates a map entry. The group
                            // joins resultGroups when a second song with the same digest arrives,
                            // so every reported group has at least two songs, and the contains
                            // check keeps it from being added twice.
                            if (!resultGroups.contains(group)) {
                                resultGroups.add(group);
                            }
                            group.add(music);
                        } else {
                            map.put(fileMD5, new DuplicateGroup(music));
                        }
                    }
                }
            }
            // Each finished group is sorted with sortMusics before it is published.
            for (DuplicateGroup group : resultGroups) {
                group.sortMusics();
            }
            // A cancelled run posts nothing, which leaves the state to whatever replaced it.
            if (!cancelToken.isCancelled()) {
                DuplicateViewModel.this.scanState.postValue(new DuplicateScanState(false, null, 0, size, resultGroups));
                // Marks the token finished so isScanning reports false once the scan completes.
                cancelToken.cancel();
            }
        }

        /**
         * Streams the whole file through an MD5 digest in 8 KB chunks and returns the digest as a
         * hex string from HexUtil. It returns null if any step throws.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream inputStream = null;
            try {
                // With scoped storage the file is opened through the MediaStore content URI built
                // from the song id. Otherwise it is opened directly from its file path.
                if (DeviceUtils.isScopedStorage()) {
                    inputStream = contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                } else {
                    inputStream = new FileInputStream(music.getPath());
                }
                byte[] buffer = new byte[8192];
                int len;
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                while ((len = inputStream.read(buffer)) != -1) {
                    md5.update(buffer, 0, len);
                }
                return HexUtil.toHex(md5.digest());
            } catch (Exception e) {
                Logger.error("MD5Util", e);
                return null;
            } finally {
                // Runs on success and on failure, so the stream is always passed to IoUtils.close,
                // including when it was never opened.
                IoUtils.close(inputStream);
            }
        }
    }
}
