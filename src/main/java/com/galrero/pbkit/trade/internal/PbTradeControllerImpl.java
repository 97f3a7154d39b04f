/*
 * Routes each trade operation of the controller API to a request-service module that is found at
 * run time through the kit's module registry. Each override fetches the service through a lazy
 * getter, forwards its arguments unchanged and in the same order, and returns the service's
 * result, or -1 when the registry yields no such module. The located service is held in a field,
 * so the registry is queried only until a lookup first succeeds. A second getter follows the same
 * pattern for a speed-service module.
 */
package com.galrero.pbkit.trade.internal;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.trade.PbTradeController;
import com.galrero.pbkit.trade.PbTradeListener;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedService;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of PbTradeController whose only state is the listener list and the two service caches,
 * so instances differ only in what their lookups have found so far.
 */
public class PbTradeControllerImpl extends PbTradeController {

    private final List<PbTradeListener> tradeListeners = new ArrayList<>();

    //相关服务
    private PbTradeRequestService requestService = null;
    /**
     * Like requestService, null here means no lookup has yet succeeded, and getSpeedService fills
     * it.
     */
    private PbTradeSpeedService speedService = null;

    @Override
    public void addTradeListener(PbTradeListener listener) {
    }

    @Override
    public void removeTradeListener(PbTradeListener listener) {
    }

    @Override
    public void startModule() {
    }

    /**
     * Returns the cached trade request service, or asks PbKitMain for the module registered as
     * PbModuleTrade and caches whatever comes back.
     */
    private PbTradeRequestService getRequestService() {
        if (null != requestService) {
            return requestService;
        }
        // A new PbModuleObject is passed to queryModule and the result is read back from its
        // mModuleObj field afterwards, so the holder acts as an out-parameter.
        PbModuleObject object = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTrade", 0, object);
        // If the lookup yields null, the field stays null and the next call queries again. For
        // example, a trade call made before the module is registered returns -1, and a later call
        // after registration finds and caches the service. An object of another type makes this
        // cast throw ClassCastException.
        requestService = (PbTradeRequestService) object.mModuleObj;
        return requestService;
    }

    /**
     * Same cache-then-query steps as getRequestService, keyed by the module name
     * PbModuleTradeSpeed and cast to PbTradeSpeedService.
     */
    private PbTradeSpeedService getSpeedService() {
        if (null != speedService) {
            return speedService;
        }
        PbModuleObject object = new PbModuleObject();
        PbKitMain.getInstance().queryModule("PbModuleTradeSpeed", 0, object);
        speedService = (PbTradeSpeedService) object.mModuleObj;
        return speedService;
    }

    @Override
    public int WTEncrypt(int hQSPlugin, byte[] bstrDecrypt, int bstrDecryptSize, byte[] bstrEncryptSize, int bSyn) {
        // Going through the getter rather than the field means the first trade call of any kind
        // triggers the registry lookup.
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTEncrypt(hQSPlugin, bstrDecrypt, bstrDecryptSize, bstrEncryptSize, bSyn);
        }
        // -1 signals that no request service was found. Since the service's own results are passed
        // through unchanged, a caller cannot tell this case apart from a -1 returned by the
        // service itself.
        return -1;
    }

    @Override
    public int WTDecrypt(int hQSPlugin, byte[] bstrDecrypt, int bstrEncryptSize, byte[] bstrRecvBufSize, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTDecrypt(hQSPlugin, bstrDecrypt, bstrEncryptSize, bstrRecvBufSize, bSyn);
        }
        return -1;
    }

    @Override
    public int WTSetPubKey(int hQSPlugin, byte[] bstrPubKeyRsa, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTSetPubKey(hQSPlugin, bstrPubKeyRsa, bSyn);
        }
        return -1;
    }

    @Override
    public int WTGetEncryptPwd(int hQSPlugin, byte[] bstrPwd, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTGetEncryptPwd(hQSPlugin, bstrPwd, bSyn);
        }
        return -1;
    }

    /**
     * Unlike most methods here, only the handle and one byte array are forwarded, with no bSyn
     * argument.
     */
    @Override
    public int WTGetLoginList(int hQSPlugin, byte[] iIndex) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTGetLoginList(hQSPlugin, iIndex);
        }
        return -1;
    }

    @Override
    public int WTGetLoginDetailInfo(int hQSPlugin, int iIndex, byte[] pbstrInfo) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTGetLoginDetailInfo(hQSPlugin, iIndex, pbstrInfo);
        }
        return -1;
    }

    /**
     * Ten arguments are passed positionally, and four of them are byte arrays. Swapping two of
     * those, such as bstrUserName and bstrPwd, would still compile, so keep the order identical to
     * the service's signature.
     */
    @Override
    public int WTUserLogin(int hQSPlugin, int iPort, byte[] bstrUserName, byte[] bstrPwd, byte[] bstrPasswordTwo, byte[] bstrYybtm, int iType, String pIp, byte[] iLoginRe, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTUserLogin(hQSPlugin, iPort, bstrUserName, bstrPwd, bstrPasswordTwo, bstrYybtm, iType, pIp, iLoginRe, bSyn);
        }
        return -1;
    }

    @Override
    public int WTLoginRe(int hQSPlugin, int iLoginRe, byte[] bstrReLoginFlag) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTLoginRe(hQSPlugin, iLoginRe, bstrReLoginFlag);
        }
        return -1;
    }

    @Override
    public int WTLoginOut(int hQSPlugin, int iLogoutFlag, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTLoginOut(hQSPlugin, iLogoutFlag, bSyn);
        }
        return -1;
    }

    @Override
    public int WTUserReLogin(int hQSPlugin, int iReLoginFlag, int iReLoginType, String pIp, byte[] iReLoginRe, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTUserReLogin(hQSPlugin, iReLoginFlag, iReLoginType, pIp, iReLoginRe, bSyn);
        }
        return -1;
    }

    @Override
    public int WTCheckActive(int hQSPlugin, int iActiveFlag, int bSyn) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTCheckActive(hQSPlugin, iActiveFlag, bSyn);
        }
        return -1;
    }

    /**
     * WTEntrust, WTCancel and the WTQu* query methods share one shape: handle, bBottomASyn, a flag
     * and the bszIP string, each forwarded in that order.
     */
    @Override
    public int WTEntrust(int hQSPlugin, int bBottomASyn, int iEntrustFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTEntrust(hQSPlugin, bBottomASyn, iEntrustFlag, bszIP);
        }
        return -1;
    }

    @Override
    public int WTCancel(int hQSPlugin, int bBottomASyn, int bszCancelFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTCancel(hQSPlugin, bBottomASyn, bszCancelFlag, bszIP);
        }
        return -1;
    }

    @Override
    public int WTQuEntrust(int hQSPlugin, int bBottomASyn, int iQuEntrustFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuEntrust(hQSPlugin, bBottomASyn, iQuEntrustFlag, bszIP);
        }
        return -1;
    }

    /**
     * The *Re counterparts drop bBottomASyn and bszIP and instead take a flag plus the
     * pguhSerialNum byte array.
     */
    @Override
    public int WTQuEntrustRe(int hQSPlugin, int iQuEntrustReFlag, byte[] pguhSerialNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuEntrustRe(hQSPlugin, iQuEntrustReFlag, pguhSerialNum);
        }
        return -1;
    }

    @Override
    public int WTQuMoney(int hQSPlugin, int bBottomASyn, int iQuMoneyFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuMoney(hQSPlugin, bBottomASyn, iQuMoneyFlag, bszIP);
        }
        return -1;
    }

    @Override
    public int WTQuMoneytRe(int hQSPlugin, int iQuMoneytReFlag, byte[] pguhSerialNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuMoneytRe(hQSPlugin, iQuMoneytReFlag, pguhSerialNum);
        }
        return -1;
    }

    @Override
    public int WTQuStock(int hQSPlugin, int bBottomASyn, int iQuStockFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuStock(hQSPlugin, bBottomASyn, iQuStockFlag, bszIP);
        }
        return -1;
    }

    @Override
    public int WTQuStockRe(int hQSPlugin, int iQuStockReFlag, byte[] pguhSerialNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuStockRe(hQSPlugin, iQuStockReFlag, pguhSerialNum);
        }
        return -1;
    }

    @Override
    public int WTQuBargain(int hQSPlugin, int bBottomASyn, int iQuBargainFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuBargain(hQSPlugin, bBottomASyn, iQuBargainFlag, bszIP);
        }
        return -1;
    }

    @Override
    public int WTQuBargainRe(int hQSPlugin, int iQuBargainReFlag, byte[] pguhSerialNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuBargainRe(hQSPlugin, iQuBargainReFlag, pguhSerialNum);
        }
        return -1;
    }

    @Override
    public int WTQuStockBuy(int hQSPlugin, int bBottomASyn, int iQuStockBuyFlag, String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTQuStockBuy(hQSPlugin, bBottomASyn, iQuStockBuyFlag, bszIP);
        }
        return -1;
    }

    /**
     * The final modifier on bszIP only prevents reassignment inside this method; the string is
     * forwarded as is.
     */
    @Override
    public int WTRequest(int hQSPlugin, int bBottomASyn, int iPort, int ireqNum, final String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTRequest(hQSPlugin, bBottomASyn, iPort, ireqNum, bszIP);
        }
        return -1;
    }

    @Override
    public int WTRequestRe(int hQSPlugin, int iport, int ireqNum, byte[] pguhSerialNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTRequestRe(hQSPlugin, iport, ireqNum, pguhSerialNum);
        }
        return -1;
    }

    @Override
    public int WTRequestContract(int hQSPlugin, int bBottomASyn, final String bszIP) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTRequestContract(hQSPlugin, bBottomASyn, bszIP);
        }
        return -1;
    }


    /**
     * WTProceedLogin and WTSynFlash take the same three arguments, with the string named yybSocket
     * in the last position.
     */
    @Override
    public int WTProceedLogin(int hQSPlugin, int bBottomASyn, String yybSocket) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTProceedLogin(hQSPlugin, bBottomASyn, yybSocket);
        }
        return -1;
    }

    @Override
    public int WTSynFlash(int hQSPlugin, int bBottomASyn, String yybSocket) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTSynFlash(hQSPlugin, bBottomASyn, yybSocket);
        }
        return -1;
    }

    @Override
    public int WTConnectWithFunction(int hQSPlugin, int socketDes, byte[] yybResult, String socket, int portNum) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTConnectWithFunction(hQSPlugin, socketDes, yybResult, socket, portNum);
        }
        return -1;
    }

    /**
     * This method and WTGetLocalIp do not take hQSPlugin. Here socketDes leads the argument list
     * instead, and the six values go to the service in the order received.
     */
    @Override
    public int WTConnectedRequest(int socketDes, int sent, int valLen, int iValue, String socket, int yybResultValue) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTConnectedRequest(socketDes, sent, valLen, iValue, socket, yybResultValue);
        }
        return -1;
    }

    /**
     * The size argument comes before the ipInfor buffer and port comes last, matching the order
     * the service method receives.
     */
    @Override
    public int WTGetLocalIp(int size, byte[] ipInfor, int port) {
        PbTradeRequestService service = getRequestService();
        if (null != service) {
            return service.WTGetLocalIp(size, ipInfor, port);
        }
        return -1;
    }
}
