/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: one stored revision of a
 * bundle's archive.
 */
package org.acdd.framework.bundlestorage;

import java.io.File;

public class BundleArchiveRevision {

    private final long mRevisionNum;
    private final File mArchiveFile;

    public BundleArchiveRevision(long revisionNum, File archiveFile) {
        mRevisionNum = revisionNum;
        mArchiveFile = archiveFile;
    }

    public long getRevisionNum() {
        return mRevisionNum;
    }

    public File getRevisionFile() {
        return mArchiveFile;
    }
}
