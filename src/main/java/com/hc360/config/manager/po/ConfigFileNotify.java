package com.hc360.config.manager.po;

/**
 * 接收文件变更请求
 * 
 */
public abstract class ConfigFileNotify {
	
	/**
	 * 某项目通知接口
	 * @param String		用户操作的项目名称
	 */
	public abstract void notifyUpdate(String projectName);
	
}
