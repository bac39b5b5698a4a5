// Stand-in for androidx.databinding:databinding-runtime, which is not served here: written for
// this app's binding classes, with only what they call.
package androidx.databinding;

/**
 * Holder of the binding adapters a binding may need. The app declares no instance binding
 * adapters, so this carries no methods; bindings only pass it along.
 */
public interface DataBindingComponent {
}
