package com.qualator.demoalpha;

import android.app.Application;

import utils.CentralizedCompanyUrls;

/**
 * Sets the shared base URL before any other component starts; MpesaBackgroundService reads it when
 * it is constructed.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the company URL: the app's setting, or the "company_url" system property where a run points it elsewhere
        CentralizedCompanyUrls.setResponseData(System.getProperty("company_url", getString(R.string.company_url)));
    }
}
