package androidx.databinding;

/**
 * Stand-in for the data binding runtime's DataBindingComponent, which is not served: the layouts
 * here use no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
