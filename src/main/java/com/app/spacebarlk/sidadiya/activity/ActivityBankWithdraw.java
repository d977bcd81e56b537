package com.app.spacebarlk.sidadiya.activity;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;

/**
 * Bank withdraw: the account's name, number, bank and branch, and the amount. The checks, the
 * request and the reply handling are the ones ActivityEzcashWithdraw defines.
 */
public class ActivityBankWithdraw extends ActivityEzcashWithdraw {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_withdraw;
    }

    @Override
    protected String getScreenTitle() {
        return "Bank withdraw";
    }

    @Override
    protected String getUrl() {
        return WebServiceURL.WITHDRAW_BANK;
    }

    @Override
    protected String[] getFieldNames() {
        return new String[]{"account_name", "account_number", "bank", "branch", "amount"};
    }

    @Override
    protected int[] getFieldIds() {
        return new int[]{R.id.et_account_name, R.id.et_account_number, R.id.et_bank, R.id.et_branch, R.id.et_amount};
    }
}
