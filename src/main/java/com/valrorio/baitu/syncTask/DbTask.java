/*
 * Reconciles the download manager's task list with the files that exist in the app's download
 * directory, once per intent on the IntentService worker thread. When the directory exists, each
 * task whose file is found is set to state 3. Each task whose file is missing is deleted if some
 * task with the same fmId is already in state 3. When the directory is absent, every task is
 * removed.
 */
package com.valrorio.baitu.syncTask;

import android.app.IntentService;
import android.content.Intent;

import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.File;
import java.util.List;

public class DbTask extends IntentService {
	public DbTask() {
		super("DbTask");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		List<DownloadInfo> downLoadList = DownloadManager.getInstance(this).getAllTask();

		File file = new File(OtherUtils.getBaiTuFmDir());
		if(file.exists()){
			for (int i=0;i<downLoadList.size();i++) {
				DownloadInfo downloadInfo = downLoadList.get(i);
				if(OtherUtils.search(file,downloadInfo.getFileName())){
					if(downloadInfo.getState()!=3){
						downloadInfo.setState(3);
						DownloadManager.getInstance(this).getAllTask().set(i,downloadInfo);
					}
					

				}else{
					if(traversalComplete(downloadInfo.getFmId())){
						DownloadManager.getInstance(this).deleteTask(downloadInfo.getFmId());
						// Steps back so that, if the deletion removed this entry from the list,
						// the entry shifted into position i is checked next.
						i--;
					}
						
				}
			}
		}else{
			if(downLoadList!=null && downLoadList.size()>0){
				for (int i=0;i<downLoadList.size();i++) {
					DownloadInfo downloadInfo = downLoadList.get(i);
					DownloadManager.getInstance(this).removeTask(downloadInfo, downloadInfo.getFmId());
					i--;
				}
			}
		}
	}
	
	private boolean traversalComplete(String id) {
		boolean  traversalComplete = false;
		List<DownloadInfo> downLoadList = DownloadManager.getInstance(this).getAllTask();
		for (DownloadInfo info : downLoadList) {
			if(info.getState()==3 &&  info.getFmId().equals(id)){
				traversalComplete = true;
				break;
			}
		}
		return traversalComplete;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
