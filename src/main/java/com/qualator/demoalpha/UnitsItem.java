/*
 * Holds one unit row's ten string fields. They are set once in the constructor and read back
 * through getters, and there are no setters, so the values cannot be changed after construction.
 */
package com.qualator.demoalpha;

public class UnitsItem  {
    private String mProject_Name;
    private String mProject_id;
    private String mClient_Name;
    private String mPhone_Number;
    private String mUnit_Name;
    private String mEmail;
    private String mUnitIdent;
    private String mAddress;
    private String mClient_ID;
    private String mtextInbox;

    /**
     * The argument order differs from the field order: project id comes before project name, and
     * unitIdent comes after address. Callers must follow this exact order, because every parameter
     * is a String and swapped arguments still compile.
     */
    public UnitsItem(String project_id, String project_name, String unit_name, String client_name, String phone_number, String email, String address, String unitIdent, String client_id, String textInbox) {
        mProject_Name = project_name;
        mProject_id = project_id;
        mUnit_Name = unit_name;
        mClient_Name = client_name;
        mPhone_Number = phone_number;
        mEmail = email;
        mUnitIdent = unitIdent;
        mAddress = address;
        mClient_ID = client_id;
        mtextInbox = textInbox;

    }

    public String getmProject_id() {
        return mProject_id;
    }

    public String getmProject_Name() {
        return mProject_Name;
    }

    public String getmUnit_Name() {
        return mUnit_Name;
    }

    public String getmClient_Name() {
        return mClient_Name;
    }

    public String getmPhone_Number() {
        return mPhone_Number;
    }

    public String getmEmail() {
        return mEmail;
    }

    public String getmUnitIdent() {
        return mUnitIdent;
    }

    public String getmAddress() {
        return mAddress;
    }

    public String getmClient_ID() {
        return mClient_ID;
    }

    public String getMtextInbox() {
        return mtextInbox;
    }
}
