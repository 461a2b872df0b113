/*
 * Row model for the pay-date lists: six strings set once by the constructor, with no setters, read
 * through getters by the two pay-date adapters.
 */
package com.qualator.demoalpha;

public class PayDateItem {
    private String mnumbering_paydate,mfp_Subject_PayDateItem,mall_info_paydate,
            mfp_Type_paydate,mIsread,m_messageID,project_id;

    public String getM_messageID() {
        return m_messageID;
    }

    /**
     * The argument order differs from the field order: number, subject, details, type, read-state,
     * then message ID.
     */
    public PayDateItem(String numbering_paydate, String  fp_Subject_PayDateItemt,
                       String all_info_paydate, String fp_type, String Isread,
                       String messageID)
    {
        mfp_Subject_PayDateItem = fp_Subject_PayDateItemt;
        mnumbering_paydate = numbering_paydate;
        mall_info_paydate = all_info_paydate;
        mfp_Type_paydate = fp_type;
        mIsread = Isread;
        m_messageID = messageID;
    }

    /**
     * The adapters compare this with "unread", so it must not be null.
     */
    public String getmIsread() {
        return mIsread;
    }

    public String getmfp_Subject_PayDateItem() {
        return mfp_Subject_PayDateItem;
    }

    public String getmall_info_paydate() {
        return mall_info_paydate;
    }

    public  String getmnumbering_paydate(){
        return mnumbering_paydate;
    }

    public String getMfp_Type_paydate() {
        return mfp_Type_paydate;
    }
}
