/*
 * Application subclass that publishes itself through a static getInstance and holds the logged-in
 * result in memory, reloaded from StorageService in onCreate. Saving and setting are separate:
 * savaResult writes only to storage and setToken changes only the in-memory copy, so keeping both
 * in step needs both calls.
 */
package net.obnenix.yixin.patient.app;

import android.app.Application;

import net.obnenix.yixin.patient.bean.LoginReaponse;
import net.obnenix.yixin.patient.service.StorageService;

public class MyApplicationCustomer extends Application {

    /**
     * Null until onCreate runs; set once per process.
     */
    private static MyApplicationCustomer instance;

    public static MyApplicationCustomer getInstance() {
        return instance;
    }

    // 软件版本信息
    private String versionName;

    public String getVersionName() {
        return this.versionName;
    }


    private LoginReaponse.Result mresult;

    public LoginReaponse.Result getResult() {
        return mresult;
    }

    /**
     * Persists only; getResult keeps returning the old value until setToken or restoreResult runs.
     */
    public void savaResult(LoginReaponse.Result mresult) {
        StorageService.saveToken(mresult);
    }

    public void setToken(LoginReaponse.Result mresult) {
        this.mresult = mresult;
    }

    /**
     * Replaces the in-memory result with whatever StorageService currently holds.
     */
    public void restoreResult() {
        this.mresult = StorageService.getToken();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        restoreResult();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
