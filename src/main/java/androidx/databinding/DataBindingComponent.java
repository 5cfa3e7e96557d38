package androidx.databinding;

/**
 * The app's binding component. The layouts bind through static binding adapters only, so it
 * holds no adapter getters.
 */
public interface DataBindingComponent {
}
