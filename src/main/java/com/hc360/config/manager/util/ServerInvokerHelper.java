/*
 * Keeps a process-wide cache of configuration files keyed "project|file". The cache is filled from
 * a remote configuration centre through an RSF client proxy, and each file is also written to a
 * per-project directory on local disk. Reads go through getSysConfigFileByte: it checks the cache,
 * then downloads under the class lock, and falls back to the local copy when the download fails.
 * Pushes from the centre arrive as whole files through receiveServerPushData, or as keys to fetch
 * through receiveServerNeedUpdateFileData. Both write the file, replace the cache entry and then
 * notify listeners through ServerNotifyService.
 */
package com.hc360.config.manager.util;

import com.hc360.config.manager.bo.ConfigFileObj;
import com.hc360.config.service.CallBackImpl;
import com.hc360.config.service.ConfigureService;
import com.hc360.config.service.VersionCompareCallBackImpl;
import com.hc360.rsf.config.ClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 内部类
 * <p/>
 * 客户端直接访问此类
 */
public class ServerInvokerHelper {
    private static Logger log = Logger.getLogger(ServerInvokerHelper.class);
    /**
     * Shared cache from "project|file" to the last loaded object, read and written here through
     * the class-locked helpers putCache, getFromCache, removeMapElement and
     * getConfigFileVersionMap.
     */
    private static Map<String, ConfigFileObj> configFileMap = new HashMap<String, ConfigFileObj>();
    /**
     * Default address of the centre; setDoamin and setPort replace it, but the value only matters
     * until getServiceProxy first builds the client.
     */
    private static String CONFIG_CENTER_DOMAIN = "configure.config-center.example";
    private static String CONFIG_CENTER_PORT = "63636";
    /**
     * Service names under which the two callbacks are registered on the client.
     */
    private static final String GET_FILE_SERVICE = "getConfigFileFromConfigure";
    private static final String CONFIG_FILE_VERSION_COMPARE = "configFileVersionCompareService";

    //客户侦听服务端推送到客户端的配置文件数据线程
    static {
        // Started once, when the class is first initialized, so the listener thread is running
        // before any method of this class first executes.
        Thread configFileThread = new Thread(new ClientGetConfigFileListener());
        configFileThread.start();
    }

    /**
     * Null is ignored; the trimmed value only takes effect if no client has been built yet.
     */
    public static void setDoamin(String domain) {
        if (domain != null)
            CONFIG_CENTER_DOMAIN = domain.trim();
    }

    /**
     * Same rule as setDoamin: null is ignored and a change after the client exists has no effect.
     */
    public static void setPort(String port) {
        if (port != null)
            CONFIG_CENTER_PORT = port.trim();
    }

    /**
     * Built lazily by getServiceProxy and never reset, so it keeps the domain and port it was
     * created with.
     */
    private static ClientConfig<ConfigureService> client = null;

    /**
     * The client is built once, under the class lock, from the domain and port current at that
     * moment, so every later call reuses this configuration. Pushed files go to CallBackImpl,
     * pushed keys to VersionCompareCallBackImpl.
     */
    private static synchronized ConfigureService getServiceProxy(String serviceName) throws Exception {
        if (client == null) {//初始化服务代理
            client = new ClientConfig<ConfigureService>();
            client.setCharset("GBK");
            client.setUrl(new StringBuilder("rsf://")
                    .append(CONFIG_CENTER_DOMAIN)
                    .append(":")
                    .append(CONFIG_CENTER_PORT)
                    .toString());
            //设置接口类  
            client.setInterfaceClass(ConfigureService.class);

            //设置调用相应 
            //addCallBack的两个参数，表示指定需要回调的服务以及该服务对应的具体回调实现类。对后者进行编码实现即可。 
            client.addCallBack(GET_FILE_SERVICE, new CallBackImpl());
            client.addCallBack(CONFIG_FILE_VERSION_COMPARE, new VersionCompareCallBackImpl());
            return client.getInstance();
        } else {
            return client.getInstance();
        }
    }

    /**
     * 从配置管理中下载文件
     *
     * @param configFileName
     * @param projectName
     * @return
     * @throws Exception
     */
    private static ConfigFileObj downloadConfigFile(String projectName, String configFileName) throws Exception {
        // Returns null when the proxy is null or the remote call throws; that exception is logged
        // and swallowed here, while an exception from building the proxy still propagates.
        ConfigFileObj fileObject = null;
        ConfigureService service = getServiceProxy(GET_FILE_SERVICE);
        if (service != null) {
            try {
                //使用代理对象访问服务
                fileObject = service.getConfigFileFromConfigure(projectName, configFileName);
            } catch (Exception e) {
                log.error("ServerInvokerHelper.getConfigFileFromConfigure(projectName, configFileName)异常.", e);
            }
        }
        return fileObject;
    }

    /**
     * 调用服务器端比较版本方法
     *
     * @param map
     * @return
     * @throws Exception
     */
    static String[] configFileVersionCompare(Map<String, String> map) throws Exception {
        // Unlike downloadConfigFile, a failed remote call is rethrown wrapped in a new Exception;
        // a null proxy still yields null.
        String[] returnStr = null;
        ConfigureService service = getServiceProxy(CONFIG_FILE_VERSION_COMPARE);
        if (service != null) {
            try {
                //使用代理对象访问服务
                returnStr = service.configFileVersionCompareService(map);
            } catch (Exception e) {
                log.error("ServerInvokerHelper.getConfigFileFromConfigure(projectName, configFileName)异常.", e);
                throw new Exception(e);
            }
        }
        return returnStr;
    }

    /**
     * Returns the file's bytes, loading each key at most once while it stays cached. A cache hit
     * returns at once; otherwise the download or local read runs under the class lock and the
     * result is read back from the cache. Null names throw RuntimeException, and names are
     * trimmed, so " shop " and "shop" share a key.
     */
    public static byte[] getSysConfigFileByte(String projectName, String fileName) {
        if (projectName == null)
            throw new RuntimeException("projectName is null,无法下载配置文件");
        if (fileName == null)
            throw new RuntimeException("fileName is null,无法下载配置文件");
        //去掉两边空格
        projectName = projectName.trim();
        fileName = fileName.trim();

        // Same key form as receiveServerPushData and ServerNotifyService: project "shop" and file
        // "db.xml" give "shop|db.xml".
        String key = new StringBuilder(projectName).append("|").append(fileName).toString();
        // This fast path takes no class lock apart from the one synchronized cache read.
        ConfigFileObj cachedObj = getFromCache(key);
        if (cachedObj != null) {
            return cachedObj.getConfigFileData();
        }

        log.debug(new StringBuilder("from map get config file (").
                append(projectName).
                append("|").
                append(fileName).
                append(") is false.").
                toString());

        // Holding the class lock across the download serialises first loads, so concurrent callers
        // for one key cause only one request to the centre.
        synchronized (ServerInvokerHelper.class) {
            // Another thread may have loaded this key while this one waited for the lock, so the
            // cache is checked again before downloading.
            if (getFromCache(key) != null) {
                ConfigFileObj otherObj = getFromCache(key);
                return otherObj.getConfigFileData();
            }

            ConfigFileObj fileObject = null;
            try {
                log.debug(new StringBuilder("from configure get config file (").
                        append(projectName).
                        append("|").
                        append(fileName).
                        append(") is START.").
                        toString());

                // A network failure comes back as null rather than an exception; the null check
                // below turns it into one so the local fallback runs.
                fileObject = downloadConfigFile(projectName, fileName);

                log.debug(new StringBuilder("from configure get config file (").
                        append(projectName).
                        append("|").
                        append(fileName).
                        append(") is END.").
                        toString());

                //文件下载失败，抛出异常
                if (fileObject == null) {
                    throw new RuntimeException("通过网络从配置管理中心下载配置文件失败");
                }

                log.debug(new StringBuilder("from configure get config file (").
                        append(projectName).
                        append("|").
                        append(fileName).
                        append(" is success.").
                        toString());

                //写文件
                writeFile(fileObject);

                //放入MAP中
                putCache(key, fileObject);

                log.debug(new StringBuilder("from configure get config file (").
                        append(projectName).
                        append("|").
                        append(fileName).
                        append(")").
                        append("is success and put value to map.").
                        toString());
            } catch (Exception e) {
                // Any failure of the download path, including a throw from getServiceProxy or the
                // null check, falls back to reading the file locally through ConfigUtils.
                try {
                    byte[] data = ConfigUtils.getConfigFileByte(projectName, fileName);
                    log.debug(new StringBuilder("read config file from loacal (").
                            append(projectName).
                            append("|").
                            append(fileName).
                            append(")").
                            append("is success.").
                            toString());

                    ConfigFileObj localFileObj = new ConfigFileObj();
                    // An empty version marks an entry read from disk; receiveServerPushData never
                    // treats an empty version as a match, so the next push from the centre
                    // replaces it.
                    localFileObj.setFileVer("");
                    localFileObj.setConfigFileData(data);
                    localFileObj.setFileName(fileName);
                    localFileObj.setProjectName(projectName);
                    //回填缓存
                    putCache(key, localFileObj);
                    log.debug(new StringBuilder("read config file from loacal (").
                            append(projectName).
                            append("|").
                            append(fileName).
                            append(")").
                            append("is success and put value to map.").
                            toString());
                } catch (Exception e1) {
                    // A failed local read is only logged at debug level, and the cache gets no
                    // entry for this key.
                    log.debug(new StringBuilder("read config file from loacal (").
                            append(projectName).
                            append("|").
                            append(fileName).
                            append(") error.").
                            toString(), e1);
                }
            }

        }
        // The result is read from the cache whichever branch filled it, including an entry another
        // thread stored.
        ConfigFileObj loadedObj = getFromCache(key);
        return loadedObj.getConfigFileData();
    }

    /**
     * Loads through getSysConfigFileByte first, then converts the cached entry. Null when neither
     * the centre nor a local copy has the file.
     */
    public static Object getSysConfigFile(String projectName, String fileName) {
        if (getSysConfigFileByte(projectName, fileName) == null)
            return null;

        // Rebuilds the same trimmed key that getSysConfigFileByte used, so the lookup finds the
        // entry just loaded.
        String key = new StringBuilder(projectName.trim()).append("|").append(fileName.trim()).toString();

        ConfigFileObj cachedObj = getFromCache(key);
        return OldUtils.configFileObj2Document(cachedObj, projectName, fileName);

    }

    /**
     * 接收服务器推送的文件数据
     *
     * @param configFileObj
     * @return
     */
    public static boolean receiveServerPushData(ConfigFileObj configFileObj) {
        //服务器端传入空数据,直接返回false
        if (configFileObj == null)
            return false;

        //取得文件所属项目名称
        String projectName = configFileObj.getProjectName();
        //取得文件名称
        String fileName = configFileObj.getFileName();
        // String.valueOf and append both turn a null name into "null", so a key is built even for
        // an object without names.
        String key = new StringBuilder(String.valueOf(projectName)).append("|").append(fileName).toString();
        ConfigFileObj cachedObj = getFromCache(key);
        String localVersion = cachedObj == null ? null : cachedObj.getFileVer();
        String remoteVersion = configFileObj.getFileVer();
        // A push is ignored only when both versions are non-empty and equal after trimming,
        // ignoring case. For example, local " V3" and remote "v3" is ignored. An empty version on
        // either side, or a key not in the cache, always lets the push through.
        if (localVersion != null
                && !"".equalsIgnoreCase(localVersion.trim())
                && remoteVersion != null
                && !"".equalsIgnoreCase(remoteVersion.trim())
                && remoteVersion.trim().equalsIgnoreCase(localVersion.trim())
                ) {
            String info = new StringBuilder("误通知--配置文件版本号相同,判定是误通知,key:").
                    append(key).
                    append(",远端version：").
                    append(remoteVersion).
                    append(",本地version:").
                    append(localVersion).
                    toString();
            log.debug(info);
            return false;
        }
        // The file is written and the cache replaced before listeners are told, so a listener that
        // reads through getSysConfigFileByte sees the new data.
        try {
            //写文件
            writeFile(configFileObj);
            //放入MAP中
            putCache(key, configFileObj);
            //通知客户端信息刷新
            ServerNotifyService.notifyClient(configFileObj.getFileName(), configFileObj.getProjectName());
        } catch (Exception e) {
            // False here means writing, caching or notifying threw; writeFile reports its own
            // failures by returning false, which does not reach this catch.
            log.error("ServerInvokerHelper.receiveServerPushData() error.", e);
            return false;
        }

        return true;
    }

    /**
     * 将配置文件写入本地
     *
     * @param configFileObj
     * @return
     */
    private static boolean writeFile(ConfigFileObj configFileObj) {
        // Returns false and writes nothing when the project directory cannot be created or the
        // target resolves outside it; I/O errors are logged, not thrown.
        byte[] data = configFileObj.getConfigFileData();
        String projectName = configFileObj.getProjectName();
        String fileName = configFileObj.getFileName();
        File file = new File(ConfigUtils.getFilePath(projectName));
        String filePath = file.getAbsolutePath();
        // mkdirs also creates any missing parent directories; a successful creation is logged at
        // error level as well.
        if (!file.exists()) {
            synchronized (file) {
                if (file.mkdirs()) {
                    log.error(new StringBuilder("文件目录创建成功:").
                            append(filePath).
                            toString());
                } else {
                    log.error(new StringBuilder("文件目录创建失败:").
                            append(filePath).
                            toString());
                    return false;
                }
            }
        }
        // The file name comes from the object and can contain separators or "..", which is why the
        // target is checked against the project directory before writing.
        File targetFile = new File(ConfigUtils.getFilePath(projectName), fileName);
        String filePathName = targetFile.getAbsolutePath();
        try {
            if (!isInsideDirectory(file, targetFile)) {
                log.error(new StringBuilder("配置文件路径不在项目目录内:").
                        append(filePathName).
                        toString());
                return false;
            }
            // FileOutputStream truncates an existing file, so the local copy is replaced rather
            // than appended to; the finally block closes the stream even when write throws.
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            log.error(new StringBuilder("向本地写配置文件:").
                    append(filePathName).
                    append(" 失败.").
                    toString(), e);
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling directory with a longer name from passing: for dir /cfg/app, /cfg/app2/x.xml
     * fails because it does not start with "/cfg/app/".
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * A later put for the same key replaces the earlier object.
     */
    static synchronized void putCache(String key, ConfigFileObj fileObject) {
        configFileMap.put(key, fileObject);
    }

    private static synchronized ConfigFileObj getFromCache(String key) {
        return configFileMap.get(key);
    }

    /**
     * Returns the shared map itself, not a copy, and without taking the class lock.
     */
    static Map<String, ConfigFileObj> getConfigFileMap() {
        return configFileMap;
    }

    public static synchronized void removeMapElement(String key) {
        if (configFileMap.get(key) != null) {
            configFileMap.remove(key);
        }
    }

    /**
     * Copies key to version under the class lock, so the result does not change while a caller
     * uses it; entries read from disk carry an empty version.
     */
    static synchronized Map<String, String> getConfigFileVersionMap() {
        Map<String, String> fileMap = new HashMap<String, String>();
        if (configFileMap.size() > 0) {
            for (Map.Entry<String, ConfigFileObj> entry : configFileMap.entrySet()) {
                if (entry != null) {
                    ConfigFileObj fileObj = entry.getValue();
                    fileMap.put(entry.getKey(), fileObj.getFileVer());
                }
            }
            return fileMap;
        }
        return fileMap;
    }

    /**
     * 服务器端需要更新的数据
     *
     * @param fileKeys
     */
    public static void receiveServerNeedUpdateFileData(String[] fileKeys) {
        // Each non-empty key is split into project and file through ConfigUtils and downloaded in
        // turn; a key whose download returns null is skipped without notice.
        try {
            if (fileKeys != null && fileKeys.length > 0) {
                for (int i = 0; i < fileKeys.length; i++) {
                    String key = fileKeys[i];
                    if (key == null || "".equals(key)) {
                        continue;
                    }
                    String projectName = ConfigUtils.getProjectName(key);
                    String fileName = ConfigUtils.getFileName(key);
                    ConfigFileObj fileObject = downloadConfigFile(projectName, fileName);
                    //下载成功才写文件并通知
                    if (fileObject != null) {
                        log.debug(new StringBuilder("from configure get config file (").
                                append(projectName).
                                append("|").
                                append(fileName).
                                append(" is success.").
                                toString());

                        //写文件
                        writeFile(fileObject);
                        //放入MAP中
                        putCache(key, fileObject);

                        log.debug(new StringBuilder("from configure get config file (").
                                append(projectName).
                                append("|").
                                append(fileName).
                                append(")").
                                append("is success and put value to map.").
                                toString());

                        // Listeners are told only after the file is written and the cache entry
                        // replaced.
                        ServerNotifyService.notifyClient(fileName, projectName);
                    }
                }
            }
        } catch (Exception e) {
            // The single try around the loop means an exception on one key, such as from
            // getServiceProxy, stops the keys after it.
            log.error("ServerInvokerHelper.receiveServerNeedUpdateFileData():: throws exception.", e);
        }
    }

}
