/*
 * Wraps a code and detail from the plugin upgrade flow together with an optional parsed bean;
 * setBean is package-private, so only classes in this package attach the payload, and getBean
 * returns null until then.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

/**
 * 插件升级模块回复数据的包装器
 *
 */
public class PluginResponse<T> {
    private short code;
    private String detail;
    private T bean;

    public PluginResponse(short code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    public short getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    void setBean(T bean) {
        this.bean = bean;
    }

    public T getBean() {
        return bean;
    }
}
