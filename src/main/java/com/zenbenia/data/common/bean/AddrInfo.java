package com.zenbenia.data.common.bean;

/**
 * Holds one host and port as they are set; nothing checks the port range, and it reads 0 until
 * set.
 */
public class AddrInfo {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
