package com.tt.ug.luckycat.game;

public class ResourceConfigBuilder {
    private String project;
    private ResourceHost host;
    private long timeout;
    private String version;

    public ResourceConfigBuilder setProject(String project) {
        this.project = project;
        return this;
    }

    public ResourceConfigBuilder setHost(ResourceHost host) {
        this.host = host;
        return this;
    }

    /**
     * @param timeout the longest time in ms that a cache lookup may take
     */
    public ResourceConfigBuilder setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public ResourceConfigBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Fields never set pass on as null, and the timeout as 0, which makes findCache give up at
     * once unless the lookup has already finished.
     */
    public ResourceConfig build() {
        return new ResourceConfig(project, host, timeout, version);
    }
}
