package com.branezo.toolkit.bean;

/**
 * TCP ping task: address and port to probe, n probes, i seconds apart, w ms timeout each, d to
 * print the time of each probe.
 */
public class TcpData {
    private String address;
    /**
     * The port is held as text as given; nothing here checks that it is numeric or within range.
     */
    private String port;
    private int n;
    private int i;
    private int w;
    private boolean d;

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public int getN() {
        return n;
    }

    public int getI() {
        return i;
    }

    public int getW() {
        return w;
    }

    public boolean getD() {
        return d;
    }
}
