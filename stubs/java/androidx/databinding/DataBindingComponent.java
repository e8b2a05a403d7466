/*
 * Stand-in for the androidx data binding runtime (androidx.databinding:databinding-runtime), which
 * no registry serves as a plain library here: the marker interface that bindings are handed.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
