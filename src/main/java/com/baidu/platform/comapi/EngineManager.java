/*
 * Wraps starting and stopping the native engine. initEngine clears the shared ready flag, creates
 * an engine object and runs the static native initialization, logging the result when map logging
 * is on and reporting a failure. destroyEngine clears the flag if set, tears down the message
 * proxy, then uninitializes the engine.
 */
package com.baidu.platform.comapi;

import android.content.Context;

import com.baidu.mapapi.OpenLogUtil;
import com.baidu.mapsdkplatform.comapi.commonutils.MapLogger;
import com.baidu.platform.comapi.report.ErrorReporter;
import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.engine.NAEngine;

class EngineManager {

	private com.baidu.platform.comjni.engine.NAEngine mNAEngine;

	/**
	 * Static, so one flag is shared by every EngineManager in the process.
	 */
	static boolean engineReady;

	public EngineManager() {
	}

	/**
	 * 初始化引擎
	 * 
	 * @param appContext
	 *            应用的Context
	 */
	public boolean initEngine(Context appContext) {
		engineReady = false;
		mNAEngine = new com.baidu.platform.comjni.engine.NAEngine();
        boolean isEngineSuccess = com.baidu.platform.comjni.engine.NAEngine.initEngine(appContext, null);
		if (OpenLogUtil.isMapLogEnable()) {
			MapLogger.getInstance().log("initEngine isEngineSuccess = " + isEngineSuccess);
		}

        if (!isEngineSuccess) {
            ErrorReporter.getInstance().report("engine_init_failed");
        }
		return isEngineSuccess;
	}

	/**
	 * 销毁引擎
	 */
	public void destroyEngine() {
		if (engineReady) {
			resetState();
		}
		MessageProxy.destroy();
		com.baidu.platform.comjni.engine.NAEngine.unInitEngine();
	}

	/**
	 * 重置状态
	 */
	public boolean resetState() {
		engineReady = false;
		return true;
	}

}
