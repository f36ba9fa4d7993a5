/*
 * Popup built on QuickActionTool whose content comes from a layout resource. inflateContent walks
 * the inflated tree and passes clickable items together with this window to
 * InstrumentationCallbacks.setOnClickListenerCalled. onClick forwards each click to the listener
 * set by setOnClickListener, or dismisses the popup when none is set. Once shown, notifyShown
 * hands the content view to the OnShowListener so callers can fill it in.
 */
package com.norlerel.androidui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class QuickActionWindow extends QuickActionTool implements View.OnClickListener
{
	public static interface OnShowListener
	{
		public void onCreate(View contentView);
	}
	
	private OnShowListener onShowListener = null;
	private View.OnClickListener listener = null;
	
	public QuickActionWindow(View anchor, Context context, int layout, int yOffset)
	{
		super(anchor, context, layout, yOffset);
	}
	
	public void setOnShowListener(OnShowListener onShowListener)
	{
		this.onShowListener = onShowListener;
	}
	
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected void inflateContent()
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With a null root the layout's root element must be a ViewGroup for this cast, and its
		// own layout_ attributes are not applied.
		ViewGroup contentView = (ViewGroup)inflater.inflate(layout, null, false);
		
		// First pass: direct TextView children and TextViews inside TableRow children; other
		// direct children are left to the tag scan below.
		int rowsCount = contentView.getChildCount();
		
		for(int i = 0; i < rowsCount; i++)
		{
			View rowView = contentView.getChildAt(i);
			
			if(rowView instanceof TableRow)
			{
				TableRow tableRow = (TableRow)rowView;
				int itemsCount = tableRow.getChildCount();
				for(int j = 0; j < itemsCount; j++)
				{
					View actionItemView = tableRow.getChildAt(j);
					
					if(actionItemView instanceof TextView)
					{
						InstrumentationCallbacks.setOnClickListenerCalled(actionItemView, this);
					}
				}
			}
			else if(rowView instanceof TextView)
			{
				InstrumentationCallbacks.setOnClickListenerCalled(rowView, this);
			}
		}
		
		// Second pass catches views tagged action at any depth.
		setOnClickListenerForViewAndChildren(contentView);
		
		setContentView(contentView);
	}

	private void setOnClickListenerForViewAndChildren(View view)
	{
		// A tagged view is handled as a whole; its own children are not scanned.
		if("action".equals(view.getTag()))
		{
			InstrumentationCallbacks.setOnClickListenerCalled(view, this);
		}
		else if(view instanceof ViewGroup)
		{
			ViewGroup viewGroup = (ViewGroup)view;
			
			int childCount = viewGroup.getChildCount();
			
			for(int i = 0; i < childCount; i++)
			{
				setOnClickListenerForViewAndChildren(viewGroup.getChildAt(i));
			}
		}
	}
	
	@Override
	protected void notifyShown()
	{
		// The base class runs first; despite its name, the callback fires from notifyShown, not on
		// creation.
		super.notifyShown();
		
		if(onShowListener != null)
		{
			onShowListener.onCreate(getContentView());
		}
	}
	
	@Override
	public void onClick(View view)
	{
		// With no listener set, any action click just closes the popup; a set listener gets the
		// click and the popup stays open unless it dismisses it.
		if(listener != null)
		{
			listener.onClick(view);
		}
		else
		{
			dismiss();
		}
	}
}
