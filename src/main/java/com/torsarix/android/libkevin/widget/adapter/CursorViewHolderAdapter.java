/*
 * Binds rows of a Cursor to list item views through a holder object: newView inflates the
 * subclass's layout and stores the holder built by createHolder as the view's tag, and bindView
 * reads that tag back and hands it with the cursor to bindHolder.
 */
package com.torsarix.android.libkevin.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class CursorViewHolderAdapter<H> extends CursorAdapter
{
	public CursorViewHolderAdapter(Context context, Cursor cursor, boolean autoRequery)
	{
		super(context, cursor, autoRequery);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		bindHolder((H)view.getTag(), cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(getLayoutResource(), null);
		view.setTag(createHolder(view));
		return view;
	}

	protected abstract H createHolder(View view);
	protected abstract void bindHolder(H holder, Cursor cursor);
	protected abstract int getLayoutResource();
}
