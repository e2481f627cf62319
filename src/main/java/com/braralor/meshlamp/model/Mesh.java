/*
 * Plain data holder for one network: its credentials, the factory credentials of new lamps, the
 * names of its device and group tables, and two extra public fields.
 */
package com.braralor.meshlamp.model;

import java.util.Map;

/**
 * One network: its mesh name and password, the factory name and password of new lamps, and the
 * names of its device and group tables.
 */
public class Mesh {
    public String name;
    public String password;
    public String showName;
    public String factoryName;
    public String factoryPassword;
    public String deviceTable;
    public String groupTable;
    public String mAlarmStr;
    public Map<?, ?> gatewayData;
}
