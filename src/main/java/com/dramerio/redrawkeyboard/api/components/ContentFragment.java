/*
 * Base fragment that shows a single RecyclerView. Subclasses supply its adapter and layout
 * manager, and may override the layout or add an item decoration.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dramerio.redrawkeyboard.R;

public abstract class ContentFragment extends Fragment {
  protected RecyclerView mRecyclerView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayout(), container, false);

    // The layout from getLayout must contain a view with id recycler_view; otherwise findViewById
    // returns null and the next call throws.
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    mRecyclerView.setHasFixedSize(true);
    mRecyclerView.setAdapter(createAdapter());
    mRecyclerView.setLayoutManager(createLayoutManager());
    // A null decoration, the default, means none is added.
    RecyclerView.ItemDecoration decor = createItemDecoration();
    if(decor!=null)
      mRecyclerView.addItemDecoration(decor);

    return view;
  }

  protected RecyclerView.ItemDecoration createItemDecoration() {
    return null;
  }

  public RecyclerView getRecyclerView() {
    return mRecyclerView;
  }

  protected RecyclerView.Adapter getRecyclerAdapter() {
    // Returns null before onCreateView has run.
    return (getRecyclerView() != null) ? getRecyclerView().getAdapter() : null;
  }

  protected int getLayout() {
    return R.layout.fragment_content;
  }

  protected abstract RecyclerView.Adapter createAdapter();

  protected abstract RecyclerView.LayoutManager createLayoutManager();
}
