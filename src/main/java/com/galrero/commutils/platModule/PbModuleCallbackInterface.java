package com.galrero.commutils.platModule;

/**
 * Receiver of a module's replies, pushes, timeouts and status changes (jData is JSON text).
 */
public interface PbModuleCallbackInterface {
    void DataAllReturn(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo,
                       long errorCode, int isLastPack, String jData);

    void DataPush(int moduleId, int reservId, int functionNo, String jData);

    void DataTimeOut(int moduleId, int reservId, int owner, int receiver, int reqNo, int functionNo);

    void ModulCurStatus(int moduleId, int reservId, int status, String jData);
}
