/*
 * Routes every data binding lookup through an ordered chain of mappers: first the app's own
 * mapper, then the mappers it reports as dependencies. Each lookup asks the mappers in that order
 * and returns the first answer that is not null or 0. An earlier mapper therefore wins when two
 * know the same layout or id. When no mapper knows it, the caller gets null or 0.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-level mapper that the data binding compiler would generate: it hands each lookup to the
 * app's own mapper, then to the mappers that one depends on.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Filled once in the constructor and only read after that; list order is lookup order.
     */
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    DataBinderMapperImpl() {
        DataBinderMapper app = new com.milelix.recovery.DataBinderMapperImpl();
        mappers.add(app);
        // Dependencies are added after the app mapper, so the app's own layouts are found first.
        mappers.addAll(app.collectDependencies());
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers) {
            int layoutId = mapper.getLayoutId(tag);
            // A result of 0 means this mapper has no layout for the tag, so the next mapper is
            // asked.
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
