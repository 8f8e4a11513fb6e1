package androidx.databinding;

/**
 * The app's binding component; its bindings use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
