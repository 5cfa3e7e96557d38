package androidx.databinding;

/**
 * The app's binding component. No layout binds through an instance binding adapter, so it declares
 * no getters.
 */
public interface DataBindingComponent {
}
