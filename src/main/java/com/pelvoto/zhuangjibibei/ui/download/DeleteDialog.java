/*
 * Asks the user to confirm deleting a named item and reports a confirmed delete through
 * OnDeleteListener. Both setters return this, so a caller can chain setContentTextView and
 * setOnDeleteListener before showing the dialog.
 */
package com.pelvoto.zhuangjibibei.ui.download;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;

public class DeleteDialog extends Dialog implements View.OnClickListener{
	
	private TextView mContentTextView;
	private OnDeleteListener mListener;

	public DeleteDialog(Context context) {
		super(context, R.style.common_dialog);
		setContentView();
	}

	private void setContentView() {
		setContentView(R.layout.dialog_delete);
		mContentTextView = (TextView) findViewById(R.id.dialog_content);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_delete).setOnClickListener(this);
	}

	public DeleteDialog setContentTextView(String text) {
		// Wraps the given name in the confirmation question; it needs the view looked up in
		// setContentView, which the constructor has already run.
		mContentTextView.setText("是否确认删除("+text+")?");
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_cancel:
			dismiss();
			break;
		case R.id.dialog_delete:
			// With no listener set, the delete button does nothing and the dialog stays open; with
			// one, the listener runs before the dialog is dismissed.
			if(mListener!=null)
			{
				mListener.onDelete(this);
				dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	public DeleteDialog setOnDeleteListener(OnDeleteListener listener){
		this.mListener = listener;
		return this;
	}
	
	public interface OnDeleteListener{
		public void onDelete(DeleteDialog dialog);
	}
}
