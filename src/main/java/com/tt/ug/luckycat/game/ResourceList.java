/*
 * The server resource list for one project, mapping each resource name to its versions.
 */
package com.tt.ug.luckycat.game;

import java.util.List;
import java.util.Map;

public class ResourceList {
    public Map<String, List<ResourceEntity>> resources;
    public String project;
}
