/*
 * Turns decrypted plugin-list JSON into a CompletePluginsListInfoBean: each array entry becomes a
 * PluginItemBean, then the list is reordered so ids in ID_PRIORITY come first. A missing field in
 * any entry throws away the whole result as null instead of keeping a partial list.
 */
package com.drarivik.pluginslive.plugin.upgrade.parser;

import android.text.TextUtils;

import com.cm.pluginsbase.PluginConst;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.upgrade.bean.complete.CompletePluginsListInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeInfoParser {
    // 此处定义处理安装的顺序
    private static final int[] ID_PRIORITY = new int[]{
            PluginConst.PLUGIN_ID_MAIN,
    };

    public static CompletePluginsListInfoBean parserFullUpgradeInfoBean(String sourceData) {
        CompletePluginsListInfoBean completePluginsBean = null;
        if (TextUtils.isEmpty(sourceData)) {
            completePluginsBean = null;
        } else {
            completePluginsBean = new CompletePluginsListInfoBean();
            try {
                JSONObject rootObject = new JSONObject(sourceData);
                // The value is fetched as a string and parsed again, so the array may be inline or
                // JSON-encoded text.
                JSONArray jsonArray = new JSONArray(rootObject.getString("plugins"));
                List<PluginItemBean> list = new ArrayList<PluginItemBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that are not objects come back null and are skipped.
                    JSONObject pluginItemJSONObject = jsonArray.optJSONObject(i);
                    PluginItemBean pluginItemBean = parserPluginItem(pluginItemJSONObject);
                    if (pluginItemBean != null)
                        list.add(pluginItemBean);
                }
                // An empty array stores a null list here, not an empty one.
                completePluginsBean.setPlugins(sortPluginItemBeanListById(list));
            } catch (JSONException e) {
                e.printStackTrace();
                completePluginsBean = null;
            }
        }
        return completePluginsBean;

    }

    /**
     * 根据插件id优先级从列表中进行排序
     *
     * @param source 原始列表
     * @return 排序后的列表
     */
    private static List<PluginItemBean> sortPluginItemBeanListById(
            List<PluginItemBean> source) {
        List<PluginItemBean> result = null;
        if (source == null || source.size() == 0) {
            result = null;
        } else {
            result = new ArrayList<PluginItemBean>(source.size());
            // Priority ids go first, in array order, taking every entry with that id; for example
            // ids [7, PLUGIN_ID_MAIN, 3] become [PLUGIN_ID_MAIN, 7, 3].
            for (int i : ID_PRIORITY) {
                for (int j = 0, l = source.size(); j < l; j++) {
                    if (i == source.get(j).getId()) {
                        // 按照优先级添加进入
                        result.add(source.get(j));
                    }
                }
            }
            // 添加其他
            for (int i = 0, l = source.size(); i < l; i++) {
                // contains compares by identity because PluginItemBean does not override equals,
                // so only the entries taken above are skipped and the rest keep their original
                // order.
                if (!result.contains(source.get(i))) {
                    result.add(source.get(i));
                }
            }
        }
        return result;
    }

    private static PluginItemBean parserPluginItem(JSONObject jsonObject)
            throws JSONException {
        PluginItemBean bean = null;
        // Null input gives null so the caller drops it; getInt and getString throw JSONException
        // on a missing or mistyped field, which fails the whole parse.
        if (jsonObject == null) {
            bean = null;
        } else {
            bean = new PluginItemBean();
            bean.setId(jsonObject.getInt("id"));
            bean.setMd5(jsonObject.getString("md5"));
            bean.setVersioncode(jsonObject.getString("versioncode"));
            bean.setSize(jsonObject.getInt("size"));
        }
        return bean;
    }

}
