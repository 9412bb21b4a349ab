/*
 * Keeps a size-capped cache of downloaded videos in a directory on external storage, filled one
 * download at a time. preload records the url and starts a PreloadTask; load then downloads into a
 * file whose name is an underscore plus the url's hash, and renames it to the bare hash once the
 * byte count matches the reported content length. Before writing, the oldest cached files are
 * deleted until the new file fits the 50 MB cap. hasFileInCache answers by the bare hash name, so
 * a file under download is never returned. The shared static cacheDir being null means storage is
 * off, and every checkpoint then aborts the running download.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Currently VideoCache can hold only one active video downloading at the time
 * as a result it is more like video sequential load
 * cache on the sd card, which controls not to grow more than
 * MAX_CACHE_SIZE and which get cleaned up with every new created cache from
 * expired video files. To start working with it we should call
 * VideoCache.getInstance(context).preload(videoUrl);
 */
public final class VideoCache implements VideoLoader<String> {
    /**
     * Cap on the total bytes in the cache directory: 50 * 1024 * 1024 = 52,428,800. A single file
     * larger than this is rejected outright.
     */
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Downloaded bytes are buffered in memory up to this size (51,200 bytes) before each append to
     * the file.
     */
    private static final int CHUNK_SIZE = 50 * 1024;
    private static final String CACHE_DIR_NAME = "rentavikVideoCache";
    private static final String TAG = "VideoCache";
    private static final LoggerExt logger = LoggerExt.getInstance();
    private static VideoCache instance;
    /**
     * 24 * 3600 * 168 * 1000 ms is 168 days. Cached files whose last-modified time is older than
     * this are deleted when looked up.
     */
    private static long CACHE_MAX_AGE_MS = 24L * 3600 * 168 * 1000; // 168 days
    
    /**
     * Urls that preload has handed to a PreloadTask. hasFileInCache refuses to report any url in
     * this set.
     */
    static final Set<String> loadingUrls = new HashSet<String>();
    
    private Listener listener;
    
    // Should be volatile, to be changed by the SD card listener in a different thread
    private static volatile File cacheDir;
    
    /**
     * Orders files by last-modified time, oldest first, so eviction deletes the oldest files
     * before newer ones.
     */
    private static final Comparator<File> fileAgeComparator = new Comparator<File>() {
        
        @Override
        public int compare(File lhs, File rhs) {
            long ltime = lhs.lastModified();
            long rtime = rhs.lastModified();
            
            if (ltime > rtime) {
                return 1;
            } else if (ltime == rtime) {
                return 0;
            } else {
                return -1;
            }
        }
    };
    
    /**
     * Uses the application context so the listener registered below does not hold the caller's
     * context. The directory is set up first, then the SD card listener is registered, which may
     * replace cacheDir later.
     */
    private VideoCache(Context context) {
        boolean sdCardExists = Utils.canWriteToSDCard();
        Context applicationContext = context.getApplicationContext();
        initCacheDir(sdCardExists, applicationContext);
        SdCardWatchingService.addNotificationListener(new SdCardListener(applicationContext));
    }
    
    // ///////////////////////////////////////////////////////////////////////////
    // Internal methods
    // ///////////////////////////////////////////////////////////////////////////
    
    private Listener getListener() {
        return listener;
    }
    
    private void setListener(Listener listener) {
        this.listener = listener;
    }
    
    // Synchronised to make all downloading sequential
    private synchronized void download(String url, File file) throws IOException, CacheException {
        HttpClient client = Utils.getClient();
        HttpEntity entity = null;
        InputStream stream = null;
        try {
            // The method is synchronized on the instance, so concurrent loadVideo calls queue here
            // and download strictly one after another.
            logger.a(TAG, "Video {0} is loading from internet.", url);
            notifyStartDownloading(url);
            
            // Each checkInterrupted call aborts with InterruptedException when cacheDir has become
            // null. The catch below deletes the partial file and rethrows the abort as
            // CacheException.
            checkInterrupted();
            HttpGet httpGet = new HttpGet(url);
            // Any status other than 200 is thrown as CacheException. That exception is not caught
            // here, so no file has been written yet.
            HttpResponse response = client.execute(httpGet);
            // an error page is no video, whatever its length
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new CacheException("Video answer: " + response.getStatusLine());
            }
            entity = response.getEntity();
            // Content length is -1 when the server gives none. Such a download can never pass the
            // size check at the end, so it is deleted.
            long sourceFileSize = entity.getContentLength();
            
            logger.a(TAG, "{0} size: {1} bytes.", url, sourceFileSize);
            // Evicts old files and checks free space before a single byte is written, so a file
            // that cannot fit is never started.
            prepareSpace(entity, sourceFileSize);
            
            ByteArrayOutputStream chunk = new ByteArrayOutputStream(CHUNK_SIZE);
            stream = entity.getContent();
            // Reads arrive in 10 KB pieces, so about five reads fill one 50 KB chunk before it is
            // appended to the file.
            int chunkBufferSize = 10 * 1024;
            byte[] buffer = new byte[chunkBufferSize];
            int bytesRead = -1;
            // The loop stops on a read of 0 or -1. Checking for interruption on every read lets a
            // storage removal stop the download within one buffer.
            while ((bytesRead = stream.read(buffer)) > 0) {
                checkInterrupted();
                chunk.write(buffer, 0, bytesRead);
                // writeToSd empties the chunk after a successful append. Without that reset, the
                // same bytes would be appended again on the next flush.
                if (chunk.size() >= CHUNK_SIZE) {
                    writeToSd(file, chunk);
                }
            }
            // Flushes the tail smaller than CHUNK_SIZE. For example, a 120 KB file gives two 50 KB
            // appends and a final 20 KB one.
            if (chunk.size() != 0) {
                writeToSd(file, chunk);
            }
            
            // The file is opened in append mode, so its length is the total of all bytes written.
            // A mismatch here, for example a short stream, is treated like an interruption.
            if (file.length() != sourceFileSize) {
                throw new InterruptedException("Downloaded filesize is incorrect! Source file size:"
                    + sourceFileSize + ", downloaded file size: " + file.length());
            }
        } catch (InterruptedException e) {
            logger.a(TAG, "{0}\n video url: {1}", e.getMessage(), url);
            // The delete result only chooses which message is logged. The exception is rethrown
            // either way.
            if (file.delete()) {
                logger.c(TAG, "Deleted incomplete video file {0}", file);
            } else {
                logger.c(TAG, "Could not delete incompleted video file {0}", file);
            }
            // the caller must not take the deleted file for a finished download
            throw new CacheException(e.getMessage());
        } catch (IOException e) {
            // a partial file would be appended to by the next download of the same url
            file.delete();
            // The IOException is rethrown after the partial file is deleted. loadVideo then logs
            // it, or handles it separately as a socket timeout.
            throw e;
        } finally {
            Utils.closeStream(stream);
        }
    }
    
    /**
     * Checks that file exists and is not old.
     * 
     * @param videoFile
     *            file reference to check
     * @param url
     *            url from which video was loaded, needed for logging purposes
     *            only
     * @return true if video file can be used as cached, false otherwise
     */
    private static boolean checkFileExistsAndActual(File videoFile, String url) {
        // A file counts as cached only while now is earlier than lastModified plus 168 days. An
        // expired file is deleted here, as a side effect of the lookup. A lastModified of 0 is
        // left alone.
        long videoFileLastMod = videoFile.lastModified();
        if (videoFile.exists()) {
            // Example: a file modified 100 days ago passes. One modified 200 days ago falls
            // through to the delete branch.
            if (System.currentTimeMillis() < videoFileLastMod + CACHE_MAX_AGE_MS) { // later then
                return true;
            } else if (videoFileLastMod == 0) {
                // Means there is no such file
            } else if (videoFile.delete()) {
                // File is older then CACHE_MAX_AGE_MS so we want to delete it
                
            } else {
                logger.c(TAG, "Could not delete state video file  ''{0}''. Temp directory is {1}",
                                videoFile, cacheDir);
            }
        } else {
            logger.c(TAG, "No cached video file for {0} url.", url);
        }
        return false;
    }
    
    private static void checkInterrupted() throws InterruptedException {
        // cacheDir doubles as the cancel flag. Code that sets it to null stops any running
        // download at its next checkpoint.
        if (cacheDir == null) {
            throw new InterruptedException("Video downloading thread interrupted.");
        }
    }
    
    private static void createCacheDirectoryIfNeed() {
        // Does nothing when storage is off. The mkdirs result is ignored, so a directory that
        // cannot be created shows up later as a failed write.
        if (cacheDir != null) {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
    }
    
    @Override
    public String load(String url) {
        // Always returns null. The result of a load is the renamed file on disk, which is found
        // later through hasFileInCache.
        loadVideo(url);
        return null;
    }
    
    private void loadVideo(String url) {
        if (cacheDir == null) {
            logger.a(TAG, "SD card is unavailable.");
            return;
        }
        // The leading underscore marks an unfinished download. hasFileInCache looks up only the
        // bare hash, so a partial file is never returned as cached.
        String tmpFileName = "_" + String.valueOf(url.hashCode());
        createCacheDirectoryIfNeed();
        File videoFile = new File(cacheDir, tmpFileName);
        try {
            logger.a(TAG, "Waiting turn to load video {0}...", url);
            // Throws if the download was aborted, failed, or the size did not match. In all of
            // those cases the rename below is skipped and the underscore file has been deleted.
            download(url, videoFile);
            // substring(1) drops the underscore. For a hash of -42 the file "_-42" becomes "-42",
            // the same name hasFileInCache builds.
            File toFile = rename(videoFile, videoFile.getName().substring(1));
            long fileSize = toFile.length();
            logger.a(TAG, "{0} {1}KB loaded.", url, fileSize / 1024);
        } catch (SocketTimeoutException e) {
            logger.b(TAG, "Could not read video data in specified {0} timeout!",
                            TimeoutManager.getConnectTimeout());
        } catch (IOException e) {
            logger.b(TAG, "IO Exception.\n {0}", Log.getStackTraceString(e));
            // Network was lost or similar exception happened.
        } catch (CacheException e) {
            logger.b(TAG, "{0} {1}", url, e.getMessage());
            // fallthrough
        } catch (Exception e) {
            // Catches possible NPE when SD card is not mounted and other
            // stuff.
            logger.b(TAG, Log.getStackTraceString(e));
        }
        logger.c(TAG, "End downloading notification: {0}", url);
        
    }
    
    /**
     * Returns the recursive total of file lengths under dir, or 0 when dir is null. The eviction
     * decision depends on this total.
     */
    private static long dirSize(File dir) {
        long res = 0;
        if (dir == null){
            return res;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                res += dirSize(file);
            } else {
                res += file.length();
            }
        }
        return res;
    }
    
    private void notifyStartDownloading(String url) {
        logger.c(TAG, "Start downloading notification: {0}", url);
    }
    
    private void notifyEndDownloading(String url) {
        logger.c(TAG, "End downloading notification: {0}", url);
    }
    
    /**
     * Rejects a file larger than the whole cap. Otherwise it deletes the oldest cache-filter files
     * until the freed bytes cover the overshoot.
     */
    private static void freeUpSpaceIfNeed(long futureFileSize) throws CacheException,
                    InterruptedException {
        if (futureFileSize > MAX_CACHE_SIZE) {
            throw new CacheException("File is too big to fit cache limit");
        }
        long lastScanDirSize = dirSize(cacheDir);
        // Example: with 45 MB cached and a 10 MB file coming, this gives 5 MB to free. At 30 MB
        // cached the result is negative and nothing is deleted.
        long sizeToFree = lastScanDirSize + futureFileSize - MAX_CACHE_SIZE;
        if (sizeToFree <= 0) {
            // nothing to do
            return;
        }
        checkInterrupted();
        // Only files the cache filter accepts are candidates. dirSize above, in contrast, counts
        // everything in the directory.
        List<File> files = Arrays.asList(cacheDir.listFiles(new CacheFileFilter()));
        Collections.sort(files, fileAgeComparator);
        logger.c(TAG, "Cleaning up oldest cached video to free up space to cache new file...");
        long sizeFreedUp = 0;
        for (File file : files) {
            if (file.isFile()) {
                sizeFreedUp += file.length();
                logger.c(TAG, "File: {0}, size {1}", file.getAbsolutePath(), file.length());
                logger.c(TAG, "Fred up {0}, need to free: {1}", sizeFreedUp, sizeToFree);
                if (file.delete()) {
                    logger.c(TAG, "Deleted cached video file {0}", file);
                } else {
                    logger.d(TAG, "Could not delete cached video file {0}", file);
                }
                // The check comes after the delete, so the file that crosses the target is removed
                // as well. Any newer files are kept.
                if (sizeFreedUp >= sizeToFree) {
                    break;
                }
            }
        }
    }
    
    private static File getCacheDir() {
        return cacheDir;
    }
    
    /**
     * @return Instance of VideoCache or null if it is not yet initialized.
     */
    public static VideoCache getInstance() {
        // Never creates the cache. It returns null until getInstance(Context) or initCache has run
        // once.
        if (instance == null) {
            logger.d(TAG, "Video cache is not initialized! Call VideoCache.initCache first!");
        }
        return instance;
    }
    
    /**
     * @return Instance of VideoCache, initializing it first if needed.
     */
    public static VideoCache getInstance(Context context) {
        // The unsynchronized check is only a shortcut. initCache checks again under its lock, so
        // only one instance is ever built.
        if (instance == null) {
            logger.d(TAG, "Video cache is not initialized. Initializing...");
            initCache(context);
        }
        return instance;
    }
    
    private static void hasEnoghSpaceOnSd(HttpEntity entity) throws CacheException {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying, so large cards do not overflow int
        // arithmetic.
        long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
        if (entity.getContentLength() > bytesAvailable) {
            throw new CacheException("Not enough space on sd card to precache video file. "
                + "File size: " + entity.getContentLength() / 1024 + " KB, available: "
                + bytesAvailable / 1024 + " KB.");
        }
    }
    
    /**
     * Checks for urlStr file in cache, returns filename if file with given
     * urlStr hash can be found in cache
     * @param urlStr
     *            urlStr passed to VideoCache.load(urlStr) function
     * @return path to the video file or null if it can't be loaded
     */
    public static String hasFileInCache(String urlStr) {
        if (cacheDir == null) {
            logger.a(TAG, "SD card is unavailable.");
            return null;
        }
        // No underscore here, so only files renamed after a complete, size-checked download can
        // match.
        String fileName = String.valueOf(urlStr.hashCode()); 
        createCacheDirectoryIfNeed();
        File videoFile = new File(cacheDir, fileName);
        boolean isActual = checkFileExistsAndActual(videoFile, urlStr);
        // Even a valid file is hidden while its url is in loadingUrls. The answer is a path only
        // when the file is current and that url is not in the set.
        boolean loadingNow = isLoadingNow(urlStr);
        
        if (isActual && !loadingNow) {
            // Return path to file
            logger.a(TAG, "Video {0} exists in file cache.", urlStr);
            return videoFile.getAbsolutePath(); 
        } else {
            // Means there is no file or it is too old or is still in loading state
            return null; 
        }
    }
    
    /**
     * static synchronized, so two threads initializing at once produce a single instance.
     */
    static synchronized void initCache(Context context) {
        if (instance == null) {
            instance =
                    new VideoCache(context);
        }
    }
    
    /**
     * Does nothing when given a null context. Otherwise it points cacheDir at the storage
     * directory, or sets it to null, which cancels any running download through checkInterrupted.
     */
    static void initCacheDir(boolean sdCardExists, Context applicationContext) {
        if (applicationContext != null) {
            if (sdCardExists) {
                cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_NAME);
                logger.c(TAG, "Video cache directory is : {0}", cacheDir);
            } else {
                cacheDir = null;
                logger.c(TAG, "SD card is unavalable, video precache is disabled.");
            }
            
            createCacheDirectoryIfNeed();
            // Runs on every initialization and clears files matched by the chunk filter, which are
            // logged as corrupted.
            removeChunks();
        }
    }
    
    private static boolean isLoadingNow(String url) {
        return loadingUrls.contains(url);
    }
    
    private static void prepareSpace(HttpEntity entity, long sourceFileSize) throws CacheException,
                    InterruptedException {
        checkInterrupted();
        freeUpSpaceIfNeed(sourceFileSize);
        hasEnoghSpaceOnSd(entity);
    }
    
    /**
     * Synchronized on the class, so two concurrent initializations do not delete the same files at
     * once.
     */
    private static synchronized void removeChunks() {
        if (cacheDir == null) {
            return;
        }
        File[] filesToRemove = cacheDir.listFiles(new ChunkFileFilter());
        if (filesToRemove == null || filesToRemove.length == 0) {
            return;
        }
        for (File file : filesToRemove) {
            if (!file.isDirectory()) {
                logger.c(TAG, "Erasing corrupted video file  {0}", file);
                if (!file.delete()) {
                    logger.b(TAG, "Failed to erase corrupted video file  {0}", file);
                }
            }
        }
    }
    
    /**
     * The new name is resolved inside the current cacheDir, not the source file's parent
     * directory.
     */
    private static File rename(File videoFile, String newName) {
        File videoFileNew = new File(cacheDir, newName);
        videoFile.renameTo(videoFileNew);
        return videoFileNew;
    }
    
    /**
     * Appends one buffered chunk to the file. It checks for interruption first, so nothing is
     * written after storage has been turned off.
     */
    private static void writeToSd(File videoFile, ByteArrayOutputStream chunk) throws IOException,
                    InterruptedException {
        checkInterrupted();
        // true opens in append mode, and each chunk reopens the file. The file therefore grows
        // chunk by chunk across calls.
        FileOutputStream fileOut = new FileOutputStream(videoFile, true);
        try {
            fileOut.write(chunk.toByteArray());
            // The reset happens only after the write succeeded. On an IOException the chunk keeps
            // its bytes, and the file stream is still closed by the finally.
            chunk.reset();
        } finally {
            fileOut.close();
        }
    }
    
    /**
     * This is the entry point for callers. It marks the url as loading before the task starts, so
     * a lookup made right away does not return a stale file.
     */
    public final void preload(String url) {
        loadingUrls.add(url);
        new PreloadTask(this, url, TAG).execute();
    }
}
