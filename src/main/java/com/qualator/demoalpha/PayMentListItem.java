/*
 * Holds one payment line as strings: name, quantity, price, amount and project name, all fixed at
 * construction. PayMentListAdapter reads the name, quantity, price and amount through the getters.
 */
package com.qualator.demoalpha;

public class PayMentListItem {
    private String name, quantity, price, amount, project_name;

    public PayMentListItem(String name, String quantity, String price, String amount, String project_name) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.amount = amount;
        this.project_name = project_name;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getAmount() {
        return amount;
    }
}
