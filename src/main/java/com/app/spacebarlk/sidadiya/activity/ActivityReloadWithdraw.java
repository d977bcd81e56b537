package com.app.spacebarlk.sidadiya.activity;

import com.app.spacebarlk.sidadiya.app.WebServiceURL;

/**
 * Reload withdraw: the eZ Cash form and flow (mobile and amount) sent to the reload endpoint.
 */
public class ActivityReloadWithdraw extends ActivityEzcashWithdraw {

    @Override
    protected String getScreenTitle() {
        return "Reload withdraw";
    }

    @Override
    protected String getUrl() {
        return WebServiceURL.WITHDRAW_RELOAD;
    }
}
