/*
 * Holds one instalment of a payment plan as strings: its number, amount, date, state and the id of
 * the plan it belongs to. All values are set at construction and exposed through getters;
 * PayPlanDetailsAdapter shows the first four.
 */
package com.qualator.demoalpha;

public class PayPlan_Details_Item {
    private String number, amount, date, state, plan_id;

    public PayPlan_Details_Item(String number, String amount, String date, String state, String plan_id) {
        this.number = number;
        this.amount = amount;
        this.date = date;
        this.state = state;
        this.plan_id = plan_id;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }

    public String getPlan_id() {
        return plan_id;
    }
}
