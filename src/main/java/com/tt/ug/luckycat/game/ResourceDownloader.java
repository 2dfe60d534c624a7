/*
 * Downloads a batch of resource versions, each as a zip that is fetched through the host, verified
 * and unpacked into its version folder. downloadResources starts one TaskExecutor2 task per entity
 * and waits on a latch until all of them finish, while the listener hears start and finish from
 * inside those tasks. Each task runs downloadAndUnzip. That method writes the zip beside the
 * target folder, checks it with checkMd5, unpacks it into a temporary folder and only then moves
 * that folder into place. downloadAndUnzip turns any failure into one of the int codes below
 * rather than throwing.
 */
package com.tt.ug.luckycat.game;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ResourceDownloader {

    /**
     * Result codes carried in DownloadResult.code; 0 is the only success value, and ResourceCache
     * records an entity only for that value.
     */
    public static final int DEFAULT_SUCCESS = 0;
    public static final int ERROR_DOWNLOAD_FAILED = -1001;
    public static final int ERROR_MD5_MISMATCH = -1002;
    public static final int ERROR_UNZIP_FAILED = -1003;
    public static final int ERROR_EXCEPTION = -1004;

    /**
     * Both methods are called from the download tasks, not from the thread that called
     * downloadResources.
     */
    public interface DownloadListener {
        void onDownloadStart(ResourceEntity entity);

        void onDownloadFinish(DownloadResult result);
    }

    /**
     * Blocks the calling thread until every entity's task has counted down; an empty list returns
     * at once because the latch starts at zero. If the wait is interrupted, the interruption is
     * swallowed and the method returns while tasks may still be running.
     */
    public static void downloadResources(final ResourceManager resourceManager, List<ResourceEntity> entities, final File parentPath,
                                   final DownloadListener listener) {
        final CountDownLatch latch = new CountDownLatch(entities.size());
        for (final ResourceEntity entity : entities) {
            TaskExecutor2.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // If the listener throws here, the download is skipped, but the finally
                        // block still releases the latch.
                        listener.onDownloadStart(entity);
                        long start = SystemClock.elapsedRealtime();
                        // The target folder is parentPath/version, which is the layout
                        // ResourceCache scans.
                        File dest = new File(parentPath.getAbsolutePath() + File.separator + entity.getVersion());
                        int code = downloadAndUnzip(resourceManager, dest, entity);
                        long dur = SystemClock.elapsedRealtime() - start;
                        DownloadResult result = new DownloadResult(entity, code, dur);
                        listener.onDownloadFinish(result);
                    } finally {
                        // Counting down in finally lets the latch reach zero even if anything
                        // above throws, so downloadResources never blocks forever.
                        latch.countDown();
                    }
                }
            });
        }
        try {
            latch.await();
        } catch (Exception ignore) {
        }
    }

    /**
     * Keeps the target folder from holding a partial unpack. The zip goes to zip_temp_version and
     * the unpack to unzip_temp_version, both beside dataDir, and dataDir is replaced only after a
     * full unzip. Any Throwable becomes ERROR_EXCEPTION.
     */
    private static int downloadAndUnzip(ResourceManager resourceManager, File dataDir, ResourceEntity entity) {
        resourceManager.getConfig().getHost().log(Log.DEBUG, "downloadAndUnzipResource: " + entity, null);
        int code;
        try {
            // 先清理目录
            FileUtils.clear(dataDir);
            // 创建一个临时的文件路径，放置zip包，zip下载完毕后就删除
            File zipFile = new File(dataDir.getParentFile().getAbsolutePath(), "zip_temp_" + entity.getVersion());
            FileUtils.create(zipFile);
            code = download(resourceManager, zipFile, entity);
            if (code == 0) {
                // 解压缩到一个临时的目录
                File tempDataDir = new File(dataDir.getParentFile().getAbsolutePath(), "unzip_temp_" + entity.getVersion());
                FileUtils.clear(tempDataDir);
                code = unzip(resourceManager, zipFile, tempDataDir);
                if (code == 0) {
                    // 把正确的文件放入目标目录
                    FileUtils.delete(dataDir);
                    tempDataDir.renameTo(dataDir);
                } else {
                    // 解压缩失败，删除临时文件夹
                    FileUtils.delete(tempDataDir);
                }
                // 解压缩完毕后删除zip文件
                FileUtils.delete(zipFile);
            } else {
                // 下载失败要删除，避免出现损坏的zip文件
                FileUtils.delete(zipFile);
            }
        } catch (Throwable t) {
            resourceManager.getConfig().getHost().log(Log.WARN, "downloadAndUnzipResource exception", t);
            t.printStackTrace();
            code = ERROR_EXCEPTION;
        }
        return code;
    }

    /**
     * Streams the URL into destFile through the host's download call, closes the stream and then
     * verifies the file. It returns ERROR_DOWNLOAD_FAILED when the host reports failure, when the
     * file is missing or when anything throws, and ERROR_MD5_MISMATCH when the check fails.
     */
    private static int download(ResourceManager resourceManager, File destFile, ResourceEntity entity) {
        resourceManager.getConfig().getHost().log(Log.DEBUG, "download: " + entity, null);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destFile);

            boolean success = resourceManager.getConfig().getHost().download(entity.getUrl(), outputStream);
            int resultCode;
            if (!success) {
                resultCode = ERROR_DOWNLOAD_FAILED;
            } else {
                // Closed before the file is read back for checking; the finally block closes it a
                // second time, which FileOutputStream permits.
                outputStream.close();
                if (destFile.exists()) {
                    if (checkMd5(resourceManager, destFile, entity)) {
                        resultCode = DEFAULT_SUCCESS;
                    } else {
                        resultCode = ERROR_MD5_MISMATCH;
                    }
                } else {
                    resultCode = ERROR_DOWNLOAD_FAILED;
                }
            }
            return resultCode;
        } catch (Throwable t) {
            t.printStackTrace();
            return ERROR_DOWNLOAD_FAILED;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extracts every entry of zipFile under parentPath and creates parent folders as needed. Any
     * IOException, including an entry that escapes the folder, returns ERROR_UNZIP_FAILED, and the
     * caller then deletes the partial folder.
     */
    private static int unzip(ResourceManager resourceManager, File zipFile, File parentPath) {
        resourceManager.getConfig().getHost().log(Log.WARN, "unzip", null);
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                // 防止条目路径跳出目标目录
                String targetPath = new File(parentPath.getAbsolutePath() + File.separator + name).getCanonicalPath();
                // The trailing separator matters: without it, a sibling folder whose name begins
                // with the target folder's name would pass the prefix test. An entry such as ../x
                // resolves outside the folder and throws.
                if (!targetPath.startsWith(parentPath.getCanonicalPath() + File.separator)) {
                    throw new IOException("Illegal zip entry: " + name);
                }
                if (ze.isDirectory()) {
                    File f = new File(parentPath.getAbsolutePath() + File.separator + name);
                    f.mkdirs();
                    continue;
                }
                new File(parentPath.getAbsolutePath() + File.separator + name).getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(
                        parentPath.getAbsolutePath() + File.separator + name);
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }

            zis.close();
            return DEFAULT_SUCCESS;
        } catch (IOException e) {
            resourceManager.getConfig().getHost().log(Log.WARN, "unzip exception", e);
            e.printStackTrace();
            return ERROR_UNZIP_FAILED;
        }
    }

    /**
     * Reads one chunk of up to 1024 bytes and compares a string derived from it with the entity's
     * md5 field, whose last 64 characters are used as two 32-character halves. Those halves are
     * swapped to form custom. The buffer is hashed, combined with custom and hashed twice more.
     * The expected value is then the literal prefix, followed by this hash, followed by the two
     * halves back in their original order. An empty file, an md5 field shorter than 64 characters
     * or any exception gives false.
     */
    private static boolean checkMd5(ResourceManager resourceManager, File cacheFile, ResourceEntity entity) {
        resourceManager.getConfig().getHost().log(Log.DEBUG, "checkMd5: " + entity, null);
        boolean success = false;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            byte[] buff = new byte[1024 * 1];
            if (fis.read(buff) != -1) {
                String custom = entity.getMd5().substring(entity.getMd5().length() - 32, entity.getMd5().length())
                        + entity.getMd5().substring(entity.getMd5().length() - 64,
                        entity.getMd5().length() - 32);
                String md5 = HashUtils.hash(HashUtils.hash(HashUtils.hash(buff) + custom));

                md5 = "100" + md5 + custom.substring(32, 64) + custom.substring(0, 32);
                success = md5.equals(entity.getMd5());
            }
        } catch (Exception e) {
            resourceManager.getConfig().getHost().log(Log.WARN, "checkMd5 exception", e);
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                resourceManager.getConfig().getHost().log(Log.WARN, "checkMd5 exception", e);
                e.printStackTrace();
            }
        }
        return success;
    }

}
