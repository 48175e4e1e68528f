/*
 * Shows a full-screen popup of four timer entries below a given view and reports the tapped entry
 * to VelderixCameraFragment.timerSelected as code 1, 2, 3 or 4. createPopupView must run before
 * showView, because showView uses the PopupWindow and TextViews it builds. showView toggles: a
 * call while the popup is open dismisses it, otherwise it opens it and highlights the entry
 * matching the passed code. The dismiss listener clears isPopupShowing however the popup closes.
 */
package com.velderix.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velderix.R;
import com.velderix.ui.VelderixCameraFragment;

public class TimerPopUpView implements OnClickListener{

	private VelderixCameraFragment fragment;
	private PopupWindow mPopupWindow;
	/**
	 * Decides whether the next showView opens or closes the popup.
	 */
	protected boolean isPopupShowing;
	private View popupView;
	private TextView mThreeSecondsTextView,mTenSecondsTextView,mFifteenSecondsTextView,mZeroTextView;
	private Activity mActivity;
	/**
	 * Code last passed to showView, which manageTextColor reads to pick the highlighted entry.
	 */
	private int mSelectedNumber;
	/**
	 * mActivity is read from the fragment once, here, and later supplies the inflater and the
	 * colours.
	 */
	public TimerPopUpView(VelderixCameraFragment fragment){
		this.fragment = fragment;
		mActivity = fragment.getActivity();
	}
	public void showView(View v,int timerSelected) {
		mSelectedNumber = timerSelected;
		// A call while the popup is open only closes it, though the new code is still stored
		// above.
		if(mPopupWindow!=null && isPopupShowing){
			try {
				isPopupShowing = false;
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}else{
			try {
				isPopupShowing = true;
				mPopupWindow.showAsDropDown(v);	
				this.manageTextColor();
			} catch (Exception e) {
			}
		}		
	}

	// Highlights the currently selected timer entry; -1 and 4 both mark the zero entry
	private void manageTextColor() {
		switch (mSelectedNumber) {
		case -1:
			mZeroTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mThreeSecondsTextView,mTenSecondsTextView,mFifteenSecondsTextView);
			break;
		case 1:
			mThreeSecondsTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mTenSecondsTextView,mFifteenSecondsTextView);
			break;
		case 2:
			mTenSecondsTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mThreeSecondsTextView,mFifteenSecondsTextView);
			break;
		case 3:
			mFifteenSecondsTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mThreeSecondsTextView,mTenSecondsTextView);
			break;
		case 4:
			mZeroTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mThreeSecondsTextView,mTenSecondsTextView,mFifteenSecondsTextView);
			break;
		// Any other code, such as 0, leaves all four colours as they were.
		default:
			break;
		}
	}

	private void resetTextColor(TextView... textViews) {
		for(TextView textView  : textViews){
			textView.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
	}
	public void createPopupView(){
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.menu_pop_up, null);
		// MATCH_PARENT in both directions makes the popup cover the window, so taps beside the
		// entries land on popupView and close it through the listener below.
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		mThreeSecondsTextView = (TextView) popupView.findViewById(R.id.menu_pop_up_order);
		mTenSecondsTextView = (TextView) popupView.findViewById(R.id.menu_pop_up_balance);
		mFifteenSecondsTextView = (TextView) popupView.findViewById(R.id.menu_pop_up_expiry);
		mZeroTextView = (TextView) popupView.findViewById(R.id.menu_pop_up_zero);

		mThreeSecondsTextView.setOnClickListener(this);
		mTenSecondsTextView.setOnClickListener(this);
		mFifteenSecondsTextView.setOnClickListener(this);
		mZeroTextView.setOnClickListener(this);

		popupView.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});

		// A non-null background lets PopupWindow dismiss on outside touches or back on older
		// Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopupShowing = false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each entry closes the popup before it reports its code; the zero entry reports 4, which
		// manageTextColor also treats as the zero entry.
		case R.id.menu_pop_up_zero:
			closePopup();
			fragment.timerSelected(4);
			break;
		case R.id.menu_pop_up_order:
			closePopup();
			fragment.timerSelected(1);
			break;
		case R.id.menu_pop_up_balance:
			closePopup();
			fragment.timerSelected(2);
			break;
			
		case R.id.menu_pop_up_expiry:
			closePopup();
			fragment.timerSelected(3);
			break;

		default:
			break;
		}		
	}
	
	/**
	 * A null window, before createPopupView, is skipped; isPopupShowing is left to the dismiss
	 * listener.
	 */
	private void closePopup() {
		if(mPopupWindow != null){
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
