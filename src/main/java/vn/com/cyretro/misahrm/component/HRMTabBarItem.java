/*
 * Tab-bar item that inflates tab_bar_item and shows an icon as a radio button's background, with a
 * name under it, from the iconSourceID, tabName and isSelected XML attributes. The constructors
 * store the attributes first, then call _prepareLayout, which applies them to the newly inflated
 * views. The setters later update both the field and the matching child view. Selection is kept in
 * mSeleted and shown through the radio button's checked state.
 */
package vn.com.cyretro.misahrm.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import vn.com.cyretro.misahrm.R;

/**
 * Một item của tab bar
 */
public class HRMTabBarItem extends LinearLayout implements View.OnClickListener{
	/* The context */
	private Context mContext;
	/* Radio button chua icon dong vai tro la mot tab button */
	private RadioButton mRadioButton;
	/* Text view chua ten cua item */
	private TextView mTextView;

	/* Ten cua item */
	private String mTabName; 
	/* Icon source ID*/
	private int mIconSourceID;
	/* Trang thai cua item */
	private boolean mSeleted = false;

	// =====================================================================
	// Constructor
	// =====================================================================

	public HRMTabBarItem(Context context) {
		super(context);
		this.mContext = context;
		_prepareLayout();
	}

	public HRMTabBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// Attributes are read before inflating because _prepareLayout applies these fields to the
		// views. A missing icon falls back to bg_employee_tab_bar_item, a missing name leaves
		// null, and selection defaults to false.
		TypedArray a = mContext.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.HRMTabBarItem,
				0, 0);

		try {
			// Thu tu thuoc tinh: icon, ten, trang thai chon
			this.mIconSourceID = a.getResourceId(R.styleable.HRMTabBarItem_iconSourceID, R.drawable.bg_employee_tab_bar_item);
			this.mTabName = a.getString(R.styleable.HRMTabBarItem_tabName);
			this.mSeleted = a.getBoolean(R.styleable.HRMTabBarItem_isSelected, false);
		} finally {
			// The TypedArray is recycled even when a read throws.
			a.recycle();
		}

		_prepareLayout();
	}
	
	public int getIconSourceID() {
		return mIconSourceID;
	}

	public void setIconSourceID(int mIconSourceID) {	
		this.mIconSourceID = mIconSourceID;
		mRadioButton.setBackgroundResource(this.mIconSourceID);
		// A new background or name can change the item's size, so it is both redrawn and laid out
		// again.
		invalidate();
        requestLayout();
	}	
	
	public String getTabName() {
		return mTabName;
	}

	public void setTabName(String mTabName) {
		this.mTabName = mTabName;
		mTextView.setText(this.mTabName );
		invalidate();
        requestLayout();
	}

	/**
	 * Prepare the layout
	 */
	private void _prepareLayout() {
		removeAllViews();
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater liInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mView = liInflater.inflate(R.layout.tab_bar_item, null);
		addView(mView);
		
		mRadioButton = (RadioButton) mView.findViewById(R.id.tabButton);
		mRadioButton.setBackgroundResource(mIconSourceID);
		mRadioButton.setChecked(mSeleted);
		
		mTextView = (TextView) mView.findViewById(R.id.tvTabName);
		mTextView.setText(mTabName);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Every touch is first given to this item's own onTouchEvent. Returning false lets the
    	// child views still receive the event.
    	onTouchEvent(ev);
    	return false;
    }

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean isSelected() {
		return mSeleted;
	}
	
	/**
	 * super.setSelected is not called, so View's own selected flag stays unchanged. The state
	 * lives in mSeleted and shows only through the radio button's check.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.mSeleted = selected;
		mRadioButton.setChecked(selected);
	}
}
