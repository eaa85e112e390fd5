/*
 * Holds four public text fields that the five-argument constructor fills; nothing else in the
 * class sets them.
 */
package com.melsaro.sdk.core.model;

public class AdTextInfo {
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;

    public AdTextInfo(String first, String second, String third, String fourth, String fifth) {
        firstText = fourth;
        secondText = fifth;
        thirdText = first;
        fourthText = second;
    }
}
