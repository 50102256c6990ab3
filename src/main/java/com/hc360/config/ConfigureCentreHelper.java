package com.hc360.config;

import com.hc360.config.manager.util.ConfigUtils;
import com.hc360.config.manager.util.ServerInvokerHelper;
import com.hc360.config.manager.util.ServerNotifyService;

/**
 * 业务系统配置文件控制的服务
 * 
 */
public class ConfigureCentreHelper {
	/**
	 * 从页面直接获取文件的二进制数据
	 * @param projectName
	 * @param fileName
	 * @return 二进制数据，如果文件列表数据库没有该文件则返回空
	 */

	public static byte[] downloadConfig(String projectName,String fileName){
		return ServerInvokerHelper.getSysConfigFileByte(projectName, fileName);
	}
	
	/**
	 * 添加各个业务系统配置文件的监听
	 * 业务系统可以用此方法来启动监听
	 * @param projectName 业务系统名称
	 * @param fileName    注册的配置文件名称
	 * @param configureCentreNotify 监听程序
	 */
	public static void addListener(String projectName,String fileName, ConfigureCentreNotify configureCentreNotify){
		// Registration is per project and file pair; the listener receives both names on
		// notifyUpdate.
		ServerNotifyService.addListener(projectName,fileName, configureCentreNotify);
	}
	
	/**
	 * 设置访问的域名
	 * @param domain
	 */
	public static void setDoamin(String domain){
		ServerInvokerHelper.setDoamin(domain);
	}
	
	/**
	 * 设置访问的端口号
	 * @param port
	 */
	public static void setPort(String port){
		ServerInvokerHelper.setPort(port);
	}
	
	/**
	 * 配置文件下载到本地后返回文件绝对路径
	 * @param projectName
	 * @param fileName
	 * @return		本地配置文件的绝对路径
	 */
	public static String getLocalFilePath(String projectName, String fileName){
		//获得配置文件，并保存到本地
		downloadConfig(projectName,fileName);
		//重置文件路径
		StringBuilder filePath = new StringBuilder(ConfigUtils.getFilePath(projectName));
		// The project directory from getFilePath already ends with a separator, so the name is
		// appended directly. For project "a" and file "b.xml" on Linux this gives
		// "/monitor/configure/a/b.xml". The path is returned even if downloadConfig found nothing.
		filePath.append(fileName);
		return filePath.toString();
	}
}
