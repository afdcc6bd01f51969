package com.jalnoria.eber.driver.models.datamodels;

/**
 * A payment gateway (10 Stripe, 11 and 12 the others).
 */
public class PaymentGateway {

    private int id;
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }
}
