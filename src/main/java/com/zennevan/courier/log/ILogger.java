/*
 * Logger contract with a method for each level, a println taking an explicit priority, and open
 * and close.
 */
package com.zennevan.courier.log;

/**
 * Log打印接口
 */

public interface ILogger {

    void i(String tag, String message);

    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void v(String tag, String message);

    void println(int priority, String tag, String message);

    void open();

    void close();
}
