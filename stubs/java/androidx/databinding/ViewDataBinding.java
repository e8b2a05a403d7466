/*
 * Stand-in for the androidx data binding runtime: the base of the generated binding classes. It
 * collects a layout's views into the bindings array (the root, the views with ids, and the
 * included layouts bound through the mapper) and runs a binding's pending work at once.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private final View mRoot;
    private LifecycleOwner mLifecycleOwner;

    /**
     * Keeps only the root. The binding component and the local field count are ignored, and no
     * field observers are set up as in the androidx class, so nothing in this class ever calls
     * onFieldChange.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Runs the pending bindings at once on the calling thread. Androidx instead defers the rebind
     * to the next frame, and holds it while a lifecycle owner is not started.
     */
    protected void requestRebind() {
        executePendingBindings();
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executePendingBindings();
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    /**
     * The body is empty here. Androidx records this binding as the container of the one passed in,
     * so that binding's pending work runs through this outer binding.
     */
    protected void setContainedBinding(ViewDataBinding binding) {
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapChildren(bindingComponent, root, bindings, includes, viewsWithIds);
        return bindings;
    }

    private static void mapChildren(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Object tag = child.getTag();
            int included = includes == null || !(tag instanceof String) ? -1 : includes.find((String) tag);
            if (included >= 0) {
                // an included layout is bound as a whole; its views belong to its own binding
                if (bindings[includes.indexes.get(included)] == null) {
                    bindings[includes.indexes.get(included)] =
                            bind(bindingComponent, child, includes.layoutIds.get(included));
                }
                continue;
            }
            int index = viewsWithIds == null ? -1 : viewsWithIds.get(child.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = child;
            }
            mapChildren(bindingComponent, child, bindings, includes, viewsWithIds);
        }
    }

    protected static class IncludedLayouts {
        final List<String> layouts = new ArrayList<>();
        final List<Integer> indexes = new ArrayList<>();
        final List<Integer> layoutIds = new ArrayList<>();

        public IncludedLayouts(int bindingCount) {
        }

        /**
         * The index of the view that holds the includes is ignored. An include tag therefore
         * matches at any depth of the layout, not only among that view's children as in androidx.
         */
        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            for (int i = 0; i < layouts.length; i++) {
                this.layouts.add(layouts[i]);
                this.indexes.add(indexes[i]);
                this.layoutIds.add(layoutIds[i]);
            }
        }

        /** The position of the included layout whose root carries this tag, or -1. */
        int find(String tag) {
            for (int i = 0; i < layouts.size(); i++) {
                if (tag.equals("layout/" + layouts.get(i) + "_0")) {
                    return i;
                }
            }
            return -1;
        }
    }
}
