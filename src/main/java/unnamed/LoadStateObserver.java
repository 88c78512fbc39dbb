/*
 * Reacts to load-state updates. The first call is ignored; each later call whose state value is a
 * LoadState.Error unregisters this observer from the adapter and registers it again. It always
 * returns Unit.INSTANCE.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadStateObserver implements ObserverTransform {

    public final AdapterHolder<Object, RecyclerView.a0> adapter;

    public boolean skipFirst = true;

    public LoadStateObserver(AdapterHolder<Object, RecyclerView.a0> adapter) {
        this.adapter = adapter;
    }



    @Override
    public Object transform(Object obj) {
        LoadStates loadStates = (LoadStates) obj;
        Intrinsics.checkNotNullParameter(loadStates, "loadStates");
        if (skipFirst) {
            skipFirst = false;
        } else if (loadStates.state.value instanceof LoadState.Error) {
            AdapterHolder.unregister(adapter);
            this.adapter.register(this);
        }
        return Unit.INSTANCE;
    }
}
