package com.branezo.mdm;

/**
 * Injects this class to app module so that {@link androidx.databinding.DataBindingUtil} can find
 * the generated BR class.
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
