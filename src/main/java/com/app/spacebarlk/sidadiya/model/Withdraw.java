package com.app.spacebarlk.sidadiya.model;

/**
 * A withdrawal request as the history list receives it. status is "0" pending, "1" rejected or
 * "2" paid; type is 1 bank, 2 eZ Cash or 3 reload.
 */
public class Withdraw {

    private String reference;
    private double amount;
    private String status;
    private int type;
    private String date;
    private String date_of_payment;
    private double tax;
    private String payment_reference;
    private String reason;

    public String getReference() {
        return reference;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getDate_of_payment() {
        return date_of_payment;
    }

    public double getTax() {
        return tax;
    }

    public String getPayment_reference() {
        return payment_reference;
    }

    public String getReason() {
        return reason;
    }
}
