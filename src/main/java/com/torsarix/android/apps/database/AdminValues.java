/*
 * A plain mutable holder that AdminDao.getValues fills and AdminDao.update writes back; every
 * field starts with a non-null default.
 */
package com.torsarix.android.apps.database;

/**
 * 관리자 설정. 기본값은 실서버, 로그 끔.
 */
public class AdminValues {
    public boolean isDebug = false;
    public boolean isTest = false;
    public boolean isRealServer = true;
    public boolean isMapUpdate = false;
    public String push_key = "";
    public String version = "";
    public String sub_version = "";
}
