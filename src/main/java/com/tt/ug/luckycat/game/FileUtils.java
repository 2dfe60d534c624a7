package com.tt.ug.luckycat.game;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the resource cache.
 */
public class FileUtils {

    public interface FileVisitor {
        void visit(File file);
    }

    /**
     * Deletes a file, or a directory with everything in it. A missing file is no error.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Leaves dir as an empty directory, made with its parents if needed.
     */
    public static void clear(File dir) {
        delete(dir);
        dir.mkdirs();
    }

    /**
     * Makes an empty file, with its parent directories.
     */
    public static void create(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        delete(file);
        file.createNewFile();
    }

    /**
     * Visits every file under dir, in all its subdirectories; directories themselves are not visited.
     */
    public static void traverse(File dir, FileVisitor visitor) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                traverse(child, visitor);
            } else {
                visitor.visit(child);
            }
        }
    }
}
