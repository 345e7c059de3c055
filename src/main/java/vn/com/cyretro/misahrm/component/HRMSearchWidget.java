/*
 * Compound search bar that inflates search_widget and reports to one optional SearchListener: each
 * text edit, focus gained on the field, the cancel button, and a finished search. The cancel
 * button is shown only while the text field has focus, and the clear button only while it holds
 * text. Keyboard search on non-empty text, or Back with text, hides the keyboard and reports the
 * search done. Back on an empty field, or the cancel button, empties and unfocuses the field and
 * reports a cancel.
 */
package vn.com.cyretro.misahrm.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.cyretro.misahrm.HRMApplication;
import vn.com.cyretro.misahrm.R;

/**
 * The search widget for HRM MISA application
 */
public class HRMSearchWidget extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

	private EditText mSearchText;
	private ImageButton mClearSearchButton;
	private Button mCancelButton;
	/**
	 * The only receiver of events. Every call site checks it for null, so the widget works when
	 * none is set.
	 */
	private SearchListener _listener;
	private Context mContext;

	// =====================================================================
	// Constructor
	// =====================================================================

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HRMSearchWidget(Context context) {
		super(context);
		this.mContext = context;
		_prepareLayout();
	}

	public HRMSearchWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		_prepareLayout();
	}

	/**
	 * Prepare the layout
	 */
	private void _prepareLayout() {
		removeAllViews();
		LayoutInflater liInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and added as the only child, so the lookups below search only
		// this layout.
		View mView = liInflater.inflate(R.layout.search_widget, null);
		addView(mView);
		mSearchText = (EditText) mView.findViewById(R.id.searchText);
		mSearchText.addTextChangedListener(this);
		// Gaining focus shows the cancel button and tells the listener the field was touched.
		// Losing focus, for example through clearSearch, hides the button again.
		mSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mCancelButton.setVisibility(View.VISIBLE);
					if (_listener != null) {
						_listener.onTouchTextSeach();
					}
				} else {
					mCancelButton.setVisibility(View.GONE);
				}
			}
		});
		mSearchText.setOnEditorActionListener(this);

		mClearSearchButton = (ImageButton) mView
				.findViewById(R.id.clearSearch);
		mClearSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus stays in the field so typing can go on. Setting empty text fires
				// onTextChanged, which hides this button and passes the empty text to the
				// listener.
				mSearchText.requestFocus();
				mSearchText.setSelection(mSearchText.getText().length());
				mSearchText.setText("");
			}
		});

		mCancelButton = (Button) mView.findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss the keyboard
				clearSearch();
				// Comes after clearSearch, so the listener hears of the cancel only once the field
				// is already empty and unfocused.
				_notifyCancelSearch();
			}
		});
	}

	/**
	 * Xoa noi dung tim kiem
	 */
	public void clearSearch() {
		// Emptying the text fires onTextChanged before focus is cleared, so the listener sees an
		// empty-text change before the focus loss hides the cancel button.
		_hideKeyboard();
		mCancelButton.setVisibility(View.GONE);
		mSearchText.setText("");
		mSearchText.clearFocus();
	}

	/**
	 * An ban phim
	 */
	private void _hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) HRMApplication
				.getHRMApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}
	
	/**
	 * Thong bao neu huy tim kiem
	 */
	private void _notifyCancelSearch() {
		if (_listener != null) {
			_listener.onCancelSearchButtonClick();
		}
	}
	
	/**
	 * Thong bao khi hoan tat tim kiem
	 */
	private void _notifySearchDone() {
		if (_listener != null) {
			_listener.onSearchDone();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.TextView.OnEditorActionListener#onEditorAction(android
	 * .widget.TextView, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean bResult = false;

		// Only the keyboard's search action on non-empty text counts as done, and returning true
		// consumes it. Other actions, or an empty query, return false and get the default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchText.getText().length() > 0) {
			_hideKeyboard();
			// notify the result
			_notifySearchDone();
			bResult = true;

		} 

		return bResult;
	}

	
	/**
	 * Set the listener for the searching text
	 * 
	 * @param listener
	 */
	public void setTextSearchChangeListener (SearchListener listener) {
		this._listener = listener;
	}

	
	@Override
	public void afterTextChanged(Editable s) {
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, including setText("") from clear and cancel, so the clear button's
		// visibility always follows whether the field has text.
		if (s.length() > 0) {
			mClearSearchButton.setVisibility(View.VISIBLE);
		} else {
			mClearSearchButton.setVisibility(View.GONE);
		}
		// Notify the listener for the text change
		if (_listener != null) {
			_listener.onTextChagned(s, start, before, count);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#dispatchKeyEventPreIme(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Receives keys before the keyboard does, so Back can be caught while the keyboard is up.
		// Back released in a focused empty field acts like Cancel; with text, it only hides the
		// keyboard and reports done, keeping the query. Either way the event is consumed, and any
		// other key takes the default path.
		boolean isHandled = true;
		// handle the back key while the search text has focus
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& mSearchText.isFocused()) {
			if (mSearchText.getText().length() == 0) {
				clearSearch();
				_notifyCancelSearch();
			} else {
				_hideKeyboard();	
				_notifySearchDone();
			}

		} else {
			isHandled = super.dispatchKeyEventPreIme(event);
		}

		return isHandled;
	}
	
	/* 
	 * Listener cua thanh tim kiem
	 */
	public interface SearchListener  {
		/**
		 * Raised on each edit, on cancel (button or Back on empty text), on focus gained by the
		 * field, and on a finished search (search action or Back with text).
		 */
		public void onTextChagned(CharSequence s, int start, int before, int count);
		public void onCancelSearchButtonClick();
		public void onTouchTextSeach();
		public void onSearchDone();
	}
}
