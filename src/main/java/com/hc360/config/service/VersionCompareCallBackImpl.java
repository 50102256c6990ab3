/*
 * Handles a server push that lists keys needing update, casting the payload to a String array and
 * passing it to ServerInvokerHelper.
 */
package com.hc360.config.service;

import com.hc360.config.manager.util.ServerInvokerHelper;
import com.hc360.rsf.config.callback.CallBack;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class VersionCompareCallBackImpl implements CallBack{

	private static Logger log = Logger.getLogger(VersionCompareCallBackImpl.class);
	@Override
	public Object call(Serializable obj) {
		
		log.debug("VersionCompareCallBackImpl.call()开始接收服务端推送来的数据.");
		// Any payload that is not a String array throws ClassCastException here.
		String[] keys = (String[])obj;
		ServerInvokerHelper.receiveServerNeedUpdateFileData(keys);
		log.debug("VersionCompareCallBackImpl.call()接收服务端推送来的数据结束.");
		// Always returns null.
		return null;
	}

}
