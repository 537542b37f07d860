/*
 * Data holder for one plugin entry in the upgrade list (id, md5, size and version string), plus a
 * derived key that links the entry to its downloaded file.
 */
package com.drarivik.pluginslive.plugin.upgrade.bean;

public class PluginItemBean {
    /**
     * Separator placed between the id and the md5 in the download key.
     */
    public static final String ID_MD5_SEPARATOR = "_";

    /**
     * id<br/>
     * 插件id
     */
    private int id;

    /**
     * md5
     */
    private String md5;

    /**
     * 大小
     */
    private int size;

    /**
     * 插件版本
     */
    private String versioncode;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * 关联下载文件的标识
     */
    public String getDownloadKey() {
        // Joins id, separator and md5; for id 5 and md5 "ab12" the key is "5_ab12", and a null md5
        // gives "5_null".
        return id + ID_MD5_SEPARATOR + md5;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(" id : ").append(id).append(",md5 : ").append(md5)
                .append(",size : ").append(size).append(",versioncode : ").append(versioncode)
                .append(" }");
        return sb.toString();
    }
}
