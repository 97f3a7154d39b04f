/*
 * Declares the app's single trade controller. It holds a lazily created shared instance and
 * supports listener registration and module start-up. It also has one int-returning method per
 * trade-module request, covering encryption and keys, login, logout and re-login, orders and
 * cancels, queries of orders, funds, holdings and fills, generic requests and socket setup.
 * Callers reach everything through getInstance(). Every method is abstract, so behaviour and the
 * meaning of the returned ints come from the implementing class it creates.
 */
package com.galrero.pbkit.trade;

/**
 * The app's trade controller: trade listeners and the trade module's WT* requests (see
 * PbTradeControllerImpl, which forwards them to the trade module).
 */
public abstract class PbTradeController {
    /**
     * Holds the one shared controller, created on the first getInstance() call and kept for the
     * life of the process.
     */
    private static PbTradeController instance;

    /**
     * Synchronized so that concurrent first calls cannot each build a separate instance; every
     * later caller gets the same object.
     */
    public static synchronized PbTradeController getInstance() {
        if (instance == null) {
            instance = new com.galrero.pbkit.trade.internal.PbTradeControllerImpl();
        }
        return instance;
    }

    /**
     * Listeners are registered on the shared controller; which events reach a listener, and on
     * which thread, is decided by the implementation.
     */
    public abstract void addTradeListener(PbTradeListener listener);

    public abstract void removeTradeListener(PbTradeListener listener);

    public abstract void startModule();

    public abstract int WTEncrypt(int hQSPlugin, byte[] bstrDecrypt, int bstrDecryptSize, byte[] bstrEncryptSize, int bSyn);

    public abstract int WTDecrypt(int hQSPlugin, byte[] bstrDecrypt, int bstrEncryptSize, byte[] bstrRecvBufSize, int bSyn);

    public abstract int WTSetPubKey(int hQSPlugin, byte[] bstrPubKeyRsa, int bSyn);

    public abstract int WTGetEncryptPwd(int hQSPlugin, byte[] bstrPwd, int bSyn);

    public abstract int WTGetLoginList(int hQSPlugin, byte[] iIndex);

    public abstract int WTGetLoginDetailInfo(int hQSPlugin, int iIndex, byte[] pbstrInfo);

    public abstract int WTUserLogin(int hQSPlugin, int iPort, byte[] bstrUserName, byte[] bstrPwd, byte[] bstrPasswordTwo, byte[] bstrYybtm, int iType, String pIp, byte[] iLoginRe, int bSyn);

    public abstract int WTLoginRe(int hQSPlugin, int iLoginRe, byte[] bstrReLoginFlag);

    public abstract int WTLoginOut(int hQSPlugin, int iLogoutFlag, int bSyn);

    public abstract int WTUserReLogin(int hQSPlugin, int iReLoginFlag, int iReLoginType, String pIp, byte[] iReLoginRe, int bSyn);

    public abstract int WTCheckActive(int hQSPlugin, int iActiveFlag, int bSyn);

    public abstract int WTEntrust(int hQSPlugin, int bBottomASyn, int iEntrustFlag, String bszIP);

    public abstract int WTCancel(int hQSPlugin, int bBottomASyn, int bszCancelFlag, String bszIP);

    public abstract int WTQuEntrust(int hQSPlugin, int bBottomASyn, int iQuEntrustFlag, String bszIP);

    /**
     * Each query method has a counterpart ending in Re that takes an int flag and a byte[]
     * serial-number argument instead of the async flag and IP string.
     */
    public abstract int WTQuEntrustRe(int hQSPlugin, int iQuEntrustReFlag, byte[] pguhSerialNum);

    public abstract int WTQuMoney(int hQSPlugin, int bBottomASyn, int iQuMoneyFlag, String bszIP);

    public abstract int WTQuMoneytRe(int hQSPlugin, int iQuMoneytReFlag, byte[] pguhSerialNum);

    public abstract int WTQuStock(int hQSPlugin, int bBottomASyn, int iQuStockFlag, String bszIP);

    public abstract int WTQuStockRe(int hQSPlugin, int iQuStockReFlag, byte[] pguhSerialNum);

    public abstract int WTQuBargain(int hQSPlugin, int bBottomASyn, int iQuBargainFlag, String bszIP);

    public abstract int WTQuBargainRe(int hQSPlugin, int iQuBargainReFlag, byte[] pguhSerialNum);

    public abstract int WTQuStockBuy(int hQSPlugin, int bBottomASyn, int iQuStockBuyFlag, String bszIP);

    public abstract int WTRequest(int hQSPlugin, int bBottomASyn, int iPort, int ireqNum, String bszIP);

    public abstract int WTRequestRe(int hQSPlugin, int iport, int ireqNum, byte[] pguhSerialNum);

    public abstract int WTRequestContract(int hQSPlugin, int bBottomASyn, String bszIP);

    public abstract int WTProceedLogin(int hQSPlugin, int bBottomASyn, String yybSocket);

    public abstract int WTSynFlash(int hQSPlugin, int bBottomASyn, String yybSocket);

    public abstract int WTConnectWithFunction(int hQSPlugin, int socketDes, byte[] yybResult, String socket, int portNum);

    public abstract int WTConnectedRequest(int socketDes, int sent, int valLen, int iValue, String socket, int yybResultValue);

    public abstract int WTGetLocalIp(int size, byte[] ipInfor, int port);
}
