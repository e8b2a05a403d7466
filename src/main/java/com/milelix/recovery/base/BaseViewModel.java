package com.milelix.recovery.base;

import androidx.lifecycle.ViewModel;

import com.milelix.recovery.bean.ErrorMesage;

/**
 * View models turn a failed request into an error code and message for the screen.
 */
public abstract class BaseViewModel extends ViewModel {

    /**
     * Maps the throwable of a failed request to the code and message the screen shows.
     */
    public abstract ErrorMesage onErrorMessage(Throwable throwable);
}
