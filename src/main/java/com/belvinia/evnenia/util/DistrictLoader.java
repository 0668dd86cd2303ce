/*
 * Opens the district asset, parses it with StringUtils.readJsonObject and builds one District per
 * entry of its "citys" array through District.parseJson. The list keeps the array's order.
 */
package com.belvinia.evnenia.util;

import android.content.Context;

import com.belvinia.evnenia.entity.District;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the province/city tree from assets/json/district.json ("citys" array), one District per
 * entry, as EditUserInfoActivity does.
 */
public final class DistrictLoader {

    private DistrictLoader() {
    }

    public static ArrayList<District> loadDistricts(Context context) throws IOException {
        ArrayList<District> districts = new ArrayList<>();
        // An IOException from opening the asset is passed to the caller, not caught.
        JSONObject root = StringUtils.readJsonObject(context.getAssets().open("json/district.json"));
        // A null root, or a "citys" key that is missing, null or not an array, gives an empty
        // list.
        if (root != null && !root.isNull("citys")) {
            JSONArray mainArr = root.optJSONArray("citys");
            if (mainArr != null) {
                for (int i = 0; i < mainArr.length(); i++) {
                    // Every entry adds one District, so list index i matches array index i.
                    District district = new District();
                    district.parseJson(mainArr.optJSONObject(i));
                    districts.add(district);
                }
            }
        }
        return districts;
    }
}
