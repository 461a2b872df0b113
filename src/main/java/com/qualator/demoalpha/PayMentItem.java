/*
 * Holds one payment row as strings: the display fields read by PayMentAdapter, plus the pay ID and
 * table name. All are set once by the constructor and exposed only through getters.
 */
package com.qualator.demoalpha;

public class PayMentItem {
     private String table_name;

     public String getTable_name() {
          return table_name;
     }

     private String pay_id;
     public String getPay_id() {
          return pay_id;
     }

     private String mpaid_date_PayMentItem, mpaid_amount_PayMentItem, mpaid_incremental_PayMentItem, mall_info_payments,mall_number;

     /**
      * The parameter order is pay ID, table name, number, date, amount, incremental amount,
      * details. This differs from the field declaration order, and the date comes before the
      * amount, so callers must follow this list.
      */
     public PayMentItem(String pay_id, String table_name, String mall_number, String mpaid_date_PayMentItem, String mpaid_amount_PayMentItem,
                        String mpaid_icremental_PayMentItem, String mall_info_payments) {
          this.mpaid_amount_PayMentItem = mpaid_amount_PayMentItem;
          this.mpaid_incremental_PayMentItem = mpaid_icremental_PayMentItem;
          this.mpaid_date_PayMentItem = mpaid_date_PayMentItem;
          this.mall_info_payments = mall_info_payments;
          this.mall_number=mall_number;
          this.pay_id = pay_id;
          this.table_name = table_name;
     }

     public String getpaid_amount_PayMentItem() {
          return mpaid_amount_PayMentItem;
     }

     public String getpaid_incrememntal_PayMentItem() {
          return mpaid_incremental_PayMentItem;
     }

     public String getpaid_date_PayMentItem() {
          return mpaid_date_PayMentItem;
     }

     public String getmall_info_payments() {
          return mall_info_payments;
     }

     public  String getMall_number(){
          return mall_number;
     }

}
