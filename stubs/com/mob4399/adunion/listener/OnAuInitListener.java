// Stand-in listener of the 4399 AdUnion ad SDK, which can't be had here.
package com.mob4399.adunion.listener;

public interface OnAuInitListener {
    void onFailed(String message);
    void onSucceed();
}
