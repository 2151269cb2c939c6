/*
 * Groups media items by a content key to report duplicates. findDuplicates calls fileHash on each
 * item's path and collects the items that share a key in a map. It returns one MediaPlaybackInfo
 * per group holding more than one item. fileHash builds the key from the file length, the number
 * of chunks read and an MD5 digest of at most the first 81 chunks.
 */
package app.hide;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.MediaItemUtils;

import playlist2.MediaPlaybackInfo;

import util.HexUtil;
import util.IoUtils;
import util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileHashUtil {

    public static List<MediaPlaybackInfo> findDuplicates(List<MediaItem> mediaItems) {

        Map<String, List<MediaItem>> fileHashMap = new HashMap<>();


        for (int i = 0; i < mediaItems.size(); i++) {
            String hash = fileHash(mediaItems.get(i).getPath());

            List<MediaItem> group = null;

            if (fileHashMap.containsKey(hash)) {
                group = fileHashMap.get(hash);
                if (group != null) {
                    group.add(mediaItems.get(i));
                }
            }else{
                // A new key's group starts as whatever MediaItemUtils.findMatchingItems returns
                // for the item. If that is null, the key maps to null and later items with the
                // same key are not collected.
                group = MediaItemUtils.findMatchingItems(mediaItems.get(i));
            }

            fileHashMap.put(hash, group);

        }


        List<MediaPlaybackInfo> duplicateFiles = new ArrayList<>();
        List<String> hashes = new ArrayList<>(fileHashMap.keySet());
        // HashMap key order is unspecified, so the order of the result can differ from the input
        // order.
        for (int i = 0; i < fileHashMap.size(); i++) {
            String key = hashes.get(i);
            List<MediaItem> mediaItemList = fileHashMap.get(key);
            if (mediaItemList != null && mediaItemList.size() > 1) {
                MediaPlaybackInfo info = new MediaPlaybackInfo(key, mediaItemList.size(), mediaItemList.get(0), mediaItemList);
                duplicateFiles.add(info);
            }
        }
        return duplicateFiles;
    }


    public static String fileHash(String filePath) {
        long fileLength = 0;
        int hashCount = 0;
        String hash = null;
        FileInputStream fis = null;

        try {
            File file = new File(filePath);
            fileLength = file.length();
            byte[] buffer = new byte[8192];
            int len;
            // hashCount counts successful reads, and the loop stops after the 81st read or at end
            // of file, so at most 81 × 8192 = 663,552 bytes are hashed. A 20,000-byte file read in
            // full chunks takes reads of 8192, 8192 and 3616 bytes and gives the key
            // "20000-3-<digest>".
            int maxHashCount = 80; // 最大的哈希值累加次数

            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);

            // 循环读取文件内容并计算MD5值
            do {
                len = fis.read(buffer);
                if (len == -1) {
                    break;
                }
                md.update(buffer, 0, len);
            } while (++hashCount <= maxHashCount);
            hash = HexUtil.toHex(md.digest());

        } catch (Exception e) {
            // A missing or unreadable file still yields a key, ending in its path. A missing file
            // gives length 0 and count 0, so all such files share a key prefix.
            Logger.error("MD5Utils", e);
            hash = filePath;
        } finally {
            IoUtils.close(fis);
        }

        // Putting the length and chunk count in the key separates files whose hashed prefixes
        // match but whose sizes differ.
        hash = fileLength + "-" + hashCount + "-" + hash;

        return hash;
    }



}
