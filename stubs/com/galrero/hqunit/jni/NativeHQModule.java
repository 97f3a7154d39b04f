// Stand-in for the quote engine's JNI module (the native libraries behind com.galrero.hqunit are
// not available). Init keeps the reply callback; ModifyParam the login of the next connect; Start loads the engine's data file and reports
// the connection states (2 connecting, 3 connected, 4 markets ready, 5 codes ready, 20 ready)
// through ModulCurStatus as module 90000; Stop reports 1 (disconnected).
package com.galrero.hqunit.jni;

import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.PbHQService;

public class NativeHQModule {
    private Object owner;

    public void setAPIManagerListener(Object hqModule, PbAPIManagerInterface apiManager) {
        this.owner = hqModule;
    }

    public int Init(String configPath, int maxLinkCount, PbAPIManagerInterface apiManager,
                    PbModuleCallbackInterface callback, String systemPath) {
        PbHQService.Engine.get().setCallback(callback);
        return 0;
    }

    public int ModifyParam(String param) {
        PbHQService.Engine.get().setLogin(param);
        return 0;
    }

    public int Start() {
        return PbHQService.Engine.get().connect();
    }

    public int ReStart() {
        return PbHQService.Engine.get().connect();
    }

    public int Stop() {
        PbHQService.Engine.get().disconnect();
        return 0;
    }
}
