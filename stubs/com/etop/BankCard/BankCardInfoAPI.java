// Stand-in for the OCR SDK's card-issuer lookup. Its issuer table is part of the SDK and does not
// ship, so it finds no issuer for any number and leaves the answer empty.
package com.etop.BankCard;

public class BankCardInfoAPI {

    /** 0 when the issuer table was loaded; it does not ship, so -1. */
    public int InitCardInfo() {
        return -1;
    }

    /** 0 when info[] got the issuer of cardNum; without the table, -1. */
    public int GetCardInfo(char[] cardNum, String[] info) {
        return -1;
    }

    public void UninitCardInfo() {
    }
}
