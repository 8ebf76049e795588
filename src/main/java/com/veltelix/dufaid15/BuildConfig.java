package com.veltelix.dufaid15;

/** 自动生成的帮助类来描述您的构建配置。 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
