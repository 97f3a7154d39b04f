package com.zenbenia.data.api.server;

/**
 * The terminal information a trade back end asks for at login, gathered for one trade API and
 * handed back through a callback.
 */
public class EsSystemInfo {

    public static class SystemInfo {
        private String systemInfo;
        private int systemInfoLen;
        private String systemInfoIntegrity;
        private char systemInfoFlag;

        public SystemInfo(String systemInfo, String systemInfoIntegrity, char systemInfoFlag) {
            this.systemInfo = systemInfo;
            this.systemInfoLen = systemInfo == null ? 0 : systemInfo.length();
            this.systemInfoIntegrity = systemInfoIntegrity;
            this.systemInfoFlag = systemInfoFlag;
        }

        public String getSystemInfo() {
            return systemInfo;
        }

        public int getSystemInfoLen() {
            return systemInfoLen;
        }

        public String getSystemInfoIntegrity() {
            return systemInfoIntegrity;
        }

        public char getSystemInfoFlag() {
            return systemInfoFlag;
        }
    }

    public interface SystemInfoCallback {
        void onGetSystemInfo(SystemInfo systemInfo);
    }
}
