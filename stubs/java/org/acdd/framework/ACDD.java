/*
 * Stand-in for the ACDD plugin framework (org.acdd.*), which can't be had: installs and updates
 * bundles as new archive revisions and gives each installed bundle a class loader over its archive,
 * whose parent is the app's loader. A broken archive is pulled again from the app's assets through
 * the host's IAcddPluginInstallUtil before it is loaded.
 */
package org.acdd.framework;

import android.util.Log;

import org.acdd.android.compat.IAcddPluginInstallUtil;
import org.acdd.framework.bundlestorage.BundleArchiveRevision;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

public class ACDD {

    private static final String TAG = "ACDD";
    private static final ACDD sInstance = new ACDD();

    private IAcddPluginInstallUtil mInstallUtil;

    public static ACDD getInstance() {
        return sInstance;
    }

    public void setIPluginInstall(IAcddPluginInstallUtil installUtil) {
        mInstallUtil = installUtil;
    }

    public Bundle installBundle(String location, InputStream in) throws BundleException {
        return new BundleImpl(location, store(location, in));
    }

    public BundleArchiveRevision updateBundle(String location, InputStream in) throws BundleException {
        try {
            return store(location, in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private BundleArchiveRevision store(String location, InputStream in) throws BundleException {
        try {
            return Framework.storeRevision(location, in);
        } catch (IOException e) {
            throw new BundleException("storing bundle " + location + " failed", e);
        }
    }

    /** The class loader of an installed bundle, or null when it is not installed or can't be read. */
    public ClassLoader getBundleClassLoader(String pkg) {
        synchronized (Framework.class) {
            ClassLoader loader = Framework.getLoader(pkg);
            if (loader != null) {
                return loader;
            }
            BundleArchiveRevision revision = Framework.getCurrentRevision(pkg);
            if (revision == null) {
                return null;
            }
            if (!Framework.isLegalBundle(revision, pkg)) {
                revision = repairFromAsset(pkg);
                if (revision == null) {
                    return null;
                }
            }
            try {
                loader = new URLClassLoader(new URL[]{revision.getRevisionFile().toURI().toURL()},
                        ACDD.class.getClassLoader());
            } catch (IOException e) {
                Log.e(TAG, "loading " + pkg + " failed", e);
                return null;
            }
            Framework.putLoader(pkg, loader);
            return loader;
        }
    }

    private BundleArchiveRevision repairFromAsset(String pkg) {
        Log.w(TAG, "bundle " + pkg + " is broken, pulling it again from assets");
        if (mInstallUtil == null || !mInstallUtil.retryPullFileFromAsset(pkg)) {
            return null;
        }
        File tmp = mInstallUtil.getPluginTmpFile(pkg);
        try (InputStream in = new FileInputStream(tmp)) {
            BundleArchiveRevision revision = Framework.storeRevision(pkg, in);
            return Framework.isLegalBundle(revision, pkg) ? revision : null;
        } catch (IOException e) {
            Log.e(TAG, "repairing " + pkg + " failed", e);
            return null;
        }
    }
}
