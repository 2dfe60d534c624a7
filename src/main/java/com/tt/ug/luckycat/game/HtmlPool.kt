/*
 * Keeps HTML files on disk and remembers them in a preferences store named by PREF_NAME.
 * saveToFile copies a stream into a pangrowth_luckycat folder under the app's files directory and
 * returns the absolute path. saveRecord stores that path and a cache time as a JSON string under
 * the record key, and getRecord reads it back. A record is returned only while its fields look
 * valid and its file still exists.
 */
package com.tt.ug.luckycat.game

import com.bytedance.ug.sdk.luckycat.utils.SharePrefHelper
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object HtmlPool {
    private const val TAG = "HtmlPool"
    private const val PREF_NAME = "pangrowth_luckycat_html_records"

    /**
     * 保存CacheRecord
     */
    fun saveRecord(cacheRecord: HtmlCacheRecord) {
        LuckyCatConfigManager.getInstance().context.let {
            SharePrefHelper.getInstance(it, PREF_NAME)
        }.setPref(cacheRecord.key, JSONObject().apply {
            put("filePath", cacheRecord.filePath)
            put("cacheTime", cacheRecord.cacheTime)
        }.toString())
    }

    /**
     * 获取CacheRecord
     */
    fun getRecord(key: String): HtmlCacheRecord? {
        LuckyCatConfigManager.getInstance().context.let {
            SharePrefHelper.getInstance(it, PREF_NAME)
        }.let {
            // A missing key yields the empty default, which the blank check turns into null.
            it.getPref(key, "")
        }?.takeIf { it.isNotBlank() }?.let { recordString ->
            JSONObject(recordString)
        }?.let { jsonObject ->
            val filePath = jsonObject.optString("filePath")
            val cacheTime = jsonObject.optLong("cacheTime")
            // An empty path, a non-positive time or a deleted file all give null, though the
            // stored entry stays.
            if (filePath.isNotEmpty() && cacheTime > 0) {
                val cacheRecord = HtmlCacheRecord(key, filePath, cacheTime)
                if (File(filePath).exists()) {
                    return cacheRecord
                }
            }
        }
        return null
    }


    fun saveToFile(fileName: String, inputStream: InputStream): String {
        val appDir =
            File(LuckyCatConfigManager.getInstance().context.filesDir.absoluteFile.toString() + "/pangrowth_luckycat")

        val offlineDir = File(appDir.absolutePath + "/" + fileName)

        if (!appDir.exists()) {
            appDir.mkdir()
        }

        // A file of the same name is deleted first, so each call replaces its contents.
        if (offlineDir.exists()) {
            offlineDir.delete()
        }

        val fos = FileOutputStream(offlineDir.absolutePath)

        val buffer = ByteArray(2048)
        var len: Int
        // Copies in 2048-byte chunks until read returns -1; the input stream is not closed here.
        while (true) {
            len = inputStream.read(buffer)
            if (len >= 0) {
                fos.write(buffer, 0, len)
            } else {
                break
            }
        }

        fos.close()
        return offlineDir.absolutePath

    }

}
