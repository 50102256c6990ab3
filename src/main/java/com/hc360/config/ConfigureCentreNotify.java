package com.hc360.config;

import com.hc360.config.manager.po.ConfigFileNotify;

/**
 * 配置文件变更通知
 * 
 */
public abstract class ConfigureCentreNotify extends ConfigFileNotify{

	/**
	 * 某个配置文件通知接口
	 * @param String configFileName	 配置文件名称
	 */
	@Deprecated
	@Override
	public final void notifyUpdate(String configFileName) {
	}
	
	/**
	 * 某个项目的配置文件通知接口
	 * @param projectName 项目名称
	 * @param configFileName 配置文件名称
	 */
	public abstract void notifyUpdate(String projectName,String configFileName);
}
