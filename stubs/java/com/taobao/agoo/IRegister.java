// Stand-in for Taobao Agoo's IRegister: the push registration callback, told the device token or the error.
package com.taobao.agoo;

public abstract class IRegister {
    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errCode, String errDesc);
}
