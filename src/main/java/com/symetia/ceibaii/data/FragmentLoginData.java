/*
 * Keeps a login async task reference inside a fragment that survives Activity re-creation, so the
 * rebuilt Activity can read the same task back through the getter.
 */
package com.symetia.ceibaii.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symetia.ceibaii.asynctask.LoginWorkAsyncTask;

/**
 * @Name: FragmentLoginData
 * @Description: 保留实例的Fragment，用于在Activity重建时保存登陆异步任务
 */
public class FragmentLoginData extends Fragment
{
    /**登陆异步任务*/
    private LoginWorkAsyncTask loginData;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must be set in onCreate; without it the fragment, and the task reference it holds, would
        // be discarded along with the old Activity.
        setRetainInstance(true);//防止Fragment回收时销毁数据，直接恢复即可
    }

    public LoginWorkAsyncTask getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginWorkAsyncTask loginData) {
        this.loginData = loginData;
    }
    
}
