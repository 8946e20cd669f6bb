/*
 * Groups three push-messaging permission names as string constants under a nested permission
 * class, so they can be referenced without repeating the literals.
 */
package com.beltevan.chezuobiao_yh;

/**
 * 消息推送相关
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.beltevan.chezuobiao_yh.permission.C2D_MESSAGE";

        public static final String MESSAGE = "com.beltevan.chezuobiao_yh.push.permission.MESSAGE";

		public static final String MIPUSH_RECEIVE = "com.beltevan.chezuobiao_yh.permission.MIPUSH_RECEIVE";
    }
}
