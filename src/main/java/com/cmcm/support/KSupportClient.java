package com.cmcm.support;

import android.content.Context;

import com.cmcm.cmcar.plugin.installer.AssetsFilePullUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reporting client of one env: it caches each record as a file of its priority and has the
 * batch manager upload them.
 */
public class KSupportClient {

    private static final AtomicInteger sSequence = new AtomicInteger();

    private final Context mContext;
    private final KSupportEnv.Environment mEnv;
    private final KLog mKLog = new KLog();
    private final KSupportBatchManager mBatchManager = new KSupportBatchManager();
    private KSupportControl mControl;
    private volatile boolean mInited = false;

    public KSupportClient(Context context, KSupportEnv.Environment env) {
        mContext = context;
        mEnv = env;
    }

    /**
     * Copies the env's ctrl and fmt assets to the files dir, reads the ctrl file and starts the
     * batch manager. False when the files can't be had.
     */
    public boolean init(String publicData, KSupportConfig config) {
        try {
            File ctrl = copyAsset(mEnv.getCtrlAssetFileName(), mEnv.getCtrlDstFilePath());
            copyAsset(mEnv.getFmtAssetFileName(), mEnv.getFmtDstFilePath());
            mControl = new KSupportControl(ctrl);
        } catch (IOException e) {
            mKLog.D("KSupport", "init failed: " + e);
            return false;
        }
        mBatchManager.init(this, mContext, mControl, publicData, config);
        mInited = true;
        return true;
    }

    private File copyAsset(String assetName, String dstPath) throws IOException {
        File dst = new File(KSupportUtil.getFilesDir(mContext), dstPath);
        AssetsFilePullUtil.pullFileFromAssetsDir(mContext, assetName, dst);
        return dst;
    }

    public boolean isInited() {
        return mInited;
    }

    public KSupportEnv.Environment getEnv() {
        return mEnv;
    }

    public KLog getKLog() {
        return mKLog;
    }

    public byte[] getEncryptKey() {
        return mControl.getKey().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Caches the record as "table\ndata" in a file named after its creation time, under the cache
     * dir of its priority, then asks for an upload.
     */
    public boolean addRecord(String table, String data, int priority) {
        if (!mInited) {
            return false;
        }
        File dir = KSupportUtil.getCACHE_DIR(mContext, priority, mEnv.getCacheDirectoryName());
        File file = new File(dir, System.currentTimeMillis() + "_" + sSequence.incrementAndGet());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((table + "\n" + data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            mKLog.D("KSupport", "caching " + table + " failed: " + e);
            return false;
        }
        mBatchManager.requestReport();
        return true;
    }
}
