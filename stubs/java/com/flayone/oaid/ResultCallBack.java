// Stand-in for the OAID library's result callback: gets the device's OAID ("" when there is none).
package com.flayone.oaid;

public interface ResultCallBack {

    void onResult(String oaid);
}
