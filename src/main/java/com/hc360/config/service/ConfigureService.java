/*
 * Declares the remote calls a configuration client makes to the server, covering version
 * comparison, file fetching, push-state reporting and update acknowledgement.
 */
package com.hc360.config.service;

import com.hc360.config.manager.bo.ClientPushObject;
import com.hc360.config.manager.bo.ConfigFileObj;

import java.util.List;
import java.util.Map;

/**
 *  客户端向服务端请求的接口
 */
public interface ConfigureService {

	public String[] configFileVersionCompareService(Map<String,String> clientCompareObj)throws Exception;
	public ConfigFileObj getConfigFileFromConfigure(String projectName, String fileName)throws Exception;
	public boolean updateServerPushState(Integer id, List<ClientPushObject> list) throws Exception;
	/**
	 * The only call here without a throws clause.
	 */
	public boolean serverReceivedUpdateNotify(String key);
}
