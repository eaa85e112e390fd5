/*
 * Holds a list of ad models in one public field, which stays null until something assigns it.
 */
package com.melsaro.sdk.core.model;

import java.util.ArrayList;

public class AdListHolder {
    public ArrayList<AdModel> adModels;
}
