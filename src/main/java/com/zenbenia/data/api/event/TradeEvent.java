package com.zenbenia.data.api.event;

/**
 * Trade engine event of one account: 1 connect, 2 disconnect, 3 address not found, 4 logged out by the server, 82 trade data ready, 87 reset-password answer, 97 login answer (TradeLoginRsp), 99 order (OrderData), 100 match (MatchData), 101 position (PositionData), 102 money (MoneyData), 103 password change, 104 messages to the account (MessageData[]), 115 conditional or stop order (OrderData), 116 SMS auth, 117 bill (BillData), 118 bill confirm, 123 SMS code (TrdSecondCheckCodeRsp).
 */
public class TradeEvent extends EsDataEvent {

    public TradeEvent(int action) {
        super(action);
    }

    public TradeEvent(int action, Object data) {
        super(action, data);
    }
}
