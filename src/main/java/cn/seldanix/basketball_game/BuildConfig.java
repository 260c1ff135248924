package cn.seldanix.basketball_game;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
