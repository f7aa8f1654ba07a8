/*
 * Single entry point for usage-log statistics: a lazily created singleton owns a native statistics
 * object and forwards each recorded log to it together with the current network type. When either
 * the statistics monitor or the debug setting is on, each record is first wrapped in a LogRecord
 * and handed to the registered listeners in list order.
 */
package com.baidu.platform.comapi.logstats;

import com.baidu.platform.comapi.PlatformSettings;
import com.baidu.platform.comapi.util.SysOSUtil;
import com.baidu.platform.comjni.base.logstatistics.NALogStatistics;

import java.util.ArrayList;

/**
 * 日志统计
 */
public class LogStatisticsManager {

    // 单例
    public static LogStatisticsManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees that creation happens once even across threads.
     */
    private static class SingletonHolder {
        private final static LogStatisticsManager instance = new LogStatisticsManager();
    }

    private NALogStatistics statistics =null;

    private LogStatisticsManager() {
        initStatistics();
    }

    //------------------日志统计数据监听集合----------------
    private ArrayList<LogListener> listeners = new ArrayList<LogListener>();

    /**
     * 初始化SDK日志统计模块
     *
     * @return 是否初始化完成，true表示完成
     */
    private boolean initStatistics() {
        if (statistics == null) {
            statistics = new NALogStatistics();
        }
        return true;
    }

    /**
     * 记录一条日志
     *
     * @return 是否记录成功，true表示成功
     */
    public boolean recordLog(int category, int system,
                             String funcName, String parameter) {
        if (statistics != null) {
            // 日志数据更新后监听器的消息发送
            if (PlatformSettings.isStatisticsMonitorEnabled() ||
                    PlatformSettings.isStatisticsDebugEnabled()) {
                com.baidu.platform.comapi.logstats.LogRecord log = new com.baidu.platform.comapi.logstats.LogRecord(category, system,
                        funcName, parameter);
                notifyListeners(log);
            }
            return statistics.addLog(category, system,
                    SysOSUtil.getInstance().getNetType(), funcName, parameter);
        }
        return false;
    }

    /**
     * 依次通知监听器
     *
     * @param log           日志触发的数据对象
     */
    public boolean notifyListeners(com.baidu.platform.comapi.logstats.LogRecord log) {
        // 日志数据监听器集合为空不做处理
        if (listeners == null || listeners.isEmpty()) {
            return false;
        }
        // 依次通知监听器
        for (LogListener logsListener : listeners) {
            logsListener.onLogUpdate(log);
        }
        return false;
    }
}
