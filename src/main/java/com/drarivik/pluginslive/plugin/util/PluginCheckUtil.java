/*
 * Checks whether a plugin APK on disk is signed with one expected certificate.
 * checkPluginSignatureCorrect reads the archive's signatures through the PackageManager and passes
 * them to getPkgSignatureMD5. It then compares the first entry of the result with a fixed hash
 * constant. A missing file, a failed lookup, an unparsable certificate or a mismatch all return
 * false.
 */
package com.drarivik.pluginslive.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.drarivik.pluginslive.PluginsLive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class PluginCheckUtil {

    private final static String SIGNATURE_MD5 = "b70d3026613dfc127b9170303cb0e481";
    public static boolean checkPluginSignatureCorrect(File apk){
        // Below API level 14 no signature check is made and every file passes.
        if (Build.VERSION.SDK_INT < 14) {
            return true;
        }
        if (apk == null || !apk.exists()) {
            return false;
        }
        Context context = PluginsLive.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            PluginsLive.printLog("get packageinfo error", e);
            return false;
        }

        // getPackageArchiveInfo can return null for a file it cannot parse, so both the result and
        // its signatures array are checked before use.
        if (packageInfo == null || packageInfo.signatures == null) {
            PluginsLive.printLog("get packageinfo error: signatures is empty");
            return false;
        }

        String[] rtSing = getPkgSignatureMD5(packageInfo.signatures);

        if (rtSing == null ||  rtSing.length == 0) {
            PluginsLive.printLog("get signatures error");
            return false;
        }

        PluginsLive.printLog("Signature : " + Arrays.toString(rtSing));

        // Only index 0, the certificate hash, takes part in the decision. The issuer name at index
        // 1 is only logged above.
        if (!SIGNATURE_MD5.equalsIgnoreCase(rtSing[0])) {
            PluginsLive.printLog(apk + " Signature check fail!");
            return false;
        }

        return true;
    }
    /**
     * Only the first signature is examined. The result is null when the array is empty, the first
     * entry is null, its bytes are empty, or parsing fails. Otherwise it holds the hash at 0 and
     * the issuer DN at 1.
     */
    static   private String[] getPkgSignatureMD5(Signature[] signatures) {
        String[] rtSing = null;

        if(signatures.length != 0){
            Signature sign = signatures[0];
            if( sign == null )
                return rtSing;
            byte[] cert = sign.toByteArray();

            if( cert.length > 0 ){
                InputStream input = new ByteArrayInputStream(cert);
                // The array is allocated before parsing, so the catch block must set it back to
                // null; a half-filled array never reaches the caller.
                rtSing = new String[2];
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                    //signature md5
                    rtSing[0] = Md5Util.getByteArrayMD5(Base64.encodeToString(c.getEncoded(),Base64.NO_WRAP).getBytes());
                    rtSing[1] = c.getIssuerDN().toString();

                } catch (Exception e) {
                    PluginsLive.printLog(e);
                    rtSing = null;
                }
            }
        }
        return rtSing;
    }
}
