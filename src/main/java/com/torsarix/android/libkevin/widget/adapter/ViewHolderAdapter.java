/*
 * Adapts an in-memory list of items to list item views with a per-view holder. getView inflates a
 * layout only when no recycled view is passed. For that new view it runs the setupView and
 * initHolder hooks once and keeps the holder as its tag. Every call, new or recycled, then ends in
 * bindView. set swaps the whole list and notifies observers.
 */
package com.torsarix.android.libkevin.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ViewHolderAdapter<Holder, Item> extends BaseAdapter
{
	private Context context;
	/**
	 * Holds the list that was passed in, not a copy, so changes the caller makes to that list show
	 * here.
	 */
	public ArrayList<Item> mItems;

	public ViewHolderAdapter(Context context, ArrayList<Item> items)
	{
		super();
		this.context = context;
		this.mItems = items;
	}

	@Override
	public Item getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	protected void setupView(View view){}

	protected abstract Holder createHolder(View view);
	protected void initHolder(Holder holder, Item item, int position){}
	protected abstract void bindView(Holder holder, Item item, int position, ViewGroup parent);
	protected abstract int getInflateLayoutResource();

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Holder holder;
		if ( view==null )
		{
			view = LayoutInflater.from(context).inflate(getInflateLayoutResource(), null);
			setupView(view);
			holder = createHolder(view);
			initHolder(holder, getItem(position), position);
			view.setTag(holder);
		}else
		{
			holder = (Holder)view.getTag();
		}
		bindView(holder, getItem(position), position, parent);
		return view;
	}

	public void set(ArrayList<Item> items)
	{
		this.mItems = items;
		notifyDataSetChanged();
	}

	public void add(Item item)
	{
		this.mItems.add(item);
	}
}
