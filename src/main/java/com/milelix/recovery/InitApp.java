/*
 * Sets up the app process. onCreate stores the instance in a static field, gives it to the device
 * manager and records the device id, clears the session keys left from the last run, and starts
 * the money device, grid board and cash dispenser services in that order. The static helpers read
 * and write one private SharedPreferences file named "InitApp", where session state such as
 * logging_status and access_token lives. All helpers except getString dereference AppContext, so
 * they depend on onCreate having run.
 */
package com.milelix.recovery;

import ZtlApi.ZtlManager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.milelix.gamepro.device.SerialPortChecker;
import com.milelix.recovery.CashDispenserServise.CashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceContext;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.base.DefaultContext;

public class InitApp extends Application {



    /**
     * Set in onCreate. Static helpers called before that point throw, except getString, which
     * returns its default.
     */
    public static InitApp AppContext;
    /**
     * These intents are kept so onTerminate can stop the same services.
     */
    private Intent moneyDeviceService;
    private Intent gridBoardService;
    private Intent cashDispenserServise;
    public static InitApp getAppContext() {
        return AppContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppContext = this;
        ZtlManager.GetInstance().setContext(AppContext);
        DefaultContext.INSTANCE.setDEVICE_ID(ZtlManager.GetInstance().getDeviceID());

        // Cleared on every launch, so a restart always begins logged out with no score or phone
        // stored.
        deleteKey("logging_status");
        deleteKey("access_token");
        deleteKey("score");
        deleteKey("phone");

        initCashMachine() ;

        initGridBoard();


        initCashDispenser();

    }


    /**
     *钞机的启动
     */
    private void initCashMachine() {

        // 1. 尝试连接ttyS1（优先检测，默认波特率9600）
        if (SerialPortChecker.isSerialPortConnected("/dev/ttyS1", 9600)) {
            // ttyS1 is checked first. If neither port answers at 9600 baud, MONEY_USB_NAME keeps
            // whatever value it already had.
            MoneyDeviceContext.MONEY_USB_NAME = "/dev/ttyS1";
         // 若连接成功，直接跳过后续检测
        }
            // 2. 若ttyS0可用，使用ttyS0
        else if (SerialPortChecker.isSerialPortConnected("/dev/ttyS0", 9600)) {
            MoneyDeviceContext.MONEY_USB_NAME = "/dev/ttyS0";
        }

// 启动设备服务
        moneyDeviceService = new Intent(this, MoneyDeviceService.class);
        // From API 26 on, a service started this way must call startForeground shortly after
        // starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(moneyDeviceService);
        } else {
            startService(moneyDeviceService);
        }
    }

    /**
     * 启动 格口板
     */
    private void initGridBoard() {
        gridBoardService = new Intent(this, GridBoardService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(gridBoardService);
        } else {
            startService(gridBoardService);
        }
    }





    /**
     * 启动 出钞机
     */
    private void initCashDispenser() {
        cashDispenserServise = new Intent(this, CashDispenserServise.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(cashDispenserServise);
        } else {
            startService(cashDispenserServise);
        }
    }
    /**
     * 终止Service
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (moneyDeviceService != null) {
            stopService(moneyDeviceService);
        }
        if (gridBoardService != null) {
            stopService(gridBoardService);
        }
        if (cashDispenserServise != null) {
            stopService(cashDispenserServise);
        }
    }


    /**
     * 储存int类型数据
     */
    public static void saveInt(String key, int value) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        SharedPreferences.Editor editor = AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 储存float 类型数据
     */
    public static void saveFloat(String key, float value) {
        SharedPreferences.Editor editor = AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }


    /**
     * 储存long类型数据
     */
    public static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 储存String数据
     */
    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * 删除指定key
     */
    public static void deleteKey(String key) {
        // Returns early when the key is absent, so a missing key causes no editor or write.
        SharedPreferences sp = AppContext.getSharedPreferences("InitApp",
                MODE_PRIVATE);
        // 判断是否保存了对应的key
        if (!sp.contains(key))
            return;
        // 如果包含了这样的值,删除
        SharedPreferences.Editor etr = sp.edit();
        etr.remove(key);
        etr.apply();
    }


    /**
     * 存储boolean数据
     */
    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The second argument is returned when the key is not stored.
     */
    public static int getInt(String key, int value) {
        return AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).getInt(key, value);
    }

    public static float getFloat(String key, float value) {
        return AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).getFloat(key, value);
    }

    public static long getLong(String key, long value) {
        return AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).getLong(key, value);
    }

    public static boolean getBoolean(String key, boolean value) {
        return AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).getBoolean(key, value);
    }

    public static String getString(String key, String value) {

        // The only getter that checks for a null AppContext; in that case it returns the given
        // default.
        return AppContext == null ? value : AppContext.getSharedPreferences("InitApp", Context.MODE_PRIVATE).getString(key, value);

    }
}
