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

/**
 * Timer choice popup that reports the picked entry back to the camera fragment as a number from 1
 * to 4.
 */
public class TimerPopUpView implements OnClickListener{

	private VelderixCameraFragment fragment;
	private PopupWindow mPopupShareWindow;
	protected boolean isPopupShareShowing;
	private View popupView;
	private TextView mTxtVwFacebookShareBtn,mTxtVwTwitterShareBtn,mTxtVwShareShareBtn,mZeroTextView;
	private Activity mActivity;
	private int mSelectedNumber;
	public TimerPopUpView(VelderixCameraFragment mFrag){
		fragment = mFrag;
		mActivity = mFrag.getActivity();
	}
	/**
	 * Toggles the popup: a call while it is showing dismisses it, otherwise it shows below v.
	 * createPopupView must run first, or the null window throws and the exception is swallowed.
	 */
	public void showView(View v,int mTimerSelected) {
		mSelectedNumber = mTimerSelected;
		if(mPopupShareWindow!=null && isPopupShareShowing){
			try {
				isPopupShareShowing = false;
				mPopupShareWindow.dismiss();
			} catch (Exception e) {
			}
		}else{
			try {
				isPopupShareShowing = true;
				mPopupShareWindow.showAsDropDown(v);	
				// Runs after showing. A value outside -1 to 4 leaves the colors as they were.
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
			resetTextColor(mTxtVwFacebookShareBtn,mTxtVwTwitterShareBtn,mTxtVwShareShareBtn);
			break;
		case 1:
			mTxtVwFacebookShareBtn.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mTxtVwTwitterShareBtn,mTxtVwShareShareBtn);
			break;
		case 2:
			mTxtVwTwitterShareBtn.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mTxtVwFacebookShareBtn,mTxtVwShareShareBtn);
			break;
		case 3:
			mTxtVwShareShareBtn.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mZeroTextView,mTxtVwFacebookShareBtn,mTxtVwTwitterShareBtn);
			break;
		case 4:
			mZeroTextView.setTextColor(mActivity.getResources().getColor(R.color.pink));
			resetTextColor(mTxtVwFacebookShareBtn,mTxtVwTwitterShareBtn,mTxtVwShareShareBtn);
			break;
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
		mPopupShareWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		mTxtVwFacebookShareBtn = (TextView) popupView.findViewById(R.id.menu_pop_up_order);
		mTxtVwTwitterShareBtn = (TextView) popupView.findViewById(R.id.menu_pop_up_balance);
		mTxtVwShareShareBtn = (TextView) popupView.findViewById(R.id.menu_pop_up_expiry);
		mZeroTextView = (TextView) popupView.findViewById(R.id.menu_pop_up_zero);

		mTxtVwFacebookShareBtn.setOnClickListener(this);
		mTxtVwTwitterShareBtn.setOnClickListener(this);
		mTxtVwShareShareBtn.setOnClickListener(this);
		mZeroTextView.setOnClickListener(this);

		// Taps on the popup root, outside the entries, close it without making a selection.
		popupView.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View v) {
				closeSharePopup();
			}
		});

		// A background drawable is needed for outside touches and the back key to dismiss the
		// window.
		mPopupShareWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Keeps the flag in sync however the window is dismissed, so the next showView call shows
		// it again.
		mPopupShareWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isPopupShareShowing = false;
			}
		});
	}
	/**
	 * Closes before reporting. The zero entry reports 4, which manageTextColor highlights the same
	 * as -1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_pop_up_zero:
			closeSharePopup();
			fragment.timerSelected(4);
			break;
		case R.id.menu_pop_up_order:
			closeSharePopup();
			fragment.timerSelected(1);
			break;
		case R.id.menu_pop_up_balance:
			closeSharePopup();
			fragment.timerSelected(2);
			break;
			
		case R.id.menu_pop_up_expiry:
			closeSharePopup();
			fragment.timerSelected(3);
			break;

		default:
			break;
		}		
	}
	
	/**
	 * Does nothing until createPopupView has built the window.
	 */
	private void closeSharePopup() {
		if(mPopupShareWindow != null){
			try {
				mPopupShareWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
