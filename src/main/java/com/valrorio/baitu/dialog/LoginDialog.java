/*
 * Shows a login prompt that, once built, requests the current user's guest nickname and number
 * from the get_userinfo endpoint and fills them into the dialog through the private INewLogin
 * callback. The guest link and the back key close it at once. The login button registers a success
 * callback on the activity's IndexUserLogin and then starts doQQLogin, so the dialog closes on a
 * successful login. Every close path goes through hideDialog, which then offers the sign-in dialog
 * unless isSign says the user has already signed in.
 */
package com.valrorio.baitu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.base.IndexUserLogin;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;
import com.tencent.beacon.event.UserAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog implements View.OnClickListener,DialogInterface.OnKeyListener{

	private  AlertDialog dialog;
	
	private  Context mContext;
	private IndexActivity mActivity;
    private Button loadBtn;
    /**
     * Set by the caller; when true, showSign skips the sign-in dialog after this one closes.
     */
    private boolean isSign; //签到状态
    private TextView mUserName;
    private TextView mUserId;
    private TextView mUnUser;
    private INewLogin mINewLogin;
	
	public LoginDialog(Context context, IndexActivity activity, boolean isSign){
		this.mContext = context;
		this.mActivity = activity;
        this.isSign = isSign;
		creatDialog();
		
	}
	/**创建弹出框**/
	private void creatDialog(){
		
		dialog = new AlertDialog.Builder(mContext).create();
		Window window = dialog.getWindow();
         dialog.setOnKeyListener(this);
		dialog.setCanceledOnTouchOutside(false);
        // show() must precede setContentView because showing an AlertDialog installs its own
        // layout, which would replace a custom view set earlier; -1 and -2 are MATCH_PARENT width
        // and WRAP_CONTENT height.
        dialog.show();
        window.setContentView(R.layout.loading_popwindow);
		window.setGravity(Gravity.CENTER);
		window.setLayout(-1,-2);
		initView(window);
        // The request starts only after initView, because its callback writes into mUserName and
        // mUserId through mINewLogin, and initView assigns all three.
        downLoad();
	}
	
	private void initView(Window window){
		if(window != null){
            mUserName = (TextView) window.findViewById(R.id.loading_popwindow_name);
            mUserId = (TextView) window.findViewById(R.id.loading_popwindow_id);
            mUnUser = (TextView) window.findViewById(R.id.loading_popwindow_tourist);
            loadBtn = (Button) window.findViewById(R.id.load_btn);
            loadBtn.setOnClickListener(this);
            mUnUser.setOnClickListener(this);
            mINewLogin = new INewLogin() {
                @Override
                public void touristInfromation(JSONObject dataObj) {
                    // Both keys are read before either view is set, so a response missing nickname
                    // or usernum leaves both text views unchanged and shows the wrong-data toast
                    // instead.
                    if(dataObj != null){
                        try {
                            String name = dataObj.getString("nickname");
                            String id = dataObj.getString("usernum");
                            mUserName.setText(name);
                            mUserId.setText(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showCustomToastNoImg(mActivity.toast, mActivity, R.id.toast_show_text, mActivity.getString(R.string.user_get_wrong_data), false);
                        }
                    }
                }
            };
		}
	}

    private interface INewLogin{
        public void touristInfromation(JSONObject dataObj);
    }

    private void downLoad(){
        // The token is the md5_code hash of the UID followed by a fixed suffix; v and channel come
        // from the activity's versionCode and channelName fields.
        String url = mActivity.mInterfaceHost + "/?c=mobile&a=get_userinfo";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", mActivity.getUID(mActivity));
        params.put("token", OtherUtils.md5_code(mActivity.getUID(mActivity)+"get_userinfobaitu9999"));
        params.put("v", mActivity.versionCode);
        params.put("channel", mActivity.channelName);
        final HttpTask httpTask = new HttpTask(mActivity, url, params) {
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        // The first Runnable parses httpTask.result: a null result is skipped with no message,
        // while malformed JSON lands in the catch and shows the wrong-data toast. The second
        // Runnable only shows the check-network toast.
        httpTask.execute(new Runnable() {
                             @Override
                             public void run() {
                                 try {
                                     if (httpTask.result != null) {
                                         JSONObject dataObj = new JSONObject(httpTask.result);
                                         mINewLogin.touristInfromation(dataObj);
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                     DialogUtils.showCustomToastNoImg(mActivity.toast, mActivity, R.id.toast_show_text, mActivity.getString(R.string.user_get_wrong_data), false);
                                 }
                             }
                         }
                , new Runnable() {
            @Override
            public void run() {
                DialogUtils.showCustomToastNoImg(mActivity.toast, mActivity, R.id.toast_show_text, mActivity.getString(R.string.please_check_network_connect), false);
            }
        });
    }
	
	/**关闭弹出框**/
	private void hideDialog(){
		// showSign runs on every call, even when the dialog was already dismissed, so each close
		// path offers the sign-in dialog.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
        showSign();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.loading_popwindow_tourist:
             // This guard repeats hideDialog's own check, so when the dialog is not showing,
             // hideDialog and therefore showSign are skipped entirely.
             UserAction.onUserAction("login_visitor", true, -1L, -1L, null, false);
             if(dialog != null && dialog.isShowing()){
                 hideDialog();
             }
			break;
		case R.id.load_btn:
             UserAction.onUserAction("login_newAccount", true, -1L, -1L,null, false);
             loginForQQ();
			break;
		default:
			break;
		}
		
	}
	private void loginForQQ() {
		// With no IndexUserLogin the login still starts, but no success callback is registered
		// here to close this dialog.
		if(mActivity.getIndexUserLogin() != null){
		    mActivity.getIndexUserLogin().setLoginCallback(new IndexUserLogin.ILoginCallback() {
			
    				@Override
    				public void LoginSuccess() {
    					hideDialog();
    				}
    			});
    		
    		}
		mActivity.doQQLogin();
		
	}

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
        // Only KEYCODE_BACK is handled: it logs the event, closes the dialog and returns true so
        // the dialog's default back handling is skipped; any other key returns false and passes
        // through.
        boolean isConsume = false;
        switch (i){
            case KeyEvent.KEYCODE_BACK://返回键
                UserAction.onUserAction("login_backKey", true, -1L, -1L, null, false);
                hideDialog();
                isConsume = true;
                break;

            default:
                break;
        }
        return isConsume;
    }
    /**弹出签到框**/
    private void showSign(){

        // The sign-in dialog is shown, with argument false, only when the activity holds one and
        // isSign is false.
        if(mActivity.userTaskQiandao != null && !isSign){
            mActivity.userTaskQiandao.show(false);
        }
    }

    private boolean checkSign(ArrayList<HashMap<String, String>> mArray){
        return false;
    }
}
