package com.tt.ug.luckycat.game;

/**
 * Settings of a ResourceManager, made by ResourceConfigBuilder.
 */
public class ResourceConfig {
    private final String project;
    private final ResourceHost host;
    private final long timeout;
    private final String hostVersion;

    /**
     * No value is checked here, so an unset project or host arrives as null and an unset timeout
     * as 0.
     */
    ResourceConfig(String project, ResourceHost host, long timeout, String hostVersion) {
        this.project = project;
        this.host = host;
        this.timeout = timeout;
        this.hostVersion = hostVersion;
    }

    public String getProject() {
        return project;
    }

    public ResourceHost getHost() {
        return host;
    }

    /**
     * The longest time in ms that a cache lookup may take.
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * The SDK version, checked against each resource's version range.
     */
    public String getHostVersion() {
        return hostVersion;
    }
}
