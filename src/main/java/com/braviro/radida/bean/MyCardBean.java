/*
 * Holds one card's id, issuer, sum and validity window as five String properties with plain
 * accessors. Nothing checks that the start precedes the end or that the sum is numeric, so callers
 * parsing them must handle null and malformed text.
 */
package com.braviro.radida.bean;

public class MyCardBean {

    private String cardEndTime;
    private String cardStartTime;
    private String cardSum;
    private String cardIssuer;
    private String cardId;

    public String getCardEndTime() {
        return cardEndTime;
    }

    public void setCardEndTime(String cardEndTime) {
        this.cardEndTime = cardEndTime;
    }

    public String getCardStartTime() {
        return cardStartTime;
    }

    public void setCardStartTime(String cardStartTime) {
        this.cardStartTime = cardStartTime;
    }

    public String getCardSum() {
        return cardSum;
    }

    public void setCardSum(String cardSum) {
        this.cardSum = cardSum;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
