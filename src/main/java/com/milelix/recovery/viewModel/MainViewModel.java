/*
 * Exposes one Boolean LiveData for callers to observe and set, and maps request failures to coded
 * error messages.
 */
package com.milelix.recovery.viewModel;

import androidx.lifecycle.MutableLiveData;

import com.milelix.recovery.base.BaseViewModel;
import com.milelix.recovery.bean.ErrorMesage;

import java.net.ConnectException;

import retrofit2.HttpException;

public class MainViewModel extends BaseViewModel {

    /**
     * Created without a value, so observers get nothing until one is set or posted.
     */
    private MutableLiveData<Boolean> regSuccMutableLiveData=new MutableLiveData<>();


    public MutableLiveData<Boolean> getRegSuccMutableLiveData(){
        return regSuccMutableLiveData;
    }

    @Override
    public ErrorMesage onErrorMessage(Throwable throwable) {
        // A null throwable fails both instanceof checks and gets the 405 fallback, like any type
        // other than these two.
        if (throwable instanceof ConnectException) {
            return new ErrorMesage(403, "请检查网络！");
        } else if (throwable instanceof HttpException){
            return new ErrorMesage(500, "服务器异常");
        }
        return new ErrorMesage(405, "内部错误");
    }
}
