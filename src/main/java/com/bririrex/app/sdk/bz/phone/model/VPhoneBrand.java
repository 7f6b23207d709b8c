/*
 * Holds a list of phone brand and model pairs read from a bundled asset and answers whether a
 * given pair is on it. init reads the asset line by line, treats each line as one JSON object and
 * adds an entry for every line that parses. isSupportMdCodec then scans that shared static list
 * for an exact match. init must run before lookups, and running it again appends the same lines a
 * second time.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.content.Context;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class VPhoneBrand {
    private static final String FILE_NAME = "support_media_codec_model";
    private static String TAG = "VPhoneBrand";
    public static final ArrayList<VPhoneBrand> supportMdCodecList = new ArrayList<VPhoneBrand>();

    private boolean isDataOk = true;

    public String model;
    public String brand;

    public VPhoneBrand() {
    }

    public static void init(Context context) {
        BufferedReader mDatabaseReader = null;
        try {
            VLog.i(TAG, "init:" + FILE_NAME);
            mDatabaseReader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(FILE_NAME)));
            String line;
            VPhoneBrand vPhoneCodecModel;
            while ((line = mDatabaseReader.readLine()) != null) {
                vPhoneCodecModel = new VPhoneBrand(line);
                // Lines that are not valid JSON set isDataOk false and are dropped; a JSON line
                // missing a key still gets in, with an empty string for that field.
                if(vPhoneCodecModel.isDataOk){
                    supportMdCodecList.add(vPhoneCodecModel);
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(mDatabaseReader);
        }
    }

    public static boolean isSupportMdCodec(String brand, String model) {
        // Empty input is refused up front, so entries with an empty brand or model can never
        // match; the comparison is case-sensitive.
        if (StringUtils.isEmpty(brand) || StringUtils.isEmpty(model)) {
            return false;
        }
        VLog.v(TAG, "brand=" + brand + "," + "model=" + model);
        for (VPhoneBrand pm : supportMdCodecList) {
            if (brand.equals(pm.brand) && model.equals(pm.model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VPhoneBrand{");
        sb.append("model='").append(model).append('\'');
        sb.append(", brand='").append(brand).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public VPhoneBrand(String jsonStr) {
        VLog.v(TAG, "jsonStr=" + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            brand = jsonObject.optString("brand");
            model = jsonObject.optString("model");
        } catch (Exception e) {
            this.isDataOk = false;
        }
        VLog.v(TAG, this.toString());
    }
}
