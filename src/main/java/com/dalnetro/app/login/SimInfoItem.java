/*
 * Reads SIM and network facts from TelephonyManager into one JSON object for the InfoItem it
 * extends: SIM state, operator code and name, country ISO codes, network operator and phone type.
 */
package com.dalnetro.app.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import device.info.item.InfoItem;

import org.json.JSONObject;

/**
 * The SIM facts that TelephonyManager gives without a permission.
 */
public class SimInfoItem extends InfoItem {

    public SimInfoItem(Context context, String name) {
        super(context, name);
    }

    @Override
    public Object collect() throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // sim_state and phone_type are TelephonyManager's int constants, and the other values are
        // its strings.
        return new JSONObject()
                .put("sim_state", tm.getSimState())
                .put("sim_operator", tm.getSimOperator())
                .put("sim_operator_name", tm.getSimOperatorName())
                .put("sim_country", tm.getSimCountryIso())
                .put("network_operator_name", tm.getNetworkOperatorName())
                .put("network_country", tm.getNetworkCountryIso())
                .put("phone_type", tm.getPhoneType());
    }
}
