/*
 * Holds one Wi-Fi network's name, password, security type and auto-join flag; it offers getters
 * only, so nothing in this class sets the fields.
 */
package com.branezo.toolkit.bean;

/**
 * A Wi-Fi network the Wi-Fi task connects to.
 */
public class WifiConfig {
    private String networkName;
    private String password;
    private String securityType;
    private boolean autoJoin;

    public String getNetworkName() {
        return networkName;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityType() {
        return securityType;
    }

    public boolean getAutoJoin() {
        return autoJoin;
    }
}
