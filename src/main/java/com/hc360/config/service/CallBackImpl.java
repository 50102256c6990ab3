/*
 * Handles configuration data pushed from the server by casting the payload to a ConfigFileObj and
 * passing it to ServerInvokerHelper, logging the boolean outcome at debug level.
 */
package com.hc360.config.service;

import com.hc360.config.manager.bo.ConfigFileObj;
import com.hc360.config.manager.util.ServerInvokerHelper;
import com.hc360.rsf.config.callback.CallBack;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class CallBackImpl implements CallBack {

	private static Logger log = Logger.getLogger(CallBackImpl.class);
	@Override
	public Object call(Serializable obj) {
		
		log.debug("CallBackImpl.call()开始接收服务端推送来的数据.");
		// Any payload that is not a ConfigFileObj throws ClassCastException here.
		ConfigFileObj configFileObj = (ConfigFileObj)obj;
		boolean result = ServerInvokerHelper.receiveServerPushData(configFileObj);
		log.debug("ServerInvokerHelper.receiveServerPushData():::: is "+result);
		// Returns null whether or not receiving succeeded; the outcome is only logged.
		return null;
	}

}
