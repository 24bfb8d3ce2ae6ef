/*
 * Request holder for a single transaction number, read and written through a plain getter and
 * setter.
 */
package com.lanbebex.carzonrent.model;

public class PendingPaymentReq {
    private String TransactionNo;

    public String getTransactionNo() {
        return TransactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        TransactionNo = transactionNo;
    }
}
