/*
 * Wraps one SLF4J logger per class and forwards each message only while the static
 * FFLogConfig.isDebug flag is true, so every level, error included, is dropped otherwise. The flag
 * is read on every call, so changing it affects existing instances at once.
 */
package com.dalretia.pandabus.protocol.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFLog {
	private Logger logger;
	public static FFLog getLogInstance(Class<?> clazz){
		return new FFLog(clazz);
	}
	public FFLog(Class<?> clazz) {
		logger = LoggerFactory.getLogger(clazz);
		// This call goes straight to SLF4J, so the flag does not gate it.
		logger.info("FFLog init success .debug:"+FFLogConfig.isDebug);
	}

	public void trace(String msg){
		if(FFLogConfig.isDebug)logger.trace(msg);
	}

	public void debug(String msg){
		if(FFLogConfig.isDebug)logger.debug(msg);
	}

	public void info(String msg){
		if(FFLogConfig.isDebug)logger.info(msg);
	}

	public void warn(String msg){
		if(FFLogConfig.isDebug)logger.warn(msg);
	}

	public void error(String msg){
		if(FFLogConfig.isDebug)logger.error(msg);
	}

	public void error(String msg, Exception ex){
		if(FFLogConfig.isDebug)logger.error(msg, ex);
	}
	public void error(String msg, Throwable th){
		if(FFLogConfig.isDebug)logger.error(msg, th);
	}

}
