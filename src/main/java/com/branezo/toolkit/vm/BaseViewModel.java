package com.branezo.toolkit.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

/**
 * A view model that offers its screen one LiveData to observe.
 */
public abstract class BaseViewModel extends AndroidViewModel {

    public BaseViewModel(Application application) {
        super(application);
    }

    /**
     * Each subclass picks the value type; the screen observes only this one.
     */
    public abstract LiveData<?> getResource();
}
