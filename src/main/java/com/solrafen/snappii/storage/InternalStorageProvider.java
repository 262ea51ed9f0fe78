package com.solrafen.snappii.storage;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.utils.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The app's folders in its own storage: photos, pictures, reports and downloads.
 */
public class InternalStorageProvider {

    private static final InternalStorageProvider INSTANCE = new InternalStorageProvider();

    public static InternalStorageProvider getInstance() {
        return INSTANCE;
    }

    public AppStorage getAppStorage() {
        // A new AppStorage on each call, rooted in the app's files dir.
        return new AppStorage(SnappiiApplication.getContext().getFilesDir());
    }

    public static class AppStorage {
        private final File root;

        AppStorage(File root) {
            this.root = root;
        }

        public Folder photos() {
            return new Folder(new File(root, "photos"));
        }

        public Folder pictures() {
            return new Folder(new File(root, "pictures"));
        }

        public Folder reports() {
            return new Folder(new File(root, "reports"));
        }

        public Folder downloads() {
            return new Folder(new File(root, "downloads"));
        }
    }

    public static class Folder {
        private final File dir;

        Folder(File dir) {
            this.dir = dir;
        }

        public File newFile(String name) {
            // Makes the folder if it is missing so the file can be written; the file itself is not
            // created.
            dir.mkdirs();
            return new File(dir, name);
        }

        /**
         * The file kept for a key (a URL or a name): the same key gives the same file, with the
         * key's extension.
         */
        public File newCachedFile(String key) {
            String extension = FileUtils.getFileExtension(key);
            // Named by the key's hashCode in unsigned hex (-1 gives ffffffff), so keys with equal
            // hashes share a file.
            return newFile(Integer.toHexString(key.hashCode()) + (extension.isEmpty() ? "" : "." + extension));
        }

        /**
         * As newCachedFile(key), but a file kept longer than the days given is dropped first, so
         * it is made again.
         */
        public File newCachedFile(String key, int keepDays) {
            File file = newCachedFile(key);
            // E.g. with keepDays 7, a file last changed 8 days ago is deleted, and the same path
            // is returned to be made again.
            if (file.exists() && System.currentTimeMillis() - file.lastModified() > TimeUnit.DAYS.toMillis(keepDays)) {
                file.delete();
            }
            return file;
        }
    }
}
