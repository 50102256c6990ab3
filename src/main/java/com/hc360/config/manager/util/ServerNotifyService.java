/*
 * Routes configuration-change events to listeners kept in a static map. A listener registers under
 * a project name alone or under a project and file. notifyClient is called after
 * ServerInvokerHelper stores new file data, and it looks up both keys for the changed file.
 */
package com.hc360.config.manager.util;

import com.hc360.config.ConfigureCentreNotify;
import com.hc360.config.manager.po.ConfigFileNotify;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 配置文件更新通知服务的入口
 */
public class ServerNotifyService {

    private static final Logger log = Logger.getLogger(ServerNotifyService.class);

    /**
     * Holds one listener per key: the project name alone for the deprecated form, or
     * "projectName|fileName". A change of a file tells the listeners under both keys.
     */
    private static Map<String, ConfigFileNotify> map = new HashMap<String, ConfigFileNotify>();

    /**
     * Keeps the first listener for a project; a later one is dropped without error, unlike the
     * per-file form, which throws.
     */
    @Deprecated
    public static void addListener(String projectName, ConfigFileNotify configFileUpdateNotify) {
        if (map.get(projectName) == null) {
            map.put(projectName, configFileUpdateNotify);
        }
    }

    public static void addListener(String projectName, String fileName, ConfigFileNotify configFileUpdateNotify) {
        if (projectName == null)
            throw new RuntimeException("projectName is null,无法注册通知事件");
        if (fileName == null)
            throw new RuntimeException("fileName is null,无法注册通知事件");
        //去掉两边空格
        projectName = projectName.trim();
        fileName = fileName.trim();

        // Names are trimmed as in ServerInvokerHelper, so this key matches its cache key, for
        // example "shop|db.xml".
        String key = new StringBuilder(projectName).append("|").append(fileName).toString();
        if (map.get(key) == null) {
            map.put(key, configFileUpdateNotify);
        } else {
            String errorInfo = new StringBuilder(projectName)
                    .append("工程的")
                    .append(fileName)
                    .append("文件已注册过通知事件，不要重复注册，请检查业务代码。")
                    .toString();
            log.error(errorInfo);
            throw new RuntimeException(errorInfo);
        }
    }

    /**
     * 通知更新工程的某个文件
     *
     * @param fileName
     * @param projectName
     */
    public static void notifyClient(String fileName, String projectName) {
        // Null names return without notifying anyone.
        if (projectName == null)
            return;
        if (fileName == null)
            return;
        projectName = projectName.trim();
        fileName = fileName.trim();
        String key = new StringBuilder(projectName).append("|").append(fileName).toString();
        ConfigFileNotify configFileNotify = map.get(key);
        if (configFileNotify != null) {
            // The per-file listener gets the file name. A ConfigureCentreNotify listener is then
            // called again with both names, so it receives two calls per change.
            configFileNotify.notifyUpdate(fileName);
        }
        if (configFileNotify != null) {
            if (configFileNotify instanceof ConfigureCentreNotify) {
                ((ConfigureCentreNotify) configFileNotify).notifyUpdate(projectName, fileName);
            }
        }
        // The listener registered for the whole project hears the project's name.
        ConfigFileNotify projectNotify = map.get(projectName);
        if (projectNotify != null) {
            projectNotify.notifyUpdate(projectName);
        }
    }

}
