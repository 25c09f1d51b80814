/*
 * Shows a centered exit confirmation over the given Context and wires its two buttons. The no
 * button only dismisses the dialog, while the yes button dismisses it and then finishes the passed
 * IndexActivity. The dialog is built and shown as soon as the object is constructed.
 */
package com.valrorio.baitu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;

public class ExitDialog implements View.OnClickListener{
	
	
	public  AlertDialog exitDialog;
	private  Context mContext;
    private IndexActivity mActivity;
	
	public ExitDialog(Context context, IndexActivity activity){
		this.mContext = context;
        this.mActivity = activity;
		creatDialog();
	}
	/**创建弹出框**/
	private TextView  exitBtn,cancelBtn;
	private void creatDialog(){
		
		exitDialog = new AlertDialog.Builder(mContext).create();
		Window window = exitDialog.getWindow();
		exitDialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because showing an AlertDialog installs its own
        // layout, which would replace a custom view set earlier; -1 and -2 are MATCH_PARENT width
        // and WRAP_CONTENT height.
        exitDialog.show();
        window.setContentView(R.layout.exit_app_dialog);
		window.setGravity(Gravity.CENTER);
		window.setLayout(-1,-2);

		initView(window);
	}
	
	private void initView(Window window){
		if(window != null){
		    exitBtn =  (TextView) window.findViewById(R.id.exit_yes);
		    cancelBtn= (TextView) window.findViewById(R.id.exit_no);
		    exitBtn.setOnClickListener(this);
		    cancelBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.exit_no:
			hideDialog();
			break;
			
		case R.id.exit_yes:
			hideDialog();
            // The dialog is dismissed before the activity finishes, so its window is gone before
            // the activity's window goes away.
            mActivity.finish();
			break;

		default:
			break;
		}
		
	}
	
	/**关闭弹出框**/
	private void hideDialog(){
		if(exitDialog != null && exitDialog.isShowing()){
			exitDialog.dismiss();
		}
		
	}

}
