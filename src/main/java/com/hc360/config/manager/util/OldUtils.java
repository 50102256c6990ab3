/*
 * Turns a configuration file's bytes into a parsed object chosen by its lowercased extension: a
 * dom4j Document for xml, a Commons Configuration for properties and a JSONObject for json. Any
 * other extension is logged as an error and gives null. The XML reader has external entity and
 * external DTD loading turned off.
 */
package com.hc360.config.manager.util;

import com.hc360.config.manager.bo.ConfigFileObj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.json.JSONObject;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * @description 老工具
 */
public class OldUtils {
	private static Logger log = Logger.getLogger(OldUtils.class);
	/**
	 * These constants are compared with ConfigUtils.getFileType, which lowercases, so "APP.XML"
	 * matches FILE_TYPE_XML.
	 */
	public static final String FILE_TYPE_XML = "xml";
	public static final String FILE_TYPE_PROPERTIES = "properties";
	public static final String FILE_TYPE_JSON = "json";

	/**
	 * 根据文件后缀名，判断相应的文件类型，并且返回对象
	 * @param configFileObj	对象
	 * @param projectName	项目名称
	 * @param fileName		配置文件的名称
	 * @return	文件对象
	 */
	public static Object configFileObj2Document(ConfigFileObj configFileObj,String projectName,String fileName){
		// 获得文件后缀名，判别文件类型
		String fileType = ConfigUtils.getFileType(configFileObj.getFileName());
		// fileStr is decoded with the platform default charset.
		byte[] configFileData = configFileObj.getConfigFileData();
		// The string is built before the type is checked, so the bytes are decoded even for xml
		// and properties files; a null data array throws here.
		String fileStr = new String(configFileData);
		if (FILE_TYPE_XML.equals(fileType)) {// 如果是xml文件
			Document document = null;
			try {
				document = readXML(configFileObj);
			} catch (Exception e) {
				// XML parse failures are rethrown unchecked with their cause. The properties
				// branch differs: it logs the error and still returns a configuration.
				throw new RuntimeException("生成Document对象异常",e);
			}
			log.debug("wrap value to org.dom4j.Document success.");
			return document;
		} else if (FILE_TYPE_PROPERTIES.equals(fileType)) {// 如果是properties文件，返回文件的对象
			Configuration prop = getPropertiesConfig(configFileData);
			log.debug("wrap value org.apache.commons.configuration.Configuration success");
			return prop;
		}else if(FILE_TYPE_JSON.equals(fileType)){//json文件
			return getJSONObject(fileStr);
		}
		log.error("sorry,validate file type exception. not a validate file. return null.");
		return null;
	}
	
	/**
	 * 读XML文件、解析XML文件
	 * @return Document
	 * @throws Exception
	 */
	public static Document readXML(ConfigFileObj configFileObj) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(configFileObj.getConfigFileData());
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// With these features off, external entity references and external DTDs are not fetched
		// while the byte stream is read.
		Document document = reader.read(is);
		return document;
	}

	/**
	 * 接受读取Properties文件的内容缓存
	 * 
	 * @return Configuration对象
	 */
	public static Configuration getPropertiesConfig(byte[] configFileData) {
		InputStream in = new ByteArrayInputStream(configFileData);
		FileConfiguration fc = null;
		try {
			fc = new PropertiesConfiguration();
			// If load fails, the error is logged and fc is still returned, not null, holding
			// whatever was loaded; the stream is closed in either case.
			fc.load(in);
		} catch (Exception ex) {
			log.error("ServerInvokerHelper.getPropertiesConfig():: throws exception.", ex);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.error("ServerInvokerHelper.getPropertiesConfig() error.", e);
			}
		}
		return fc;
	}
	
	/**
	 * 去掉方括号后解析为JSONObject
	 * @param jsontxt
	 * @return
	 */
	public static JSONObject getJSONObject(String jsontxt){
		// Only the enclosing brackets are removed: "[{\"a\":1}]" becomes {"a":1}, so a one-element
		// array is read as a single object, while arrays and brackets inside it stay.
		jsontxt = jsontxt.trim();
		if(jsontxt.startsWith("[") && jsontxt.endsWith("]")){
			jsontxt = jsontxt.substring(1, jsontxt.length() - 1);
		}
		return JSONObject.fromObject(jsontxt);
	}
}
