package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: androidx.fragment.app.Fragment plus the short-named lifecycle
 * overrides E/F/G/I/P, which the real callbacks forward to (onCreate, onCreateView, onDestroy,
 * onDestroyView, onViewCreated). Fragments that override the real callbacks work as usual.
 */
public class BaseFragment extends Fragment {

    /**
     * The "super was called" flags (Fragment.mCalled) that decompiled overrides still set; the
     * real Fragment keeps its own, so these are only written.
     */
    public boolean I;
    public boolean called;

    public BaseFragment() {
        super();
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        E(savedInstanceState);
    }

    /** onCreate of the subclasses that override the short name. */
    public void E(Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return F(inflater, container, savedInstanceState);
    }

    /** onCreateView of the subclasses that override the short name. */
    public View F(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        P(view, savedInstanceState);
    }

    /** onViewCreated of the subclasses that override the short name. */
    public void P(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        I();
    }

    /** onDestroyView of the subclasses that override the short name. */
    public void I() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        G();
    }

    /** onDestroy of the subclasses that override the short name. */
    public void G() {
    }
}
