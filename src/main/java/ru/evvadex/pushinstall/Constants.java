package ru.evvadex.pushinstall;

public class Constants {

    public static final String TAG = "PushInstall";

    public static final String USER_AGENT = "PushInstall";
}
