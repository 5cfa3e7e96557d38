package com.branezo.toolkit.vm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * An activity whose layout is bound through data binding and whose view model is the type
 * argument VM; both are ready once super.onCreate returns.
 */
public abstract class BaseActivity<VM extends ViewModel, B extends ViewDataBinding> extends AppCompatActivity {

    protected B binding;
    protected VM viewModel;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        binding.setLifecycleOwner(this);
        // ViewModelProvider keeps one instance per activity across configuration changes. The
        // class comes from the type arguments of the runtime subclass, so VM must be a concrete
        // class where BaseActivity is extended.
        viewModel = new ViewModelProvider(this).get(BaseActivity.<VM>viewModelClass(getClass(), BaseActivity.class));
    }

    /** The first type argument that {@code type} gives to {@code base}. */
    @SuppressWarnings("unchecked")
    private static <VM extends ViewModel> Class<VM> viewModelClass(Class<?> type, Class<?> base) {
        Type superType = type.getGenericSuperclass();
        // Climbs past subclasses that give no type arguments until it reaches the parameterized
        // BaseActivity. A chain that never reaches it ends in a NullPointerException once
        // getSuperclass returns null.
        while (!(superType instanceof ParameterizedType) || ((ParameterizedType) superType).getRawType() != base) {
            type = type.getSuperclass();
            superType = type.getGenericSuperclass();
        }
        // If the first argument is a type variable or a parameterized type rather than a class,
        // this cast throws ClassCastException.
        return (Class<VM>) ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}
