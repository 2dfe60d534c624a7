/*
 * A serializable description of one version of one resource, as listed by the server and built by
 * ResourceQuery.parseResourceList. ResourceStore persists it through EntitySerializer, and
 * ResourceCache uses its version, range and cacheRelativePath to decide what to keep, download or
 * delete. Every field is set once in the constructor and read only through getters.
 */
package com.tt.ug.luckycat.game;

import java.io.Serializable;

public class ResourceEntity implements Serializable {

    /**
     * Also the name of the version folder on disk and the last part of the ResourceStore key.
     */
    private int version;

    private int operation;

    private String url;

    private long size;

    /**
     * Not a plain digest: checkMd5 reads its last 64 characters as two 32-character parts and
     * compares the whole string with a value it derives.
     */
    private String md5;

    private VersionRange versionRange;

    private String resource;

    private String project;

    /**
     * project/resource/version relative to the cache root; checkAllCache deletes this path for
     * out-of-range entities.
     */
    private String cacheRelativePath;

    public ResourceEntity(int version, int operation, String url, long size, String md5,
                          VersionRange versionRange, String resource, String project,
                          String cacheRelativePath) {
        this.version = version;
        this.operation = operation;
        this.url = url;
        this.size = size;
        this.md5 = md5;
        this.versionRange = versionRange;
        this.resource = resource;
        this.project = project;
        this.cacheRelativePath = cacheRelativePath;
    }

    public int getVersion() {
        return version;
    }

    public int getOperation() {
        return operation;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public VersionRange getVersionRange() {
        return versionRange;
    }

    public String getResource() {
        return resource;
    }

    public String getProject() {
        return project;
    }

    public String getCacheRelativePath() {
        return cacheRelativePath;
    }

    /**
     * Used in log lines by ResourceCache and ResourceDownloader, and includes the url and md5.
     */
    @Override
    public String toString() {
        return "ResourceEntity{" +
                "mVersion=" + version +
                ", mOperation=" + operation +
                ", mUrl='" + url + '\'' +
                ", mSize=" + size +
                ", mMd5='" + md5 + '\'' +
                ", mVersionRange=" + versionRange +
                ", mResource='" + resource + '\'' +
                ", mProject='" + project + '\'' +
                ", mCacheRelativePath='" + cacheRelativePath + '\'' +
                '}';
    }
}
